package com.inet.designer.welcome;

import com.inet.classloader.BaseLocator;
import com.inet.designer.util.DesignerLog;
import com.inet.plugin.fs.ResourceFile;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;

/**
 * A registry class providing mappings of tutorial filenames to their declaring location. On initialization, we
 * walk through the tutorials folder and the JAR of this class to locate all places where we may find a tutorial.
 *
 */
public class TutorialRegistry {

    /**
     * All URLs that refer to a tutorial within a directory on disk.
     */
    private ArrayList<URL> folderTutorials;

    /**
     * All URLs that refer to a tutorial within a JAR file on disk.
     */
    private ArrayList<URL> jarTutorials;

    /**
     * Creates and initializes a new tutorial registry by finding all possible locations of tutorials.
     */
    public TutorialRegistry() {
        // Folder tutorials are collected before JAR tutorials. findTutorial searches in the same
        // order, so a file on disk shadows a JAR entry with the same name.
        folderTutorials = findFolderTutorials();
        DesignerLog.logDebug( "Found " + folderTutorials.size() + " file tutorials." );
        jarTutorials = findJarTutorials();
        DesignerLog.logDebug( "Found " + jarTutorials.size() + " jar tutorials." );
    }

    /**
     * Find the location of a tutorial by the given filename.
     *
     * @param filename The file name to look for or a path ending with that filename.
     * @return The URL where the tutorial can be found; null if nowhere to find.
     */
    public synchronized Tutorial findTutorial( String filename ) {
        // reduce to filename if we are given an URL
        int index = filename.lastIndexOf( '/' );
        // Only the part after the last '/' is compared. Backslash-separated paths are not reduced.
        if( index != -1 ) {
            filename = filename.substring( index + 1 );
        }
        // we want to lowercase all inspected things
        filename = filename.toLowerCase();

        // stop instantly if this isn't a file tutorial
        if( !filename.endsWith( ".tut" ) ) {
            // Names without the .tut extension never match, so callers get null and fall back to
            // the remote URL.
            return null;
        }

        // walk through all folder tutorials and test if they endWith the given
        // filename
        URL test;
        Iterator<URL> urls = folderTutorials.iterator();
        while (urls.hasNext()) {
            test = urls.next();
            // A suffix match, compared case-insensitively. Because only the suffix is checked,
            // "a.tut" also matches "xa.tut", and the first match in list order wins.
            if( test.getPath() != null && test.getPath().toLowerCase().endsWith( filename ) ) {
                return new Tutorial( test, Tutorial.SourceType.folder );
            }
        }

        // walk through all jar tutorials and test if they endWith the given
        // filename
        urls = jarTutorials.iterator();
        while (urls.hasNext()) {
            test = urls.next();
            if( test.getPath() != null && test.getPath().toLowerCase().endsWith( filename ) ) {
                return new Tutorial( test, Tutorial.SourceType.jar );
            }
        }

        // no tutorial found
        return null;
    }

    /**
     * Register a tutorial at url. This should normally not be needed, except for content display free of user
     * directories.
     *
     * @param url The url to tutorial.
     */
    public synchronized void registerTutorial( URL url ) {
        // Null URLs and protocols other than file and jar are ignored, so http tutorials are never
        // registered.
        if( url != null ) {
            String protocol = url.getProtocol();
            if( protocol != null ) {
                if( protocol.equalsIgnoreCase( "file" ) ) {
                    // check if already added
                    if( !folderTutorials.contains( url ) ) {
                        // add to list
                        folderTutorials.add( url );
                    }
                }
                if( protocol.equalsIgnoreCase( "jar" ) ) {
                    if( !jarTutorials.contains( url ) ) {
                        // add to list
                        jarTutorials.add( url );
                    }
                }
            }
        }
    }

