// Stand-in for the server platform's class loading helpers: loads classes, resources and message
// bundles through the class loader of a caller, keeps the one class loader to which jars are
// added at run time, and lists the jars of a folder.
package com.inet.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Class loading helpers.
 */
public class LoaderUtils
{
    private static final UpdateableClassLoader  UPDATEABLE     = new UpdateableClassLoader( LoaderUtils.class.getClassLoader() );

    private static final Map<String, Set<String>> LOADED_BUNDLES = new HashMap<>();

    /**
     * Returns the class loader to which jars can be added at run time.
     *
     * @return the class loader
     */
    public static ClassLoader getUpdateableClassLoader()
    {
        return UPDATEABLE;
    }

    /**
     * Loads a class through the class loader of the caller, else through the updateable loader.
     *
     * @param className the full name of the class
     * @param caller a class loader, a class or an object whose class loader is used; or null
     * @return the class
     * @throws ClassNotFoundException if no loader finds the class
     */
    public static Class<?> classForName( String className, Object caller ) throws ClassNotFoundException
    {
        try
        {
            return Class.forName( className, true, loaderOf( caller ) );
        }
        catch( ClassNotFoundException e )
        {
            return Class.forName( className, true, UPDATEABLE );
        }
    }

    /**
     * Finds a resource through the class loader of the caller.
     *
     * @param name the resource name, without a leading slash
     * @param caller a class loader, a class or an object whose class loader is used; or null
     * @return the URL or null if not found
     */
    public static URL getResource( String name, Object caller )
    {
        URL url = loaderOf( caller ).getResource( name );
        return url != null ? url : UPDATEABLE.getResource( name );
    }

    /**
     * Loads a message bundle through the class loader of the caller and notes its name.
     *
     * @param baseName the base name of the bundle
     * @param locale the locale
     * @param caller a class loader, a class or an object whose class loader is used; or null
     * @return the bundle
     * @throws java.util.MissingResourceException if there is no such bundle
     */
    public static ResourceBundle getBundle( String baseName, Locale locale, Object caller )
    {
        ClassLoader loader = loaderOf( caller );
        ResourceBundle bundle = ResourceBundle.getBundle( baseName, locale, loader );
        String loaderName = loader.getName() != null ? loader.getName() : loader.getClass().getName();
        synchronized( LOADED_BUNDLES )
        {
            LOADED_BUNDLES.computeIfAbsent( loaderName, k -> new HashSet<>() ).add( baseName );
        }
        return bundle;
    }

    /**
     * Returns the names of the bundles loaded so far, per name of the class loader that loaded them.
     *
     * @return a copy of the map from loader name to bundle names
     */
    public static Map<String, Set<String>> getLoadedBundles()
    {
        synchronized( LOADED_BUNDLES )
        {
            Map<String, Set<String>> copy = new HashMap<>();
            LOADED_BUNDLES.forEach( ( key, value ) -> copy.put( key, new HashSet<>( value ) ) );
            return copy;
        }
    }

    /**
     * Lists the jar files of a folder, sorted by name.
     *
     * @param directory the path of the folder
     * @return the URLs of the jars; empty if the folder does not exist
     */
    public static List<URL> getLibDirectoryJars( String directory )
    {
        List<URL> urls = new ArrayList<>();
        File[] files = new File( directory ).listFiles( ( dir, name ) -> name.toLowerCase( Locale.ROOT ).endsWith( ".jar" ) );
        if( files != null )
        {
            Arrays.sort( files );
            for( File file : files )
            {
                try
                {
                    urls.add( file.toURI().toURL() );
                }
                catch( MalformedURLException e )
                {
                    // a file that has no URL can not be loaded: leave it out
                }
            }
        }
        return urls;
    }

    /**
     * Creates a SAX parser factory with secure processing.
     *
     * @return the factory
     * @throws IllegalStateException if the platform's parser does not support secure processing
     */
    public static SAXParserFactory newSaxParserFactory()
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        try
        {
            factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        }
        catch( ParserConfigurationException | SAXException e )
        {
            throw new IllegalStateException( e );
        }
        return factory;
    }

    /**
     * Creates a DOM builder factory with secure processing.
     *
     * @return the factory
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try
        {
            factory.setFeature( XMLConstants.FEATURE_SECURE_PROCESSING, true );
        }
        catch( ParserConfigurationException e )
        {
            throw new IllegalStateException( e );
        }
        return factory;
    }

    /**
     * Returns the class loader that belongs to a caller.
     *
     * @param caller a class loader, a class, an object or null
     * @return the class loader
     */
    private static ClassLoader loaderOf( Object caller )
    {
        ClassLoader loader = null;
        if( caller instanceof ClassLoader )
        {
            loader = (ClassLoader)caller;
        }
        else if( caller instanceof Class )
        {
            loader = ((Class<?>)caller).getClassLoader();
        }
        else if( caller != null )
        {
            loader = caller.getClass().getClassLoader();
        }
        if( loader == null )
        {
            loader = Thread.currentThread().getContextClassLoader();
        }
        return loader != null ? loader : LoaderUtils.class.getClassLoader();
    }
}
