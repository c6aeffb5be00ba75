// Stand-in for the server platform's class loader to which jars (for example JDBC drivers) can be
// added while the server runs.
package com.inet.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import com.inet.classloader.jnlp.BaseUpdateableClassLoader;

/**
 * A class loader whose list of jars and folders can grow.
 */
public class UpdateableClassLoader extends URLClassLoader implements BaseUpdateableClassLoader
{
    /**
     * Creates an empty loader.
     *
     * @param parent the parent loader
     */
    public UpdateableClassLoader( ClassLoader parent )
    {
        super( new URL[0], parent );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addUrl( URL url )
    {
        addURL( url );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL[] getUrls()
    {
        return getURLs();
    }

    /**
     * Adds jars or folders given as URLs or file paths, several separated by the path separator.
     *
     * @param urlOrPath the URLs or paths
     * @throws MalformedURLException if a path can not be turned into a URL
     */
    public void addUrlOrPath( String urlOrPath ) throws MalformedURLException
    {
        for( String part : urlOrPath.split( File.pathSeparator ) )
        {
            part = part.trim();
            if( part.isEmpty() )
            {
                continue;
            }
            if( part.indexOf( ":/" ) > 1 )
            {
                addURL( new URL( part ) );
            }
            else
            {
                addURL( new File( part ).toURI().toURL() );
            }
        }
    }
}
