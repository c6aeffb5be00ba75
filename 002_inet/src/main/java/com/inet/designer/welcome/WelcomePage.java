package com.inet.designer.welcome;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.welcome.WelcomeData.DataItem;
import com.inet.lib.util.IOFunctions;
import com.inet.lib.util.StringFunctions;
import com.inet.persistence.Persistence;
import com.inet.persistence.file.FilePersistence;
import com.inet.report.Engine;
import com.inet.shared.utils.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.annotation.SuppressFBWarnings;

/**
 * This class contains some methods used to create the HTML for welcome page.
 *
 */
public class WelcomePage {

    /**
     * Shared, unsynchronized state that every render clears and refills, so concurrent renders
     * would mix their values. Also used as the lock object for the lazy registry creation.
     */
    private static Hashtable<String, String> placeholders = new Hashtable<String, String>();

    /**
     * Cached after the first successful load. A failed load leaves it null, so the next render
     * tries again.
     */
    private static String templateHtml;

    /** Our TutorialRegistry. */
    private static TutorialRegistry registry;

    /**
     * get HTML as string
     *
     * @return filled HTML string which is used for the welcome page
     */
    public static String renderHtml() {
        // The template is read only once per class load. The placeholders are refilled on every
        // call, so recent files, news and the update notice stay current.
        if( templateHtml == null ) {
            templateHtml = loadTemplate();
        }
        if( templateHtml != null ) {
            return fillPlaceholders( templateHtml );
        }

        // Only reached when the template resource could not be read.
        return null;
    }

    /**
     * Returns the registry holding references to all tutorials.
     *
     * @return The tutorial registry.
     */
    public static TutorialRegistry getRegistry() {
        // Double-checked creation under the placeholders lock. The field is not volatile, so the
        // second null check inside the lock is what stops a second instance from being built.
        if( registry == null ) {
            // synchronize on the placeholders hash so that the registry is created only once
            synchronized( placeholders ) {
                if( registry == null ) {
                    registry = new TutorialRegistry();
                }
            }
        }
        return registry;
    }

    /**
     * load the HTML template of the welcome page
     *
     * @return template HTML of the welcome page
     */
    private static String loadTemplate() {
        try {
            // getResource returns null when index.html is absent from the package, and openStream
            // then throws a NullPointerException rather than an IOException. The stream is never
            // closed here.
            InputStream is = WelcomePage.class.getResource( "index.html" ).openStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[5000];
            int read;
            try {
                // A read error in the middle keeps what was already read, so a truncated template
                // can still be returned. The bytes are decoded with the platform default charset.
                while ((read = is.read( buff )) > 0) {
                    baos.write( buff, 0, read );
                }
            } catch (IOException exc) {
                DesignerMessages.logInfo( "Could not load Welcome screen template: " + exc.getMessage() );
            }
            return new String( baos.toByteArray() );
        } catch (IOException exc) {
            DesignerMessages.logInfo( "Could not load Welcome screen template: " + exc.getMessage() );
        }

        return null;
    }

    /**
     * replace all placeholders with there values
     *
     * @param template The Html template for the welcome page
     * @return template with replaced placeholders
     */
    private static String fillPlaceholders( String template ) {
        // Every placeholder value is rebuilt before substitution, so keys missing from this run,
        // such as updateNoticeVisible, do not leak over from an earlier render.
        populatePlaceholders();

        // Hashtable iteration order is unspecified. A replacement value that itself contains
        // another key may or may not be substituted, depending on that order.
        for( String placeholder : placeholders.keySet() ) {
            template = template.replace( placeholder, placeholders.get( placeholder ) );
        }
        return template;
    }

    /**
     * get each placehholder value
     */
    private static void populatePlaceholders() {
        // Clearing is required because addUpdateNotice only puts the visibility key conditionally.
        // A key left over from a prior render would keep the notice visible.
        placeholders.clear();

        WelcomeData data = WelcomeService.load();

        addQuickstart();
        addRecentDocuments( data );
        addTutorials( data );
        addGuides( data );
        addNews( data );
        String latestVersion = WelcomeService.getDesignerVersion();
        addUpdateNotice( latestVersion );
    }

