package com.inet.logging;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Writes the log events as text lines to a stream, by default to the console.
 */
public class FormattedLogStream implements LoggingAppender
{
    /**
     * Volatile because other threads set it while events are written. Readers copy it once, so a
     * null set between the check and the use does no harm.
     */
    private volatile PrintStream  stream = System.out;

    private volatile TraceCounter traceCounter;

    /**
     * {@inheritDoc}
     */
    @Override
    public void append( @Nonnull LoggingEvent event )
    {
        PrintStream out = stream;
        // With a null stream the event is dropped and no trace is counted.
        if( out == null )
        {
            return;
        }
        out.println( format( event ) );
        TraceCounter counter = traceCounter;
        // Only throwable messages are counted, after they are printed.
        if( counter != null && event.getMessage() instanceof Throwable )
        {
            counter.count( (Throwable)event.getMessage() );
        }
    }

    /**
     * Format an event as text: the date, the level, the logger, the id of the thread, the source and the message. A
     * throwable is written with its stack trace.
     *
     * @param event the event
     * @return the text, without a line break at the end
     */
    @Nonnull
    static String format( @Nonnull LoggingEvent event )
    {
        StringBuilder builder = new StringBuilder();
        String pattern = StaticInit.getDateFormat();
        if( pattern != null && !pattern.isEmpty() )
        {
            try
            {
                // A new SimpleDateFormat for each event: the class is not thread-safe, and the
                // configured pattern can change.
                builder.append( '[' ).append( new SimpleDateFormat( pattern ).format( new Date( event.getTimeMillis() ) ) ).append( "] " );
            }
            catch( IllegalArgumentException ex )
            {
                // invalid pattern in the configuration, write no date
            }
        }
        builder.append( '[' ).append( event.getLevel() ).append( "] [" ).append( event.getLoggerName() ).append( "] " );
        if( event.getLogId() != null )
        {
            builder.append( '{' ).append( event.getLogId() ).append( "} " );
        }
        if( event.getSource() != null )
        {
            builder.append( '(' ).append( event.getSource() ).append( ") " );
        }
        Object message = event.getMessage();
        if( message instanceof Throwable )
        {
            StringWriter trace = new StringWriter();
            ((Throwable)message).printStackTrace( new PrintWriter( trace ) );
            // trim drops the final line break of the trace, so println ends the line only once.
            builder.append( trace.toString().trim() );
        }
        else
        {
            // A null message is written as "null".
            builder.append( message );
        }
        return builder.toString();
    }

    /**
     * Set the stream to write into.
     *
     * @param stream the stream, null to write nothing
     */
    void setLogStream( PrintStream stream )
    {
        this.stream = stream;
    }

    /**
     * @return the stream to write into
     */
    PrintStream getLogStream()
    {
        return stream;
    }

    /**
     * Set the counter of the written stack traces.
     *
     * @param counter the counter or null
     */
    void setTraceCounter( TraceCounter counter )
    {
        this.traceCounter = counter;
    }

    /**
     * Flush the stream.
     */
    void flush()
    {
        PrintStream out = stream;
        if( out != null )
        {
            out.flush();
        }
    }
}
