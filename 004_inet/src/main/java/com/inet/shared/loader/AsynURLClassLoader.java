package com.inet.shared.loader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class loader that loads the jars of an application from a server when they are first needed.
 * It knows which jar holds which package, from a package list bundled with the launcher and from
 * {@link #addPackage(String, String)}; a class of a package is loaded after its jar was added. The
 * preloaded jars are added in the background as soon as the base URL is known.
 */
public class AsynURLClassLoader extends URLClassLoader {

    private final String packageListResource;

    private final LoadProgressListener listener;

    /**
     * Read by findClass and findResource without a lock, while addPackage may write from another
     * thread.
     */
    private final Map<String, String> packages = new ConcurrentHashMap<>();

    private final Set<String> addedJars = ConcurrentHashMap.newKeySet();

    /**
     * Replaced, never changed in place, so the preload thread keeps the list it got from
     * setBaseURL.
     */
    private List<String> preloadedJars = new ArrayList<>();

    private volatile URL baseURL;

    private boolean packageListRead;

    /**
     * Creates the class loader.
     *
     * @param packageListResource the class path resource with lines "package=jar"; the jars are relative to the base URL
     * @param listener shows the progress of the downloads, may be null
     */
    public AsynURLClassLoader( String packageListResource, LoadProgressListener listener ) {
        // The parent is asked first, so only classes it can not load reach findClass and may add a
        // jar.
        super( new URL[0], AsynURLClassLoader.class.getClassLoader() );
        this.packageListResource = packageListResource;
        this.listener = listener;
    }

    /**
     * Sets the jars that are added as soon as the base URL is set.
     *
     * @param jars the paths of the jars relative to the base URL
     */
    public void setPreLoadedJarFiles( List<String> jars ) {
        this.preloadedJars = new ArrayList<>( jars );
    }

    /**
     * Sets the URL of the server folder with the jars and starts to add the preloaded jars.
     *
     * @param baseURL the base URL
     */
    public void setBaseURL( URL baseURL ) {
        this.baseURL = baseURL;
        List<String> jars = preloadedJars;
        if( listener != null ) {
            listener.setProgressMax( jars.size() );
        }
        Thread thread = new Thread( () -> {
            for( String jar : jars ) {
                addJar( jar );
            }
            if( listener != null ) {
                listener.onAllPreloaded();
            }
        }, "Preload jars" );
        // A daemon thread, so an unfinished preload does not keep the VM running.
        thread.setDaemon( true );
        thread.start();
    }

    /**
     * Registers the jar of a package.
     *
     * @param packageName the name of the package
     * @param jar the path of the jar relative to the base URL
     */
    public void addPackage( String packageName, String jar ) {
        packages.put( packageName, jar );
    }

    /**
     * Adds a jar or folder to the search path.
     *
     * @param url the URL
     */
    public void addUrl( URL url ) {
        addURL( url );
    }

    /**
     * Returns the search path.
     *
     * @return the URLs
     */
    public URL[] getUrls() {
        return getURLs();
    }

    @Override
    protected Class<?> findClass( String name ) throws ClassNotFoundException {
        int dot = name.lastIndexOf( '.' );
        // A class without a package has no jar to add.
        if( dot > 0 ) {
            ensurePackage( name.substring( 0, dot ) );
        }
        return super.findClass( name );
    }

    @Override
    public URL findResource( String name ) {
        int slash = name.lastIndexOf( '/' );
        // A resource in the root folder has no package to look up.
        if( slash > 0 ) {
            ensurePackage( name.substring( 0, slash ).replace( '/', '.' ) );
        }
        return super.findResource( name );
    }

    /**
     * Adds the jar of a package if it is known and not yet added.
     */
    private void ensurePackage( String packageName ) {
        readPackageList();
        String jar = packages.get( packageName );
        if( jar != null ) {
            addJar( jar );
        }
    }

    /**
     * Synchronized so that a second lookup waits until the list is in the map instead of missing
     * its package.
     */
    private synchronized void readPackageList() {
        if( packageListRead ) {
            return;
        }
        // Set before reading, so a missing or unreadable list is tried once only.
        packageListRead = true;
        try( InputStream in = AsynURLClassLoader.class.getResourceAsStream( packageListResource ) ) {
            if( in != null ) {
                Properties props = new Properties();
                props.load( in );
                for( String name : props.stringPropertyNames() ) {
                    // A jar registered with addPackage before the list is read wins over the list.
                    packages.putIfAbsent( name, props.getProperty( name ) );
                }
            }
        } catch( IOException e ) {
            e.printStackTrace( System.err );
        }
    }

    /**
     * Adds a jar relative to the base URL once.
     */
    private synchronized void addJar( String jar ) {
        // The volatile field is read once, so the check and the URL use the same base.
        URL base = baseURL;
        // Before the base URL is set, the jar is not marked as added, so a later lookup can still
        // add it.
        if( base == null || !addedJars.add( jar ) ) {
            return;
        }
        try {
            // With a base ending in "app/", "lib/a.jar" resolves to "app/lib/a.jar"; a base
            // without the final slash loses its last segment.
            URL url = new URL( base, jar );
            if( listener != null ) {
                listener.onRetrieving( url );
            }
            addURL( url );
            if( listener != null ) {
                listener.onFinished( url );
            }
        } catch( MalformedURLException e ) {
            e.printStackTrace( System.err );
        }
    }
}