    /**
     * Add the UpdateNotice HTML
     *
     * @param latestVersion The latest available Version
     */
    private static void addUpdateNotice( String latestVersion ) {
        // A null latest version becomes the empty string, so the Version comparison below still
        // runs and the version text shows as blank.
        if( latestVersion == null ) {
            latestVersion = "";
        }

        placeholders.put( "$$updateNoticeDownloadLinkText$$", Messages.get( "Welcome.UpdateDownloadLink" ) );
        placeholders.put( "$$updateNoticeText$$", Messages.get( "Welcome.UpdateVersionAvailable" ) );
        placeholders.put( "$$updateNoticeVersion$$", latestVersion );
        // The visibility key is set only when a newer version exists. Otherwise the template keeps
        // its literal $$updateNoticeVisible$$ marker.
        if( new Version( latestVersion ).isHigherThan( new Version( Engine.getVersion() ) ) ) {
            placeholders.put( "$$updateNoticeVisible$$", "visible" );
        }
    }

    /**
     * add Quickstart section to the HTML
     */
    private static void addQuickstart() {
        placeholders.put( "$$quickstart$$", Messages.get( "Welcome.Quickstart" ) );

        LinkList linkItems = new LinkList();

        linkItems.addItem( Messages.get( "Welcome.NewEmptyDocument" ), "designer://openEmptyDocument", "@notooltip",
                "../image/new_16.gif" );

        linkItems.addItem( Messages.get( "Welcome.NewDocumentfromTemplate" ), "designer://openReportWizard", "@notooltip",
                "../image/new_16.gif" );

        linkItems.addItem( Messages.get( "Welcome.OpenExistingReportFile" ), "designer://openReportChooser", "@notooltip",
                "../image/folder_open_16.png" );

        linkItems.addItem( Messages.get( "Welcome.OpenDesignerDocumentation" ), "designer://designerHelp", "@notooltip",
                "../image/help_16.png" );

        placeholders.put( "$$quickstart_list$$", linkItems.toHtml() );
    }

