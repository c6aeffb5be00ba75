package com.inet.help.swing;

import com.inet.classloader.I18nMessages;
import com.inet.html.InetHtmlDocument;
import com.inet.html.css.HTML;
import com.inet.lib.json.Json;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.ConfigViewConfig;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.plugin.help.HelpPage;
import com.inet.plugin.help.HelpSearchRecord;
import com.inet.plugin.help.HelpSearchResult;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.MutableUserData;
import com.inet.usersandgroups.api.user.UserManager;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;

/**
 * This class is the central part for the help viewer.
 */
public class HelpView
{

    /** The help specific logger */
    public static final Logger LOG = LogManager.getLogger( "Help" );

    /** The i18n for this view for this class */
    public static final I18nMessages MESSAGES = new I18nMessages( "com.inet.help.swing.i18n.SwingHelp", HelpView.class );

    private static Image helpImage;

    private HelpFrame helpFrame;

    private HelpNavigationPanel pageTree;

    private HelpContentPanel contentPane;

    private HelpToolBar history;

    private HelpAdminBackdoor adminBackdoor;

    private SearchHighlight highlightStyle;

    private String currentKey = null;

    private List<String> searchTokens = null;

    private List<HelpPage> rootPages;

    private static Icon primaryIcon;

    private static Icon secondaryIcon;

    private Locale locale;

    /**
     * Create a new help view
     */
    public HelpView()
    {
        this( Locale.getDefault() );
    }

    /**
     * Create a new help view with a given {@link Locale}
     *
     * @param locale the locale of the help pages
     */
    public HelpView( Locale locale )
    {
        this.locale = locale;

        highlightStyle = new SearchHighlight( "yellow", "helpPageSearchResult" );

        // The view needs a HelpAdminBackdoor for page lookup, content, search and URL mapping; the
        // root pages are fetched once here and reused for alias lookup.
        adminBackdoor = ServerPluginManager.getInstance().getSingleInstance( HelpAdminBackdoor.class );
        rootPages = adminBackdoor.getRootHelpPages( locale );

        pageTree = new HelpNavigationPanel( this, rootPages );
        contentPane = new HelpContentPanel( this );
        history = new HelpToolBar( this );

        helpFrame = new HelpFrame( pageTree, contentPane, history, locale );
    }

    /**
     * Save an advanced config view for the current user.
     */
    private void saveAdvancedViewConfig()
    {
        MutableUserData userData = new MutableUserData();
        ConfigViewConfig viewData = new ConfigViewConfig();
        viewData.setAdvanced( true );
        userData.put( UsersAndGroups.USERFIELD_CONFIG_VIEWCONFIG, new Json().toJson( viewData ) );
        UserManager.getInstance().updateUserData( UserManager.getInstance().getCurrentUserAccountID(), userData );
    }

    /**
     * Show the help of the given page if not null.
     *
     * @param helpPageKey The key of a help page.
     * @param comp The component of the parent.
     */
    public void showHelp( String helpPageKey, Component comp )
    {
        // Each call to showHelp clears the toolbar's search state.
        history.clearSearch();
        if( !helpFrame.isVisible() )
        {
            // The frame is only positioned next to the caller when it is first shown, so a frame
            // that is already open stays where the user put it.
            helpFrame.setLocationRelativeTo( comp );
        }
        if( isIconified( helpFrame.getExtendedState() ) )
        {
            // Subtracting the flag clears only the iconified bit because isIconified has just
            // confirmed it is set; e.g. 7 (iconified plus MAXIMIZED_BOTH 6) becomes 6, so the
            // frame reopens maximized.
            helpFrame.setExtendedState( helpFrame.getExtendedState() - Frame.ICONIFIED );
        }
        helpFrame.setVisible( true );
        if( helpPageKey != null )
        {
            showPage( helpPageKey );
        }
    }

    private boolean isIconified( int extendedState )
    {
        return ( extendedState & Frame.ICONIFIED ) == Frame.ICONIFIED;
    }



    /**
     * Open a help page by its key and add it to the history stack.
     *
     * @param key The key of the help page.
     * @see #openHistoryPage(String)
     */
    public void showPage( String key )
    {
        // The page is opened before the history entry is added, and the entry is added even when
        // the page is not found.
        openPage( key, null );
        history.addToHistory( key );
    }

