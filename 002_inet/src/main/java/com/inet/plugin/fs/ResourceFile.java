package com.inet.plugin.fs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.zip.ZipException;

import javax.annotation.Nonnull;

/**
 * A file or a directory in a file system, in a zip archive, in the persistence or only in memory.
 */
public interface ResourceFile
{
    /**
     * Create the file object of a child; the child does not need to exist.
     *
     * @param child the relative path of the child
     * @return the child
     */
    public ResourceFile createChild( @Nonnull String child );

    /**
     * @return the name without the path
     */
    public String getName();

    /**
     * @return true if this is a directory
     */
    public boolean isDirectory();

    /**
     * @return true if this file exists
     */
    public boolean exists();

    /**
     * @return the absolute path
     */
    public String getAbsolutePath();

    /**
     * @return the files of this directory, or null if this is not a directory
     */
    public ResourceFile[] listFiles();

    /**
     * Open this file as zip archive.
     *
     * @return the archive, which must be closed
     * @throws ZipException if this is not a zip archive
     * @throws IOException if the file can not be read
     */
    public ArchiveFile createArchiveFile() throws ZipException, IOException;

    /**
     * @return the path
     */
    public String getPath();

    /**
     * @return the time of the last change in milliseconds since the epoch
     */
    public long lastModified();

    /**
     * @return the URL of this file
     * @throws MalformedURLException if no URL can be created
     */
    @Nonnull
    public URL getURL() throws MalformedURLException;

    /**
     * @return the content, a new stream that the caller must close
     * @throws FileNotFoundException if there is no content
     */
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException;

    /**
     * @return the size in bytes, negative if unknown
     */
    public long length();

    /**
     * Append a relative path to a path with '/' as separator and resolve the segments "." and "..". The result has no
     * leading slash.
     *
     * @param parent the path of the parent, for example "a/b/"
     * @param child the relative path of the child, for example "../c"
     * @return the normalized path, for example "a/c"
     */
    @Nonnull
    public static String createNormalizeChildPath( @Nonnull String parent, @Nonnull String child )
    {
        Deque<String> segments = new ArrayDeque<>();
        // Splitting on '/' drops empty segments, so double slashes and a leading slash vanish: "a"
        // + "/b" gives "a/b".
        for( String segment : (parent + '/' + child).split( "/" ) )
        {
            if( segment.isEmpty() || segment.equals( "." ) )
            {
                continue;
            }
            if( segment.equals( ".." ) )
            {
                // A ".." above the first segment is dropped silently: "a/" + "../../c" gives "c".
                segments.pollLast();
            }
            else
            {
                segments.addLast( segment );
            }
        }
        String path = String.join( "/", segments );
        // A trailing slash comes only from the child: "a/" + "b/" gives "a/b/", but "a/" + "../"
        // gives "" without slash.
        return child.endsWith( "/" ) && !path.isEmpty() ? path + '/' : path;
    }
}