    /**
     * add Recent documents section to the HTML
     *
     * @param data Welcome data to get some example reports to display
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    private static void addRecentDocuments( WelcomeData data ) {
        placeholders.put( "$$recent_documents$$", Messages.get( "Welcome.RecentDocuments" ) );

        LinkList linkItems = new LinkList();

        // Caps the combined number of recent files and sample entries in this section.
        int maxItems = 5;
        ArrayList<String> files = DesignerApp.getLastOpened();

        // Add the recent files first, these are the prefered entries, newest first
        // Show no more than maxItems entries
        int added = Math.min( files.size(), maxItems );
        // Walks from the end of the list, so the last recent entry is shown first. For example,
        // with 7 files and a cap of 5, indices 6 down to 2 are shown.
        for( int i = files.size() - 1; i >= files.size() - added; i-- ) {
            String filename = files.get( i );
            URL url = IOFunctions.getURLFromString( filename );
            String link = StringFunctions.encodeXML( url != null ? url.toString() : filename );

            String title = shortenPath( filename );
            linkItems.addItem( StringFunctions.encodeXML( title ), "designer://openFile?" + link,
                    StringFunctions.encodeXML( filename ), "../image/" + DesignerApp.getIconForPath( filename ) );
        }

        // add default reports
        // Handling for the Sample-Files
        File featuresFolder = null;
        File applicationsFolder = null;
        if( Persistence.isFilePersistence() ) {
            // Samples exist only under file persistence. With any other persistence both folders
            // stay null and the web-based fallbacks below are used.
            File persistencefolder = ((FilePersistence)Persistence.getRecoveryEnabledInstance()).getPersistenceFolder().toFile();

            featuresFolder = new File( persistencefolder, "samplereports" + File.separator + "feature" );
            applicationsFolder = new File( persistencefolder, "samplereports" + File.separator + "application" );
        }

        // check if features and applications samples exist
        boolean showFeaturesSamples = false;
        boolean showApplicationsSamples = false;
        // With null welcome data no samples are listed and both show flags stay false, so the
        // "open all" link points at the website.
        if( data != null ) {
            ArrayList<DataItem> samples = data.getSectionOne();

            // check for features folder to exist and to be directory
            showFeaturesSamples = featuresFolder != null && featuresFolder.isDirectory() && featuresFolder.exists();

            // check for applications folder to exist and to be directory
            showApplicationsSamples = applicationsFolder != null && applicationsFolder.isDirectory()
                    && applicationsFolder.exists();

            if( samples != null && samples.size() > 0 ) {
                // Samples only fill the slots left over by recent files. With 5 recent files, maxi
                // is 0 and no samples are shown.
                int maxi = Math.min( maxItems - added, samples.size() );
                for( int i = 0; i < maxi; i++ ) {
                    // The features folder wins over the applications folder. Web links are used
                    // only when neither folder exists.
                    if( featuresFolder == null || !showFeaturesSamples ) {
                        File defreport;
                        if( applicationsFolder == null || !showApplicationsSamples ) {
                            DesignerLog.logDebug( "welcomepage: report sample: neither features nor applications found!" );

                            linkItems.addItem( encode( samples.get( i ).getName() ), encode( samples.get( i ).getUrl() ),
                                    encode( samples.get( i ).getUrl() ), "../image/globe_16.png" );
                        } else {
                            defreport = new File( applicationsFolder.getAbsolutePath() + File.separator
                                    + samples.get( i ).getFileName() );
                            // A sample whose file is missing is skipped without a replacement, so
                            // the list can end up shorter than maxi.
                            if( defreport.exists() ) {
                                linkItems.addItem( encode( samples.get( i ).getName() ),
                                        encode( "designer://openFile?" + defreport.toURI() ),
                                        encode( defreport.getAbsolutePath() ), "../image/cc_doc_16.png" );
                            }
                        }
                    } else {
                        File defreport = new File( featuresFolder.getAbsolutePath() + File.separator
                                + samples.get( i ).getFileName() );
                        if( defreport.exists() ) {
                            linkItems.addItem( encode( samples.get( i ).getName() ),
                                    encode( "designer://openFile?" + defreport.toURI() ),
                                    encode( defreport.getAbsolutePath() ), "../image/cc_doc_16.png" );
                        }
                    }
                }
            }
        }

        // Defaults to the website link. It is overridden only when the local features sample
        // folder exists.
        String openAllLabel = "Welcome.OpenAllSamplesWebsite";
        String openAllLink = "https://www.vendor.example/products/report-designer";
        String openAllTitle = "https://www.vendor.example/products/report-designer";
        String openAllIcon = "../image/globe_16.png";
        if( showFeaturesSamples && featuresFolder != null ) {
            openAllLink = "designer://openReportChooser?" + featuresFolder.getAbsolutePath();
            openAllLabel = "Welcome.OpenAllSamples";
            openAllTitle = featuresFolder.getAbsolutePath();
            openAllIcon = "../image/folder_open_16.png";
        }

        // The placeholder key spelling "recend" must match index.html exactly.
        placeholders.put( "$$recend_files_list$$", linkItems.toHtml() );

        LinkList openAllLinks = new LinkList( "openAll" );
        openAllLinks.addItem( Messages.get( openAllLabel ), openAllLink, openAllTitle, openAllIcon );
        placeholders.put( "$$recend_all$$", openAllLinks.toHtml() );
    }

    /**
     * add Tutorials section to the HTML
     *
     * @param data Welcome data to get tutorials to display
     */
    private static void addTutorials( WelcomeData data ) {
        LinkList linkItems = new LinkList();
        placeholders.put( "$$tutorials$$", Messages.get( "Welcome.Tutorials" ) );

        // tutorials is dereferenced without a null check, so getTutorials must return a list
        // whenever data is non-null.
        if( data != null ) {
            ArrayList<DataItem> tutorials = data.getSectionTwo();
            linkItems = new LinkList();
            Tutorial tut;

            for( int i = 0; i < tutorials.size(); i++ ) {
                // A matching local .tut file found by the registry is preferred over the
                // tutorial's remote URL.
                tut = getRegistry().findTutorial( tutorials.get( i ).getFileName() );
                if( tut != null ) {
                    if( tut.getType() == Tutorial.SourceType.http ) {
                        linkItems.addItem( encode( tutorials.get( i ).getName() ),
                                encode( "designer://startTutorial?" + tut.getLocation().toString() ), //$NON-NLS-1$
                                encode( tut.getLocation().toString() ), "../image/tutorials_16.png" );
                    } else {
                        linkItems.addItem( encode( tutorials.get( i ).getName() ),
                                encode( "designer://startTutorial?" + tut.getLocation().toString() ), //$NON-NLS-1$
                                encode( tutorials.get( i ).getFileName() ), "../image/tutorials_16.png" );
                    }
                } else {
                    try {
                        // Registers the remote URL so later lookups can find it. The registry
                        // keeps only file: and jar: URLs, so http URLs are dropped silently.
                        getRegistry().registerTutorial( new URL( tutorials.get( i ).getUrl() ) );
                    } catch (MalformedURLException e) {
                        // hopefully nobody wants to add an entry like this
                    }
                    // no tutorial available in the current context, just add
                    // the URL of the tutorial
                    linkItems.addItem( encode( tutorials.get( i ).getName() ),
                            encode( "designer://startTutorial?" + tutorials.get( i ).getUrl() ), //$NON-NLS-1$
                            encode( tutorials.get( i ).getUrl() ), "../image/globe_16.png" );
                    DesignerLog.logDebug( "Welcome: tutorial: " + tutorials.get( i ).getFileName() + " not found!" ); //$NON-NLS-1$
                }
            }
        }
        placeholders.put( "$$tutorials_list$$", linkItems.toHtml() );
        linkItems = new LinkList( "openAll" );
        linkItems.addItem( Messages.get( "Welcome.OpenAllTutorials" ), "designer://startTutorial", "@notooltip",
                "../image/folder_open_16.png" );
        placeholders.put( "$$tutorials_all$$", linkItems.toHtml() );
    }