    /**
     * Open a help page by its key. If the key is not found in the page tree, it is resolved as an alias.
     *
     * @param key The key of the help page.
     * @param anchor The anchor inside the page, may be null.
     * @return false if no page content was found and only the anchor was located, else true
     */
    private boolean openPage( String key, String anchor )
    {
        // Alias lookup happens only when the tree cannot select the key itself. The nested call
        // sets currentKey to the resolved key, and this call then reports success whatever that
        // call returned.
        if( !pageTree.selectPage( key ) )
        {
            String key2 = resolveAlias( key );
            if( key2 != null )
            {
                openPage( key2, anchor );
                return true;
            }
        }

        String htmlString = loadPageContent( key );

        //first look for search hits in current help page
        if( htmlString != null && hasSearchTokens() )
        {
            showContent( key, highlightSearchTerms( htmlString ), highlightStyle );
        }
        //otherwise load help page
        else if( htmlString != null )
        {
            showContent( key, htmlString, AnchorLocator.forAnchor( anchor ) );
        }
        else
        {
            if( anchor != null )
            {
                // maybe a wiki anchor?
                contentPane.scrollToHighlight( AnchorLocator.forAnchor( anchor ) );
                return false;
            }
            else
            {
                showContent( key, null, null );
            }
        }

        // This is also reached for an unknown key without an anchor, in which case the not-found
        // message counts as the visible page.
        currentKey = key; // this is a visible page
        return true;
    }

    /**
     * Try to resolve a given alias. An alias is an alternative key for a page which is displayed when opening a
     * dhelp:-link.
     *
     * @param alias The key of the alias (has to be in {@link HelpPage#getAlternativeKeys()}
     * @return The real key or {@code null} if the alias is not found.
     */
    private String resolveAlias( String alias )
    {
        return findPageByAlias( alias, rootPages );
    }

    /**
     * @param alias The key of the alias (has to be in {@link HelpPage#getAlternativeKeys()}
     * @param pages A list of pages (including their children) that will be scanned for the given alias
     * @return The key of the page containing the given alias or {@code null} if no page contains the given key.
     */
    private String findPageByAlias( String alias, List<HelpPage> pages )
    {
        // This is a depth-first search where a page's own alternative keys are checked before its
        // children, and the first match wins.
        for( HelpPage page : pages )
        {
            if( page.getAlternativeKeys().contains( alias ) )
            {
                return page.getKey();
            }
            String key2 = findPageByAlias( alias, page.getChildPages() );
            if( key2 != null )
            {
                return key2;
            }
        }
        return null;
    }

    /**
     * Load the content (HTML) a help page.
     *
     * @param key The key of the help page.
     * @return The HTML content or {@code null} if no page could be found with the given key.
     */
    private String loadPageContent( String key )
    {
        return adminBackdoor.getHelpPageContent( this.locale, key );
    }

    /**
     * Highlight the search terms of the current search.
     *
     * @param htmlString The HTML where the search terms should be highlighted.
     * @return The highlighted HTML.
     */
    private String highlightSearchTerms( String htmlString )
    {
        //highlight all search results in help page
        for( String searchTerm : searchTokens )
        {
            // Each term is applied to the output of the previous one, so later terms also see the
            // inserted tags; the highlighter skips matches inside tags.
            htmlString = new SearchHighlighter().highlightTerms( htmlString, searchTerm, highlightStyle.getOpeningTag(),
                    highlightStyle.getClosingTag() );
        }
        return htmlString;
    }

    /**
     * Show a given HTML in the help pane. If the HTML is {@code null} a "Page not found" message will be shown.
     *
     * @param key The key of the help page. (Only used for the message)
     * @param htmlString The HTML that should be shown.
     * @param highlightLocator a {@link HighlightLocator} that locates text that should be highlighted in this page
     */
    private void showContent( String key, String htmlString, HighlightLocator highlightLocator )
    {
        if( htmlString == null )
        {
            showKeyNotFound( key );
            return;
        }
        contentPane.loadHtml( htmlString, highlightLocator );
    }


    /**
     * Showing a hyperlink in the help view. Internal will be shown in the view, external in the default system
     * browser.
     *
     * @param e The event of the hyperlink.
     * @throws IOException Thrown if the browser cannot be opened.
     * @throws URISyntaxException Thrown if the URL cannot be converted to a URI.
     */
    public void handleHyperlink( HyperlinkEvent e ) throws IOException, URISyntaxException
    {
        URL url = e.getURL();

        // A null URL is rebuilt against the document base with path "/internal" and the raw href
        // as the reference. It is dispatched by the base's scheme, and handleDhelpUrl then reads
        // the href back as the page key.
        if( url == null )
        {
            Element attribute = e.getSourceElement();
            InetHtmlDocument doc = (InetHtmlDocument)attribute.getDocument();
            URL context = doc.getBase();
            url = new URL( context, "/internal#" + attribute.getAttributes().getAttribute( HTML.Attribute.HREF ) );
        }

        String protocol = url.getProtocol();
        switch( protocol )
        {
            case "dhelp" :
                handleDhelpUrl( url );
                break;

            case "mailto" :
            case "http" :
            case "https" :
                openInBrowser( url.toURI() );
                break;

            // Unknown schemes are only logged, so no exception reaches the caller.
            default :
                LOG.error( new UnsupportedOperationException( String.format( "Unhandled protocol: %s in %s", protocol,
                        url.toString() ) ) );
        }
    }

