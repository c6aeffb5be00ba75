/*
 * Stand-in for the report engine's report design access point: creates engines and saves and loads the reports
 * that the stand-in holds, in its own format (a text header line and the report structure in Java serialization,
 * Base64 encoded). It cannot read report files of the real engine.
 */
package com.inet.report;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

/**
 * Creates, loads and saves reports.
 */
public class RDC
{
    private static final String HEADER = "# report of the report engine stand-in";

    private static final Properties CONFIGURATION = new Properties();

    private RDC()
    {
    }

    /**
     * Listener that is told when an element is removed from its section.
     */
    public interface ElementRemoveListener
    {
        /**
         * Called when an element was removed.
         * @param element the element
         */
        void remove( Element element );
    }

    /**
     * Listener that is told when fields are added, removed or changed.
     */
    public interface FieldsRefreshListener
    {
        /**
         * Called when fields changed.
         * @param event the event
         */
        void refresh( FieldsRefreshEvent event );
    }

    /**
     * Listener that answers the questions of the engine.
     */
    public interface MsgListener
    {
        /**
         * Asks a question.
         * @param message the key of the message
         * @return 0 cancel, 1 no, 2 yes
         */
        int query( String message );
    }

    /**
     * Tells what changed in the fields of a report.
     */
    public static class FieldsRefreshEvent
    {
        private final Engine engine;

        private final int cause;

        private final Field field;

        /**
         * Creates the event.
         * @param engine the engine
         * @param cause 0 added, 1 removed, 2 changed, 3 all fields changed
         * @param field the field or null
         */
        public FieldsRefreshEvent( Engine engine, int cause, Field field )
        {
            this.engine = engine;
            this.cause = cause;
            this.field = field;
        }

        /**
         * Returns the engine.
         * @return the engine
         */
        public Engine getEngine()
        {
            return engine;
        }

        /**
         * Returns the cause.
         * @return 0 added, 1 removed, 2 changed, 3 all fields changed
         */
        public int getCause()
        {
            return cause;
        }

        /**
         * Returns the field.
         * @return the field or null
         */
        public Field getField()
        {
            return field;
        }
    }

    /**
     * Creates an empty report for the Java viewer.
     * @return the engine
     */
    public static Engine createEmptyEngine()
    {
        return createEmptyEngine( "java" );
    }

    /**
     * Creates an empty report.
     * @param exportFormat the export format, e.g. "java", or null
     * @return the engine
     */
    public static Engine createEmptyEngine( String exportFormat )
    {
        Engine engine = new Engine();
        engine.exportFormat = exportFormat;
        return engine;
    }

    /**
     * Loads a report file.
     * @param file the file
     * @return the engine
     * @throws ReportException if the file is no report of the stand-in
     */
    public static Engine loadEngine( File file ) throws ReportException
    {
        return loadEngine( file, "java" );
    }

