// Stand-in for the server platform's hit of a help search: the key and title of a found page.
package com.inet.plugin.help;

/**
 * A page found by a help search.
 */
public class HelpSearchRecord
{
    private final String key;

    private final String pageTitle;

    /**
     * Creates the hit.
     *
     * @param key the key of the page
     * @param pageTitle the title of the page
     */
    public HelpSearchRecord( String key, String pageTitle )
    {
        this.key = key;
        this.pageTitle = pageTitle;
    }

    /**
     * Returns the key of the page.
     *
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Returns the title of the page.
     *
     * @return the title
     */
    public String getPageTitle()
    {
        return pageTitle;
    }
}
