package com.inet.designer;

import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.editor.AbstractEditorPanel;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.DesignerUndoRedo;
import com.inet.designer.editor.DocumentFrame;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.SelectableComponent;
import com.inet.designer.editor.TextElementEditor;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.editor.properties.PropertyEditorPanel;
import com.inet.designer.dialog.DataSourceDialogs;
import com.inet.designer.dialog.DataSourceRegistry;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.visualdb2.DataSourceSelectDialog;
import com.inet.designer.fieldbrowser.FieldBrowserPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.adhoc.server.visualdb.DataSourcePasswordStore;
import com.inet.adhoc.server.visualdb.EngineDatasourceManager;
import com.inet.adhoc.server.visualdb.VisualDbException;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.swing.progress.CompositeProgress;
import com.inet.lib.swing.progress.ProgressRunner;
import com.inet.lib.util.ColorUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.AbstractLineElement;
import com.inet.report.BorderProperties;
import com.inet.report.BoxProperties;
import com.inet.report.CrossTab;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldPart;
import com.inet.report.FontProperties;
import com.inet.report.GeneralProperties;
import com.inet.report.HyperlinkProperties;
import com.inet.report.Line;
import com.inet.report.LineProperties;
import com.inet.report.Paragraph;
import com.inet.report.ParagraphProperties;
import com.inet.report.PictureProperties;
import com.inet.report.RDC;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.Section;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.TextProperties;
import com.inet.report.ValueProperties;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.swing.PasswordPrompt;
import com.inet.report.config.datasource.swing.ReportDataSourceDialog;
import com.inet.report.database.DataFactory;
import com.inet.report.database.DatabaseUtils;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFile;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.repository.ssl.SslTrustHolder;
import com.inet.report.util.FormatFactory2;
import com.inet.swing.image.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.annotation.SuppressFBWarnings;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * utility class for application level methods
 */
public class DesignerApp {
    static EditorHost actionHandler = new DesignerErrorHandler();

    private static URL userDirUrl = null;

    public static DesignerDataModel dataModel = BasicDesignerDataModel.create();

    public static FieldBrowserPanel fieldBrowser = new FieldBrowserPanel();

    /**
     * all font sizes
     */
    public static final String[] fontSizes = new String[]{"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$

    private static InsertItem activeTool;

    private static DesignerApp instance = new DesignerApp();

    static boolean connectionsEnabled = true;

    /**
     * Recent files and URLs, oldest first. Every change is written back at once by saveLastOpened.
     */
    private static ArrayList<String> lastOpenedFiles = new ArrayList<String>();

    private static final SimpleAttributeSet defaultCharAttributes = createDefaultAttributes();

    private static int reportCounter = 0;

    /**
     * Maximum number of recent entries, read from the user preferences with a default of 10.
     */
    public static int mruSize = DesignerPrefs.getUserInt("prefs", "mruSize", 10);

    private static Set<Connection> openConnections = new HashSet<Connection>();

    private static Window rootWindow;

    /**
     * Datei-Filter für Reports
     */
    public static final FileFilter reportFileFilter = new SuffixFilter(new String[]{".RPT",
                                                                                    ".XML"}, Messages.getMessage("Report_files"));

    private static boolean actionsLocked;

    private static HashMap boundsByClass = new HashMap();

    public static boolean enabled = true;

    /**
     * For HTTP encoding
     */
    private static final char[] hexDigits = {
                                             '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Per connection key: TRUE when the user accepted the prompt, FALSE when the user cancelled
     * it. Kept for the whole session.
     */
    private static HashMap<String, Boolean> connectionAnswers = new HashMap<String, Boolean>();

    /**
     * Passwords entered during this session, stored by connection key.
     */
    private static HashMap<String, String> savedPasswords = new HashMap<String, String>();

    private static boolean promptForDatabase = true;

    /**
     * Locks or unlocks the style actions.
     * 
     * @param isLocked
     *            true means the style actions should not be performed
     */
    final public static void setActionsLocked(boolean isLocked) {
        actionsLocked = isLocked;
    }

    /**
     * Check the datasources and collect the warnings for the user.
     * 
     * @param engine
     *            Engine
     * @param reportName
     *            report name
     * @param message
     *            message
     * @param dllPaths 
     *            names of the datasource configurations that have already been checked
     */
    public static void checkDatasources( Engine engine, String reportName, Collection<String> message, HashSet<String> dllPaths ) {
        DatabaseTables tables = ReportUtils.getDatabaseTables( engine );
        // Reports without datasources, and users who turned this warning off, skip every check,
        // including the registration dialogs below.
        if( tables.getDatasourceCount() == 0 ) {
            return;
        }
        if( !DialogSettings.isWarningEnabled( DialogSettings.UNKNOWN_DS_WARNING ) ) {
            return;
        }
        // Remote engines are checked in one call to the remote service. dllPaths is shared across
        // the main report and its subreports, so each configuration name is sent only once.
        if( RemoteReports.isRemoteEngine( engine ) ) {
            try {
                List<VisualDbService.NamedFlag> checkList = new ArrayList<VisualDbService.NamedFlag>();
                for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
                    Datasource datasource = tables.getDatasource( i );
                    String path = datasource.getDataSourceConfigurationName();
                    if( !dllPaths.contains( path ) ) {
                        // The flag tells the service whether the report itself carries a
                        // configuration for this name.
                        checkList.add( new VisualDbService.NamedFlag( path, datasource.getDataSourceConfiguration() != null ) );
                        dllPaths.add( path );
                    }
                }
                if( checkList.size() > 0 ) {
                    VisualDbService dbService;
                    try {
                        dbService = RemoteReports.getInstance().create( engine );
                    } catch( VisualDbException e ) {
                        DesignerMessages.logWithDetail( Messages.getMessage( "RemoteConnection.error.connectorInvalid" ), Messages.getMessage( "RemoteConnection.error.connectorInvalid.help" ) );
                        return;
                    }
                    // checkNames returns the names that were not found, and each one becomes a
                    // message prefixed with the report label.
                    List<String> result = dbService.checkNames( checkList );
                    if( result != null ) {
                        for( String name : result ) {
                            message.add( reportName + Messages.getMessage1( "Datasource.error.notFound.remote", name ) );
                        }
                        return;
                    }
                }
            } catch( ReportException e ) {
                message.add( e.getMessage() );
            }
            return;
        }
        // dlls werden in dieser Liste als String[] gelesen: "pdscsv.Dll", "pdsdbf.dll", usw.
        // wenn in dieser Liste "" angegeben ist, handelt es sich um ein Query + SQL Datenquelle
        Collection< ? > dlls = new HashSet<String>( Arrays.asList( DataSourceDialogs.getDllNames() ) );
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            Datasource ds = tables.getDatasource( i );
            String dllName = ds.getDataSourceConfigurationName();

            // this code allows only local datasources
            if( dllName.length() > 0 ) {
                // The report has a configuration that is not registered locally. The registration
                // dialog opens once per name, and only when the data source manager is allowed.
                if( ds.getDataSourceConfiguration() != null ) {
                    if( !DataSourceConfigurationManager.exists( dllName ) ) {
                        if( !dllPaths.contains( dllName ) ) {
                            if( dataModel.isDataSourceManagerAllowed() ) {
                                ReportDataSourceDialog.execute( DesignerFrame.instance, ds.getDataSourceConfiguration() );
                                dllPaths.add( ds.getDataSourceConfigurationName() );
                            }
                        }
                    }
                } else if( !dlls.contains( dllName ) ) {
                    message.add( reportName + Messages.getMessage1( "Datasource.error.notFound", dllName ) );
                }
            }
        }
    }