    /**
     * Opens the given <code>uri</code> in a browser of the user's environment, i.e. either the system default
     * (e.g. {@code explorer}, {@code Chrome}, {@code firefox} etc.) or the mail client (e.g.
     * {@code thunderbird} or {@code evolution}) if the given <code>uri</code> is mailto protocol.
     *
     * @param uri the URI to open
     * @throws IOException if opening the URI failed unexpectedly
     */
    public static void openInBrowser( URI uri ) throws IOException
    {
        try
        {
            // first try to open it via Java Desktop but fall back to own command approach if this fails
            Throwable throwable = null;
            boolean desktopWorked = false;
            try
            {
                // The order is Desktop.browse first, then the command list in order, then the Mac
                // FileManager. If all of them fail, the failure is only logged and no exception is
                // thrown.
                if( Desktop.isDesktopSupported() )
                {
                    Desktop.getDesktop().browse( uri );
                    desktopWorked = true;
                }
            }
            catch( Exception e )
            {
                throwable = e;
            }

            if( !desktopWorked )
            {
                String[] browsers = { "rundll32 url.dll,FileProtocolHandler " + uri.toString(),
                                      "open " + uri.toString(),
                                      "sensible-browser " + uri.toString(),
                                      "x-www-browser " + uri.toString(),
                                      "gnome-open " + uri.toString(),
                                      "kfmclient exec " + uri.toString(),
                                      "netscape -remote openURL(" + uri.toString() + ")",
                                      "netscape " + uri.toString(),
                                      "firefox " + uri.toString(),
                                      "opera " + uri.toString(),
                                      "konqueror " + uri.toString(),
                                      "epiphany " + uri.toString(),
                                      "mozilla " + uri.toString(),
                                      "seamonkey " + uri.toString() };

                // A mailto URI uses the list with mail clients placed first.
                if( uri.getScheme().equalsIgnoreCase( "mailto" ) )
                {
                    browsers = new String[] { "thunderbird " + uri.toString(),
                                              "evolution " + uri.toString(),
                                              "gnome-open " + uri.toString(),
                                              "kfmclient exec " + uri.toString(),
                                              "sensible-browser " + uri.toString(),
                                              "x-www-browser " + uri.toString(),
                                              "netscape -remote openURL(" + uri.toString() + ")",
                                              "netscape " + uri.toString(),
                                              "firefox " + uri.toString(),
                                              "opera " + uri.toString(),
                                              "konqueror " + uri.toString(),
                                              "epiphany " + uri.toString(),
                                              "mozilla " + uri.toString(),
                                              "seamonkey " + uri.toString() };
                }
                for( int count = 0; count < browsers.length; count++ )
                {
                    try
                    {
                        // Runtime.exec(String) splits the command on whitespace, and waitFor
                        // blocks until each command exits. The first exit code 0 ends the method,
                        // while a missing command just moves on to the next entry.
                        Process process = Runtime.getRuntime().exec( browsers[count] );
                        if( process.waitFor() == 0 )
                        {
                            return;
                        }
                    }
                    catch( Exception ignore )
                    {
                    }
                }

                try
                {
                    // on MacOS use the FileManager via reflection
                    Class fileManager;
                    Method method;
                    // The class is loaded by reflection so this compiles and runs on platforms
                    // without it; any failure lands in the Throwable catch below.
                    fileManager = Class.forName( "com.apple.eio.FileManager" );
                    method = fileManager.getDeclaredMethod( "openURL", new Class[] { String.class } );
                    method.invoke( null, uri.toString() );
                    return;
                }
                catch( Throwable e )
                {
                    LOG.error( "Cannot open URL " + uri );
                    if( throwable != null )
                    {
                        LOG.error( throwable );
                    }
                    LOG.error( e );
                }
            }

        }
        catch( Exception e1 )
        {
            // Unexpected exceptions are wrapped, e.g. the NullPointerException from getScheme() on
            // a URI without a scheme.
            throw new IOException( e1 );
        }
    }

