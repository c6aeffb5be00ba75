/*
 * Represents one path inside an open ZipFile as a ResourceFile; children and listing results share
 * that ZipFile, and each instance holds its own entry. Directories need not exist as archive
 * entries: a path that is only a prefix of other entry names gets a synthetic ZipEntry ending in
 * '/', which ZipEntry.isDirectory then reports as a directory. Lookups, existence checks and
 * listings scan all archive entries on each call. Equality uses only the entry path, which lets
 * listings merge duplicates.
 */
package com.inet.plugin.fs;

import com.inet.lib.util.IOFunctions;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link ResourceFile} for any file in a zip (or jar).
 */
public class ZipResourceFile implements ResourceFile
{
    private final ZipFile zipFile;

    /**
     * Either a real archive entry or a synthetic one carrying only a name, made for implied
     * directories or missing paths.
     */
    private final ZipEntry entry;

    /**
     * @param zipFile the zip file
     * @param pathname the pathname
     */
    public ZipResourceFile( ZipFile zipFile, String pathname )
    {
        this( zipFile, findEntry( zipFile, pathname ) );
    }

    /**
     * @param zipFile the zip file
     * @param entry the zip entry
     */
    public ZipResourceFile( ZipFile zipFile, ZipEntry entry )
    {
        this.zipFile = zipFile;
        this.entry = entry;
    }

    @Nonnull
    private static ZipEntry findEntry( ZipFile zipFile, String pathname )
    {
        // Example: pathname "img" gives zipName "img/"; an entry named exactly "img" is returned
        // as is, while an entry such as "img/a.png" yields a synthetic directory entry "img/".
        String zipName = pathname;
        if( !zipName.endsWith( "/" ) )
        {
            zipName = zipName + "/";
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while( entries.hasMoreElements() )
        {
            ZipEntry found = entries.nextElement();
            String name = found.getName();
            if( name.equals( pathname ) )
            {
                return found;
            }
            // Entries are visited in archive order and the first match of either kind decides; an
            // explicit "img/" entry reached through the path "img" is replaced by a new entry
            // holding only the name, without time or size.
            if( name.startsWith( zipName ) )
            {
                return new ZipEntry( zipName );
            }
        }
        // return only the name, for non existing entries
        return new ZipEntry( pathname );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public ResourceFile createChild( @Nonnull String child )
    {
        String name = entry.getName();
        String pathname = ResourceFile.createNormalizeChildPath( name, child );
        return new ZipResourceFile( zipFile, pathname );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // For the directory name "a/b/" the previous slash is found and "b" is returned, for "b/"
        // the name minus its slash; the file "a/b.txt" gives "b.txt", and the root "/" gives an
        // empty string because of the length check.
        String name = entry.getName();
        int index = name.lastIndexOf( '/' );
        if( name.length() > 1 && (index == name.length() - 1) )
        {
            index = name.lastIndexOf( '/', index - 1 );
            if( index >= 0 )
            {
                return name.substring( index + 1, name.length() - 1 );
            }
            else
            {
                return name.substring( 0, name.length() - 1 );
            }
        }
        return name.substring( index + 1 );
    }

    /**
     * {@inheritDoc}
     * <p>
     * A not extracted directory is currently a {@link ZipEntry} which name ends with a '/'. There is no flag.
     */
    @Override
    public boolean isDirectory()
    {
        return entry.isDirectory();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists()
    {
        String name = entry.getName();
        String zipName = name;
        if( !zipName.endsWith( "/" ) )
        {
            zipName = zipName + "/";
        }
        // Both the empty name and "/" reach this point and count as the archive root, which exists
        // without any entry.
        if( zipName.equals( "/" ) ) // root dir
        {
            return true;
        }
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while( entries.hasMoreElements() )
        {
            String entryName = entries.nextElement().getName();
            if( entryName.equals( name ) || entryName.startsWith( zipName ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAbsolutePath()
    {
        return zipFile.getName() + "/" + entry.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResourceFile[] listFiles()
    {
        if( !isDirectory() )
            return null;
        String path = getPath();
        // Entry names carry no leading slash, so the root is matched as the empty prefix.
        if( path.equals( "/" ) )
            path = "";
        int pathLength = path.length();

        Set<ResourceFile> filesSet = new HashSet<>();
        for( Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); )
        {
            ZipEntry found = entries.nextElement();
            String name = found.getName();
            int pathEnd = name.length();

            if( pathEnd > pathLength && name.startsWith( path ) )
            {
                // With path "img/", "img/a.png" has no further slash and is listed as a file,
                // while "img/sub/b.png" gives the subdirectory "img/sub/" through the pathname
                // constructor.
                int index = name.indexOf( '/', pathLength + 1 );

                if( index < 0 )
                {
                    // It is a file in the directory
                    filesSet.add( new ZipResourceFile( zipFile, found ) );
                }
                else
                {
                    // It is a subdirectory or any deeper structure
                    filesSet.add( new ZipResourceFile( zipFile, name.substring( 0, index + 1 ) ) );
                }
            }
        }

        // Many entries under one subdirectory produce equal instances that the set merges; the
        // array order follows hashing, not archive order.
        return filesSet.toArray( new ResourceFile[filesSet.size()] );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArchiveFile createArchiveFile() throws ZipException, IOException
    {
        return new ZipArchiveFile( zipFile, entry );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPath()
    {
        return entry.getName();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Note that the DOS date/time loses the seconds value
     */
    @Override
    public long lastModified()
    {
        // Synthetic entries carry no time, so they report -1, as ZipEntry.getTime does for
        // unspecified values.
        return entry.getTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getAbsolutePath();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return getPath().hashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        // Only the path is compared, not the ZipFile, so equal paths from different archives are
        // equal.
        return getPath().equals( ((ZipResourceFile)obj).getPath() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public URL getURL() throws MalformedURLException
    {
        return new URL( "jar", null, IOFunctions.getFileURL( zipFile.getName() ) + "!/" + entry.getName() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    public InputStream getInputStream() throws FileNotFoundException
    {
        try
        {
            return zipFile.getInputStream( entry );
        }
        catch( IOException ex )
        {
            // The IOException is rewrapped to fit the interface signature, and the original is
            // kept as the cause.
            FileNotFoundException res = new FileNotFoundException( ex.getMessage() );
            res.initCause( ex );
            throw res;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long length()
    {
        return entry.getSize();
    }
}