    /**
     * add Guides section to the HTML
     *
     * @param data Welcome data to get guides to display
     */
    private static void addGuides( WelcomeData data ) {
        LinkList linkItems = new LinkList();
        placeholders.put( "$$guides$$", Messages.get( "Welcome.Guides" ) );

        if( data != null ) {
            for( DataItem guide : data.getSectionThree() ) {
                linkItems.addItem( encode( guide.getName() ), encode( guide.getUrl() ), "@notooltip", "../image/help_16.png" );
            }
        }
        placeholders.put( "$$guides_list$$", linkItems.toHtml() );
        // Guides have no "open all" link, but the placeholder is still cleared so the marker does
        // not show in the page.
        placeholders.put( "$$guides_all$$", "" );
    }

    /**
     * add News section of the HTML
     *
     * @param data Welcome data to get news to display
     */
    private static void addNews( WelcomeData data ) {
        LinkList linkItems = new LinkList();
        placeholders.put( "$$news$$", Messages.get( "Welcome.News" ) );

        if( data != null ) {
            ArrayList<DataItem> news = data.getSectionFour();
            for( int i = 0; i < news.size(); i++ ) {
                linkItems.addItem( encode( news.get( i ).getName() ), encode( news.get( i ).getUrl() ),
                        encode( news.get( i ).getUrl() ), "../image/news_16.png" );
            }
        }

        placeholders.put( "$$news_list$$", linkItems.toHtml() );
        linkItems = new LinkList();
        linkItems.addItem( Messages.get( "Welcome.OpenAllNews" ), "https://www.vendor.example/company/news",
                "https://www.vendor.example/company/news",
                "../image/globe_16.png" );
        placeholders.put( "$$news_all$$", linkItems.toHtml() );
    }

