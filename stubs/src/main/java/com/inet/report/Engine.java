/*
 * Stand-in for the report engine: keeps the structure of a report (areas, sections, elements, groups, fields, data
 * sources, properties) that the designer builds and edits; renders nothing.
 */
package com.inet.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import com.inet.logging.LogManager;
import com.inet.report.event.EngineFinishListener;
import com.inet.report.translation.Translations;

/**
 * The engine of a report. The areas are held in this order: report header (0), page header (1), details (2),
 * report footer (3), page footer (4), then header and footer of each group (5 + 2 * group, 6 + 2 * group).
 */
public class Engine implements Serializable
{
    private static final String[] AREA_NAMES = { "RH", "PH", "D", "RF", "PF" };

    private static final AtomicInteger IDS = new AtomicInteger();

    /** The export format the report is made for, e.g. "java". */
    String exportFormat;

    // The content of the report is serialized through a Content object, see writeObject.

    private transient List<Area> areas = new ArrayList<>();

    transient List<Group> groups = new ArrayList<>();

    transient Fields fields = new Fields( this );

    transient DatabaseTables databaseTables = new DatabaseTables( this );

    transient ReportProperties reportProperties = new ReportProperties();

    transient SummaryInfo summaryInfo = new SummaryInfo();

    private transient FacturXSettings facturXSettings = new FacturXSettings();

    private transient Properties metaProperties = new Properties();

    private Properties userProperties;

    private transient Translations translations;

    /** The engine of the main report if this is the engine of a subreport. */
    Engine parent;

    /** The location of the report file; "file:" for a report that was never saved. */
    private URL reportFile = unsavedLocation();

    private transient FormulaField recordSelection;

    private transient FormulaField groupSelection;

    private Locale locale;

    private Locale clientLocale;

    private Date printDate;

    private String[] dataColumns;

    private Object[][] data;

    private transient int reportID = IDS.incrementAndGet();

    private transient boolean finish;

    private transient int stopAfterPage;

    private transient EngineStatus status = new EngineStatus();

    private transient List<EngineFinishListener> finishListeners = new ArrayList<>();

    private transient RDC.MsgListener msgListener;

    /** Whether no one has asked for the structure yet; a deserialized or read engine is not fresh. */
    private transient boolean fresh = true;

    /** The file that the report is read from, or null. */
    private transient URL unreadFile;

    /**
     * Creates an empty report for the Java viewer.
     */
    public Engine()
    {
        this.exportFormat = "java";
        createAreas();
    }

    /**
     * Creates an empty report with one section in each of the five fixed areas.
     * @param exportFormat the export format, e.g. "java", or null
     * @throws ReportException never in the stand-in
     */
    public Engine( String exportFormat ) throws ReportException
    {
        this.exportFormat = exportFormat;
        createAreas();
    }

    private void createAreas()
    {
        for( int type = 0; type < AREA_NAMES.length; type++ )
        {
            Area area = new Area( type );
            area.attach( this, this );
            area.addSection();
            areas.add( area );
        }
    }

    /**
     * The content of a report as it is serialized; the settings of a run stay in the engine. The engine serializes
     * this instead of its content fields, so that a saved report can be read into an engine that exists already.
     */
    private static class Content implements Serializable
    {
        private final List<Area> areas;

        private final List<Group> groups;

        private final Fields fields;

        private final DatabaseTables databaseTables;

        private final ReportProperties reportProperties;

        private final SummaryInfo summaryInfo;

        private final FacturXSettings facturXSettings;

        private final Properties metaProperties = new Properties();

        private final FormulaField recordSelection;

        private final FormulaField groupSelection;

