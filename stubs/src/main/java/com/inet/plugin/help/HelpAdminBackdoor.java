// Stand-in for the help plugin's access to the help pages: keeps the pages added to it with their
// sub pages, reads their HTML content, finds a page by key or location, and searches the titles and
// contents for words. A page without a location has a blank placeholder content with its title. The
// pages are the same in all locales here.
package com.inet.plugin.help;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.lib.util.StringFunctions;

/**
 * The help pages and their search.
 */
public class HelpAdminBackdoor
{
    private static final Pattern        TITLE = Pattern.compile( "<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL );

    private final Map<String, HelpPage> pages = new LinkedHashMap<>();

    /**
     * Adds a page; its title is the title of its HTML, else the key.
     *
     * @param key the key of the page
     * @param url the location of the HTML content
     */
    public synchronized void addPage( String key, URL url )
    {
        String title = key;
        String content = read( url );
        if( content != null )
        {
            Matcher matcher = TITLE.matcher( content );
            if( matcher.find() )
            {
                title = matcher.group( 1 ).trim();
            }
        }
        addPage( new HelpPage( key, title, url ) );
    }

    /**
     * Adds a top level page with its sub pages.
     *
     * @param page the page
     */
    public synchronized void addPage( HelpPage page )
    {
        pages.put( page.getKey(), page );
    }

    /**
     * Returns the top level pages.
     *
     * @param locale the locale
     * @return the pages in the order they were added
     */
    public synchronized List<HelpPage> getRootHelpPages( Locale locale )
    {
        return new ArrayList<>( pages.values() );
    }

    /**
     * Returns a page.
     *
     * @param locale the locale
     * @param key the key of the page
     * @return the page or null if there is none with this key
     */
    public synchronized HelpPage getHelpPageForKey( Locale locale, String key )
    {
        for( HelpPage page : allPages() )
        {
            if( page.getKey().equals( key ) )
            {
                return page;
            }
        }
        return null;
    }

    /**
     * Returns all pages, each before its sub pages.
     *
     * @return the pages
     */
    private synchronized List<HelpPage> allPages()
    {
        List<HelpPage> all = new ArrayList<>();
        collect( pages.values(), all );
        return all;
    }

    private static void collect( Iterable<HelpPage> pages, List<HelpPage> all )
    {
        for( HelpPage page : pages )
        {
            all.add( page );
            collect( page.getChildPages(), all );
        }
    }

    /**
     * Returns the HTML content of a page.
     *
     * @param locale the locale
     * @param key the key of the page
     * @return the content, or null if there is no such page or it can not be read
     */
    public String getHelpPageContent( Locale locale, String key )
    {
        HelpPage page = getHelpPageForKey( locale, key );
        return page == null ? null : content( page );
    }

    /**
     * Finds the page whose location ends with a path.
     *
     * @param path the path, for example "/folder/page.html"
     * @param locale the locale
     * @return the key of the page or null
     */
    public String getPageKeyForUrl( String path, Locale locale )
    {
        URL url = getResource( path );
        if( url != null )
        {
            for( HelpPage page : allPages() )
            {
                if( url.equals( page.getUrl() ) )
                {
                    return page.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Finds a page or other file of the help by the end of its location.
     *
     * @param path the path, for example "/folder/image.png"
     * @return the location or null if no page ends with this path
     */
    public synchronized URL getResource( String path )
    {
        for( HelpPage page : allPages() )
        {
            if( page.getUrl() != null && page.getUrl().getPath().endsWith( path ) )
            {
                return page.getUrl();
            }
        }
        return null;
    }

    /**
     * Finds the pages whose title or content contains all words of a text, ignoring case.
     *
     * @param locale the locale
     * @param text the words to search
     * @return the found pages and the searched words
     */
    public HelpSearchResult search( Locale locale, String text )
    {
        List<String> tokens = Arrays.asList( text.toLowerCase( locale ).trim().split( "\\s+" ) );
        List<HelpSearchRecord> records = new ArrayList<>();
        for( HelpPage page : allPages() )
        {
            String content = content( page );
            String searchable = (page.getTitle() + ' ' + (content == null ? "" : content)).toLowerCase( locale );
            if( tokens.stream().allMatch( searchable::contains ) )
            {
                records.add( new HelpSearchRecord( page.getKey(), page.getTitle() ) );
            }
        }
        return new HelpSearchResult( records, tokens );
    }

    /**
     * Returns the HTML content of a page: the content at its location, or for a page without one a blank page with
     * its title.
     *
     * @param page the page
     * @return the content, or null if it can not be read
     */
    private static String content( HelpPage page )
    {
        if( page.getUrl() == null )
        {
            String title = StringFunctions.encodeHTML( page.getTitle() );
            return "<html><body><h1>" + title + "</h1></body></html>";
        }
        return read( page.getUrl() );
    }

    /**
     * Reads the content of a page.
     *
     * @param url the location
     * @return the content as UTF-8 text, or null if it can not be read
     */
    private static String read( URL url )
    {
        if( url == null )
        {
            return null;
        }
        try( InputStream in = url.openStream() )
        {
            return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        catch( IOException e )
        {
            return null;
        }
    }
}