    /**
     * Resolves an URL given relatively to the welcome bundles. The result is relative
     * to this project, allowing it to locate to a different place if this class moves.
     *
     * @param relative The relative path to resolve.
     * @return The resolved URL.
     */
    static URL resolveUrl( String relative ) {
        Class<?> clazz = DesignerFrame.class;
        // Locates DesignerFrame's own class file to find the JAR or folder the designer runs from.
        URL resourceUrl = clazz.getResource( clazz.getSimpleName() + ".class" ); //$NON-NLS-1$

        URLConnection connection = null;
        try {
            connection = resourceUrl.openConnection();
        } catch (IOException e) {
            // When the connection cannot be opened, the class file URL is returned unresolved and
            // the relative part is ignored.
            return resourceUrl;
        }

        if( connection instanceof JarURLConnection ) {
            JarURLConnection jarConnection = (JarURLConnection)connection;
            // Inside a JAR, relative paths resolve against the JAR file's URL, so a relative path
            // names a sibling of the JAR rather than an entry inside it.
            resourceUrl = jarConnection.getJarFileURL();
        }

        if( relative != null && !relative.equals( "" ) ) { //$NON-NLS-1$
            try {
                // On a malformed relative path, the base URL is returned unchanged.
                resourceUrl = new URL( resourceUrl, relative );
            } catch (MalformedURLException e) {
                // should not happend
            }
        }
        return resourceUrl;
    }

    /**
     * Shortens a file path or URL for display as link title.
     *
     * @param path the path or URL
     * @return the shortened text
     */
    private static String shortenPath( String path ) {
        // http and https values are shortened by URL rules. Everything else is treated as a local
        // path using the platform separator.
        if( path.matches( "^https?://.*" ) ) {
            return shortenUrl( path );
        }
        String result = path;
        int maxLength = 30;
        int prefixLength = 10;
        int separatorIndex = path.lastIndexOf( File.separator );
        // Applies whenever a separator is present and the path does not end with one. The result
        // is shown as name followed by the folder in parentheses.
        if( separatorIndex != -1 && path.length() > separatorIndex + 1 ) {
            // show the file name first, followed by the shortened folder
            String name = path.substring( separatorIndex + 1 );
            String folder = path.substring( 0, separatorIndex );
            // Folders longer than 40 characters keep their first 16 and last 16 characters, giving
            // 35 characters including the "...".
            if( folder.length() > 40 ) {
                folder = folder.substring( 0, 16 ) + "..." + folder.substring( folder.length() - 16, folder.length() );
            }
            if( name.length() > 40 ) {
                name = name.substring( 0, 32 ) + "...";
            }
            return name + "  (" + folder + ")";
        }
        // Reached only for paths with no separator, or paths ending in one. When there is no
        // separator, cutIndex is -1, so the length check always forces the numeric cut below.
        if( path.length() > maxLength ) {
            int cutIndex = path.lastIndexOf( File.separator );
            if( maxLength < prefixLength + 3 + (path.length() - cutIndex) ) {
                // Keeps the tail so the total is maxLength. For a path of 50 characters, the cut
                // is at 50-17=33: 10 prefix + 3 + 17 = 30.
                cutIndex = path.length() - (maxLength - 3 - prefixLength);
            }
            result = path.substring( 0, prefixLength ) + "..." + path.substring( cutIndex );
        }
        return result;
    }

    /**
     * Encodes a text for use in the HTML of the welcome page.
     *
     * @param text the text, can be null
     * @return the encoded text or null
     */
    private static String encode( String text ) {
        return text == null ? null : StringFunctions.encodeXML( text );
    }

    /**
     * Shortens an URL to its file name, followed by the path below "repository/" if present.
     *
     * @param url the URL
     * @return the shortened text
     */
    private static String shortenUrl( String url ) {
        // Text after the last slash. A URL that ends with "/" gives an empty name.
        String name = url.substring( url.lastIndexOf( "/" ) + 1 );
        String marker = "repository/";
        if( url.indexOf( marker ) != -1 ) {
            // Only the first "repository/" counts. The folder part is everything after it up to
            // the last slash.
            String rest = url.substring( url.indexOf( marker ) + marker.length() );
            if( rest.lastIndexOf( "/" ) != -1 ) {
                return name + " (" + rest.substring( 0, rest.lastIndexOf( "/" ) ) + ")";
            }
        }
        return name;
    }

}
