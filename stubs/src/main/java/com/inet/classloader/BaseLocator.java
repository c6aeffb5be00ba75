// Stand-in for the server platform's locator of the installation folder: the folder that holds
// the program's jar (or its classes folder when it runs from classes).
package com.inet.classloader;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

import com.inet.plugin.fs.FileResourceFile;
import com.inet.plugin.fs.ResourceFile;

/**
 * Finds the base directory of the installation.
 */
public class BaseLocator
{
    private static File baseDirectory;

    /**
     * Returns the base directory of the installation.
     *
     * @return the base directory
     */
    public static ResourceFile getBaseDirectory()
    {
        return new FileResourceFile( locate() );
    }

    /**
     * Returns the base directory without reading the start configuration; here the same folder as
     * {@link #getBaseDirectory()}.
     *
     * @return the base directory
     */
    public static ResourceFile getBaseDirectoryWithoutInitConfig()
    {
        return new FileResourceFile( locate() );
    }

    /**
     * Finds the folder of the code source of this class once.
     *
     * @return the folder
     */
    private static synchronized File locate()
    {
        if( baseDirectory == null )
        {
            File dir = new File( "." ).getAbsoluteFile();
            CodeSource source = BaseLocator.class.getProtectionDomain().getCodeSource();
            if( source != null && source.getLocation() != null )
            {
                try
                {
                    File location = new File( source.getLocation().toURI() );
                    dir = location.isFile() ? location.getParentFile() : location;
                }
                catch( URISyntaxException | IllegalArgumentException e )
                {
                    // not a file URL: keep the working directory
                }
            }
            baseDirectory = dir;
        }
        return baseDirectory;
    }
}