        private Content( Engine engine )
        {
            areas = engine.areas;
            groups = engine.groups;
            fields = engine.fields;
            databaseTables = engine.databaseTables;
            reportProperties = engine.reportProperties;
            summaryInfo = engine.summaryInfo;
            facturXSettings = engine.facturXSettings;
            recordSelection = engine.recordSelection;
            groupSelection = engine.groupSelection;
            engine.metaProperties.forEach( ( key, value ) -> {
                if( value instanceof String || value instanceof Number || value instanceof Boolean )
                {
                    metaProperties.put( key, value );
                }
            } );
        }

        private void into( Engine engine )
        {
            engine.areas = areas;
            engine.groups = groups;
            engine.fields = fields;
            engine.databaseTables = databaseTables;
            engine.reportProperties = reportProperties;
            engine.summaryInfo = summaryInfo;
            engine.facturXSettings = facturXSettings;
            engine.metaProperties = metaProperties;
            engine.recordSelection = recordSelection;
            engine.groupSelection = groupSelection;
        }
    }

    /**
     * Stands for the engine whose report is saved, so that the parts of the report read back pointing to the engine
     * that reads it.
     */
    private enum Mark
    {
        ENGINE
    }

    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        loadUnchecked();
        out.defaultWriteObject();
        out.writeObject( new Content( this ) );
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        ( (Content)in.readObject() ).into( this );
        reportID = IDS.incrementAndGet();
        status = new EngineStatus();
        finishListeners = new ArrayList<>();
    }

    /**
     * Writes the content of the report for {@link RDC}; the engine itself is written as a mark, so that the content
     * can be read into another engine.
     * @param out the stream; it is closed
     * @throws ReportException if the report file can not be read
     * @throws IOException if the content can not be written
     */
    void writeContent( OutputStream out ) throws ReportException, IOException
    {
        load();
        try( ObjectOutputStream objects = new ObjectOutputStream( out )
        {
            {
                enableReplaceObject( true );
            }

            @Override
            protected Object replaceObject( Object obj )
            {
                return obj == Engine.this ? Mark.ENGINE : obj;
            }
        } )
        {
            objects.writeObject( new Content( this ) );
        }
    }

    /**
     * Reads content that {@link #writeContent(OutputStream)} wrote into this engine, in place of its own content.
     * @param in the stream; it is closed
     * @throws IOException if the stream can not be read
     * @throws ClassNotFoundException if the stream holds no content of a report
     */
    void readContent( InputStream in ) throws IOException, ClassNotFoundException
    {
        try( ObjectInputStream objects = new ObjectInputStream( in )
        {
            {
                enableResolveObject( true );
            }

            @Override
            protected Object resolveObject( Object obj )
            {
                return obj == Mark.ENGINE ? Engine.this : obj;
            }
        } )
        {
            ( (Content)objects.readObject() ).into( this );
        }
        fresh = false;
        unreadFile = null;
    }

    /**
     * Reads the report from the file that was set before anyone asked for the structure; this is done when the file
     * is set. A file that can not be read leaves the report empty.
     * @throws ReportException if the file can not be read or holds no report of the stand-in
     */
    private void load() throws ReportException
    {
        fresh = false;
        URL file = unreadFile;
        unreadFile = null;
        if( file != null )
        {
            try( InputStream in = file.openStream() )
            {
                RDC.read( new InputStreamReader( in, StandardCharsets.UTF_8 ), this );
            }
            catch( IOException e )
            {
                throw ReportExceptionFactory.createReportExceptionWithCause( e );
            }
        }
    }

    /**
     * Like {@link #load()}, for the members that declare no ReportException.
     * @throws IllegalStateException if the report file can not be read
     */
    private void loadUnchecked()
    {
        try
        {
            load();
        }
        catch( ReportException e )
        {
            throw new IllegalStateException( e );
        }
    }

    // ---- version and logging

    /**
     * Returns the version of the engine.
     * @return the version
     */
    public static String getVersion()
    {
        return BaseUtils.VERSION;
    }

    /**
     * Returns the major version of the engine.
     * @return the major version
     */
    public static int getMajorVersion()
    {
        return Integer.parseInt( BaseUtils.VERSION.substring( 0, BaseUtils.VERSION.indexOf( '.' ) ) );
    }

    /**
     * Returns the minor version of the engine.
     * @return the minor version
     */
    public static int getMinorVersion()
    {
        return Integer.parseInt( BaseUtils.VERSION.substring( BaseUtils.VERSION.indexOf( '.' ) + 1 ) );
    }

    /**
     * Sets the log level of the engine.
     * @param level the level, 0 none to 4 debug
     */
    public static void setLogLevel( int level )
    {
        BaseUtils.LOGGER.setLogLevel( level );
    }

    /**
     * Returns the stream the log is written to.
     * @return the stream
     */
    public static PrintStream getLogStream()
    {
        return LogManager.getLogStream();
    }

    /**
     * Sets the stream the log is written to.
     * @param stream the stream or null
     */
    public static void setLogStream( PrintStream stream )
    {
        LogManager.setLogStream( stream );
    }

    // ---- report, file and properties

    /**
     * Returns the number that identifies this engine while the program runs.
     * @return the id
     */
    public int getReportID()
    {
        return reportID;
    }

    /**
     * The location of a report that was never saved.
     * @return the URL "file:"
     */
    private static URL unsavedLocation()
    {
        try
        {
            return new URL( "file:" );
        }
        catch( MalformedURLException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Returns the location of the report file.
     * @return the location; "file:" for a report that was never saved
     * @throws ReportException never in the stand-in
     */
    public URL getReportFile() throws ReportException
    {
        return reportFile;
    }

    /**
     * Sets the location of the report file. If no one has asked for the structure of this engine yet, the report is
     * read from the file; "file:" stands for a report that was never saved.
     * @param reportFile the location
     * @throws ReportException if the report is read and the file can not be read or holds no report of the stand-in
     */
    public void setReportFile( URL reportFile ) throws ReportException
    {
        this.reportFile = reportFile;
        if( fresh )
        {
            unreadFile = "file:".equals( reportFile.toString() ) ? null : reportFile;
            load();
        }
    }

    /**
     * Sets the location of the report file.
     * @param reportFile the location as URL text or as file path
     * @throws ReportException if the text is neither a URL nor a file path
     */
    public void setReportFile( String reportFile ) throws ReportException
    {
        try
        {
            setReportFile( new URL( reportFile ) );
        }
        catch( MalformedURLException e )
        {
            try
            {
                setReportFile( new java.io.File( reportFile ).toURI().toURL() );
            }
            catch( MalformedURLException | IllegalArgumentException e2 )
            {
                throw ReportExceptionFactory.createReportExceptionWithCause( e );
            }
        }
    }

    /**
     * Moves the report to a new location; the report is kept.
     * @param url the new location
     */
    public void relocateFile( URL url )
    {
        this.reportFile = url;
    }

    /**
     * Returns the title of the report.
     * @return the title
     * @throws ReportException never in the stand-in
     */
    public String getReportTitle() throws ReportException
    {
        load();
        return summaryInfo.getReportTitle();
    }

    /**
     * Sets the title of the report.
     * @param title the title
     */
    public void setReportTitle( String title )
    {
        loadUnchecked();
        summaryInfo.setReportTitle( title );
    }

    /**
     * Returns the properties of the report.
     * @return the report properties
     * @throws ReportException never in the stand-in
     */
    public ReportProperties getReportProperties() throws ReportException
    {
        load();
        return reportProperties;
    }

    /**
     * Returns the summary information of the report.
     * @return the summary information
     * @throws ReportException never in the stand-in
     */
    public SummaryInfo getSummaryInfo() throws ReportException
    {
        load();
        return summaryInfo;
    }

    /**
     * Returns the Factur-X settings of the report.
     * @return the settings
     * @throws ReportException never in the stand-in
     */
    public FacturXSettings getFacturXSettings() throws ReportException
    {
        load();
        return facturXSettings;
    }

    /**
     * Returns the meta properties that tools store in the report; values other than texts, numbers and booleans are
     * not saved.
     * @return the meta properties
     */
    public Properties getMetaProperties()
    {
        loadUnchecked();
        return metaProperties;
    }

    /**
     * Returns the properties of the request of the report.
     * @return the properties or null
     */
    public Properties getUserProperties()
    {
        return userProperties;
    }

    /**
     * Sets the properties of the request of the report.
     * @param userProperties the properties
     */
    public void setUserProperties( Properties userProperties )
    {
        this.userProperties = userProperties;
    }

    /**
     * Returns the translations of the texts of the report.
     * @return the translations
     * @throws ReportException never in the stand-in
     */
    public Translations getTranslations() throws ReportException
    {
        if( translations == null )
        {
            translations = new Translations();
        }
        return translations;
    }

    /**
     * Returns the locale of the report.
     * @return the locale or null
     */
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Sets the locale of the report.
     * @param locale the locale
     */
    public void setLocale( Locale locale )
    {
        this.locale = locale;
    }

    /**
     * Sets the locale of the client that views the report.
     * @param clientLocale the locale
     */
    public void setClientLocale( Locale clientLocale )
    {
        this.clientLocale = clientLocale;
    }

    /**
     * Sets the print date of the report.
     * @param printDate the date
     */
    public void setPrintDate( Date printDate )
    {
        this.printDate = printDate;
    }

    /**
     * Sets the data of the report instead of the data of its data sources.
     * @param columns the names of the columns
     * @param data the rows
     */
    public void setData( String[] columns, Object[][] data )
    {
        this.dataColumns = columns;
        this.data = data;
    }

    /**
     * Sets the listener that answers the questions of the engine.
     * @param msgListener the listener
     */
    public void setMsgListener( RDC.MsgListener msgListener )
    {
        this.msgListener = msgListener;
    }

    // ---- areas and sections

    /**
     * Returns the count of areas: the five fixed ones and two for each group.
     * @return the count
     */
    public int getAreaCount()
    {
        loadUnchecked();
        return areas.size();
    }

    /**
     * Returns an area.
     * @param index the position, see the order of the areas above
     * @return the area or null if there is none at the position
     * @throws ReportException never in the stand-in
     */
    public Area getArea( int index ) throws ReportException
    {
        load();
        return index >= 0 && index < areas.size() ? areas.get( index ) : null;
    }

    /**
     * Returns an area by its short name: RH, PH, D, RF, PF, or GH and GF with the number of the group from 1.
     * @param name the short name
     * @return the area
     * @throws ReportException if there is no such area
     */
    public Area getArea( String name ) throws ReportException
    {
        load();
        for( int i = 0; i < AREA_NAMES.length; i++ )
        {
            if( AREA_NAMES[i].equalsIgnoreCase( name ) )
            {
                return areas.get( i );
            }
        }
        if( name != null && name.length() > 2 && name.toUpperCase().matches( "G[HF]\\d+" ) )
        {
            int group = Integer.parseInt( name.substring( 2 ) ) - 1;
            if( group >= 0 && group < groups.size() )
            {
                return name.toUpperCase().startsWith( "GH" ) ? groups.get( group ).getHeader() : groups.get( group ).getFooter();
            }
        }
        throw new ReportException( "There is no area " + name + ".", 0 );
    }

    /**
     * Returns all sections of the report in the order of the areas.
     * @return the sections
     * @throws ReportException never in the stand-in
     */
    public Vector<Section> getSections() throws ReportException
    {
        load();
        Vector<Section> sections = new Vector<>();
        for( Area area : areas )
        {
            sections.addAll( area.sections );
        }
        return sections;
    }

    /**
     * Returns the position of an area.
     * @param area the area
     * @return the index or -1
     */
    int indexOf( Area area )
    {
        return areas.indexOf( area );
    }

    // ---- groups

    /**
     * Adds a group with a header and a footer area.
     * @param field the field to group by
     * @return the group
     */
    public Group addGroup( Field field )
    {
        loadUnchecked();
        Group group = new Group( this, field );
        groups.add( group );
        areas.add( group.getHeader() );
        areas.add( group.getFooter() );
        fields.fire( 0, group.getGroupNameField() );
        return group;
    }

    /**
     * Returns the count of groups.
     * @return the count
     * @throws ReportException never in the stand-in
     */
    public int getGroupCount() throws ReportException
    {
        load();
        return groups.size();
    }

    /**
     * Returns a group.
     * @param index the number of the group, from 1 for the outermost group
     * @return the group
     * @throws ReportException never in the stand-in
     */
    public Group getGroup( int index ) throws ReportException
    {
        load();
        return groups.get( index - 1 );
    }

    /**
     * Removes a group with its areas.
     * @param index the number of the group, from 1
     * @throws ReportException never in the stand-in
     */
    public void removeGroup( int index ) throws ReportException
    {
        load();
        Group group = groups.remove( index - 1 );
        areas.remove( group.getHeader() );
        areas.remove( group.getFooter() );
        fields.fire( 1, group.getGroupNameField() );
    }

    /**
     * Moves a group; its areas move with it.
     * @param from the old number of the group, from 1
     * @param to the new number of the group, from 1
     */
    public void moveGroup( int from, int to )
    {
        loadUnchecked();
        groups.add( to - 1, groups.remove( from - 1 ) );
        areas.subList( AREA_NAMES.length, areas.size() ).clear();
        for( Group group : groups )
        {
            areas.add( group.getHeader() );
            areas.add( group.getFooter() );
        }
    }

    // ---- fields and data

    /**
     * Returns the fields of the report.
     * @return the fields
     * @throws ReportException never in the stand-in
     */
    public Fields getFields() throws ReportException
    {
        load();
        return fields;
    }

    /**
     * Returns a prompt field by its name.
     * @param name the name
     * @return the prompt field or null
     */
    public PromptField getPromptField( String name )
    {
        loadUnchecked();
        return fields.getPromptField( name );
    }

    /**
     * Returns the data sources and tables of the report.
     * @return the database tables
     * @throws ReportException never in the stand-in
     */
    public DatabaseTables getDatabaseTables() throws ReportException
    {
        load();
        return databaseTables;
    }

    /**
     * Returns the record selection formula.
     * @return the formula text or null
     */
    public String getSF()
    {
        loadUnchecked();
        return recordSelection == null ? null : recordSelection.getFormula();
    }

    /**
     * Sets the record selection formula.
     * @param formula the formula text or null to remove it
     */
    public void setSF( String formula )
    {
        loadUnchecked();
        recordSelection = selection( recordSelection, formula, 1 );
    }

    /**
     * Returns the field of the record selection formula.
     * @return the field or null
     * @throws ReportException never in the stand-in
     */
    public FormulaField getSFField() throws ReportException
    {
        load();
        return recordSelection;
    }

    /**
     * Sets the group selection formula.
     * @param formula the formula text or null to remove it
     */
    public void setGF( String formula )
    {
        loadUnchecked();
        groupSelection = selection( groupSelection, formula, 2 );
    }

    /**
     * Returns the field of the group selection formula.
     * @return the field or null
     * @throws ReportException never in the stand-in
     */
    public FormulaField getGFField() throws ReportException
    {
        load();
        return groupSelection;
    }

    private FormulaField selection( FormulaField field, String formula, int formulaType )
    {
        if( formula == null )
        {
            return null;
        }
        if( field == null )
        {
            return fields.addFormulaField( formulaType == 1 ? "RecordSelection" : "GroupSelection", formula, formulaType );
        }
        field.setFormula( formula );
        return field;
    }

    /**
     * Builds the SQL statements with which the data sources read the columns of their tables.
     * @param quote whether identifiers are quoted
     * @return one statement for each data source that reads columns
     * @throws ReportException if a data source can not build its statements
     */
    public String[] getDefaultSqlOfAllStatements( boolean quote ) throws ReportException
    {
        load();
        List<String> result = new ArrayList<>();
        for( int i = 0; i < databaseTables.getDatasourceCount(); i++ )
        {
            try
            {
                result.addAll( databaseTables.getDatasource( i ).getSql( quote ) );
            }
            catch( java.sql.SQLException e )
            {
                throw ReportExceptionFactory.createReportExceptionWithCause( e );
            }
        }
        return result.toArray( new String[result.size()] );
    }

    // ---- subreports

    /**
     * Whether this is the engine of a subreport.
     * @return true for a subreport
     * @throws ReportException never in the stand-in
     */
    public boolean isSubEngine() throws ReportException
    {
        return parent != null;
    }

    /**
     * Returns the engine of the main report.
     * @return the main engine or null if this is a main report
     * @throws ReportException never in the stand-in
     */
    public Engine getParent() throws ReportException
    {
        return parent;
    }

    private List<Engine> getSubReports()
    {
        List<Engine> result = new ArrayList<>();
        for( Area area : areas )
        {
            for( Section section : area.sections )
            {
                for( Element element : section.elements )
                {
                    if( element instanceof Subreport )
                    {
                        result.add( ( (Subreport)element ).getEngine() );
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the count of subreports.
     * @return the count
     * @throws ReportException never in the stand-in
     */
    public int getSubReportCount() throws ReportException
    {
        load();
        return getSubReports().size();
    }

    /**
     * Returns the engine of a subreport.
     * @param index the position
     * @return the engine
     * @throws ReportException never in the stand-in
     */
    public Engine getSubReport( int index ) throws ReportException
    {
        load();
        return getSubReports().get( index );
    }

    // ---- running

    /**
     * Returns the exceptions that happened when the report was loaded.
     * @return the exceptions or null
     */
    public Exception[] getLoadExceptions()
    {
        return null;
    }

    /**
     * Runs the report. The stand-in renders nothing: the run ends at once without pages, and the status holds an
     * error that says so.
     */
    public void execute()
    {
        status.addError( new ReportException( "The report engine stand-in renders no reports.", 0 ) );
        // The finish listeners are not told when this run ends, unlike the report engine, which
        // tells each registered listener once a run has finished.
        finish = true;
    }

    /**
     * Whether the run has ended.
     * @return true if finished
     */
    public boolean isFinish()
    {
        return finish;
    }

    /**
     * Returns the status of the run.
     * @return the status
     */
    public EngineStatus getStatus()
    {
        return status;
    }

    /**
     * Registers a listener that is told when a run ends.
     * @param listener the listener
     */
    public void addFinishListener( EngineFinishListener listener )
    {
        finishListeners.add( listener );
    }

    /**
     * Stops the run.
     */
    public void stop()
    {
        finish = true;
    }

    /**
     * Stops the run.
     * @param reason the reason, for the log
     */
    public void stop( String reason )
    {
        BaseUtils.debug( "Engine stopped: " + reason );
        finish = true;
    }

    /**
     * Stops the run after a page.
     * @param page the last page to render
     */
    public void stopAfterPage( int page )
    {
        // In this stub the page is only stored. Nothing reads it, since no run renders pages.
        this.stopAfterPage = page;
    }

    /**
     * Returns the count of rendered pages; the stand-in renders none.
     * @return 0
     * @throws ReportException never in the stand-in
     */
    public int getPageCount() throws ReportException
    {
        return 0;
    }

    /**
     * Returns the data of a rendered page; the stand-in renders none.
     * @param page the page number from 1
     * @return never
     * @throws ReportException always, as there are no pages
     */
    public byte[] getPageData( int page ) throws ReportException
    {
        throw new ReportException( "The report engine stand-in renders no pages; there is no page " + page + ".", 0 );
    }
}
