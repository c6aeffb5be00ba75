// Stand-in for the JBuilder OpenTools API's URL of its virtual file system; here only local files.
package com.borland.primetime.vfs;

import java.io.File;

/**
 * The URL of a file.
 */
public class Url
{
    private final File file;

    /**
     * Creates the URL of a local file.
     *
     * @param file the file
     */
    public Url( File file )
    {
        this.file = file;
    }

    /**
     * Returns the path of the file.
     *
     * @return the path
     */
    public String getFile()
    {
        return file.getPath();
    }
}
