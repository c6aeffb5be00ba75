package com.inet.plugin.fs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

/**
 * An archive that is read as a stream. Random access to an entry reads the stream again from the start.
 */
abstract class StreamArchiveFile implements ArchiveFile
{
    /**
     * Streams returned for random access, closed by close() if the caller has not done so already.
     */
    private final List<InputStream> openStreams = new ArrayList<>();

    private ZipInputStream          sequence;

    private ZipEntry                sequenceEntry;

    /**
     * @return a new stream of the whole archive
     * @throws IOException if the archive can not be opened
     */
    @Nonnull
    protected abstract InputStream openStream() throws IOException;

    /**
     * Open the archive and move to an entry.
     *
     * @param name the name of the entry
     * @return the stream at the start of the entry, or null if there is no such entry
     * @throws IOException if the archive can not be read
     */
    private ZipInputStream openAt( String name ) throws IOException
    {
        // Every call reads the archive again from the start, so the cost grows with the position
        // of the entry.
        ZipInputStream zip = new ZipInputStream( openStream() );
        for( ZipEntry entry; (entry = zip.getNextEntry()) != null; )
        {
            if( entry.getName().equals( name ) )
            {
                // Returned open and positioned at the data of the entry; the caller reads and
                // closes it.
                return zip;
            }
        }
        zip.close();
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ZipEntry getEntry( String name ) throws IOException
    {
        try (ZipInputStream zip = new ZipInputStream( openStream() ))
        {
            for( ZipEntry entry; (entry = zip.getNextEntry()) != null; )
            {
                if( entry.getName().equals( name ) )
                {
                    // read the content, so that the entry knows its size also if its header has none
                    zip.transferTo( OutputStream.nullOutputStream() );
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized InputStream getInputStream( ZipEntry zipEntry ) throws IOException
    {
        // Compares identity: only the exact object last returned by getNextEntry shares the
        // sequential stream; an equal entry from getEntry opens a new stream.
        if( sequence != null && zipEntry == sequenceEntry )
        {
            // the entry of the sequential iteration, the iteration closes the stream
            return new FilterInputStream( sequence )
            {
                @Override
                public void close()
                {
                    // the stream continues with the next entry
                }
            };
        }
        ZipInputStream zip = openAt( zipEntry.getName() );
        if( zip != null )
        {
            // Kept until close(); the list is never shortened before that, even if the caller
            // closes the stream.
            openStreams.add( zip );
        }
        return zip;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ZipEntry getNextEntry() throws IOException
    {
        if( sequence == null )
        {
            sequence = new ZipInputStream( openStream() );
        }
        // Is null after the last entry, so no entry can match the sequential stream any more.
        return sequenceEntry = sequence.getNextEntry();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void close() throws IOException
    {
        if( sequence != null )
        {
            sequence.close();
            // Reset, so a later getNextEntry starts again at the first entry.
            sequence = null;
        }
        for( InputStream stream : openStreams )
        {
            stream.close();
        }
        openStreams.clear();
    }
}
