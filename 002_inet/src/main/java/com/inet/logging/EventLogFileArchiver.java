package com.inet.logging;

import com.inet.annotations.InternalApi;
import com.inet.lib.io.FastBufferedInputStream;
import com.inet.lib.io.UTF8StreamReader;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * File logger handler that support archiving of log files.
 */
@InternalApi
public abstract class EventLogFileArchiver extends FileArchiver
{

    /**
     * Create a iterator over the content of the inputstream of one event log file. The file is expected in utf8
     * encoding. The iterator is one time only.
     *
     * @param inputstream the data
     * @param columns the number of columns of each event
     * @return a iterator of the decodet elements
     */
    public static Iterator<String[]> getEvents( final InputStream inputstream, final int columns )
    {
        return new Iterator<String[]>()
        {

            // One array is reused for every element, so each returned array is overwritten by the
            // next hasNext call; callers must copy values they keep.
            private String[] columnsData = new String[columns];

            private UTF8StreamReader reader = new UTF8StreamReader( new FastBufferedInputStream( inputstream ) );

            private BufferedReader bufferedReader = new BufferedReader( reader );

            // True while a parsed line is buffered in columnsData and not yet handed out by next.
            private boolean hasNotReadNext;

            @Override
            public boolean hasNext()
            {
                if( !hasNotReadNext )
                {
                    try
                    {
                        String read;
                        while( (read = bufferedReader.readLine()) != null )
                        {
                            try
                            {
                                // Lines that do not parse or throw are skipped, so a damaged line
                                // never ends the iteration.
                                if( PersistenceHelper.parseEventLine( read, columnsData ) )
                                {
                                    hasNotReadNext = true;
                                    return true;
                                }
                            }
                            catch( Throwable t )
                            {
                                // handle broken line in logs, but do not spam the stderr
                                LogManager.getLogger( "Statistics" ).debug( t );
                            }
                        }
                        // The reader is closed once the end is reached; later calls hit the closed
                        // reader, whose IOException is only logged and yields false.
                        bufferedReader.close();
                    }
                    catch( IOException e )
                    {
                        LogManager.getLogger( "Statistics" ).debug( e );
                    }
                }
                return hasNotReadNext;
            }

            @Override
            public String[] next()
            {
                if( !hasNext() )
                {
                    throw new NoSuchElementException();
                }
                hasNotReadNext = false;
                return columnsData;
            }

            @Override
            protected void finalize() throws Throwable
            {
                // Closes the reader if the iterator is dropped before reaching the end.
                bufferedReader.close();
            }
        };
    }
}
