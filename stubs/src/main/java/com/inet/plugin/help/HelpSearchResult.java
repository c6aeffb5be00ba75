// Stand-in for the server platform's result of a help search: the found pages and the search words.
package com.inet.plugin.help;

import java.util.List;

/**
 * The result of a help search.
 */
public class HelpSearchResult
{
    private final List<HelpSearchRecord> records;

    private final List<String>           tokens;

    /**
     * Creates the result.
     *
     * @param records the found pages
     * @param tokens the words that were searched
     */
    public HelpSearchResult( List<HelpSearchRecord> records, List<String> tokens )
    {
        this.records = records;
        this.tokens = tokens;
    }

    /**
     * Returns the found pages.
     *
     * @return the hits
     */
    public List<HelpSearchRecord> getHelpPageRecords()
    {
        return records;
    }

    /**
     * Returns the words that were searched, to highlight them.
     *
     * @return the words
     */
    public List<String> getSearchableTokens()
    {
        return tokens;
    }
}