    /**
     * Loads a report file.
     * @param file the file
     * @param exportFormat the export format or null
     * @return the engine
     * @throws ReportException if the file is no report of the stand-in
     */
    public static Engine loadEngine( File file, String exportFormat ) throws ReportException
    {
        try( InputStream in = Files.newInputStream( file.toPath() ) )
        {
            return loadEngine( file.toURI().toURL(), in, exportFormat, null );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Loads a report from a reader.
     * @param file the file of the report
     * @param reader the reader of the report
     * @return the engine
     * @throws ReportException if the text is no report of the stand-in
     */
    public static Engine loadEngine( File file, BufferedReader reader ) throws ReportException
    {
        try
        {
            Engine engine = new Engine();
            read( reader, engine );
            engine.setReportFile( file.toURI().toURL() );
            return engine;
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Loads a report from a stream.
     * @param url the location of the report or null
     * @param in the stream of the report
     * @param exportFormat the export format or null
     * @param params the properties of the request or null
     * @return the engine
     * @throws ReportException if the stream holds no report of the stand-in
     */
    public static Engine loadEngine( URL url, InputStream in, String exportFormat, Properties params ) throws ReportException
    {
        Engine engine = new Engine();
        read( new InputStreamReader( in, StandardCharsets.UTF_8 ), engine );
        engine.setReportFile( url );
        engine.exportFormat = exportFormat;
        if( params != null )
        {
            setEngineParams( engine, params, null, null );
        }
        return engine;
    }

    /**
     * Reads a report that the stand-in saved into an engine, in place of the engine's content.
     * @param reader the reader of the report
     * @param engine the engine
     * @throws ReportException if the text is no report of the stand-in
     */
    static void read( Reader reader, Engine engine ) throws ReportException
    {
        try
        {
            BufferedReader in = reader instanceof BufferedReader ? (BufferedReader)reader : new BufferedReader( reader );
            if( !HEADER.equals( in.readLine() ) )
            {
                throw new ReportException( "The report engine stand-in reads only the reports it saved itself.", 0 );
            }
            StringBuilder data = new StringBuilder();
            for( String line = in.readLine(); line != null; line = in.readLine() )
            {
                data.append( line );
            }
            engine.readContent( new ByteArrayInputStream( Base64.getDecoder().decode( data.toString() ) ) );
        }
        catch( IOException | ClassNotFoundException | IllegalArgumentException | ClassCastException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Saves a report into a file.
     * @param file the file
     * @param engine the engine of the report
     * @throws ReportException if the report can not be written
     */
    public static void saveEngine( File file, Engine engine ) throws ReportException
    {
        try( OutputStream out = Files.newOutputStream( file.toPath() ) )
        {
            saveEngine( out, engine );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Saves a report into a directory, in a file named after the report title.
     * @param dir the directory
     * @param engine the engine of the report
     * @throws ReportException if the report can not be written
     */
    public static void saveEngineToDir( File dir, Engine engine ) throws ReportException
    {
        String title = engine.getReportTitle();
        saveEngine( new File( dir, ( title == null || title.isEmpty() ? "report" : title ) + ".rpt" ), engine );
    }

    /**
     * Saves a report into a stream.
     * @param out the stream; it stays open
     * @param engine the engine of the report
     * @throws ReportException if the report can not be serialized
     * @throws IOException if the stream can not be written
     */
    public static void saveEngine( OutputStream out, Engine engine ) throws ReportException, IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            engine.getSummaryInfo().setLastSaved( new java.util.Date() );
            engine.writeContent( bytes );
        }
        catch( IOException e )
        {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
        String text = HEADER + "\n" + Base64.getMimeEncoder().encodeToString( bytes.toByteArray() ) + "\n";
        out.write( text.getBytes( StandardCharsets.UTF_8 ) );
        out.flush();
    }

    /**
     * Sets the configuration with which reports are run.
     * @param properties the configuration properties
     */
    public static void setConfigurationProperties( Properties properties )
    {
        // In this stub the configuration is only stored, and nothing shown here reads it back,
        // whereas the report engine runs its reports with the configuration set here.
        CONFIGURATION.clear();
        CONFIGURATION.putAll( properties );
    }

    /**
     * Hands the properties of a request to a report: the checker checks them first, then they become user
     * properties of the report.
     * @param engine the engine
     * @param props the properties of the request
     * @param checker the checker or null
     * @param req the request or null
     * @throws ReportException if the checker refuses the properties
     */
    public static void setEngineParams( Engine engine, Properties props, PropertiesChecker checker, Object req ) throws ReportException
    {
        if( checker != null )
        {
            checker.checkProperties( engine, props, req );
        }
        Properties user = engine.getUserProperties();
        if( user == null )
        {
            user = new Properties();
        }
        user.putAll( props );
        engine.setUserProperties( user );
    }

    /**
     * Copies a report by saving and loading it.
     * @param engine the engine of the report
     * @return the copy
     */
    static Engine copy( Engine engine )
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            saveEngine( out, engine );
            return loadEngine( engine.getReportFile(), new ByteArrayInputStream( out.toByteArray() ), engine.exportFormat, null );
        }
        catch( ReportException | IOException e )
        {
            throw new IllegalStateException( e );
        }
    }
}
