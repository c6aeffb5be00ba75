package com.inet.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * Writes the log events into the log file of the configuration and archives the file when it becomes too large.
 */
public class LogFileArchiver extends FileArchiver implements LoggingAppender
{
    private File   openFile;

    private Writer writer;

    /**
     * Create the archiver. It is created after the {@link LogManager} is initialized, so it reads the logging settings
     * of a configuration that was set before the logging was loaded.
     */
    public LogFileArchiver()
    {
        readConfiguration();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "The path comes from the configuration" )
    protected File getFile()
    {
        String name = getLogFile();
        return name.isEmpty() ? null : new File( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void append( @Nonnull LoggingEvent event )
    {
        File file = getFile();
        try
        {
            // Reopen when no file is configured, when the configured name has changed, or when the
            // open file no longer exists.
            if( file == null || !file.equals( openFile ) || !file.exists() )
            {
                close();
                if( file == null )
                {
                    return;
                }
                File parent = file.getAbsoluteFile().getParentFile();
                if( parent != null )
                {
                    parent.mkdirs();
                }
                // Checked before opening, since FileOutputStream creates the file; an empty
                // existing file also gets the header.
                boolean isNew = !file.exists() || file.length() == 0;
                FileOutputStream out = new FileOutputStream( file, true );
                if( isNew )
                {
                    // Written to the raw stream before the writer wraps it, so the header comes
                    // first.
                    writeNewFileHeader( out );
                }
                writer = new OutputStreamWriter( out, StandardCharsets.UTF_8 );
                openFile = file;
            }
            writer.write( FormattedLogStream.format( event ) );
            writer.write( System.lineSeparator() );
            // Flushed for each event, so the file length checked for archiving is current and no
            // lines wait in a buffer.
            writer.flush();
        }
        catch( IOException ex )
        {
            // the log file can not be written, the console output still has the message
            close();
            // No archiving after a failed write; the next event tries to open the file again.
            return;
        }
        archivIfNeeded();
    }

    /**
     * Close the open file.
     */
    private void close()
    {
        if( writer != null )
        {
            try
            {
                writer.close();
            }
            catch( IOException ex )
            {
                // ignore, the file is not used anymore
            }
        }
        // Cleared even if close failed, so the next append opens the file again.
        writer = null;
        openFile = null;
    }
}
