/*
 * Appends each event log entry as one UTF-8 line to a file. The writer is opened lazily on the
 * first write and stays open until close. Because write and close are synchronized on the instance
 * and share the writer field, a write after close opens the file again and keeps appending.
 */
package com.inet.persistence.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import com.inet.logging.EventLog;
import com.inet.persistence.EventLogPersistence;
import com.inet.persistence.spi.PersistenceHelper;

/**
 * Appends the entries of an event log as CSV lines to a file.
 */
public class FileEventLogPersistence implements EventLogPersistence
{
    private final File file;

    private Writer writer;

    /**
     * Creates the persistence for a file.
     *
     * @param file the CSV file
     */
    public FileEventLogPersistence( File file )
    {
        this.file = file;
    }

    @Override
    public synchronized void write( EventLog.EventData data ) throws IOException
    {
        if( writer == null )
        {
            file.getParentFile().mkdirs();
            // Append mode keeps the earlier lines when the file is opened again after a close.
            writer = new OutputStreamWriter( new FileOutputStream( file, true ), StandardCharsets.UTF_8 );
        }
        StringBuilder line = new StringBuilder();
        PersistenceHelper.appendTo( line, data );
        line.append( '\n' );
        writer.write( line.toString() );
        writer.flush();
    }

    @Override
    public synchronized void close() throws IOException
    {
        if( writer != null )
        {
            writer.close();
            writer = null;
        }
    }
}
