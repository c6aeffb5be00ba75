// Stand-in for the server platform's help page: a page of the online help with its key, title,
// location, other keys that lead to it, and sub pages.
package com.inet.plugin.help;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A page of the help.
 */
public class HelpPage
{
    private final String         key;

    private final String         title;

    private final URL            url;

    private final Set<String>    alternativeKeys = new HashSet<>();

    private final List<HelpPage> childPages      = new ArrayList<>();

    /**
     * Creates a page.
     *
     * @param key the key
     * @param title the title
     * @param url the location of its HTML content, or null for a blank page with its title
     */
    public HelpPage( String key, String title, URL url )
    {
        this.key = key;
        this.title = title;
        this.url = url;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Returns the title.
     *
     * @return the title
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the location of the HTML content.
     *
     * @return the URL, or null for a blank page with its title
     */
    public URL getUrl()
    {
        return url;
    }

    /**
     * Returns the other keys (aliases) of the page; the set can be changed.
     *
     * @return the aliases
     */
    public Set<String> getAlternativeKeys()
    {
        return alternativeKeys;
    }

    /**
     * Returns the sub pages; the list can be changed.
     *
     * @return the sub pages
     */
    public List<HelpPage> getChildPages()
    {
        return childPages;
    }
}