    /**
     * Returns the tutorials with distinct file names, folder tutorials first.
     *
     * @return the list of tutorial URLs
     */
    public synchronized ArrayList<URL> uniqueTutorials() {
        // The duplicate check is a linear list scan, so the whole method is quadratic in the
        // number of tutorials. Names are compared lowercased.
        ArrayList<String> uniqueNames = new ArrayList<String>();
        ArrayList<URL> result = new ArrayList<URL>();
        Iterator<URL> items = folderTutorials.iterator();
        URL item;
        // The first loop covers folder tutorials, then switches the iterator to the JAR list. A
        // folder tutorial therefore wins over a JAR tutorial with the same file name.
        while (true) {
            if( !items.hasNext() ) {
                items = jarTutorials.iterator();
                break;
            }
            item = items.next();
            String name = fileNameOf( item );
            boolean alreadyIn = uniqueNames.contains( name );
            if( !alreadyIn ) {
                uniqueNames.add( name );
                result.add( item );
            }
        }
        while (items.hasNext()) {
            item = items.next();
            String name = fileNameOf( item );
            boolean alreadyIn = uniqueNames.contains( name );
            if( !alreadyIn ) {
                uniqueNames.add( name );
                result.add( item );
            }
        }
        return result;
    }

    private String fileNameOf( URL url ) {
        String urlPath = url.getPath();
        int idx = urlPath.lastIndexOf( '/' );
        if( idx != -1 ) {
            urlPath = urlPath.substring( idx + 1 );
        }
        return urlPath.toLowerCase();
    }

    /**
     * Finds all JAR tutorials in the JAR where the instances class file is located in.
     *
     * @return The list of all tutorial references.
     */
    private ArrayList<URL> findJarTutorials() {
        // find the JAR file where this project materializes
        Class<? extends TutorialRegistry> clazz = getClass();
        URL resourceUrl = clazz.getResource( clazz.getSimpleName() + ".class" ); //$NON-NLS-1$
        URLConnection connection = null;
        try {
            connection = resourceUrl.openConnection();
        } catch (IOException e) {
            // After a failed open the connection stays null. The instanceof check below then
            // returns an empty list.
            DesignerLog.logError( e );
        }
        ArrayList<URL> registry = new ArrayList<URL>();
        if( !(connection instanceof JarURLConnection) ) {
            return registry;
        }
        JarURLConnection jarConnection = (JarURLConnection)connection;

        // if the JAR is not on a local directory (file), stop now
        URL jarUrl = jarConnection.getJarFileURL();
        // Only JARs on the local filesystem are scanned.
        if( !jarUrl.getProtocol().startsWith( "file" ) ) {
            return registry;
        }

        // iterate over all entries and add tutorials found
        try {
            Enumeration<JarEntry> entries = jarConnection.getJarFile().entries();
            JarEntry entry;
            while (entries.hasMoreElements()) {
                entry = entries.nextElement();
                // Unlike the folder scan, this match is case-sensitive, so an entry named X.TUT is
                // skipped.
                if( entry.getName().endsWith( ".tut" ) ) { //$NON-NLS-1$
                    // Builds a jar:<jarfile>!/<entry> URL so each entry can be opened
                    // individually.
                    registry.add( new URL( "jar:" + jarConnection.getJarFileURL() + "!/" + entry.getName() ) ); //$NON-NLS-1$
                }
            }
        } catch (IOException e) {
            DesignerLog.logError( e );
        }

        return registry;
    }

    /**
     * Finds all tutorials in the tutorials folder of the base directory.
     *
     */
    private ArrayList<URL> findFolderTutorials() {
        ArrayList<URL> registry = new ArrayList<URL>();

        // scan all files in the tutorials folder
        ResourceFile base = BaseLocator.getBaseDirectory().createChild( "tutorials" );
        // When the tutorials folder is missing or is not a directory, the result is an empty list,
        // not null.
        if( base.isDirectory() ) {
            ResourceFile[] filesAr = base.listFiles();
            if( filesAr != null ) {
                for( ResourceFile filename : filesAr ) {
                    try {
                        // check if file is tutorial file
                        if( filename.getName().toLowerCase().endsWith( ".tut" ) ) {
                            URL url = filename.getURL();
                            if( !registry.contains( url ) ) {
                                registry.add( url );
                            }
                        }
                    } catch (MalformedURLException ex) {
                        // A file whose URL cannot be built is skipped and logged. The scan
                        // continues with the remaining files.
                        DesignerLog.logDebug( ex );
                    }
                }
            }
        }
        return registry;
    }

}