    /**
     * Close the specified internal frame. If the frame is a DocumentFrame with unsaved data, the user will be prompted
     * for confirmation.
     * 
     * @param fieldBrowser
     *            the field browser to update with the active editor
     * @param frame
     *            JInternalFrame
     */
    public static void closeFrame( FieldBrowserPanel fieldBrowser, JInternalFrame frame ) {
        if( frame instanceof DocumentFrame ) {
            ReportEditor doc = ( (DocumentFrame)frame ).getEditorWindow();
            // The save prompt appears only if the host is ready, the report is modified, saving is
            // allowed and the warning is enabled. Otherwise the frame closes without asking.
            if( actionHandler.isReady() && doc.isModified() && dataModel.isSaveAllowed()
                && DialogSettings.isWarningEnabled( DialogSettings.UNSAVED_CHANGES_WARNING ) ) {
                String name = null;
                try {
                    name = doc.getEngine().getReportTitle();
                } catch( ReportException e ) {
                    // nothing
                }
                if( name == null ) {
                    name = ""; //$NON-NLS-1$ 
                }
                // Builds the prompt name from title and file name. Title "Sales" with file
                // ".../sales.rpt" gives "Sales (sales.rpt)". An empty title gives just
                // "sales.rpt", and a title without a file gives "Sales".
                try {
                    URL url = doc.getEngine().getReportFile();
                    if( url != null ) {
                        String path = url.getPath();
                        if( path.indexOf( '/' ) >= 0 ) {
                            path = path.substring( path.lastIndexOf( '/' ) + 1 );
                        }
                        if( name.length() != 0 && path.length() != 0 ) {
                            path = ( "(" + DesignerUtils.urlDecode( path ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        name = ( path.length() == 0 ? name : name + " " + path ); //$NON-NLS-1$ 
                    }
                } catch( ReportException e ) {
                    // nothing
                }
                // YES saves first. If the report is still modified afterwards, because saving
                // failed or was cancelled, the frame stays open. Cancel and closing the dialog
                // also keep it open.
                switch( JOptionPane.showConfirmDialog( doc.getComponent(), Messages.getMessage1( "DesignerUtils.save_unsaved_changes", name ) ) ) { //$NON-NLS-1$ //$NON-NLS-2$
                    case JOptionPane.YES_OPTION: {
                        FileActions.saveReport();
                        if( doc.isModified() ) {
                            return;
                        }
                        break;
                    }
                    case JOptionPane.NO_OPTION: {
                        break;
                    }
                    default: {
                        return;
                    }
                }
                frame.dispose();
                frame = null;
            } else {
                frame.dispose();
                frame = null;
            }
        } else if( frame != null ) {
            frame.dispose();
        }
        frame = null;
        // After any close, the field browser and report browser are pointed at whichever editor is
        // now active, or cleared when none is left.
        ActiveViews reportGroups = DesignerFrame.instance.getModel();
        ReportEditor activeEditor = reportGroups.getActiveEditor();
        fieldBrowser.setEditor( activeEditor );
        if( activeEditor != null ) {
            ReportBrowser.getInstance().setReport( activeEditor.getSelectedEngine() );
        } else {
            ReportBrowser.getInstance().setReport( null );
        }
        // Passing null always ends with no active tool, whatever was selected before.
        setActiveTool( null );
    }

    /**
     * <p>
     * Creates new default attributes for use with editor components
     * </p>
     * 
     * @return SimpleAttributeSet The created default attribute set
     */
    private static SimpleAttributeSet createDefaultAttributes() {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily( attributes, "SansSerif" ); //$NON-NLS-1$
        // 240 twips divided by 15 twips per point gives a 16 point default font. The twips value
        // is stored too, so the size can be read back in twips.
        int fontSizeTwips = 240;
        attributes.addAttribute( "FontStyleTwips", new Integer( fontSizeTwips ) ); //$NON-NLS-1$
        // 15 twips per point
        StyleConstants.setFontSize( attributes,
                                    fontSizeTwips / 15 );
        StyleConstants.setAlignment( attributes, StyleConstants.ALIGN_LEFT );
        StyleConstants.setUnderline( attributes, false );
        StyleConstants.setStrikeThrough( attributes, false );
        StyleConstants.setItalic( attributes, false );
        StyleConstants.setBold( attributes, false );
        StyleConstants.setForeground( attributes, Color.BLACK );
        return attributes;
    }

    /**
     * @param b
     *            true means the user is prompted for the database connection
     */
    public static void setPromptForDatabase( boolean b ) {
        promptForDatabase = b;
    }

    /**
     * Builds a key string for the connection parameters of the datasource
     * 
     * @param ds
     *            datasource
     * @return text
     */
    private static String buildConnectionKey( Datasource ds ) {
        // Example key: "dll=pdsora7.dll;host=db1;catalog=sales;user=report". A null field is
        // written as "null", so null and the text "null" produce the same key.
        StringBuffer ret = new StringBuffer();
        ret.append( "dll=" );
        ret.append( ds.getDataSourceConfigurationName() );
        ret.append( ";host=" );
        ret.append( ds.getHost() );
        ret.append( ";catalog=" );
        ret.append( ds.getCatalog() );
        ret.append( ";user=" );
        ret.append( ds.getUsername() );
        return ret.toString();
    }

    /**
     * Opens a JDBC connection to a datasource, prompting for the connection parameter if necessary.
     * 
     * @param engine
     *            the Datasource's parent Engine
     * @param ds
     *            the datasource
     * @return a new open connection; or null, if the datasource is not a JDBC datasource
     * @throws ReportException
     *             if the connection cannot be retrieved from the datasource
     * @throws CancelledException
     *             if the user cancels the prompt for connection parameters
     */
    public synchronized static Connection getConnection( Engine engine, Datasource ds ) throws ReportException, CancelledException {
        // Synchronized on the class, so only one thread at a time runs the prompt and the map
        // updates in this method. Remote engines always get null.
        if( RemoteReports.isRemoteEngine( engine ) ) {
            return null;
        }
        Connection con = null;
        boolean hint = false;
        String dllName = ds.getDataSourceConfigurationName();
        // The hint marks a datasource that needs the prompt: pdsora7.dll without a host, or any
        // datasource whose password is null.
        if( ( "pdsora7.dll".equals( dllName ) && ds.getHost() == null ) || ds.getPassword() == null ) { //$NON-NLS-1$
            hint = true;
        }
        // Non-JDBC datasources return null here, before any prompt, so the hint and saved
        // passwords never apply to them.
        if( !DatabaseUtils.useJdbcDriver( ds.getDataFactory() ) ) {
            return null;
        }
        // ugly hack for csv
        if( "pdscsv.dll".equals( dllName ) ) { //$NON-NLS-1$
            // pdscsv.dll never triggers the prompt, even when its password is null.
            hint = false;
        }
        // The key leaves out the password, so one password entered by the user serves every
        // datasource with the same configuration name, host, catalog and user.
        String key = buildConnectionKey( ds );
        if( savedPasswords.get( key ) != null ) {
            String saved = savedPasswords.get( key );
            String dsPassword = ds.getPassword();
            // If a password was saved for this key in this session and the datasource has a
            // different password or none, the saved one is copied in and the method restarts. On
            // the second pass the two are equal, so the recursion stops after one level.
            if( saved != null && ( dsPassword == null || !saved.equals( dsPassword ) ) ) {
                ds.setPassword( saved );
                return getConnection( engine, ds );
            }
        }
        try {
            if( connectionsEnabled && hint ) {
                // The prompt opens when database changes are allowed and prompting is on. It also
                // opens when the design needs a connection and this key has no recorded answer
                // yet.
                if( ( dataModel.isDatabaseChangeAllowed() && promptForDatabase ) || ( !connectionAnswers.containsKey( key ) && dataModel.isDesignNeedsConnection() ) ) {
                    // ask user for password
                    Datasource dsTmp = ds;
                    int result = DataSourceDialogs.editDataSource( engine, dsTmp, true );
                    switch( result ){
                        // Result 0 records acceptance for this key and stores the password now in
                        // ds, so later calls for the same key reuse it.
                        case 0: {
                            connectionAnswers.put( key, Boolean.TRUE );
                            savedPasswords.put( key, ds.getPassword() );
                            break;
                        }
                        // Result 2 records a refusal and aborts with CancelledException. Any other
                        // result goes on to the connect attempt without recording an answer.
                        case 2: {
                            connectionAnswers.put( key, Boolean.FALSE );
                            throw new CancelledException();
                        }
                        default: {
                            break;
                        }
                    }
                } else if( !promptForDatabase ) {
                    Boolean connectAccepted = connectionAnswers.get( key );
                    if( connectAccepted == null || !connectAccepted.booleanValue() ) {
                        return null;
                    }
                }
            }
            // A ReportException from the dialog or from the connect attempt is swallowed, and a
            // null connection then becomes the generic "No Connection" error below.
            con = ds.getConnection();
            openConnections.add( con );
        } catch( ReportException e ) {
            // do nothing
        }
        if( con == null ) {
            throw new ReportException( "No Connection", 0 ); //$NON-NLS-1$
        }
        DesignerLog.logDebug( "connections: " + openConnections );
        final Connection finalCon = con;
        // The caller receives a proxy that forwards every call to the real connection.
        // InvocationTargetException is unwrapped, so the caller sees the driver's own SQLException
        // or runtime exception.
        return (Connection)Proxy.newProxyInstance( instance.getClass().getClassLoader(), new Class[]{Connection.class}, new InvocationHandler() {

            @Override
            public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
                if( "close".equals( method.getName() ) ) {
                    openConnections.remove( proxy );
                }
                try {
                    return method.invoke( finalCon, args );
                } catch( InvocationTargetException e ) {
                    throw e.getCause();
                }
            }
        } );

    }

    /**
     * Gibt die URL des Benutzerverzeichnisses zurück.
     * 
     * @return die URL des Benutzerverzeichnisses.
     */
    public static URL getUserDirUrl() {
        // If user.dir cannot be read, "." is used. userDirUrl stays null when both fail. Only a
        // SecurityException is logged.
        if( userDirUrl == null ) {
            try {
                userDirUrl = new File( System.getProperty( "user.dir" ) ).toURI().toURL();
            } catch( Exception e1 ) {
                try {
                    userDirUrl = new File( "." ).toURI().toURL();
                } catch( MalformedURLException e ) {
                    // we already are at root dir
                }

                if( e1 instanceof SecurityException ) {
                    DesignerLog.logWarn( "Could not access system property \"user.dir\"" );
                }
            }
        }
        return userDirUrl;
    }

    /**
     * Ersetzt in einem String die Zeichen, die in XML probleme machen, durch die Unicode-Repraesentationen.
     * 
     * @param str
     *            original string
     * @return same string with escaped XML characters, or the parameter string itself if there are no XML characters
     *         included
     */
    public static String escapeXml( final String str ) {
        StringBuilder result = null;
        // A null str throws NullPointerException here.
        for( int i = 0; i < str.length(); i++ ) {
            char ch = str.charAt( i ); // get char
            // Control characters including tab and newline, the four markup characters and
            // everything above 126 become numeric references. The apostrophe stays as it is.
            if( ch < 32 || ch == '<' || ch == '>' || ch == '&' || ch == '\"' || ch > 126 ) {
                // replace char in this (and every following) position
                if( result == null ) {
                    result = new StringBuilder().append( str, 0, i );
                }
                result.append( "&#" ).append( (int)ch ).append( ";" );
            } else if( result != null ) {
                result.append( ch );
            }
        }
        return result == null ? str : result.toString();
    }

    /**
     * @return the field browser
     */
    public static FieldBrowserPanel getFieldBrowser() {
        return fieldBrowser;
    }

    /**
     * <p>
     * Returns new default attributes for use with editor components
     * </p>
     * 
     * @return SimpleAttributeSet The created default attribute set
     */
    public static SimpleAttributeSet getDefaultAttributes() {
        // A copy is returned, so callers can change it without affecting the shared defaults.
        return new SimpleAttributeSet( defaultCharAttributes );
    }

    /**
     * <p>
     * Returns the root window to be used as the parent for dialogs, new frames, etc...
     * </p>
     * 
     * @return the root window
     */
    public static Window getRootWindow() {
        if( rootWindow == null ) {
            // Without a root window set, JOptionPane's shared root frame becomes the parent.
            rootWindow = JOptionPane.getRootFrame();
        }
        return rootWindow;
    }

    /**
     * <p>
     * Returns the URL of the image with the given filename from the designer's image resources.
     * </p>
     * 
     * @param imageName
     *            The filename of the image to be returned
     * @return The image URL to the given <code>imageName</code>. Returns <code>null</code> if the image is not
     *         available.
     */
    @Deprecated
    public static URL getImageUrl( String imageName ) {
        return Startup.class.getResource( "image/" + imageName );
    }

    /**
     * <p>
     * Returns the image icon with the given filename from the designer's image resources.
     * </p>
     * 
     * @param imageName
     *            The filename of the image icon to be returned
     * @return The image icon for the given <code>imageName</code>.
     */
    public static ImageIcon getImageIcon( final String imageName ) {
        return ImageUtils.getImageIcon( "image/" + imageName, Startup.class );
    }

    /**
     * @return the selected design elements of the active report, or an empty array
     */
    public static DesignElement[] getEditors() {
        DesignerDocument activeReportEditor = ActiveViews.getActiveReportEditor( false );
        if( activeReportEditor == null ) {
            return new DesignElement[0];
        }
        return activeReportEditor.getPage().getSelectedEditors();
    }

    /**
     * Check is a connection to the datasource is possible
     * 
     * @return true means checkConnection, false no action
     */
    public static boolean isConnectionsEnabled() {
        return connectionsEnabled;
    }

    public static String nextReportName() {
        // Pre-increment, so the first generated name is "Report1".
        return "Report" + ++reportCounter; //$NON-NLS-1$
    }

    /**
     * Open a report from a file. If the file is already opened or does not exist, the user will be notified via message
     * dialog.
     * 
     * @param reportFrame
     *            the parent component
     * @param file
     *            File
     * @return Engine an User choice or null. null means stop opening the engine (without error message)
     * @throws ReportException
     *             if the file cannot be opened; no error message will be displayed to the user.
     * @throws MalformedURLException
     *             if there is a problem with the file name
     */
    static Engine openReportFile( Component reportFrame, File file ) throws ReportException, MalformedURLException {
        return openReportFile( reportFrame, file, false );
    }

    /**
     * Opens a report file into an engine.
     * 
     * @param reportFrame
     *            the parent component
     * @param file
     *            File
     * @param throwException
     *            TRUE means, that no messageDialog will be shown, but an Exception will be thrown
     * @return Engine an User choice or null. null means stop opening the engine (without error message)
     * @throws ReportException
     *             if the file cannot be loaded.
     * @throws MalformedURLException
     *             if the file name cannot be converted to a URL
     */
    static Engine openReportFile( Component reportFrame, File file, boolean throwException ) throws ReportException, MalformedURLException {
        // A missing file is dropped from the recent list even when the exception is thrown,
        // because rememberFile runs in the finally block.
        if( !file.exists() ) {
            try {
                String path = file.getAbsolutePath();
                if( throwException ) {
                    throw new ReportException( Messages.getMessage( "DesignerUtils.No_such_file" ) + " - " + path, ReportErrorCode.NoRptFile.getErrorCodeNumber() );
                }
                DesignerMessages.logWithDetail( Messages.getMessage( "DesignerUtils.No_such_file" ), path );
            } finally {
                rememberFile( file );
            }
            return null;
        }
        /*
         * open frame only once
         */
        for( int i = 0; i < ActiveViews.getEditorCount(); i++ ) {
            ReportEditor editor = ActiveViews.getEditor( i );
            // Open editors are compared by the file part of their URL, so the same file opened
            // twice is refused.
            if( editor.getEngine() != null && editor.getEngine().getReportFile() != null && editor.getEngine().getReportFile().getFile().equals( file.toURI().toURL().getFile() ) ) {
                if( throwException ) {
                    throw new ReportException( Messages.getMessage( "DesignerUtils.No_one_file_twice" ), ReportErrorCode.NoRptFile.getErrorCodeNumber() );
                }
                DesignerMessages.logInfo( Messages.getMessage( "DesignerUtils.No_one_file_twice" ) );
                return null;
            }
        }
        // The engine only has its file set here; the report content is not loaded yet.
        Engine engine = new Engine( "java" );
        engine.setReportFile( file.toURI().toURL() );
        rememberFile( file );
        return engine;
    }

    /**
     * Open a report from an Engine. The user will be notified if a report with the same file is opened.
     * 
     * @param engine
     *            the Engine that must be shown
     * @param isNewEngine
     *            if the engine is new (has no file name).
     * @throws ReportException
     *             if the datasources of the engine cannot be checked
     */
    public static void openEngine( Engine engine, boolean isNewEngine ) throws ReportException {
        if( DesignerApp.getRootWindow() == null ) {
            throw new NullPointerException( "no parent" ); //$NON-NLS-1$
        }
        if( engine == null ) {
            throw new NullPointerException( "no engine" ); //$NON-NLS-1$
        }
        String path = null;
        if( engine.getReportFile() != null ) {
            path = engine.getReportFile().toString();
        }
        /*
         * open frame only once, if file name is set
         */
        if( path != null && path.length() > 0 && !"file:".equals( path ) ) {
            for( int i = 0; i < ActiveViews.getEditorCount(); i++ ) {
                ReportEditor editor = ActiveViews.getEditor( i );
                Engine toCheck = editor.getEngine();
                if( toCheck != null && toCheck.getReportFile() != null ) {
                    String toCheckPath = toCheck.getReportFile().toString();
                    if( toCheckPath.equals( path ) ) {
                        DesignerMessages.logInfo( "You cannot open one file twice." );
                        return;
                    }
                }
            }
        }

        // Load warnings are shown before the editor is created. The frame itself becomes visible
        // later on the EDT.
        showLoadExceptions( engine );
        final AbstractEditorPanel editorFrame = createEditor( engine, isNewEngine );
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                editorFrame.setVisible( true );
            }

        } );
        ActiveViews reportGroups = DesignerFrame.instance.getModel();
        getFieldBrowser().setEditor( reportGroups.getActiveEditor() );
        // Datasource checks run only after the editor is registered as active. A ReportException
        // from them reaches the caller after the frame already exists.
        checkProblems( engine );
        DesignerFrame.instance.fireReportOpened( engine.getReportFile() );

    }

    public static String getIconForPath( String path ) {
        String selectedIcon = "cc_doc_16.png";
        // Case-insensitive: http and https URLs get the drive icon, .dataview paths the data view
        // icon, everything else the document icon.
        if ( path.toLowerCase().matches( "^https?://.*" ) ) {
            selectedIcon = "drive_16.png" ;
        } else if ( path.toLowerCase().endsWith( ".dataview" ) ) {
            selectedIcon = "dataViewIcon_16.png";
        }  
        return selectedIcon;
    }     
    

    /**
     * Loads the report file in the background while showing a progress and opens it in a new editor frame.
     * 
     * @param reportFrame
     *            the parent component of the progress
     * @param file
     *            the report file to load
     */
    public static void openReportInBackground( final Component reportFrame, final File file ) {
        CompositeProgress worker = new CompositeProgress() {

            private float value = 0;

            private Timer progressTimer = new Timer( 50, new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Each 50 ms tick moves the bar a thirtieth of the remaining way to 100. The
                    // first tick gives 3.33 (shown as 3) and the second 6.44 (shown as 6). After
                    // 30 ticks, about 1.5 s, it is near 63. It never reaches 100 by itself, so the
                    // finished load sets 100 explicitly.
                    value += ( 100.0f - value ) / 30;
                    onProgress( (int)value );
                }
            } );

            private boolean canceled = false;

            public Engine loadReport() throws Exception {
                onMessage( Messages.getMessage( "DesignerUtils.loadingReport" ) );
                progressTimer.start();
                final Engine engine = dataModel.reopenReport( file );
                // The load itself cannot be interrupted, so cancel only takes effect here, after
                // reopenReport returns. Cancelling before this point means no editor is created.
                if( canceled ) {
                    return null;
                }
                final AbstractEditorPanel editorFrame = createEditor( engine, false );
                progressTimer.stop();
                onProgress( 100 );
                SwingUtilities.invokeLater( new Runnable() {

                    @Override
                    public void run() {
                        showLoadExceptions( engine );
                        editorFrame.setVisible( true );
                        ActiveViews reportGroups = DesignerFrame.instance.getModel();
                        getFieldBrowser().setEditor( reportGroups.getActiveEditor() );
                    }
                } );
                /*
                 * check datasources in EDT later
                 */
                SwingUtilities.invokeLater( new Runnable() {

                    @Override
                    public void run() {
                        try {
                            checkProblems( engine );
                        } catch( ReportException e1 ) {
                            DesignerMessages.logException( null, e1 );
                        }
                    }
                } );
                DesignerFrame.instance.fireReportOpened( engine.getReportFile() );
                // A cancel that arrives while the editor is being created is handled here. The new
                // frame is closed afterwards on the EDT, through the normal close path.
                if( canceled ) {
                    /*
                     * cancel opening the report
                     */
                    SwingUtilities.invokeLater( new Runnable() {

                        @Override
                        public void run() {
                            closeFrame( fieldBrowser, editorFrame.getFrame() );
                        }
                    } );
                }
                return engine;
            }

            @Override
            public void cancel() {
                progressTimer.stop();
                canceled = true;
            }

            @Override
            public Object call() throws Exception {
                return loadReport();
            }
        };
        /*
         * start progress bar
         */
        ProgressRunner runner = new ProgressRunner( reportFrame, worker );
        try {
            runner.call();
        } catch( Throwable e ) {
            /*
             * inform user about thrown exception
             */
            Throwable cause = e;
            // ProgressRunner wraps the worker's exception in an ExecutionException. Its cause is
            // reported so the user sees the real error, and the wrapper is logged. A wrapper whose
            // cause is itself is reported as it stands.
            if( e instanceof ExecutionException ) {
                if( e.getCause() != e ) {
                    DesignerLog.logError( e );
                    cause = e.getCause();
                }
            }
            DesignerFrame.instance.refreshWelcomeFrame();
            DesignerMessages.logException( null, cause );
        }
    }

    /**
     * Creates the editor for the engine and shows it in a new internal frame.
     * 
     * @param engine
     *            the report to edit
     * @param isNewEngine
     *            if the engine is new (has no file name).
     * @return the frame
     */
    public static AbstractEditorPanel createEditor( Engine engine, boolean isNewEngine ) {
        return createEditorFrame( engine, isNewEngine );
    }

    /**
     * Creates the editor for the engine, shows it in a new maximized internal frame and makes it the active editor.
     * 
     * @param engine
     *            the report to edit
     * @param isNewEngine
     *            if the engine is new (has no file name).
     * @return the frame
     */
    private static EditorComponent createEditorFrame( Engine engine, boolean isNewEngine ) {
        String name = null;
        try {
            name = DesignerUtils.getReportDisplayTitle( engine );
        } catch( ReportException e ) {
            // nothing
        }
        // A report without a display title gets the next generated name, such as "Report1".
        if( name == null ) {
            name = nextReportName();
        }
        final EditorComponent p = EditorComponent.createEditor( engine, fieldBrowser, isNewEngine );
        final String finalName = name;

        // The internal frame is built later on the EDT, but the panel becomes the active editor
        // right away. Code that runs right after this method sees the editor active before its
        // frame exists.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run() {
                SelectableComponent frame = new SelectableComponent( DesignerFrame.instance.getDesktopPane(), finalName, p );
                frame.addInternalFrameListener( new DesignerMenus.FrameListener( fieldBrowser ) );

                /*
                 * show frame as large as possible
                 */
                try {
                    frame.setMaximum( true );
                } catch( PropertyVetoException e ) {
                    // don't care
                }

                DesignerMenus.createMenuItem( frame ).setSelected( true );
            }
        } );

        // select panel and show
        DesignerFrame.instance.getModel().setActiveEditor( p );
        DesignerFrame.getStatusBar().refresh();
        return p;

    }

    /**
     * Performs several checks of the Engine
     * 
     * @param engine
     *            Engine
     */
    private static void checkProblems( Engine engine ) throws ReportException {
        // Show problems
        Collection<String> checkDsMessages = new TreeSet<String>();
        // The set is shared by the main report and all subreports, so each configuration is
        // prompted for or checked only once per load. The TreeSet sorts the messages and drops
        // duplicates.
        HashSet<String> dllPathsLogged = new HashSet<String>();
        checkDatasources( engine, reportLabel( engine.getReportTitle(), true ), checkDsMessages, dllPathsLogged );
        for( int i = 0; i < engine.getSubReportCount(); i++ ) {
            Engine subEngine = engine.getSubReport( i );
            checkDatasources( subEngine, reportLabel( subEngine.getReportTitle(), false ), checkDsMessages, dllPathsLogged );
        }
        dllPathsLogged.clear();
        if( !checkDsMessages.isEmpty() ) {
            StringBuffer message = new StringBuffer();
            message.append( Messages.getMessage( "Datasource.error.explaination" ) ).append( '\n' );
            for( String mess : checkDsMessages ) {
                message.append( mess );
                message.append( '\n' );
            }
            DesignerMessages.showWarning( Messages.getMessage( "DesignerUtils.encountered_problems" ), message.toString(), DialogSettings.NOT_CONNECTABLE_DS_WARNING ); //$NON-NLS-1$
        }
    }

    /**
     * @param name
     *            report name or null, if unknown
     * @param isMainReport
     *            true means: main report, false: sub report
     * @return report label to be used in messages about this report result
     */
    private static String reportLabel( String name, boolean isMainReport ) {
        StringBuilder subject = new StringBuilder( isMainReport ? Messages.getMessage( "General.mainReport" ) : Messages.getMessage( "General.subReport" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        // A blank name is left out: the label is the report kind followed by ": ", otherwise the
        // kind, ' name' and ": ".
        if( name != null && name.trim().length() > 0 ) {
            subject.append( " '" ).append( name ).append( '\'' ); //$NON-NLS-1$
        }
        subject.append( ": " ); //$NON-NLS-1$
        return subject.toString();
    }

    /**
     * Show warnings if the engine was loaded, but there were problems while loading.
     * 
     * @param engine
     *            Engine
     */
    private static void showLoadExceptions( Engine engine ) {
        // show problems
        Exception[] exceptions = engine.getLoadExceptions();
        if( exceptions != null && exceptions.length > 0 ) {
            StringWriter exceptionText = new StringWriter();
            PrintWriter exceptionMessage = new PrintWriter( exceptionText );
            for( int i = 0; i < exceptions.length; i++ ) {
                // Each load message goes on its own line, with no trailing line break.
                if( i > 0 ) {
                    exceptionMessage.println();
                }
                exceptionMessage.print( exceptions[i].getMessage() );
            }
            exceptionMessage.close();
            DesignerMessages.showWarning( Messages.getMessage( "DesignerUtils.Problems_encountered" ), exceptionText.toString(), -1 ); //$NON-NLS-1$
        }
    }

    /**
     * Remove a file from the "remember last opened" list.
     * 
     * @param file
     *            the file
     */
    public static void rememberFile( File file ) {
        try {
            // The canonical absolute path is the form stored by addFileToLastOpened. If it cannot
            // be found, the plain path is removed instead.
            file = file.getCanonicalFile();
            removeFromLastOpened( file.getAbsolutePath() );
        } catch( IOException e ) {
            DesignerLog.logWarn( e );
            removeFromLastOpened( file.toString() );
        }
    }

    /**
     * Remove a URL from the "remember last opened" list.
     * 
     * @param url
     *            the file
     */
    public static void rememberUrl( URL url ) {
        // File URLs go through rememberFile, so the canonical path is removed exactly as it was
        // added. Other URLs are removed by their external form.
        if( url.getProtocol().equals( "file" ) ) {
            File file = IOFunctions.getFile( url );
            rememberFile( file );
        } else {
            removeFromLastOpened( url.toExternalForm() );
        }
    }

    /**
     * Remove all matches to the given string from the list of previously opened files. This method will also save the
     * remaining entries in the user's registry.
     * 
     * @param name
     *            external path to a file or URL
     */
    private static void removeFromLastOpened( String name ) {
        if( lastOpenedFiles.contains( name ) ) {
            lastOpenedFiles.remove( name );
        }
        saveLastOpened();
    }

    /**
     * Add a file to the "remember last opened" list.
     * 
     * @param file
     *            the file
     */
    public static final void addFileToLastOpened( File file ) {
        try {
            // Only existing, non-empty paths are recorded. A SecurityException during the check is
            // ignored.
            if( ( file.exists() & !file.getPath().isEmpty() ) ) {
                try {
                    file = file.getCanonicalFile();
                    addToLastOpenedList( file.getAbsolutePath() );
                } catch( IOException e ) {
                    DesignerLog.logWarn( e );
                }
            }
        } catch( SecurityException e ) {
            // do nothing
        }
    }

    /**
     * Add a URL to the "remember last opened" list.
     * 
     * @param url
     *            the file
     */
    public static final void addUrlToLastOpened( URL url ) {
        if( url.getProtocol().equals( "file" ) ) {
            File file = IOFunctions.getFile( url );
            addFileToLastOpened( file );
        } else {
            String pathName = DesignerUtils.urlToString( url );
            addToLastOpenedList( pathName );
        }
    }

    /**
     * Add a URL or path to the "remember last opened" list.
     * 
     * @param fileToAdd
     *            the path or URL to add
     */
    private static void addToLastOpenedList( String fileToAdd ) {

        // An existing entry moves to the end, so the list runs oldest to newest. Past mruSize, the
        // oldest entry is dropped: with size 10, an 11th file removes index 0.
        if( lastOpenedFiles.contains( fileToAdd ) ) {
            lastOpenedFiles.remove( fileToAdd );
        }
        lastOpenedFiles.add( fileToAdd );
        if( lastOpenedFiles.size() > mruSize ) {
            lastOpenedFiles.remove( 0 );
        }
        DesignerApp.saveLastOpened();
    }

    /**
     * restore all frames (remove maximized or iconified state).
     */
    public static void restoreFrames() {
        JInternalFrame[] frames = DesignerFrame.instance.getDesktopPane().getAllFrames();
        for( int i = 0; i < frames.length; i++ ) {
            try {
                // Frames are de-iconified before they are un-maximized. A vetoed change on one
                // frame is logged and the loop goes on.
                if( frames[i].isIcon() ) {
                    frames[i].setIcon( false );
                }
                if( frames[i].isMaximum() ) {
                    frames[i].setMaximum( false );
                }
            } catch( Throwable e ) {
                DesignerLog.logWarn( e );
                // ignore property veto
            }
        }
    }

    /**
     * Load lastOpenedFiles from the user registry.
     */
    public static void loadLastOpened() {
        lastOpenedFiles.clear();
        // Keys "0" up to mruSize - 1 are read and missing keys are skipped, so gaps in the stored
        // list close up.
        for( int i = 0; i < mruSize; i++ ) {
            String path = DesignerPrefs.getUserString( "lastOpened", String.valueOf( i ), null );
            if( path != null ) {
                lastOpenedFiles.add( path );
            }
        }
    }

    /**
     * Save lastOpenedFiles to the user registry.
     */
    public static void saveLastOpened() {
        // The node is cleared and rewritten from index 0, and keys up to mruSize are nulled, so an
        // earlier, longer list leaves no stale entries.
        DesignerPrefs.clearUserNode( "lastOpened" );
        for( int i = 0; i < lastOpenedFiles.size(); i++ ) {
            DesignerPrefs.putUserString( "lastOpened", String.valueOf( i ), lastOpenedFiles.get( i ) );
        }
        // clear the remaining entries up to the MRU size
        for( int i = lastOpenedFiles.size(); i < mruSize; i++ ) {
            DesignerPrefs.putUserString( "lastOpened", String.valueOf( i ), null );
        }
    }

    /**
     * @return lastOpenedFiles from the user registry.
     */
    public static ArrayList<String> getLastOpened() {
        // Callers get a copy, so changing it does not affect the stored list.
        return new ArrayList<String>( lastOpenedFiles );
    }

    public static void selectFrame( JInternalFrame frame ) {
        try {
            frame.setSelected( true );
        } catch( Throwable e ) {
            DesignerLog.logWarn( e );
            // ignore property veto
        }
    }

    /**
     * <p>
     * Sets the URL that is returned by {@link #getUserDirUrl()}.
     * </p>
     * 
     * @see DesignerApp#getUserDirUrl()
     * @param userDirUrl
     *            The new user dir URL.
     */
    public static void setUserDirUrl( final URL userDirUrl ) {
        DesignerApp.userDirUrl = userDirUrl;
    }

    /**
     * <p>
     * Sets the window to be used as the parent for dialogs and new frames. If the container is no window, its window
     * ancestor is used.
     * </p>
     * 
     * @see DesignerApp#getRootWindow()
     * @param rootContainer
     *            The parent component to be used as the parent for dialogs, new frames, etc...
     */
    public static void setRootWindow( final Container rootContainer ) {
        if( rootContainer instanceof Window ) {
            rootWindow = (Window)rootContainer;
        } else {
            // A component that is not a window contributes its ancestor window, which is null if
            // it is not yet in one.
            rootWindow = SwingUtilities.getWindowAncestor( rootContainer );
        }
    }

    /**
     * Whether errors and warnings are shown in dialogs. This needs a display; without one they are only logged.
     *
     * @return true if dialogs can be shown
     */
    public static boolean isInteractive() {
        return !GraphicsEnvironment.isHeadless();
    }

    /**
     * @return the global action handler for the designer application
     */
    final public static EditorHost getActionHandler() {
        return actionHandler;
    }

    /**
     * displays a dialog with a more readable stack trace.
     * 
     * @param parent
     *            The parent component of the pane
     * @param message
     *            The messageString (in Label)
     * @param stackTrace
     *            The stackTrace String (in a JScrollPane)
     * @return the same returnValue as JOptionPane.showOptionDialog
     */
    public static int showMessageDialog( Component parent, String message, String stackTrace ) {
        JPanel messageJScrollPane = new JPanel( new BorderLayout() );
        if( message != null ) {
            messageJScrollPane.add( new Label( message ), BorderLayout.NORTH );
        }
        if( stackTrace != null ) {
            JTextArea textArea = new JTextArea();
            textArea.setText( stackTrace );
            textArea.setEditable( false );

            JScrollPane scrollPane = new JScrollPane( textArea );
            scrollPane.setPreferredSize( new Dimension( 600, 200 ) );
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            // The trace starts scrolled to the top.
            scrollPane.getVerticalScrollBar().setValue( 0 );
            messageJScrollPane.add( scrollPane, BorderLayout.CENTER );
        }
        // Returns the JOptionPane option chosen by the user, or CLOSED_OPTION when the dialog is
        // closed.
        return JOptionPane.showOptionDialog( parent, messageJScrollPane, Messages.getMessage( "DesignerUtils.Confirmation_Request_Dialog_Title" ), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null );
    }

    /**
     * Check all Datasource connections.
     * 
     * @param parent
     *            the component to lock while checking
     * @param engine
     *            the engine to check
     * @param forceConnect
     *            open a connection even if the datasource would be skipped otherwise
     * @return false problem
     * @throws CancelledException
     *             if password input has been cancelled
     */
    public static boolean checkAllDatasources( Component parent, final Engine engine, final boolean forceConnect ) throws CancelledException {
        Boolean result = Boolean.FALSE;
        AsyncWorker< ? , ? > task = new AsyncWorker<Boolean, Void>() {

            public Boolean checkAll() throws Exception {
                boolean ok = checkDatasourcesConnect( engine, forceConnect );
                // Checking stops at the first report with a failing datasource. Subreports are
                // checked only after the main report passes.
                if( !ok ) {
                    return Boolean.FALSE;
                }
                for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                    ok = checkDatasourcesConnect( engine.getSubReport( i ), forceConnect );
                    if( !ok ) {
                        return Boolean.FALSE;
                    }
                }
                return ok;
            }

            public void handleResult( Boolean ret ) {
                // nothing to do
            }

            public void onFailure( Throwable cause ) {
                // nothing to do
            }

            @Override
            public void onSuccess( Boolean ret ) {
                handleResult( ret );
            }

            public Object call() throws Exception {
                return checkAll();
            }

        };
        Boolean ret;
        try {
            ret = (Boolean)LockPane.callAndWait( parent, task );
        } catch( CancelledException e ) {
            throw e;
        } catch( Exception e ) {
            DesignerLog.logError( e );
            ret = Boolean.FALSE;
        }
        if( ret == null ) {
            return false;
        }
        return ret.booleanValue();
    }

    private static boolean checkDatasourcesConnect( Engine con, boolean forceConnect ) throws CancelledException {
        DatabaseTables dataSources = ReportUtils.getDatabaseTables( con );
        for( int i = 0; i < dataSources.getDatasourceCount(); i++ ) {
            Datasource ds = dataSources.getDatasource( i );

            Connection newCon = null;
            try {
                String dllName = ds.getDataSourceConfigurationName();
                if( dllName.length() > 0 ) {
                    if( ds.getDataSourceConfiguration() != null ) {
                        ensurePassword( DesignerFrame.instance, ds );
                    }
                }
                DataFactory dataFactory = null;
                try {
                    dataFactory = ds.getDataFactory();
                } catch( CancellationException e ) {
                    throw new CancelledException();
                } catch( Exception e ) {
                    DesignerLog.logDebug( e );
                    // A non-cancel failure is logged and the factory is fetched once more. If that
                    // second call fails, its exception propagates.
                    dataFactory = ds.getDataFactory(); // and try again
                }

                boolean useJdbc = DatabaseUtils.useJdbcDriver( dataFactory );

                // Datasources with no configuration name, or with connections disabled, no JDBC
                // driver, or the name core.dll, are skipped. forceConnect overrides all four
                // conditions.
                if( ( dllName.length() == 0 || !connectionsEnabled || !useJdbc || dllName.equals( "core.dll" ) ) && !forceConnect ) {
                    continue;
                }

                // The connection is opened only to prove it works. A failure is logged, leaves
                // newCon null and makes the whole check return false.
                try {
                    newCon = getConnection( con, ds );
                } catch( CancellationException e ) {
                    throw new CancelledException();
                } catch( Exception e ) {
                    Exception exc = e;
                    if( exc instanceof ExecutionException ) {
                        if( exc.getCause() instanceof Exception ) {
                            exc = (Exception)exc.getCause();
                        }
                    }
                    DesignerLog.logDebug( exc );
                }
                if( newCon != null ) {
                    try {
                        newCon.close();
                    } catch( SQLException sqle ) {
                        // ignore exceptions on closing connections
                    }
                    // register JDBC and core datasources that are not registered yet
                    if( ( useJdbc || ds.getDataSourceConfigurationName().equals( "core.dll" ) ) && !DataSourceRegistry.isRegistered( ds ) ) {
                        DataSourceRegistry.register( ds );
                    }
                } else {
                    return false;
                }
            } catch( ReportException e ) {
                // A ReportException outside the connect attempt opens the edit dialog when
                // database changes are allowed. The datasource is then skipped, not retried.
                try {
                    if( dataModel.isDatabaseChangeAllowed() ) {
                        int result = DataSourceDialogs.editDataSource( con, ds, true );
                        // Storing the password under the connection key lets the next
                        // getConnection for the same key pick it up without prompting.
                        if( result == 0 ) {
                            String key = buildConnectionKey( ds );
                            savedPasswords.put( key, ds.getPassword() );
                        } else if( result == 2 ) {
                            throw new CancelledException();
                        }
                    }
                } catch( ReportException e1 ) {
                    DesignerMessages.logException( null, e1 );
                    throw new CancelledException();
                } catch( IllegalStateException e1 ) {
                    throw new CancelledException();
                }
                continue;
            }
        }
        return true;
    }
    
    /**
     * ask for a password if there is no savePassword set
     * 
     * @param parent the parent frame
     * @param datasource the datasource to connect to
     * @return true if a password is available
     * @throws ReportException on error
     * @throws CancelledException if password input has been cancelled
     */
    public static boolean ensurePassword( Frame parent, Datasource datasource ) throws ReportException, CancelledException {

        DataSourceConfiguration conf = datasource.getDataSourceConfiguration();
        datasource.setDataSourceConfiguration( conf );
        String pwd = conf.getPassword();

        // Prompting is needed only when the configuration has no password and does not save one.
        // Otherwise the configured value, possibly empty, is passed to the datasource.
        if( ( pwd == null || pwd.length() == 0 ) && !conf.isSavePassword() ) {

            // try connection
            String dsc = datasource.getDataSourceConfigurationName();
            // try to connect to retreive the password
            VisualDbService emp = new EngineDatasourceManager( null, new DataSourcePasswordStore() );

            // The checkPassword probe runs without a password. If it succeeds, pwd stays null or
            // empty and that value is set on the datasource.
            try {
                // try to select with no given password
                emp.checkPassword( dsc );
            } catch( ReportException e ) {
                // may happen if no password is saved
                if( DataSourceSelectDialog.isSqlError( e ) ) {
                    // Only a SQL error leads to the password prompt; any other ReportException
                    // propagates. Closing the prompt returns false instead of throwing.
                    pwd = DataSourceSelectDialog.askPassword( DesignerFrame.instance, dsc );
                    if( pwd == null ) {
                        return false;
                    }
                    pwd = setPasswordAndConnect( parent, dsc, emp, pwd );
                } else {
                    // we have no idea what may happen
                    throw e;
                }
            }

        }
        datasource.setPassword( pwd );

        return true;
    }

    private static String setPasswordAndConnect( Frame parent, final String dsc, final VisualDbService emp, final String pwd ) throws ReportException, CancelledException {
        AsyncWorker< ? , ? > finishOperation;
        finishOperation = new AsyncWorker<String, Void>() {

            public String setPassword() throws Exception {
                emp.setPassword( dsc, pwd );
                return pwd;
            }

            public void handlePassword( String pwd ) {
                // don't care
            }

            public void onFailure( Throwable cause ) {
                // nothing to do
            }

            @Override
            public void onSuccess( String pwd ) {
                handlePassword( pwd );
            }

            public Object call() throws Exception {
                return setPassword();
            }
        };

        try {
            // setPassword runs with the name and password in a LockPane worker, and the password
            // is returned unchanged on success.
            return (String)LockPane.callAndWait( parent, finishOperation );
        } catch( ExecutionException e ) {
            // The worker's own exception becomes the ReportException cause, and a cancelled worker
            // becomes CancelledException, so callers see one of the two declared types.
            throw ReportExceptionFactory.createReportExceptionWithCause( e.getCause() );
        } catch( CancellationException e ) {
            throw new CancelledException();
        } catch( Exception e ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( e );
        }
    }

    /**
     * Implementation of Style.COLOR_CHANGED
     * 
     * @param e
     *            the actionEvent from the Style menu item
     */
    public static void onColorChanged( ActionEvent e ) {
        // While locked, events from the style controls change nothing.
        if( actionsLocked ) {
            return;
        }
        /*
         * check color chooser source
         */
        Color newColor = null;
        Object source = e.getSource();
        // Only a ColorButton or ColorChooserPanel supplies a color. Other sources, or a null
        // color, leave the selection and the user colors unchanged.
        if( source instanceof com.inet.designer.swing.ColorPickerButton ) {
            newColor = ( (com.inet.designer.swing.ColorPickerButton)e.getSource() ).getColor();
        } else if( source instanceof com.inet.designer.swing.colorchooser.ColorChooserPanel ) {
            com.inet.designer.swing.colorchooser.ColorChooserPanel chooser = (com.inet.designer.swing.colorchooser.ColorChooserPanel)source;
            newColor = chooser.getModel().getColor();
        }
        if( newColor == null ) {
            return;
        }
        /*
         * add the color also to the user colors
         */
        ColorUtils.addUserColor( newColor );
        DesignElement[] editors = getEditors();
        for( int idx = 0; idx < editors.length; idx++ ) {
            DesignElement de = editors[idx];
            if( de instanceof Editable ) {
                Editable editor = (Editable)de;
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                StyleConstants.setForeground( attrs, newColor );
                editor.applyAttributes( attrs );
                // request the focus for the edited element
                TextElementEditor.requestEditorFocus( de );
            }
            // Commit and repaint run for every selected element, including those that are not
            // Editable and got no new attributes.
            de.commitChanges();
            de.repaint();
        }
        EditorComponent activeEditor = ActiveViews.getActiveTab( false );
        // The undo step is added only when the active tab uses DesignerUndoRedo.
        if( activeEditor != null && activeEditor.getUndoRedo() instanceof DesignerUndoRedo ) {
            activeEditor.addUndoStep( Messages.getMessage( "FontToolBarPanel.changeFontColor" ), true );
        }
    }

    /**
     * Implementation of Style.FONT_CHANGED
     * 
     * @param e
     *            the actionEvent from the Style menu item
     */
    public static void onFontChanged( ActionEvent e ) {
        if( actionsLocked ) {
            return;
        }
        String newFont = actionHandler.format( e.getSource() );
        if( newFont == null ) {
            return;
        }
        DesignElement[] editors = getEditors();
        for( int idx = 0; idx < editors.length; idx++ ) {
            DesignElement de = editors[idx];
            if( de instanceof Editable ) {
                Editable editor = (Editable)de;
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                StyleConstants.setFontFamily( attrs, newFont );
                editor.applyAttributes( attrs );
                // request the focus for the edited element
                TextElementEditor.requestEditorFocus( de );
            }
            de.commitChanges();
            de.repaint();
        }
        EditorComponent activeEditor = ActiveViews.getActiveTab( false );
        if( activeEditor != null && activeEditor.getUndoRedo() instanceof DesignerUndoRedo ) {
            activeEditor.addUndoStep( Messages.getMessage( "FontToolBarPanel.changeFont" ), true );
        }
    }

    /**
     * Implementation of Style.FONT_SIZE_CHANGED
     * 
     * @param e
     *            the actionEvent from the Style menu item
     */
    public static void onFontSizeChanged( ActionEvent e ) {
        if( actionsLocked ) {
            return;
        }
        try {
            int newFontSize = actionHandler.indexOfValue( e.getSource() );
            // The value is taken as twips and divided by 15 for points: 240 gives 16 pt. Anything
            // of 15 or less, which would give at most 1 pt, is ignored.
            if( newFontSize <= 15 ) {
                return;
            }
            DesignElement[] editors = getEditors();
            for( int idx = 0; idx < editors.length; idx++ ) {
                DesignElement de = editors[idx];
                if( de instanceof Editable ) {
                    Editable editor = (Editable)de;
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    attrs.addAttribute( "FontStyleTwips", new Integer( newFontSize ) ); //$NON-NLS-1$
                    StyleConstants.setFontSize( attrs, newFontSize / 15 );
                    editor.applyAttributes( attrs );
                    // request the focus for the edited element
                    TextElementEditor.requestEditorFocus( de );
                }
                de.commitChanges();
                de.repaint();
            }
            EditorComponent activeEditor = ActiveViews.getActiveTab( false );
            if( activeEditor != null && activeEditor.getUndoRedo() instanceof DesignerUndoRedo ) {
                activeEditor.addUndoStep( Messages.getMessage( "FontToolBarPanel.changeFontSize" ), true );
            }
        } catch( Throwable ex ) {
            if( DesignerUtils.DEBUG ) {
                DesignerLog.logWarn( ex );
            }
            DesignerLog.logDebug( "exception choosing font size" );
        }
    }

    /**
     * Implementation of Style.BOLD, Style.ITALIC, Style.UNDERLINE
     * 
     * @param e
     *            the actionEvent from the Style menu item
     */
    public static void onFontStyleChanged( ActionEvent e ) {
        if( actionsLocked ) {
            return;
        }
        String command = e.getActionCommand();
        boolean newStyle = actionHandler.matchesValue( command, e.getSource() );
        DesignElement[] editors = getEditors();
        for( int idx = 0; idx < editors.length; idx++ ) {
            DesignElement de = editors[idx];
            if( de instanceof Editable ) {
                Editable editor = (Editable)de;
                if( "styleBold".equals( command ) ) { //$NON-NLS-1$
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setBold( attrs, newStyle );
                    editor.applyAttributes( attrs );
                } else if( "styleItalic".equals( command ) ) { //$NON-NLS-1$
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setItalic( attrs, newStyle );
                    editor.applyAttributes( attrs );
                } else if( "styleUnderline".equals( command ) ) { //$NON-NLS-1$
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setUnderline( attrs, newStyle );
                    // Commands other than the three style commands apply nothing, but focus,
                    // commit and repaint still run.
                    editor.applyAttributes( attrs );
                }
                // request the focus for the edited element
                TextElementEditor.requestEditorFocus( de );
            }
            de.commitChanges();
            de.repaint();

        }
        EditorComponent activeEditor = ActiveViews.getActiveTab( false );
        if( activeEditor != null && activeEditor.getUndoRedo() instanceof DesignerUndoRedo ) {
            activeEditor.addUndoStep( Messages.getMessage( "FontToolBarPanel.changeFontStyle" ), true );
        }
    }

    /**
     * Implementation of Style.ALIGN_CENTER, Style.ALIGN_LEFT, Style.ALIGN_RIGHT, and Style.ALIGN_JUSTIFIED
     * 
     * @param e
     *            the actionEvent from the Style menu item
     */
    public static void onAlignmentChanged( ActionEvent e ) {
        if( actionsLocked ) {
            return;
        }
        String command = e.getActionCommand();
        DesignElement[] editors = getEditors();
        for( int idx = 0; idx < editors.length; idx++ ) {
            DesignElement de = editors[idx];
            if( de instanceof Editable ) {
                Editable editor = (Editable)de;
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                if( command.equals( "alignCenter" ) ) { //$NON-NLS-1$
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_CENTER );
                } else if( command.equals( "alignLeft" ) ) { //$NON-NLS-1$
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_LEFT );
                } else if( command.equals( "alignRight" ) ) { //$NON-NLS-1$
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_RIGHT );
                } else if( command.equals( "alignJustified" ) ) { //$NON-NLS-1$
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_JUSTIFIED );
                }
                // An unknown command applies an empty attribute set.
                editor.applyAttributes( attrs );
                // request the focus for the edited element
                TextElementEditor.requestEditorFocus( de );
            }
            de.commitChanges();
            de.repaint();
        }
        EditorComponent activeEditor = ActiveViews.getActiveTab( false );
        if( activeEditor != null && activeEditor.getUndoRedo() instanceof DesignerUndoRedo ) {
            activeEditor.addUndoStep( Messages.getMessage( "FontToolBarPanel.changeFontTextAlign" ), true );
        }
    }

    /**
     * used to close all the report files.
     */
    public static void closeAllReports() {
        // Index 0 is taken each time because removeEditor shrinks the list. The loop ends only
        // when removeEditor lowers the editor count.
        while( ActiveViews.getEditorCount() > 0 ) {
            Engine engine = ActiveViews.getEditor( 0 ).getEngine();
            if( engine != null ) {
                dataModel.closedReport( engine );
            }
            ActiveViews.removeEditor( ActiveViews.getEditor( 0 ) );
        }
    }

    /**
     * Selects the element in the active editor.
     * 
     * @param element
     *            the element to select
     */
    public static void updateElement( Element element ) {
        if( element == null ) {
            return;
        }
        ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( activeEditor != null ) {
            activeEditor.selectElement( element );
        }
    }

    /**
     * Tries to get a DesignElement for a given element. If the element is a part of a 'text', the given element will be
     * replaced by the correct 'text' element. Use ((ReportComponent)DesignElement.getElement()) to get your
     * original element.
     * 
     * @param element
     *            search for this element in the active editor
     * @return the first editor that contains the element; otherwise: <b>null</b>
     */
    @Deprecated
    public static DesignElement findEditorFor( ReportComponent element ) {
        // Parts and paragraphs are mapped to their owning Text, because the page holds design
        // elements only for whole texts.
        if( element instanceof FieldPart ) {
            element = ( (FieldPart)element ).getParentParagraph().getText();
        } else if( element instanceof TextPart ) {
            // in that case we get the matching Editor of the Part, and we need to get
            // the parent text
            element = ( (TextPart)element ).getParentParagraph().getText();
        } else if( element instanceof Paragraph ) {
            // in that case we get the matching Editor of the paragraph, and we need to get
            // the parent text
            element = ( (Paragraph)element ).getText();
        }
        ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( activeEditor instanceof EditorComponent ) {
            EditorComponent ln = (EditorComponent)activeEditor;
            // Only the selected tab's page is searched, comparing by identity. A CrossTab element
            // also matches its description section.
            DesignElement[] elems = ln.getSelectedTab().getPage().getEditors();
            for( int i = 0; i < elems.length; i++ ) {
                if( elems[i].getElement() == element ) {
                    return elems[i];
                }
                if( elems[i].getElement() instanceof CrossTab ) {
                    if( ( (CrossTab)elems[i].getElement() ).getDescriptionSection() == element ) {
                        return elems[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Speichert die letzten Fenstergrenzen für diese Klasse.
     * 
     * @param theClass
     *            the Class to check
     * @param bounds
     *            the window bounds to save
     */
    public static void setBounds( Class theClass, Rectangle bounds ) {
        // Bounds are kept per class in memory for this process only.
        boundsByClass.put( theClass, bounds );
    }

    /**
     * Stelle fest, welches Fenster als letztes für diese Klasse gespeichert wurde.
     * 
     * @return <b>null</b> or the last bounds for that class
     * @param theClass
     *            the Class to check
     */
    public static Rectangle getBounds( Class theClass ) {
        return (Rectangle)boundsByClass.get( theClass );
    }

    /**
     * Encode a String according to the URL syntax. Characters above 127 are encoded as an escaped "&amp;#..;"
     * sequence.
     * 
     * @param text
     *            string to encode
     * @return the encoded string
     */
    public static String urlEncode( String text ) {
        StringBuffer result = new StringBuffer();
        int l = text.length();
        for( int i = 0; i < l; i++ ) {
            char c = text.charAt( i );
            switch( c ){
                // Spaces become '+', and '*', '-', '_', '.', digits and ASCII letters are kept.
                // Other ASCII characters become %xx with lowercase hex: "/" gives "%2f".
                case ' ':
                    result.append( '+' );
                    break;
                case '*':
                case '-':
                case '_':
                case '.':
                    result.append( c );
                    break;
                default:
                    if( ( ( '0' <= c ) && ( c <= '9' ) ) || ( ( 'a' <= c ) && ( c <= 'z' ) ) || ( ( 'A' <= c ) && ( c <= 'Z' ) ) ) {
                        result.append( c );
                    } else {
                        if( c < 128 ) {
                            result.append( '%' );
                            result.append( hexDigits[( c >> 4 ) & 0xF] );
                            result.append( hexDigits[c & 0xF] );
                        } else {
                            /*
                             * protect "&#..;" sequence
                             */
                            result.append( "%26%23" );
                            result.append( (int)c );
                            result.append( "%3B" );
                        }
                    }
                    break;
            }
        }
        return result.toString();
    }

    public static final boolean applyToEditors( DesignElement[] editors, PropertyEditorPanel info ) {
        // An empty selection counts as success with no work, so createSelection never gets an
        // empty array.
        if( editors.length == 0 ) {
            return true;
        }
        boolean updated = applyToElements( DesignerUtils.toElementArray( editors ), info );
        // Elements are repainted only when some property actually changed.
        if( updated ) {
            for( int i = 0; i < editors.length; i++ ) {
                editors[i].repaint();
            }
        }
        return updated;
    }

    public static final boolean applyToElements( Element[] element, PropertyEditorPanel info ) {
        if( element.length == 0 ) {
            return true;
        }
        // Requires an active editor. The properties are applied through a selection built by that
        // editor.
        return PropertiesEditorInit.showEditorDialog( DesignerFrame.instance.getModel().getActiveEditor().createSelection( element ), info );
    }

    /**
     * Close all datasources if the engine is not null
     * 
     * @param engine
     *            Engine
     */
    public static void closeDatasources( Engine engine ) {
        // A null engine is ignored.
        if( engine == null ) {
            return;
        }
        DatabaseTables tables = ReportUtils.getDatabaseTables( engine );
        for( int i = 0; i < tables.getDatasourceCount(); i++ ) {
            tables.getDatasource( i ).closeConnection();
        }
    }

    /**
     * This method applies all supported properties from source to destination. If source or destination is a text,
     * the font and paragraph properties of the text are copied as well.
     * 
     * @param source
     *            the source element
     * @param destination
     *            the destination element
     */
    public static void copyFormat( Element source, Element destination ) {
        Class< ? >[] supportedClasses = new Class[]{GeneralProperties.class,
                                                    FontProperties.class,
                                                    BorderProperties.class,
                                                    ValueProperties.class,
                                                    TextProperties.class,
                                                    ParagraphProperties.class,
                                                    LineProperties.class,
                                                    BoxProperties.class,
                                                    PictureProperties.class,
                                                    HyperlinkProperties.class};
        ArrayList<Class< ? >> classes = new ArrayList<Class< ? >>();
        for( int i = 0; i < supportedClasses.length; i++ ) {
            // Only the property interfaces the source implements are copied, so the destination's
            // other properties stay unchanged.
            if( supportedClasses[i].isInstance( source ) ) {
                classes.add( supportedClasses[i] );
            }
        }
        HashSet<String> ignoredMethods = new HashSet<String>();
        // Lines have no drop shadow or back color to copy, so these getters are skipped whenever a
        // Line is the source or the destination.
        if( source instanceof Line || destination instanceof Line ) {
            ignoredMethods.add( "getDropShadowFormula" );
            ignoredMethods.add( "getDropShadow" );
            ignoredMethods.add( "getBackColor" );
            ignoredMethods.add( "getBackColorFormula" );
        }
        if( !( source instanceof AbstractLineElement ) && ( destination instanceof AbstractLineElement ) ) {
            AbstractLineElement decorationElement = (AbstractLineElement)destination;
            int topLineStyle = source.getTopLineStyle();
            // 0 means no line
            if( !( destination instanceof Line ) || topLineStyle != 0 ) {
                decorationElement.setLineStyle( source.getTopLineStyle() );
            }
        }
        for( int i = 0; i < classes.size(); i++ ) {
            FormatFactory2.applyPropertiesToElement( source, destination, classes.get( i ), ignoredMethods );
        }
        // Text formatting runs after the generic pass, so the text's font and paragraph properties
        // win over whatever that pass set.
        if( source instanceof Text || destination instanceof Text ) {
            copyTextFormat( source, destination );
        }
    }

    /**
     * This method copy all text format properties from source to destination<br>
     * 
     * @param source
     *            the source element
     * @param destination
     *            the destination element
     */
    private static void copyTextFormat( Element source, Element destination ) {
        Element sourceFontElement = source;
        Element sourceParagraphElement = source;
        if( source instanceof Text ) {
            Text text = (Text)source;
            // A source text uses its first paragraph and first part. Without them, the text itself
            // is the source for both property sets.
            if( text.getParagraphCount() > 0 && text.getParagraph( 0 ).getPartCount() > 0 ) {
                sourceParagraphElement = text.getParagraph( 0 );
                sourceFontElement = text.getParagraph( 0 ).getPart( 0 );
            }
        }
        ArrayList<Element> elementsForCharProperties = new ArrayList<Element>();
        ArrayList<Element> elementsForParagraphProperties = new ArrayList<Element>();
        if( destination instanceof Text ) {
            Text text = (Text)destination;
            // A destination text whose first paragraph has no parts receives no font or paragraph
            // properties at all.
            if( text.getParagraphCount() > 0 && text.getParagraph( 0 ).getPartCount() > 0 ) {
                for( int i = 0; i < text.getParagraphCount(); i++ ) {
                    Paragraph p = text.getParagraph( i );
                    elementsForParagraphProperties.add( p );
                    for( int j = 0; j < p.getPartCount(); j++ ) {
                        elementsForCharProperties.add( p.getPart( j ) );
                    }
                }
            }
        } else {
            elementsForCharProperties.add( destination );
            elementsForParagraphProperties.add( destination );
        }
        for( int i = 0; i < elementsForCharProperties.size(); i++ ) {
            Element actualElement = elementsForCharProperties.get( i );
            FormatFactory2.applyPropertiesToElement( sourceFontElement, actualElement, FontProperties.class, null );
        }
        for( int i = 0; i < elementsForParagraphProperties.size(); i++ ) {
            Element actualElement = elementsForParagraphProperties.get( i );
            FormatFactory2.applyPropertiesToElement( sourceParagraphElement, actualElement, ParagraphProperties.class, null );
        }
    }

    /**
     * Set the tool mode
     * 
     * @param tool
     *            the new tool mode
     */
    public static void setActiveTool( InsertItem tool ) {
        // Choosing the current tool again switches it off, except PICTURE and JAVABEAN, which stay
        // selected when chosen again.
        if( activeTool == tool && activeTool != InsertItemKind.PICTURE && activeTool != InsertItemKind.JAVABEAN ) {
            activeTool = null;
        } else {
            activeTool = tool;
        }
        if( activeTool != null ) {
            DesignerMessages.logToWindowIfOpen( activeTool.getDescription() );
        } else {
            DesignerMessages.logToWindowIfOpen( "" );
        }
    }

    /**
     * @return the current tool mode
     */
    public static InsertItem getActiveTool() {
        return activeTool;
    }

    /**
     * @return the current tool mode
     */
    public static InsertItemKind getActiveMode() {
        if( activeTool != null && activeTool instanceof InsertItemKind ) {
            return (InsertItemKind)activeTool;
        }
        return null;
    }

    /**
     * Open a report from a URL. If the file is already opened or does not exist, the user will be notified via message
     * dialog.
     * 
     * @param url
     *            URL
     */
    public static void openUrl( final URL url ) {
        LockPane.call( getRootWindow(), new AsyncCallback<Engine, Void>() {

            @Override
            public void onSuccess( Engine ret ) {
                openLoaded( ret );
            }

            @Override
            public void onFailure( Throwable cause ) {
                DesignerMessages.logException( null, cause );
                RemoteConnections.removeFileCache( url );
            }

            public Object call() throws Exception {
                return loadReport();
            }

            public Engine loadReport() throws Exception {
                /*
                 * set current parent for access to HTTPS URL
                 */
                SslTrustHolder.getAcceptor().setParent( DesignerApp.getRootWindow() );
                try {
                    /*
                     * open frame only once
                     */
                    for( int i = 0; i < ActiveViews.getEditorCount(); i++ ) {
                        ReportEditor editor = ActiveViews.getEditor( i );
                        if( editor.getEngine() != null ) {
                            try {
                                if( ( url != null ) && ( url.toString().length() > 0 ) && !"file:".equals( url.toString() ) && url.toString().equals( editor.getEngine().getReportFile().toString() ) ) {
                                    /*
                                     * Test if Report belonging to url is already open
                                     */
                                    throw new Exception( Messages.getMessage( "FileActions.OpenSameFileTwice" ) );
                                }
                            } catch( ReportException e ) {
                                throw e;
                            }
                        }
                    }
                    /*
                     * check for cached file in remote connections
                     */
                    FsEntry entry = FileResolver.resolve( RemoteConnections.getModels(), url, true );
                    if( entry instanceof FileEntry ) {
                        /*
                         * uses caching of this element
                         */
                        FileEntry fileEntry = (FileEntry)entry;
                        RemoteConnections.putFileCache( url, fileEntry );
                        return openFromChooser( DesignerApp.getRootWindow(), fileEntry );
                    } else {
                        // Second resolve, with false instead of true as the last argument. A
                        // LocalFolder result is opened as a file path.
                        entry = FileResolver.resolve( RemoteConnections.getModels(), url, false );
                        if( entry instanceof LocalFolder ) {
                            /*
                             * open LocalFile("..") and LocalFile(".") can't be resolved
                             */
                            return openFromChooser( DesignerApp.getRootWindow(), (LocalFolder)entry );
                        }
                        if( url != null && "file".equals( url.getProtocol() ) ) {
                            File file = IOFunctions.getFile( url );
                            if( file.exists() ) {
                                return openReportFile( DesignerApp.getRootWindow(), file );
                            }
                        }
                        /*
                         * unable to locate file
                         */
                        for( RootEntry root : RemoteConnections.getModels() ) {
                            for( FolderEntry folder : root.getRootFolders() ) {
                                DesignerLog.logDebug( "root: " + folder.getPath() + " " + folder.getErrorMessage() );
                            }
                        }

                        boolean isHttpConnection = url != null && url.getProtocol().startsWith( "http" );
                        if( isHttpConnection ) {
                            /*
                             * check if repository is connected without a file
                             */
                            for( RootEntry root : RemoteConnections.getModels() ) {
                                FolderEntry found = FileResolver.findRoot( root, url );
                                if( found != null && root.isRemote() ) {
                                    DesignerLog.logDebug( "find root: " + found.getPath() );
                                    Repository repository = found.getConnection();
                                    // Over HTTP, a matching remote root that is not itself a root
                                    // folder means the repository is not accessible. The URL is
                                    // kept in the recent list for a later retry.
                                    if( repository != null && !found.isRootFolder() ) {
                                        throw new ConnectException( Messages.getMessage1( "FileActions.RepositoryNotAccessable", repository.getUrl() ) );
                                    }
                                    /*
                                     * remember not found path
                                     */
                                    DesignerApp.rememberUrl( url );
                                    throw new FileNotFoundException( Messages.getMessage1( "FileActions.FileNotFound", url == null ? "" : url ) );
                                }
                            }
                        }
                        /*
                         * remember not found path
                         */
                        DesignerApp.rememberUrl( url );
                        if( isHttpConnection ) {
                            /*
                             * give an explaination if URL is valid, but no repository is found
                             */
                            throw new FileNotFoundException( Messages.getMessage1( "FileActions.NoRepository", url ) );
                        }
                        throw new FileNotFoundException( Messages.getMessage1( "FileActions.FileNotFound", url == null ? "" : url.getPath() ) );
                    }
                } finally {
                    SslTrustHolder.getAcceptor().setParent( null );
                }
            }

            public void openLoaded( Engine engine ) {
                if( engine != null ) {
                    try {
                        /*
                         * opened no files on disk, no remember here
                         */
                        openEngine( engine, false );
                    } catch( Throwable e ) {
                        DesignerMessages.logException( null, e );
                        /*
                         * error while loading, remove cached file
                         */
                        RemoteConnections.removeFileCache( url );
                    }
                } else {
                    // A null engine means openReportFile refused the file, for example as a
                    // duplicate, and only an info message is shown.
                    DesignerMessages.logInfo( Messages.getMessage1( "FileActions.FileNotAccessable", url.getPath() ) );
                }
            }
        } );
    }

    /**
     * Check all datasources of the report and its sub reports if their connection can be created. If needed, the user
     * will be prompted for the connection parameter.
     * 
     * @param report
     *            the engine to check
     * @throws ReportException
     *             if at least one connection cannot be established.
     * @throws CancelledException
     *             if the user cancels the prompt for connection parameters
     */
    public static void checkConnections( Engine report ) throws ReportException, CancelledException {
        /*
         * check for remote engine
         */
        boolean remote = RemoteReports.isRemoteEngine( report );
        DatabaseTables dataSources = report.getDatabaseTables();
        try {
            for( int i = 0; i < dataSources.getDatasourceCount(); i++ ) {
                Datasource ds = dataSources.getDatasource( i );
                if( ds.getDataSourceConfiguration() != null ) {
                    // Local engines check passwords through the configuration. Remote engines use
                    // the remote service for the same engine.
                    if( !remote ) {
                        ensurePassword( DesignerFrame.instance, ds );
                    } else {
                        reconnectDatasource( ds, report );
                    }
                }
            }
            /*
             * do sub reports
             */
            for( int i = 0; i < report.getSubReportCount(); i++ ) {
                // Subreports are checked recursively and in full, but only after every datasource
                // of this report has passed.
                checkConnections( report.getSubReport( i ) );
            }
        } catch( VisualDbException e ) {
            DesignerMessages.logWithDetail( Messages.getMessage( "RemoteConnection.error.connectorInvalid" ), Messages.getMessage( "RemoteConnection.error.connectorInvalid.help" ) );
        }
    }

    private static void reconnectDatasource( Datasource ds, Engine engine ) throws ReportException, VisualDbException {
        String pwd = ds.getPassword();
        // A datasource that already has a password is left alone. getPassword must not return null
        // here.
        if( pwd.length() > 0 ) {
            return;
        }
        String dsc = ds.getDataSourceConfigurationName();
        VisualDbService emp = RemoteReports.getInstance().create( engine );

        try {
            // try to select with no given password
            emp.checkPassword( dsc );
            return;
        } catch( ReportException e ) {
            int cnt = 0;
            // may happen if no password is saved
            while( DataSourceSelectDialog.isSqlError( e ) && cnt < 3 ) {
                pwd = PasswordPrompt.requestPassword( DesignerFrame.instance, dsc );
                // cancel
                if( pwd == null ) {
                    // A cancelled prompt ends the method silently, and the datasource keeps its
                    // empty password.
                    return;
                }
                try {
                    // try to select the chosen password
                    emp.setPassword( dsc, pwd );
                    return;
                } catch( ReportException e1 ) {
                    e = e1;
                }
                cnt++;
            }
            throw e;
        }
    }

    /**
     * create an empty engine for internal usage
     * 
     * @return the new <tt>Engine</tt>
     * @throws RuntimeException
     *             if the empty <tt>Engine</tt> cannot be created
     * @see com.inet.report.RDC#createEmptyEngine(String)
     */
    public static Engine createEmptyEngine() throws RuntimeException {
        try {
            Engine engine = RDC.createEmptyEngine( "java" );
            int empty = 400;
            int normal = 800;
            engine.getSummaryInfo().setAuthor( DesignerPrefs.getDefaultAuthor() );
            for( Section s : (List<Section>)(List)engine.getSections() ) {
                // Sections of type 2 get the smaller height 400, all others 800.
                if( s.getType() == 2 ) {
                    s.setHeight( empty );
                } else {
                    s.setHeight( normal );
                }
            }
            return engine;
        } catch( ReportException re ) {
            throw new RuntimeException( re );
        }
    }

    /**
     * Open a report from a {@link FsEntry}. If the file is already opened or does not exist, the user will be notified
     * via message dialog.
     * 
     * @param parent
     *            the parent component
     * @param element
     *            file or folder that was selected or double-clicked
     * @return the opened engine
     * @throws ReportException
     *             if report could not be opened
     * @throws IOException
     *             if file could not be accessed
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    public static Engine openFromChooser( Component parent, FsEntry element ) throws ReportException, IOException {
        Engine ret = null;

        if( element instanceof LocalFolder ) {
            File f = new File( element.getPath() );
            // A LocalFolder entry is opened as a file path, and it is added to the recent list
            // only when it opened.
            ret = openReportFile( parent, f );
            if( ret != null ) {
                EmbeddedUtils.addFileToLastOpened( f );
                return ret;
            }
        } else if( element instanceof FileEntry ) {
            ret = openFromRepository( (FileEntry)element );
            if( ret != null ) {
                /*
                 * Install data model provider
                 */
                RemoteReports.installRemoteProvider( ret );
                DesignerFrame.instance.fireReportOpened( ret.getReportFile() );
                return ret;
            }
        } else {
            DesignerLog.logDebug( "Not supported element type:" + element );
        }
        return null;
    }

    /**
     * Create a new report from a {@link FileEntry}. If the file is already opened, the user will be notified via
     * message dialog.
     * 
     * @param element
     *            file that was selected or double-clicked
     * @return the opened engine
     * @throws ReportException
     *             if report could not be opened
     * @throws IOException
     *             if file could not be accessed
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    public static Engine openFromRepository( FileEntry element ) throws ReportException, IOException {
        // A URL that cannot be built is logged and left null. The duplicate check is then skipped,
        // and the report loads from the entry's stream alone.
        URL url = null;
        if( element instanceof LocalFile ) {
            try {
                File f = new File( element.getPath() );
                url = f.toURI().toURL();
            } catch( Exception e ) {
                DesignerLog.logDebug( e );
            }
        } else {
            try {
                url = IOFunctions.getURLFromString( element.getPath() );
            } catch( Exception e ) {
                DesignerLog.logDebug( e );
            }
        }
        /*
         * open frame only once
         */
        URL loadUrl = url;
        for( int i = 0; i < ActiveViews.getEditorCount(); i++ ) {
            ReportEditor editor = ActiveViews.getEditor( i );
            if( editor.getEngine() != null ) {
                try {
                    if( ( url != null ) && ( url.toString().length() > 0 ) && !"file:".equals( url.toString() ) && url.toString().equals( editor.getEngine().getReportFile().toString() ) ) {
                        /*
                         * Test if Report belonging to url is already open
                         */
                        DesignerMessages.logInfo( Messages.getMessage( "FileActions.OpenSameFileTwice" ) );
                        return null;
                    }
                } catch( ReportException e ) {
                    DesignerMessages.logException( null, e );
                    return null;
                }
            }
        }
        return RDC.loadEngine( loadUrl, element.getInputStream(), null, null );
    }

    public static boolean isRemoteInstance() {
        try {
            // Only "true", in any case, counts as a remote instance. An unreadable property counts
            // as false.
            boolean remoteInstance = System.getProperty( "designer.remoteInstance", Boolean.FALSE.toString() ).equalsIgnoreCase( "true" );
            if( !remoteInstance ) {
                return false;

            }
            return true;
        } catch( SecurityException ex ) {
            return false;
        }
    }
}
