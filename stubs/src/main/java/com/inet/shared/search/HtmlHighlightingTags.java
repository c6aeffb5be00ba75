// Stand-in for the search library's description of how a hit is marked in HTML: the tags written
// around it.
package com.inet.shared.search;

/**
 * The HTML tags around a search hit.
 */
public interface HtmlHighlightingTags
{
    /**
     * Returns the tag written before a hit.
     *
     * @return the opening tag
     */
    String getOpeningTag();

    /**
     * Returns the tag written after a hit.
     *
     * @return the closing tag
     */
    String getClosingTag();
}