    private void handleDhelpUrl( URL url )
    {
        String key = null;
        String anchor = null;
        String path = url.getPath();

        // For "/internal" links, key and anchor both end up as the same reference string.
        if( path != null && path.equals( "/internal" ) )
        {
            // this is a standard internal link:
            // the "href"-attribute of the html is stored in the reference
            key = url.getRef();
        }
        else
        {
            // this is an "external" dhelp:/-link
            key = adminBackdoor.getPageKeyForUrl( path, this.locale );

            // Fallback: use the first path element as pagekey
            if( key == null && path.startsWith( "/" ) )
            {
                // The fallback takes the first path segment as the key; e.g. "/setup/step2" gives
                // "setup" and "/setup" gives "setup".
                key = path.indexOf( "/", 1 ) > 0 ? path.substring( 1, path.indexOf( "/", 1 ) ) : path.substring( 1 );
            }
        }

        // Collect other data
        anchor = url.getRef();

        if( key == null )
        {
            showUrlNotFound( path );
        }
        else
        {
            // Decode key if needed
            try
            {
                // A literal plus is escaped before decoding so it stays a plus instead of becoming
                // a space; e.g. "a+b%20c" becomes "a+b c".
                key = URLDecoder.decode( key.replace( "+", "%2B" ), "UTF-8" ).replace( "%2B", "+" );
            }
            catch( UnsupportedEncodingException e )
            {
                // ignore
            }
            // only add a history entry if a page was opened, not if just an anchor was located
            if( openPage( key, anchor ) )
            {
                // History gets the key as given, not an alias-resolved key.
                history.addToHistory( key );
            }
        }
    }

    private void showKeyNotFound( String key )
    {
        contentPane.loadHtml( String.format( "Page with Key %s does not exist.", key ), null );
    }

    private void showUrlNotFound( String path )
    {
        contentPane.loadHtml( String.format( "Page with URL %s does not exist.", path ), null );
    }

    /**
     * Open a help page by its key. Unlike {@link #showPage(String)} this will not be added to the history stack.
     *
     * @param key The key of the help page.
     * @see #showPage(String)
     */
    public void openHistoryPage( String key )
    {
        openPage( key, null );
    }

    /**
     * Search inside the loaded {@link HelpPage}s for the given text.
     *
     * @param text the text to search for
     */
    public void searchPages( String text )
    {
        // A null or blank query ends the search: tokens are cleared so no highlighting remains,
        // the tree returns to the last visible page, and that page is reloaded.
        if( text == null || text.trim().isEmpty() )
        {
            searchTokens = null;
            pageTree.showPageTree( currentKey );
            openPage( currentKey, null );

        }
        else
        {
            HelpSearchResult result = adminBackdoor.search( this.locale, text );
            List<HelpSearchRecord> records = result.getHelpPageRecords();
            searchTokens = result.getSearchableTokens();
            pageTree.showSearchResults( records );
            // With no hits the content pane is emptied; otherwise the first record is opened and
            // recorded in history.
            if( records.isEmpty() )
            {
                contentPane.loadHtml( "", null );
            }
            else
            {
                String key = records.get( 0 ).getKey();
                openPage( key, null );
                history.addToHistory( key );
            }
        }
    }

    /**
     * @return true, if there are search tokens available
     */
    public boolean hasSearchTokens()
    {
        // An empty token list still counts as having tokens, because only null turns highlighting
        // off.
        return searchTokens != null;
    }

    /**
     * @return the helpImage
     */
    public static Image getFrameIcon()
    {
        return helpImage;
    }

    /**
     * @return the primaryIcon
     */
    public static Icon getBackIcon()
    {
        return primaryIcon;
    }

    /**
     * @return the secondaryIcon
     */
    public static Icon getForwardIcon()
    {
        return secondaryIcon;
    }

    /**
     * Set an image and 2 icons that should be used in the whole SwingHelp.
     *
     * @param helpImage The help image
     * @param primaryIcon The primary icon
     * @param secondaryIcon The secondary icon
     */
    public static void setIcons( Image helpImage, Icon primaryIcon, Icon secondaryIcon )
    {
        // These are static, so they apply to every HelpView in the process.
        HelpView.helpImage = helpImage;
        HelpView.primaryIcon = primaryIcon;
        HelpView.secondaryIcon = secondaryIcon;
    }

    /**
     * @return Return the current locale
     */
    public Locale getLocale()
    {
        return locale;
    }

}
