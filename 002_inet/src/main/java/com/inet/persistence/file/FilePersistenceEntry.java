/*
 * Maps a persistence path onto the file system below a root folder and carries out each entry
 * operation with plain File and NIO calls. The constructor checks the path with
 * PersistenceHelper.checkName and derives the file once. Every other method works on that file,
 * and resolve, getParent, getChildren and walk build new entries on the same root. Reads give null
 * when the file is missing or is a folder. Other IO failures are rethrown through
 * ErrorCode.throwAny.
 */
package com.inet.persistence.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import com.inet.error.ErrorCode;
import com.inet.lib.util.IOFunctions;
import com.inet.persistence.PersistenceEntry;
import com.inet.persistence.RandomAccessRead;
import com.inet.persistence.spi.PersistenceHelper;

/**
 * An entry of the file persistence: the path "/a/b" is the file or folder "a/b" below the root
 * folder. An entry with a value is a file, an entry with children a folder.
 */
public class FilePersistenceEntry extends PersistenceEntry
{
    private final File root;

    private final String path;

    private final File file;

    /**
     * Creates the entry.
     *
     * @param root the root folder of the persistence
     * @param path the absolute path of the entry
     * @throws IllegalArgumentException if the path contains characters that are not allowed
     */
    public FilePersistenceEntry( File root, String path ) throws IllegalArgumentException
    {
        this.root = root;
        this.path = PersistenceHelper.checkName( path );
        // A one-character path is the root entry and maps to the root folder itself. Longer paths
        // drop their first character, so "/a/b" becomes the file a/b below root.
        this.file = this.path.length() == 1 ? root : new File( root, this.path.substring( 1 ) );
    }

    @Override
    public String getPath()
    {
        return path;
    }

    @Override
    public PersistenceEntry resolve( String name ) throws NullPointerException, IllegalArgumentException
    {
        return new FilePersistenceEntry( root, PersistenceHelper.resolve( path, name ) );
    }

    @Override
    public PersistenceEntry getParent()
    {
        String parent = PersistenceHelper.getParentPath( path );
        // The root entry returns null even when the helper reports a parent path for it.
        return parent == null || path.length() == 1 ? null : new FilePersistenceEntry( root, parent );
    }

    @Override
    public RandomAccessRead getRandomAccessRead()
    {
        try
        {
            // A folder gives no reader; the catch covers a file removed between the check and the
            // open.
            return file.isFile() ? new FileRandomAccessRead( file ) : null;
        }
        catch( FileNotFoundException e )
        {
            return null;
        }
    }

    @Override
    public boolean exists()
    {
        return file.exists();
    }

    @Override
    public List<PersistenceEntry> getChildren()
    {
        List<PersistenceEntry> children = new ArrayList<>();
        // File.list returns null for a non-folder or an unreadable folder, which leaves the list
        // empty.
        String[] names = file.list();
        if( names != null )
        {
            // File.list has no defined order, so sorting by name keeps the order of children
            // stable.
            Arrays.sort( names );
            for( String name : names )
            {
                children.add( resolve( name ) );
            }
        }
        return children;
    }

    @Override
    public Stream<PersistenceEntry> walk( String filter )
    {
        if( !file.isDirectory() )
        {
            return Stream.empty();
        }
        Pattern pattern = Pattern.compile( PersistenceHelper.searchPatternToRegex( filter ) );
        Path start = file.toPath();
        try
        {
            // Files.walk yields the start folder too, so it is filtered out, and the filter is
            // matched only against the last name element. Matches are made relative with '/'
            // separators so resolve places them below this entry: root/a walking to root/a/x/y.txt
            // gives "x/y.txt". The returned stream holds directories open until the caller closes
            // it.
            return Files.walk( start ).filter( p -> !p.equals( start ) && pattern.matcher( p.getFileName().toString() ).matches() )
                            .map( p -> resolve( start.relativize( p ).toString().replace( File.separatorChar, '/' ) ) );
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
    }

    @Override
    public String getString()
    {
        byte[] bytes = getBytes();
        return bytes == null ? null : new String( bytes, StandardCharsets.UTF_8 );
    }

    @Override
    public void setString( String str ) throws NullPointerException
    {
        setBytes( str.getBytes( StandardCharsets.UTF_8 ) );
    }

    @Override
    public byte[] getBytes()
    {
        // Folders and missing files read as null, not as an empty value.
        if( !file.isFile() )
        {
            return null;
        }
        try
        {
            return IOFunctions.readBytes( file );
        }
        catch( FileNotFoundException e )
        {
            return null;
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
    }

    @Override
    public void setBytes( byte[] bytes ) throws NullPointerException
    {
        setInputStream( new ByteArrayInputStream( bytes ) );
    }

    @Override
    public InputStream getInputStream()
    {
        try
        {
            return file.isFile() ? new FileInputStream( file ) : null;
        }
        catch( FileNotFoundException e )
        {
            return null;
        }
    }

    /**
     * Writes the value into a temporary file first and then replaces the file, so that readers
     * never see a half written value.
     */
    @Override
    public void setInputStream( InputStream input ) throws NullPointerException
    {
        if( input == null )
        {
            throw new NullPointerException();
        }
        try
        {
            File parent = file.getParentFile();
            parent.mkdirs();
            // Creating the temporary file in the target's folder keeps the later move on one file
            // system.
            File temp = File.createTempFile( file.getName() + "_tmp", ".tmp", parent );
            try
            {
                try( OutputStream out = new FileOutputStream( temp ) )
                {
                    IOFunctions.copyData( input, out );
                }
                // The finally block removes the temporary file if copying or moving fails. After a
                // successful move the temporary file is gone, so the delete does nothing.
                Files.move( temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
            }
            finally
            {
                temp.delete();
            }
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
    }

    @Override
    public OutputStream getOutputStream()
    {
        try
        {
            file.getParentFile().mkdirs();
            // Unlike setInputStream, this writes straight into the file and truncates it, so
            // readers can see a partial value until the caller closes the stream.
            return new FileOutputStream( file );
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
    }

    @Override
    public long size()
    {
        // Folders and missing entries report 0, the same as an empty file.
        return file.isFile() ? file.length() : 0;
    }

    @Override
    public void deleteTree()
    {
        IOFunctions.deleteDir( file );
    }

    @Override
    public void deleteValue()
    {
        // Only a file is removed; a folder and its children stay.
        if( file.isFile() )
        {
            file.delete();
        }
    }

    @Override
    public long lastModified()
    {
        return file.lastModified();
    }

    @Override
    public void moveTo( @Nonnull String toPath ) throws IllegalStateException, IllegalArgumentException
    {
        if( !file.exists() )
        {
            throw new IllegalStateException( "Entry does not exist: " + path );
        }
        // The target is resolved against this entry's path, so it may be relative, and it is
        // checked before any file is built from it.
        String target = PersistenceHelper.checkName( PersistenceHelper.resolve( path, toPath ) );
        File targetFile = new File( root, target.substring( 1 ) );
        // The move is refused up front when the target exists, instead of overwriting it.
        if( targetFile.exists() )
        {
            throw new IllegalArgumentException( "Entry exists already: " + target );
        }
        try
        {
            targetFile.getParentFile().mkdirs();
            Files.move( file.toPath(), targetFile.toPath() );
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
    }
}
