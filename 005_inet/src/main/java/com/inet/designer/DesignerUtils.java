package com.inet.designer;

import com.inet.adhoc.server.visualdb.CommandCreationException;
import com.inet.adhoc.server.visualdb.IVLCommand;
import com.inet.adhoc.server.visualdb.LocalPasswordHandler;
import com.inet.adhoc.server.visualdb.VLCommandImpl;
import com.inet.designer.actions.menu.FileMenu;
import com.inet.designer.dialog.ConnectionDialog;
import com.inet.designer.dialog.ConnectionTest;
import com.inet.designer.dialog.MessageOptions;
import com.inet.designer.dialog.visualdb2.PasswordSupport;
import com.inet.designer.editor.AbstractEditor;
import com.inet.designer.editor.DesignPart;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.EditorFrame;
import com.inet.designer.editor.EditorStateSync;
import com.inet.designer.editor.EditorWindow;
import com.inet.designer.editor.ReportEditorFrame;
import com.inet.designer.editor.TextEditMode;
import com.inet.designer.editor.dataview.DataViewEditor;
import com.inet.designer.editor.dataview.DataViewEditorFrame;
import com.inet.designer.editor.properties.PropertyDialogs;
import com.inet.designer.editor.properties.PropertySet;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteSupport;
import com.inet.designer.remote.RepositoryManager;
import com.inet.designer.reportbrowser.ReportBrowserPanel;
import com.inet.designer.swing.ColorPanel;
import com.inet.designer.swing.colorchooser.ColorButton;
import com.inet.designer.util.CommonUtils;
import com.inet.designer.util.DesignerLogger;
import com.inet.designer.util.DesignerPreferences;
import com.inet.designer.util.ReportUtils;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.lib.io.SuffixFilter;
import com.inet.lib.swing.progress.AbstractProgressTask;
import com.inet.lib.swing.progress.ProgressRunner;
import com.inet.lib.util.ColorUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.AbstractLineElement;
import com.inet.report.BorderProperties;
import com.inet.report.BoxProperties;
import com.inet.report.CrossTab;
import com.inet.report.Database;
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
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.FileLocator;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.RepositoryRoot;
import com.inet.report.filechooser.model.local.LocalFileEntry;
import com.inet.report.filechooser.model.local.LocalFileItem;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.repository.ssl.TrustManagerHolder;
import com.inet.report.util.FormatFactory2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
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
 * Here are some utility methods gathered that are used by several classes inside of the inetDesigner.
 */
public class DesignerUtils {

    static DesignerHooks uiHandler = new ErrorReporter();

    /**
     * The user directory as URL
     */
    private static URL userDirUrl = null;

    public static DesignerDataModel dataModel = BasicDesignerDataModel.create();

    /**
     * This is the global used field browser
     */
    public static FieldBrowser fieldBrowser = new FieldBrowser();

    /**
     * The font sizes as strings to display
     */
    public static final String[] fontSizes = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
            "28", "36", "48", "72"};

    /**
     * Remembers which tool is currently selected
     */
    private static ToolCursor selectedTool = null;

    /**
     * The instance of this class
     */
    private static DesignerUtils instance = new DesignerUtils();

    /**
     * Whether or not we start designer with automatic connect
     */
    static boolean connectOnOpen = true;

    /**
     * Contains the paths of the last opened files
     */
    private static ArrayList<String> lastOpenedFiles = new ArrayList<String>();

    /**
     * the default style attributes
     */
    private final static SimpleAttributeSet defaultAttributes = createDefaultAttributes();

    /**
     * Counter to give new untitled reports an unique number.
     */
    private static int reportCounter = 0;

    /**
     * Counter to give new data views an unique number too.
     */
    private static int dataViewCounter = 0;

    /**
     * Configurable size of most recently used list.
     */
    public static int mruSize = DesignerPreferences.getInt("prefs", "mruSize", 10);

    /**
     * All open connections for tracking.
     */
    private static Set<Connection> openConnections = new HashSet<Connection>();

    /**
     * A window that is a parent to dialogs.
     */
    private static Window rootWindow = null;

    /**
     * the reportfile filter
     */
    public final static FileFilter reportFileFilter = new SuffixFilter( new String[] { ".RPT", ".XML" },
                                                                        Messages.getMsg( "Report_files" ) );

    /**
     * the dataviewfile filter
     */
    public final static FileFilter dataViewFileFilter = new SuffixFilter( ".DATAVIEW",
                                                                          Messages.getMsg( "Dataview_Files" ) );

    private static boolean actionsSuppressed;

    /**
     * The answers of the connect dialog, keyed by the connection key.
     */
    private static HashMap<String, Boolean> connectionAnswers = new HashMap<String, Boolean>();

    /**
     * Passwords entered by the user, keyed by the connection key.
     */
    private static HashMap<String, String> savedPasswords = new HashMap<String, String>();

    /**
     * Whether the connect dialog is shown every time.
     */
    private static boolean promptForConnection = true;

    public final static void setActionsSuppressed(boolean suppressed) {
        actionsSuppressed = suppressed;
    }

    /**
     * Check if the datasource is registered, or attempt to open the SQL Wizard. Designer log an error message in case
     * the datasource couldn't be opened.
     * 
     * @param engine {@link Engine} of the report.
     * @param reportName name of the report including the 'main' or 'subreport'
     * @param errors list of error to display to the user
     * @param prevErrorCons A file may contains a lot of subreports with same connection infos. If we open the sql
     *            wizard once in the first subreport, this connection is already setup for all other sub reports.
     *            previous error connections stored in this set avoid multiple requests for same datasource.
     */
    public static void checkDatasources( Engine engine, String reportName, java.util.Collection<String> errors,
                                         HashSet<String> prevErrorCons ) {
        DatabaseTables dbt = ReportUtils.getDatabaseTables( engine );
        if( dbt.getDatasourceCount() == 0 ) {
            return;
        }

        if( MessageOptions.isEnabled( MessageOptions.CHECK_DATASOURCES ) ) {
            if( RemoteSupport.isRemote( engine ) ) {
                // in a remote session the remote server checks the datasources
                try {
                    List<IVLCommand.DatasourceDescription> list = new ArrayList<IVLCommand.DatasourceDescription>();
                    for( int i = 0; i < dbt.getDatasourceCount(); i++ ) {
                        Datasource datasource = dbt.getDatasource( i );
                        String dll = datasource.getDataSourceConfigurationName();
                        // In a remote session each configuration name is sent to the server only
                        // once, across the main report and its subreports.
                        if( !prevErrorCons.contains( dll ) ) {
                            list.add( new IVLCommand.DatasourceDescription( dll, datasource.getDataSourceConfiguration() != null ) );
                            prevErrorCons.add( dll );
                        }
                    }

                    if( list.size() > 0 ) {
                        // call the remote
                        IVLCommand command = null;
                        try {
                            command = RemoteSupport.getCommandFactory().create( engine );
                        } catch( CommandCreationException e ) {
                            DesignerMessages.logMessage( Messages.getMsg( "RemoteConnection.error.connectorInvalid" ),
                                                         Messages.getMsg( "RemoteConnection.error.connectorInvalid.help" ) );
                            return;
                        }
                        List<String> missingDatasource = command.checkDatasources( list );
                        if( missingDatasource != null ) {
                            for( String dll : missingDatasource ) {
                                errors.add( reportName
                                            + Messages.format( "Datasource.error.notFound.remote", dll ) );
                            }
                        }
                    }
                } catch( ReportException e ) {
                    errors.add( e.getMessage() );
                }
            } else {
                Collection<String> designDLLs = new HashSet<String>( Arrays.asList( ConnectionDialog.getDesignDlls() ) );
                for( int i = 0; i < dbt.getDatasourceCount(); i++ ) {
                    Datasource datasource = dbt.getDatasource( i );
                    String dll = datasource.getDataSourceConfigurationName();
                    // Datasources with an empty configuration name are skipped.
                    if( dll.length() > 0 ) {
                        if( datasource.getDataSourceConfiguration() != null ) {
                            // The datasource manager dialog opens only for a configuration that
                            // has no entry yet and was not handled before, and only when the data
                            // model allows the manager.
                            if( !DataSourceConfigurationManager.exists( dll ) && !prevErrorCons.contains( dll )
                                && dataModel.isDataSourceManagerAllowed() ) {
                                ReportDataSourceDialog.execute( Designer.mainFrame,
                                                                datasource.getDataSourceConfiguration() );
                                prevErrorCons.add( datasource.getDataSourceConfigurationName() );

                            }
                        } else {
                            // A datasource without an embedded configuration counts as missing
                            // only when its name is not among the design configurations.
                            if( !designDLLs.contains( dll ) ) {
                                errors.add( reportName
                                            + Messages.format( "Datasource.error.notFound", dll ) );
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Close the editor frame with a save prompt, if necessary. If the frame isn't an editor frame, it is just closed.
     * 
     * @param fb the field browser to update
     * @param frame the frame, which is to close
     */
    public static void closeFrameWithSavePrompt( FieldBrowser fb,
                                                 JInternalFrame frame ) {
        if( frame instanceof EditorFrame ) {
            DesignerEditor editor = ( (EditorFrame)frame ).getEditor();
            if( uiHandler.isSavePromptEnabled() && editor.isModified() && dataModel.isSaveAllowed() ) {
                // ask about saving
                if( MessageOptions.isEnabled( MessageOptions.ASK_SAVE ) ) {

                    // try to get the report's name plus the file name
                    String reportTitle = null;
                    String saveMsg = null;
                    try {
                        reportTitle = editor.getEngine().getReportTitle();
                    } catch( ReportException e ) {
                        reportTitle = null;
                    }

                    if( reportTitle != null ) {
                        saveMsg = reportTitle;
                    } else {
                        saveMsg = "";
                    }

                    try {
                        URL url = editor.getEngine().getReportFile();
                        if( url != null ) {
                            // use the file part of the url as filename (disposes of first
                            // part until the last '/')
                            String filePart = url.getPath();
                            // Only the part after the last '/' is kept. For example
                            // "/a/b/My%20Rep.rpt" becomes "My Rep.rpt", shown in brackets after
                            // the title when a title exists.
                            int dirSeperatorInd = filePart.indexOf( '/' );
                            if( dirSeperatorInd >= 0 ) {
                                filePart = filePart.substring( filePart.lastIndexOf( '/' ) + 1 );
                            }

                            // put the filename in brackets if we have a report title
                            if( saveMsg.length() != 0 && filePart.length() != 0 ) {
                                filePart = "(" + CommonUtils.urlDecode( filePart ) + ")";
                            }

                            if( filePart.length() != 0 ) {
                                saveMsg += " " + filePart;
                            }
                        }
                    } catch( ReportException e ) {
                        // ignore exception
                    }

                    // ask about saving
                    int option = JOptionPane.showConfirmDialog( editor.getParentComponent(),
                                                                Messages.format( "DesignerUtils.save_unsaved_changes",
                                                                                 saveMsg ) );
                    // After a Yes, the frame stays open if the report is still modified, since
                    // saving failed or was cancelled. Cancel or closing the dialog also keeps the
                    // frame open.
                    if( option == JOptionPane.YES_OPTION ) {
                        // save report using his file
                        FileMenu.saveReport();
                        // if the report still needs to be saved, saving failed: leave this report open
                        if( editor.isModified() ) {
                            return;
                        }
                    } else if( option != JOptionPane.NO_OPTION ) {
                        return;
                    }
                }
            }

            // yes, we pressed the yes button or we don't want to ask so continue
            frame.dispose();
            frame = null;
        } else {
            if( frame != null ) {
                frame.dispose();
            }
            frame = null;
        }
        // Whether or not a frame was closed, the field browser and report browser follow the
        // editor that is now active; a data view editor clears the report browser.
        DesignerEditor activeEditor = Designer.mainFrame.getEditorManager().getActiveEditor();
        fb.setEditor( activeEditor );

        if( activeEditor != null && !( activeEditor instanceof DataViewEditor ) ) {
            ReportBrowserPanel.getInstance().setEngine( activeEditor.getSelectedEngine() );
        } else {
            ReportBrowserPanel.getInstance().setEngine( null );
        }

        setSelectedTool( null );
    }

    /**
     * Create default document attributes
     * 
     * @return the default document attributes
     */
    private static SimpleAttributeSet createDefaultAttributes() {
        SimpleAttributeSet defaultAttributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily( defaultAttributes, "SansSerif" );
        // The font size is kept in twips (240 = 12pt); twips / 20 would give points, but the Swing
        // size set below is twips / 15, so 240 becomes 16.
        int defaultFontSize = 240;
        defaultAttributes.addAttribute( "FontStyleTwips", new Integer( defaultFontSize ) );
        StyleConstants.setFontSize( defaultAttributes, (int)( defaultFontSize / 15 ) );
        StyleConstants.setAlignment( defaultAttributes, StyleConstants.ALIGN_LEFT );
        StyleConstants.setUnderline( defaultAttributes, false );
        StyleConstants.setStrikeThrough( defaultAttributes, false );
        StyleConstants.setItalic( defaultAttributes, false );
        StyleConstants.setBold( defaultAttributes, false );
        StyleConstants.setForeground( defaultAttributes, Color.BLACK );
        return defaultAttributes;
    }

    /**
     * Sets whether or not the connect dialog is shown in general on the opening of reports.
     * 
     * @param promptForConnection <code>true</code> if the user should be asked every time.<br>
     *            <code>false</code> if he should be asked only once.
     */
    public static void setPromptForConnection( boolean promptForConnection ) {
        DesignerUtils.promptForConnection = promptForConnection;
    }

    /**
     * Returns a canonical name of a <code>Datasource</code> for reuse in maps. The cononical name is built by the
     * (datasource) <code>dll</code> file name, <code>host</code>, <code>catalog</code> and <code>username</code> and
     * build in the form:<br>
     * <code>dll=<i>dll name</i>;host=<i>host name</i>;catalog=<i>catalog name</i>;user=<i>user name</i></code>.
     * 
     * @param datasource the datasource to build the name of.
     */
    private static String connectionKey( Datasource datasource ) {
        // Example key: "dll=pdsora7.dll;host=db1;catalog=sales;user=scott". A null part appears as
        // "null", so datasources that differ only by null versus "null" share one key.
        StringBuffer key = new StringBuffer();

        key.append( "dll=" );
        key.append( datasource.getDataSourceConfigurationName() );

        key.append( ";host=" );
        key.append( datasource.getHost() );

        key.append( ";catalog=" );
        key.append( datasource.getCatalog() );

        key.append( ";user=" );
        key.append( datasource.getUsername() );

        return key.toString();
    }

    /**
     * Opens a <code>Connection</code> <i>datasource</i>.
     * 
     * @return Connection
     */
    public static synchronized Connection getConnection( Engine engine,
                                                         final Datasource datasource ) throws ReportException,
                    DialogCanceledException {
        if( RemoteSupport.isRemote( engine ) ) {
            // for remote connections we cannot open JDBC connection here
            return null;
        }
        String dll = datasource.getDataSourceConfigurationName();
        Connection con = null;

        // A password is needed when none is set, or for this configuration name when no host is
        // set; the CSV configuration below never needs one, even if its password is null.
        boolean passwordRequired = ( "pdsora7.dll".equals( dll ) && datasource.getHost() == null )
                                   || datasource.getPassword() == null;

        // Factories that do not use a JDBC driver get no connection here and no prompt, and the
        // caller receives null rather than an exception.
        if( !DatabaseUtils.useJdbcDriver( datasource.getDataFactory() ) ) {
            return null;
        }
        if( "pdscsv.dll".equals( dll ) ) {
            passwordRequired = false;
        }
        String key = connectionKey( datasource );
        // A saved password that differs from the datasource's is written into it and the call
        // restarts; on the second pass the two match, so the recursion stops after one step.
        if( savedPasswords.get( key ) != null ) {
            String savedPass = savedPasswords.get( key );
            String datasourcePass = datasource.getPassword();
            if( savedPass != null && ( datasourcePass == null || !savedPass.equals( datasourcePass ) ) ) {
                // update datasource with new password
                datasource.setPassword( savedPass );
                return getConnection( engine, datasource );
            }
        }
        try {
            // show message dialog with the password (if it is needed)
            if( connectOnOpen && passwordRequired ) {
                // The dialog shows when database changes are allowed and prompting is on, or when
                // this key has no stored answer yet and the design needs a connection. Answers are
                // keyed by connectionKey, so datasources with the same configuration, host,
                // catalog and user share one answer.
                if( ( dataModel.isDatabaseChangeAllowed() && promptForConnection )
                    || ( !connectionAnswers.containsKey( key ) && dataModel.isDesignNeedsConnection() ) ) {
                    switch( ConnectionDialog.showDialog( engine, datasource, true ) ) {
                    case JOptionPane.YES_OPTION:
                        // we can continue
                        connectionAnswers.put( key, Boolean.TRUE );
                        savedPasswords.put( key, datasource.getPassword() );
                        break;
                    // Cancel is remembered as FALSE, so with prompting off later calls for the
                    // same key return null without asking again.
                    case JOptionPane.CANCEL_OPTION:
                        // we cannot continue
                        connectionAnswers.put( key, Boolean.FALSE );
                        throw new DialogCanceledException();
                    default:
                        break;
                    }
                } else if( !promptForConnection ) {
                    Boolean answer = connectionAnswers.get( key );
                    if( answer == null || !answer ) {
                        // we cannot continue
                        return null;
                    }
                }
            }

            // take the connection
            con = datasource.getConnection();
            openConnections.add( con );
        } catch( ReportException e ) {
            // no connection could be opened, handled below
        }

        // A ReportException from datasource.getConnection is swallowed above and reported here as
        // a generic "No Connection" error with code 0.
        if( con == null ) {
            throw new ReportException( "No Connection", 0 );
        }
        DesignerLogger.debug( "connections: " + openConnections );

        // we need to remove the connection from the list of open connections when closing
        // we use a proxy to inspect for the "close" method on the connection.
        final Connection target = con;
        // The caller gets a proxy, not the raw connection. Closing through the proxy removes the
        // proxy from openConnections, but the set holds the raw connection added above, so that
        // entry stays.
        con = (Connection)Proxy.newProxyInstance( instance.getClass().getClassLoader(),
                                                  new Class[] { Connection.class }, new InvocationHandler() {

                                                      @Override
                                                      public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable {
                                                          if( "close".equals( method.getName() ) ) {
                                                              openConnections.remove( proxy );
                                                          }
                                                          try {
                                                              // Unwrapping InvocationTargetException makes the
                                                              // proxy throw the same SQLException or runtime
                                                              // exception that the real connection threw.
                                                              return method.invoke( target, args );
                                                          } catch( InvocationTargetException e ) {
                                                              throw e.getCause();
                                                          }
                                                      }
                                                  } );
        return con;
    }

    /**
     * Determine the user.dir in an url. Need to be be absolute, need not to have n ending slash.
     * 
     * @return the user.dir in an url
     */
    public static URL getUserDirUrl() {
        if( userDirUrl == null ) {
            try {
                userDirUrl = new File( System.getProperty( "user.dir" ) ).toURI().toURL();
            } catch( Exception e ) {
                try {
                    userDirUrl = new File( "." ).toURI().toURL();
                } catch( MalformedURLException e1 ) {
                    // ignore
                }
                if( e instanceof SecurityException ) {
                    DesignerLogger.warning( "Could not access system property \"user.dir\"" );
                }
            }
        }
        return userDirUrl;
    }

    /**
     * Returns the text, replacing all XML spezialchars with the corresponding entities.<br>
     * All non-printable ascii chars and non-ascii chars are converted to numeric entities.<br>
     * Non-printable chars (below 32) includes \r\n\t<br>
     * Numeric entities have the form:<br>
     * &#xx;
     * 
     * @param text The text to escape
     * @return The text, with XML special chars as entities.
     */
    public static String escapeXml( String text ) {
        StringBuilder result = null;
        for( int i = 0; i < text.length(); i++ ) {
            char ch = text.charAt( i );
            // Escapes control characters below space, the markup characters < > & ", and
            // everything above '~' (126), so the result is pure printable ASCII. Example: "a<b"
            // becomes "a&#60;b", and 'é' becomes "&#233;".
            boolean escape = ( ch < ' ' || ch == '<' || ch == '>' || ch == '&' || ch == '"' || ch > '~' );
            // The builder is only created at the first escaped character, so text needing no
            // escape is returned as the same instance.
            if( escape && result == null ) {
                // Yes, this is an escaped string, we need to create a StringBuilder for it
                result = new StringBuilder();
                result.append( text, 0, i ); //$NON-NLS-1$
            }
            if( result != null ) {
                if( escape ) {
                    result.append( "&#" ).append( (int)ch ).append( ";" ); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    result.append( ch );
                }
            }
        }
        return result == null ? text : result.toString();
    }

    /**
     * Gets the global field browser of the designer. This ensures that this single field browser is the same for all
     * windows.
     * 
     * @return The field browser of the designer
     */
    public static FieldBrowser getFieldBrowser() {
        return DesignerUtils.fieldBrowser;
    }

    /**
     * Gets a <i>new</i> simple attribute set containing of the default attributes.
     * 
     * @return The attributes added.
     */
    public static SimpleAttributeSet copyDefaultAttributes() {
        return new SimpleAttributeSet( defaultAttributes );
    }

    /**
     * Gets the root window of all dialogs. If it has not been explicitly set by {@link DesignerUtils#setRootWindow}
     * then it will be determined by JOptionPane.
     * 
     * @return The root window of all dialogs.
     */
    public static Window getRootWindow() {
        if( rootWindow == null ) {
            rootWindow = JOptionPane.getRootFrame();
        }
        return rootWindow;
    }

    /**
     * Gets the URL of an image.
     * 
     * @param name The name of the image to load
     * @return The URL of the image.
     */
    public static URL getImageUrl( String name ) {
        return Startup.class.getResource( "image/" + name );
    }

    /**
     * Gets the editors of the current active editor window. If there is no active editor window, an empty array will be
     * returned.
     * 
     * @return an array with the {@link DesignPart}s.
     */
    public static DesignPart[] getEditors() {
        EditorWindow activeWindow = ActiveEditorManager.getActiveDesignEditor( false );
        return activeWindow == null ? new DesignPart[0] : activeWindow.getDesignArea().getEditors();
    }

    public static boolean isConnectOnOpen() {
        return connectOnOpen;
    }

    /**
     * Creates an unsaved report name and increments the corresponding counter. It has either a prefix
     * "AdHocDataView" or "Report".
     * 
     * @param isDataview if <code>true</code> a dataview name is created, else a report name.
     * @return The automatically generated name
     */
    public static String nextUntitledName( boolean isDataview ) {
        String name;
        if( isDataview ) {
            name = "AdHocDataView" + ( ++dataViewCounter );
        } else {
            name = "Report" + ( ++reportCounter );
        }
        return name;
    }

    /**
     * Loads an Engine object from the specified File object.<br>
     * 
     * The method creates a new Engine object based on the specified file, throws an exception on error, and returns the
     * new Engine object on success.
     * 
     * @param component the parent component
     * @param rptFile File to load
     * @return loaded Engine
     */
    static Engine openReport( Component component, File rptFile ) throws ReportException, MalformedURLException {
        return openReportChecked( component, rptFile, false );
    }

    /**
     * Loads an Engine object from the specified File object.<br>
     * 
     * The method creates a new Engine object based on the specified file, throws an exception on error, and returns the
     * new Engine object on success.
     * 
     * @param component the parent component
     * @param rptFile File to load
     * @param throwsOnError flag to throw an catchable exception or just display this exception
     * @return loaded Engine
     */
    static Engine openReportChecked( Component component, File rptFile, boolean throwsOnError ) throws ReportException,
                    MalformedURLException {
        // a report may not be opened twice, so first check if the report is already opened
        if( !rptFile.exists() ) {
            try {
                String filename = rptFile.getAbsolutePath();

                if( throwsOnError ) {
                    throw new com.inet.report.ReportException(
                                                               Messages.getMsg( "DesignerUtils.No_such_file" )
                                                                                                 + " - " + filename,
                                                               ReportErrorCode.NoRptFile.getErrorCodeNumber() );
                }

                DesignerMessages.logMessage( Messages.getMsg( "DesignerUtils.No_such_file" ), filename );
            } finally {
                // An entry for a missing file is removed from the recent list whether the error is
                // thrown or only logged.
                removeFileFromLastOpened( rptFile );
            }

            return null;
        } else {
            // file exists
            for( int i = 0; i < ActiveEditorManager.getEditorCount(); i++ ) {
                DesignerEditor desEditor = ActiveEditorManager.getEditor( i );
                // Open reports are compared by URL file part. Here a duplicate is refused with an
                // error or an exception, and the open editor is not activated.
                if( ( desEditor.getEngine() != null )
                    && ( desEditor.getEngine().getReportFile().getFile().equals( rptFile.toURI().toURL().getFile() ) ) ) {
                    if( throwsOnError ) {
                        throw new com.inet.report.ReportException(
                                                                   Messages.getMsg( "DesignerUtils.No_one_file_twice" ),
                                                                   ReportErrorCode.NoRptFile.getErrorCodeNumber() );
                    }
                    DesignerMessages.logError( Messages.getMsg( "DesignerUtils.No_one_file_twice" ) );
                    return null;
                }
            }
        }
        Engine le = new Engine( "java" );
        // now attempt to set the file name in the engine
        le.setReportFile( rptFile.toURI().toURL() );

        // remove filename from last opened list
        removeFileFromLastOpened( rptFile );
        return le;
    }

    /**
     * Opens a report engine as an InternalFrame.<br>
     * The InternalFrame will be added to the desktop of the main frame.
     * 
     * @param engine The report engine to open
     * @param dataview if true a dataview editor will be opened
     * @param showWarnings passed on to the created editor
     */
    public static void openEngine( Engine engine,
                                   boolean dataview,
                                   boolean showWarnings ) throws ReportException {
        if( getRootWindow() == null ) {
            throw new NullPointerException( "no parent" );
        }
        if( engine == null ) {
            throw new NullPointerException( "no engine" );
        }

        // check if this report is opened yet
        String reportFileName = null;
        if( engine.getReportFile() != null ) {
            reportFileName = engine.getReportFile().toString();
        }

        // An empty file reference or the bare "file:" string is not checked for duplicates, so
        // several untitled reports can be open at the same time.
        if( ( reportFileName != null ) && ( reportFileName.length() > 0 ) && !"file:".equals( reportFileName ) ) {
            for( int i = 0; i < ActiveEditorManager.getEditorCount(); i++ ) {
                Engine localEngine = ActiveEditorManager.getEditor( i ).getEngine();
                if( ( localEngine != null ) && ( localEngine.getReportFile() != null )
                    && ( localEngine.getReportFile().toString().equals( reportFileName ) ) ) {
                    DesignerMessages.logError( "You cannot open one file twice." );
                    return;
                }
            }
        }

        showLoadExceptions( engine );

        // create it
        final AbstractEditor editor = createEditor( engine, dataview, showWarnings );

        // The editor is only made visible later on the EDT; its frame is also created by an
        // invokeLater queued earlier in createEditor, so that frame exists when this runs.
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                editor.setVisible( true );
            }
        } );
        
        ActiveEditorManager activeManager = Designer.mainFrame.getEditorManager();
        getFieldBrowser().setEditor( activeManager.getActiveEditor() );

        checkDatasourcesAndReport( engine );
        Designer.mainFrame.reportOpened( engine.getReportFile() );
    }

    /**
     * Gets the Image for the report This image will be used as tooltip icon on main menu and ToolbarButton.
     * 
     * @param url URL or just the file name of the report
     * @return The name of the report icon
     */
    public static String getReportIconName( String url ) {
        String icon = "cc_doc_16.png";
        // http and https URLs get the repository icon, and ".dataview" paths the data view icon.
        if( url.toLowerCase().matches( "^https?://.*" ) ) {
            icon = "repository_16.png";
        } else if( url.toLowerCase().endsWith( ".dataview" ) ) {
            icon = "dataViewIcon_16.png";
        }

        return icon;
    }

    /**
     * Open an existing report in background.
     * 
     * @param parent The parent for the progress dialog
     * @param rptFile the report file
     */
    public static void openReportInBackground( Component parent,
                                                final File rptFile ) {
        AbstractProgressTask<Engine> loadTask = new AbstractProgressTask<Engine>() {

            private float progress = 0;

            private Timer timer = new Timer( 50, new ActionListener() {

                @Override
                public void actionPerformed( ActionEvent e ) {
                    // Progress moves 1/30 of the remaining distance every 50 ms, so it approaches
                    // 100 but never reaches it until loading ends. The first tick gives 3.33, the
                    // second about 6.6.
                    progress += ( 100 - progress ) / 30;
                    setProgress( (int)progress );
                }
            } );

            private boolean cancelled = false;

            public Engine loadEngine() throws Exception {
                setMessage( Messages.getMsg( "DesignerUtils.loadingReport" ) );

                timer.start();
                final Engine l_engine = dataModel.reopenReport( rptFile );
                // A cancel during reopenReport discards the engine before any editor is created.
                if( cancelled ) {
                    // Don't show, action is aborted.
                    return null;
                }

                final AbstractEditor editor = createEditor( l_engine,
                                                            isDataviewUrl( l_engine.getReportFile() ),
                                                            false );

                timer.stop();
                setProgress( 100 );
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        showLoadExceptions( l_engine );

                        editor.setVisible( true );
                        ActiveEditorManager activeManager = Designer.mainFrame.getEditorManager();
                        getFieldBrowser().setEditor( activeManager.getActiveEditor() );
                    }

                } );

                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            checkDatasourcesAndReport( l_engine );
                        } catch( ReportException e ) {
                            DesignerMessages.logException( null, e );
                        }
                    }

                } );

                Designer.mainFrame.reportOpened( l_engine.getReportFile() );

                // A cancel that arrives after the editor was created closes that editor again on
                // the EDT, through the normal save prompt.
                if( cancelled ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                            DesignerUtils.closeFrameWithSavePrompt( fieldBrowser, editor.getFrame() );
                        }

                    } );
                }

                return l_engine;
            }

            @Override
            public void cancel() {
                timer.stop();
                cancelled = true;
            }

            @Override
            public Engine call() throws Exception {
                return loadEngine();
            }
        };

        ProgressRunner<Engine> runner = new ProgressRunner<Engine>( parent, loadTask );

        try {
            Engine engine = runner.call();
            // A null engine means the load was cancelled, and nothing is reported.
            if( engine == null ) {
                return;
            }
        } catch( Throwable e ) {
            // An ExecutionException is unwrapped so the user sees the loader's own exception; the
            // wrapper is only logged.
            if( e instanceof ExecutionException && e.getCause() != e ) {
                DesignerLogger.error( e );
                e = e.getCause();
            }

            Designer.mainFrame.resetStatus();
            DesignerMessages.logException( null, e );
        }
    }

    public static boolean isDataviewUrl( URL url ) {
        return isDataviewPath( url.getPath() );
    }

    private static boolean isDataviewPath( String filePath ) {
        if( ( filePath != null ) && ( filePath.length() > 0 ) ) {
            int ind = filePath.lastIndexOf( "." );
            // The extension must follow a dot that is not the first character, so a path like
            // ".dataview" is not a data view.
            if( ind > 0 && filePath.substring( ind + 1 ).equalsIgnoreCase( "dataview" ) ) {
                return true;
            }
        }

        return false;

    }

    public static AbstractEditor createEditor( Engine engine,
                                               boolean dataview,
                                               boolean showWarnings ) {
        if( dataview ) {
            return createDataviewEditor( engine, showWarnings );
        }
        return createReportEditor( engine, showWarnings );
    }

    private static EditorComponent createReportEditor( Engine engine,
                                                       boolean showWarnings ) {
        // check the name
        String reportName = null;
        try {
            reportName = CommonUtils.getReportDisplayTitle( engine );
        } catch( ReportException e ) {
            // ignore
        }
        if( reportName == null ) {
            reportName = nextUntitledName( false );
        }
        final EditorComponent editor = EditorComponent.create( engine, fieldBrowser,
                                                               showWarnings );

        final String title = reportName;
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                ReportEditorFrame frame = new ReportEditorFrame( Designer.mainFrame.getDesktop(), title, editor );
                frame.addInternalFrameListener( new DesignerMenuBar.FieldBrowserFrameListener( fieldBrowser ) );
                try {
                    frame.setMaximum( true );
                } catch( PropertyVetoException ex ) {
                    // ignore
                }
                DesignerMenuBar.createWindowMenuItem( frame ).setSelected( true );
            }
        } );

        // The editor becomes the active editor at once, before its frame is built on the EDT.
        Designer.mainFrame.getEditorManager().setActiveEditor( editor );
        Designer.getToolBar().updateState();

        return editor;
    }

    private static DataViewEditor createDataviewEditor( Engine engine,
                                                        boolean showWarnings ) {
        // check the name
        String reportName = null;
        try {
            reportName = CommonUtils.getReportDisplayTitle( engine );
        } catch( ReportException e ) {
            // ignore
        }
        if( reportName == null ) {
            reportName = nextUntitledName( true );
        }

        final DataViewEditor editor = DataViewEditor.create( engine,
                                                             fieldBrowser,
                                                             showWarnings );

        final String title = reportName;
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                DataViewEditorFrame frame = new DataViewEditorFrame( Designer.mainFrame.getDesktop(),
                                                                     title,
                                                                     editor );
                frame.addInternalFrameListener( new DesignerMenuBar.FieldBrowserFrameListener( fieldBrowser ) );
                try {
                    frame.setMaximum( true );
                } catch( PropertyVetoException ex ) {
                    // ignore
                }
                DesignerMenuBar.createWindowMenuItem( frame ).setSelected( true );
            }
        } );

        Designer.mainFrame.getEditorManager().setActiveEditor( editor );
        Designer.getToolBar().updateState();

        return editor;

    }

    private static void checkDatasourcesAndReport( Engine l_engine ) throws ReportException {
        // A TreeSet keeps the messages sorted and drops duplicates when several subreports report
        // the same missing datasource.
        Collection<String> errors = new TreeSet<String>();
        // the names of the datasources already handled
        HashSet<String> prevErrors = new HashSet<String>();
        checkDatasources( l_engine, reportLabel( l_engine.getReportTitle(), true ), errors, prevErrors );
        for( int i = 0; i < l_engine.getSubReportCount(); i++ ) {
            Engine subEngine = l_engine.getSubReport( i );
            checkDatasources( subEngine, reportLabel( subEngine.getReportTitle(), false ), errors, prevErrors );
        }
        prevErrors.clear();

        if( !errors.isEmpty() ) {
            StringBuffer text = new StringBuffer();
            text.append( Messages.getMsg( "Datasource.error.explaination" ) ).append( '\n' );
            for( String string : errors ) {
                text.append( string ).append( '\n' );
            }
            DesignerMessages
                             .showWarningDialog( Messages.getMsg( "DesignerUtils.encountered_problems" ),
                                                 text.toString(),
                                                 MessageOptions.DATASOURCE_PROBLEMS );
        }
    }

    private static String reportLabel( String reportTitle, boolean mainReport ) {
        StringBuilder sb = new StringBuilder( mainReport ? Messages.getMsg( "General.mainReport" )
                                                         : Messages.getMsg( "General.subReport" ) );

        if( reportTitle != null && reportTitle.trim().length() > 0 ) {
            sb.append( " '" ).append( reportTitle ).append( '\'' );
        }
        sb.append( ": " );
        return sb.toString();
    }

    private static void showLoadExceptions( Engine engine ) {
        Exception[] exceptions = engine.getLoadExceptions();
        if( exceptions != null && exceptions.length > 0 ) {
            // build a warning message
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter( writer );
            for( int i = 0; i < exceptions.length; i++ ) {
                if( i > 0 ) {
                    pw.println();
                }
                String msg = exceptions[i].getMessage();
                pw.print( msg );
            }
            pw.close();

            DesignerMessages.showWarningDialog( Messages.getMsg( "DesignerUtils.Problems_encountered" ),
                                                writer.toString(), -1 );
        }
    }

    /**
     * Remove a file from "last opened files".
     * 
     * @param file new file to remove
     */
    public static void removeFileFromLastOpened( File file ) {
        try {
            // The canonical absolute path is used, so it matches the form stored by
            // addFileToLastOpened; if the path cannot be resolved, the raw path string is used
            // instead.
            file = file.getCanonicalFile();
            removeLastOpened( file.getAbsolutePath() );
        } catch( IOException e ) {
            DesignerLogger.warning( e );
            removeLastOpened( file.toString() );
        }
    }

    /**
     * Remove a file from "last opened files".
     * 
     * @param url the file new file to remove
     */
    public static void removeUrlFromLastOpened( URL url ) {
        if( url.getProtocol().equals( "file" ) ) {
            File file = IOFunctions.getFile( url );
            removeFileFromLastOpened( file );
        } else {
            removeLastOpened( url.toExternalForm() );
        }
    }

    private static void removeLastOpened( String filePath ) {
        // A missing path is not an error, but the list is saved to the preferences on every call.
        if( lastOpenedFiles.contains( filePath ) ) {
            lastOpenedFiles.remove( filePath );
        }
        // save last opened files
        saveLastOpened();
    }

    /**
     * Add "file" to a static list of last opened files for a fast access to open a file.
     * 
     * @param file new file to add
     */
    public static final void addFileToLastOpened( File file ) {
        try {
            // Files that do not exist, or cannot be accessed for security reasons, are not added.
            if( file.exists() ) {
                try {
                    file = file.getCanonicalFile();
                    addLastOpened( file.getAbsolutePath() );
                } catch( IOException e ) {
                    DesignerLogger.warning( e );
                }
            }
        } catch( SecurityException se ) {
            // ignore
        }
    }

    /**
     * Add url to a static list of last opened files for a fast access to open a file.
     * 
     * @param url new url to add
     */
    public static final void addUrlToLastOpened( URL url ) {
        if( url.getProtocol().equals( "file" ) ) {
            File file = IOFunctions.getFile( url );
            addFileToLastOpened( file );
        } else {
            addLastOpened( CommonUtils.decodeUrl( url ) );
        }
    }

    private static void addLastOpened( String filePath ) {
        // A path that is added again moves to the end of the list, so the list never holds
        // duplicates. When the list grows past mruSize, the oldest entry at index 0 is dropped.
        if( lastOpenedFiles.contains( filePath ) ) {
            lastOpenedFiles.remove( filePath );
        }
        lastOpenedFiles.add( filePath );
        if( lastOpenedFiles.size() > mruSize ) {
            // remove the first file
            lastOpenedFiles.remove( 0 );
        }
        // save last opened files
        saveLastOpened();
    }

    /**
     * Restores all internal frames from an iconified or maximized state.
     */
    public static void restoreFrameStates() {
        JInternalFrame[] frames = Designer.mainFrame.getDesktop().getAllFrames();
        for( int i = 0; i < frames.length; i++ ) {
            try {

                if( frames[i].isIcon() ) {
                    frames[i].setIcon( false );

                }

                if( frames[i].isMaximum() ) {
                    frames[i].setMaximum( false );
                }

            } catch( Throwable e ) {
                DesignerLogger.warning( e );
            }
        }
    }

    /**
     * This function just read out the file names of the last loaded files and stores them inside of the list.
     */
    public static void loadLastOpened() {
        lastOpenedFiles.clear();

        // Only indexes below mruSize are read, so entries beyond a smaller mruSize setting are not
        // loaded.
        for( int i = 0; i < mruSize; i++ ) {
            String openFile = DesignerPreferences.get( "lastOpened", String.valueOf( i ), null );
            if( openFile != null ) {
                lastOpenedFiles.add( openFile );
            }
        }
    }

    /**
     * This function just removes the stored files and stores the ones of the list.
     */
    public static void saveLastOpened() {
        // The "lastOpened" node is cleared and then filled again with indexes 0..size-1; the keys
        // from size up to mruSize are written as null.
        DesignerPreferences.clear( "lastOpened" );
        for( int i = 0; i < lastOpenedFiles.size(); i++ ) {
            DesignerPreferences.put( "lastOpened", String.valueOf( i ), lastOpenedFiles.get( i ) );
        }
        for( int i = lastOpenedFiles.size(); i < mruSize; i++ ) {
            DesignerPreferences.put( "lastOpened", String.valueOf( i ), null );
        }
    }

    /**
     * Gets a List with all files contained in the last opened list.
     * 
     * @return The List with the file names
     */
    public static ArrayList<String> getLastOpened() {
        return new ArrayList<String>( lastOpenedFiles );
    }

    /**
     * Selects a frame and activates it. This should ensure an activation.
     * 
     * @param frame The frame to select
     */
    public static void selectFrame( JInternalFrame frame ) {
        try {
            frame.setSelected( true );
        } catch( Throwable e ) {
            DesignerLogger.warning( e );
        }
    }

    /**
     * Sets the user dir url manually.
     * 
     * @param url The new url
     */
    public static void setUserDirUrl( URL url ) {
        userDirUrl = url;
    }

    /**
     * Set the root window, which is parent to all dialogs. This is normally a JFrame.
     * 
     * @param comp the root window
     */
    public static void setRootWindow( Container comp ) {
        // A component that is not a Window is replaced by its window ancestor, which may be null;
        // getRootWindow then falls back to JOptionPane's root frame.
        if( comp instanceof Window ) {
            DesignerUtils.rootWindow = (Window)comp;
        } else {
            rootWindow = SwingUtilities.getWindowAncestor( comp );
        }
    }

    /**
     * @return The handler for unified ui components
     */
    public final static DesignerHooks getUiHandler() {
        return uiHandler;
    }

    /**
     * Just an override to show a dialog with multiline message.
     * 
     * @param parentComponent determines the <code>Frame</code> in which the dialog is displayed; if
     *            <code>null</code>, or if the <code>parentComponent</code> has no <code>Frame</code>, a default
     *            <code>Frame</code> is used
     * @param title the <code>Object</code> to display
     * @param message the <code>String</code> to display
     * @return an integer indicating the option selected by the user
     */
    public static int showConfirmationDialog( Component parentComponent, String title, String message ) {
        JPanel panel = new JPanel( new BorderLayout() );
        if( title != null ) {
            panel.add( new Label( title ), BorderLayout.NORTH );
        }
        if( message != null ) {
            JTextArea textArea = new JTextArea();
            textArea.setText( message );
            textArea.setEditable( false );

            JScrollPane scrollPane = new JScrollPane( textArea );
            scrollPane.setPreferredSize( new Dimension( 600, 200 ) );
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            scrollPane.getVerticalScrollBar().setValue( 0 );

            panel.add( scrollPane, BorderLayout.CENTER );
        }

        int option = JOptionPane.showOptionDialog( parentComponent, panel,
                                                   Messages.getMsg( "DesignerUtils.Confirmation_Request_Dialog_Title" ),
                                                   JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
                                                   null );
        return option;
    }

    /**
     * Checks the connection stuff of the main report and each sub-report
     * 
     * @param engine - the engine to check
     * @param checkAll <code>true</code> to check for connections that have no visible links<br>
     *            <code>false</code> otherwise.
     * @return true, if all connections are ok
     * @throws DialogCanceledException if user abort by pressing the cancel button of a displayed Dialog
     */
    public static boolean checkConnections( Component parent,
                                            final Engine engine,
                                            final boolean checkAll ) throws DialogCanceledException {


        AsyncWorker<Boolean, Void> worker = new AsyncWorker<Boolean, Void>() {
            // stop here all testing if we dont have some valid connection
            public Boolean checkEngineConnections() throws Exception {
                // Checking stops at the first report or subreport whose datasources cannot
                // connect.
                boolean valid = com.inet.designer.DesignerUtils.checkDatasourceConnections( engine, checkAll );
                if( !valid ) {
                    return Boolean.FALSE;
                }
                for( int i = 0; i < engine.getSubReportCount(); i++ ) {
                    valid = com.inet.designer.DesignerUtils.checkDatasourceConnections( engine.getSubReport( i ),
                                                                                        checkAll );
                    if( !valid ) {
                        return Boolean.FALSE;
                    }
                }

                return valid;
            }

            public void handleResult( Boolean result ) {
                // nothing to do
            }

            public void onFailure( Throwable caught ) {
                // nothing to do
            }

            @Override
            public void onSuccess( Boolean result ) {
                handleResult( result );
            }

            public Object call() throws Exception {
                return checkEngineConnections();
            }
        };

        Boolean result;

        try {
            result = (Boolean)LockPane.callAndWait( parent, worker );
        } catch( DialogCanceledException e ) {
            throw e;
        } catch( Exception e ) {
            DesignerLogger.error( e );
            result = Boolean.FALSE;
        }
        // A null result counts as failure.
        if( result == null ) {
            return false;
        }
        return result;
    }

    private static boolean checkDatasourceConnections( Engine engine,
                                                       boolean checkAll ) throws DialogCanceledException {
        DatabaseTables databaseTables = ReportUtils.getDatabaseTables( engine );
        for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
            Datasource ds = databaseTables.getDatasource( i );

            try {
                // first! test for connections at all!
                if( !ds.getDataSourceConfigurationName().equals( "" ) && ds.getDataSourceConfiguration() != null ) {
                    ensurePassword( Designer.mainFrame, ds );
                }
                String designName = ds.getDataSourceConfigurationName();
                DataFactory provider;

                try {
                    provider = ds.getDataFactory();
                } catch( CancellationException e ) {
                    // catch this here to tell the application that we were canceled by the user
                    throw new DialogCanceledException();
                } catch( Exception e ) {
                    DesignerLogger.debug( e );
                    // After a failure other than cancellation, the factory is fetched a second
                    // time; if it throws again, that escapes to the caller.
                    provider = ds.getDataFactory();
                }

                // check here if the factory is using a jdbc main driver
                boolean useJdbcDriver = provider instanceof Database && DatabaseUtils.useJdbcDriver( provider );


                // Unless checkAll is set, datasources that have no name, use no JDBC driver, are
                // named "core.dll", or fall under a disabled connect-on-open are skipped.
                if( designName == null
                    || designName.length() == 0  || !connectOnOpen
                    || !useJdbcDriver ||
                    designName.equals( "core.dll" ) ) {
                    if( !checkAll ) {
                        continue;
                    }
                }

                Connection connection = null;
                try {
                    connection = DesignerUtils.getConnection( engine, ds );
                } catch( CancellationException e ) {
                    // catch this here to tell the application that we were canceled by the user
                    throw new DialogCanceledException();
                } catch( Exception ex ) {
                    if( ex instanceof ExecutionException && ex.getCause() instanceof Exception ) {
                        ex = (Exception)ex.getCause();
                    }
                    if( ex instanceof DialogCanceledException ) {
                        throw (DialogCanceledException)ex;
                    }
                    if( ex instanceof ReportException ) {
                        // handled below by asking the user for a new password
                        throw (ReportException)ex;
                    }
                    DesignerLogger.debug( ex );
                }

                if( connection != null ) {
                    try {
                        // This connection is only a probe, so it is closed at once before the test
                        // query runs.
                        connection.close();
                    } catch( SQLException e ) {
                        // ignore
                    }

                    if( useJdbcDriver || ds.getDataSourceConfigurationName().equals( "core.dll" ) ) {
                        // do the test select query
                        if( !ConnectionTest.testConnection( ds ) ) {
                            ConnectionTest.showError( ds );
                        }
                    }
                } else {
                    // Any datasource that yields no connection makes the whole check fail.
                    return false;
                }

            } catch( ReportException e ) {
                // an expection was thrown if password is wrong or missing
                try {
                    // ask the user about new password for the connection
                    if( dataModel.isDatabaseChangeAllowed() ) {
                        int ret = ConnectionDialog.showDialog( engine, ds, true );
                        if( ret == JOptionPane.YES_OPTION ) {
                            // A password accepted in the dialog is stored under the connection
                            // key, so the next getConnection picks it up.
                            String key = connectionKey( ds );
                            savedPasswords.put( key, ds.getPassword() );
                        } else if( ret == JOptionPane.CANCEL_OPTION ) {
                            throw new DialogCanceledException();
                        }
                    }
                } catch( ReportException e1 ) {
                    DesignerMessages.logException( null, e1 );
                    throw new DialogCanceledException();
                } catch( java.lang.IllegalStateException x ) {
                    throw new DialogCanceledException();
                }

            }
        }
        return true;
    }

    /**
     * Ensures the datasource has a password.
     * 
     * @see Datasource#getPassword()
     * @return <code>true</code> if succeed
     * @throws ReportException if failed
     * @throws DialogCanceledException if user canceled
     */
    public static boolean ensurePassword( Frame parent,
                                          Datasource ds ) throws ReportException, DialogCanceledException {
        DataSourceConfiguration desConfig = ds.getDataSourceConfiguration();
        // The configuration is set back on the datasource before any password is read from it.
        ds.setDataSourceConfiguration( desConfig );
        String password = desConfig.getPassword();
        // A non-empty password or the "save password" flag means no prompt is needed. Without one,
        // a prompt only follows when checkPassword reports that a password is required.
        boolean ok = password != null && password.length() != 0 || desConfig.isSavePassword();
        if( !ok ) {
            String dll = ds.getDataSourceConfigurationName();

            IVLCommand command = new VLCommandImpl( null, new LocalPasswordHandler() );
            try {
                command.checkPassword( dll );
            } catch( ReportException e ) {
                if( PasswordSupport.isPasswordRequired( e ) ) {
                    // ask for password
                    String result = PasswordSupport.askPassword( Designer.mainFrame, dll );
                    // Cancelling the prompt returns false and leaves the datasource password as it
                    // was.
                    if( result == null ) {
                        // canceled
                        return false;
                    }

                    password = setPassword( parent, dll, command, result );
                } else {
                    throw e;
                }
            }
        }
        ds.setPassword( password );

        return true;
    }

    private static String setPassword( Frame parent, final String dll, final IVLCommand command,
                                       final String password ) throws ReportException, DialogCanceledException {
        AsyncWorker<String, Void> worker = new AsyncWorker<String, Void>() {
            public String storePassword() throws Exception {
                command.setPassword( dll, password );
                return password;
            }

            public void handleResult( String result ) {
                // nothing to do
            }

            public void onFailure( Throwable caught ) {
                // nothing to do
            }

            @Override
            public void onSuccess( String result ) {
                handleResult( result );
            }

            public Object call() throws Exception {
                return storePassword();
            }
        };
        try {
            return (String)LockPane.callAndWait( parent, worker );
        } catch( ExecutionException ex ) {
            // Failures of the background store become ReportExceptions and cancellation becomes
            // DialogCanceledException, so callers only deal with those two.
            throw ReportExceptionFactory.createReportExceptionWithCause( ex.getCause() );
        } catch( CancellationException e ) {
            throw new DialogCanceledException();
        } catch( Exception ex ) {
            throw ReportExceptionFactory.createReportExceptionWithCause( ex );
        }
    }

    /**
     * Applies the style of the color object in the <code>ActionEvent</code> to the current selection in the active
     * editor. If the source of the event is a <code>ColorPanel</code>, its selected color is taken, if it is a
     * <code>ColorButton</code> its set color.
     * 
     * @param actionEvent Gets the color object from this event's source
     */
    public static void applyColorAction( ActionEvent actionEvent ) {
        if( actionsSuppressed ) {
            return;
        }
        Color color = null;
        Object source = actionEvent.getSource();
        if( source instanceof ColorPanel ) {
            // take the color from the ColorPanel
            color = ( (ColorPanel)actionEvent.getSource() ).getSelectedColor();
        } else if( source instanceof ColorButton ) {
            // take the color from the ColorButton
            color = ( (ColorButton)source ).getColor();
        }

        // abort if color could not be found
        if( color == null ) {
            return;
        }

        // add the color to the list of user colors
        ColorUtils.addUserColor( color );

        DesignPart[] bands = getEditors();
        for( int i = 0; i < bands.length; i++ ) {
            DesignPart band = bands[i];
            // Every band is refreshed and repainted, but only bands that are AttributeTransformers
            // get the color.
            if( band instanceof AttributeTransformer ) {
                AttributeTransformer fa = (AttributeTransformer)band;

                // create new attribute
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                StyleConstants.setForeground( attrs, color );
                // apply attribute
                fa.applyAttributes( attrs );

                EditorStateSync.sync( band );
            }
            band.refresh();
            band.repaint();
        }
        // In text edit mode the change is also committed to the active report editor.
        EditorComponent currentEditor = ActiveEditorManager.getActiveReportEditor( false );
        if( ( currentEditor != null ) && ( currentEditor.getEditMode() instanceof TextEditMode ) ) {
            currentEditor.commitChange( Messages.getMsg( "FontToolBarPanel.changeFontColor" ), true );
        }
    }

    /**
     * Applies the style of the font object in the <code>ActionEvent</code> to the current selection in the active
     * editor.
     * 
     * @param actionEvent Gets the font object from this event's source
     */
    public static void applyFontAction( ActionEvent actionEvent ) {
        if( actionsSuppressed ) {
            return;
        }
        String fontName = uiHandler.getFontName( actionEvent.getSource() );

        if( fontName == null ) {
            return;
        }

        DesignPart[] bands = getEditors();
        for( int i = 0; i < bands.length; i++ ) {
            DesignPart band = bands[i];

            if( band instanceof AttributeTransformer ) {
                AttributeTransformer fa = (AttributeTransformer)band;

                // create new attribute
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                StyleConstants.setFontFamily( attrs, fontName );
                // apply attribute
                fa.applyAttributes( attrs );

                EditorStateSync.sync( band );
            }
            band.refresh();
            band.repaint();
        }
        EditorComponent currentEditor = ActiveEditorManager.getActiveReportEditor( false );
        if( currentEditor != null ) {
            if( currentEditor.getEditMode() instanceof TextEditMode ) {
                currentEditor.commitChange( Messages.getMsg( "FontToolBarPanel.changeFont" ),
                                            true );
            }
        }
    }

    /**
     * Applies the style of the fontsize object in the <code>ActionEvent</code> to the current selection in the active
     * editor.
     * 
     * @param actionEvent Gets the fontsize from this event's source
     */
    public static void applyFontSizeAction( ActionEvent actionEvent ) {
        if( actionsSuppressed ) {

            return;
        }

        try {
            // the font size in twips (1/20th of a point)
            int count = uiHandler.getFontSize( actionEvent.getSource() );

            // Sizes of 15 twips or less are ignored, so the twips / 15 conversion below always
            // gives at least 1. For example 240 twips gives a Swing size of 16.
            if( count > 15 ) {
                DesignPart[] bands = getEditors();
                for( int i = 0; i < bands.length; i++ ) {
                    DesignPart band = bands[i];

                    if( band instanceof AttributeTransformer ) {
                        AttributeTransformer fa = (AttributeTransformer)band;

                        // create new attribute
                        SimpleAttributeSet attrs = new SimpleAttributeSet();
                        attrs.addAttribute( "FontStyleTwips", new Integer( count ) );
                        StyleConstants.setFontSize( attrs, (int)( count / 15 ) );
                        // apply attribute
                        fa.applyAttributes( attrs );

                        EditorStateSync.sync( band );
                    }
                    band.refresh();
                    band.repaint();
                }
                EditorComponent currentEditor = ActiveEditorManager.getActiveReportEditor( false );
                if( currentEditor != null ) {
                    if( currentEditor.getEditMode() instanceof TextEditMode ) {
                        currentEditor.commitChange( Messages.getMsg( "FontToolBarPanel.changeFontSize" ),
                                                    true );
                    }
                }
            }
        } catch( Throwable e ) {
            if( CommonUtils.debugMode ) {
                DesignerLogger.warning( e );
            }
            DesignerLogger.debug( "exception choosing font size" );
        }
    }

    /**
     * Applies the style of the fontstyle (bold/italic/underline) object in the <code>ActionEvent</code> to the current
     * selection in the active editor.
     * 
     * @param actionEvent Gets the fontstyle from this event's source
     */
    public static void applyFontStyleAction( ActionEvent actionEvent ) {
        if( actionsSuppressed ) {
            return;
        }
        final String type = actionEvent.getActionCommand();
        // whether the style is to be set or removed
        boolean set = uiHandler.getStyleState( type, actionEvent.getSource() );

        DesignPart[] bands = getEditors();
        for( int i = 0; i < bands.length; i++ ) {
            DesignPart band = bands[i];
            if( band instanceof AttributeTransformer ) {
                AttributeTransformer fa = (AttributeTransformer)band;

                if( "styleBold".equals( type ) ) {
                    // create new attribute
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setBold( attrs, set );
                    // apply attribute
                    fa.applyAttributes( attrs );
                } else if( "styleItalic".equals( type ) ) {
                    // create new attribute
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setItalic( attrs, set );
                    // apply attribute
                    fa.applyAttributes( attrs );
                } else if( "styleUnderline".equals( type ) ) {
                    // create new attribute
                    SimpleAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setUnderline( attrs, set );
                    // apply attribute
                    fa.applyAttributes( attrs );
                }

                EditorStateSync.sync( band );
            }
            band.refresh();
            band.repaint();
        }
        EditorComponent currentEditor = ActiveEditorManager.getActiveReportEditor( false );
        if( currentEditor != null ) {
            if( currentEditor.getEditMode() instanceof TextEditMode ) {
                currentEditor.commitChange( Messages.getMsg( "FontToolBarPanel.changeFontStyle" ),
                                            true );
            }
        }
    }

    /**
     * Applies the alignment given by the action command of the <code>ActionEvent</code> to the current selection in
     * the active editor.
     * 
     * @param actionEvent the event with the alignment as action command
     */
    public static void applyAlignAction( ActionEvent actionEvent ) {
        if( actionsSuppressed ) {
            return;
        }
        final String type = actionEvent.getActionCommand();

        DesignPart[] bands = getEditors();
        for( int i = 0; i < bands.length; i++ ) {
            DesignPart band = bands[i];

            if( band instanceof AttributeTransformer ) {
                AttributeTransformer fa = (AttributeTransformer)band;
                // create new attribute
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                if( type.equals( "alignCenter" ) ) {
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_CENTER );
                } else if( type.equals( "alignLeft" ) ) {
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_LEFT );
                } else if( type.equals( "alignRight" ) ) {
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_RIGHT );
                } else if( type.equals( "alignJustified" ) ) {
                    StyleConstants.setAlignment( attrs, StyleConstants.ALIGN_JUSTIFIED );
                }

                // apply attribute
                fa.applyAttributes( attrs );

                EditorStateSync.sync( band );
            }
            band.refresh();
            band.repaint();
        }

        // If actual editor is an EditorComponent, redo UI changes
        EditorComponent currentEditor = ActiveEditorManager.getActiveReportEditor( false );
        if( currentEditor != null ) {
            if( currentEditor.getEditMode() instanceof TextEditMode ) {
                currentEditor.commitChange( Messages.getMsg( "FontToolBarPanel.changeFontTextAlign" ),
                                            true );
            }
        }
    }

    public static void closeAllEngines() {
        // close all open report editors and notify the data model about the closed engines
        while( ActiveEditorManager.getEditorCount() > 0 ) {
            Engine engine = ActiveEditorManager.getEditor( 0 ).getEngine();
            if( engine != null ) {
                dataModel.closedReport( engine );
            }
            ActiveEditorManager.removeEditor( ActiveEditorManager.getEditor( 0 ) );
        }
    }

    public static void applyToSelectedElement( Element oldProps ) {
        if( oldProps != null ) {
            DesignerEditor editor = Designer.mainFrame.getEditorManager().getActiveEditor();
            if( editor != null ) {
                editor.applyToSelection( oldProps );
            }
        }
    }

    /**
     * Searches for a band editor by a report component having it as a possible inner element.
     * 
     * @param rc The report component to check.
     * @return The band editor containing the report component.
     */
    @Deprecated
    public static DesignPart findEditorFor( ReportComponent rc ) {
        if( rc instanceof FieldPart ) {
            rc = ( (FieldPart)rc ).getParentParagraph().getText();
        } else if( rc instanceof TextPart ) {
            rc = ( (TextPart)rc ).getParentParagraph().getText();
        } else if( rc instanceof Paragraph ) {
            rc = ( (Paragraph)rc ).getText();
        }

        DesignerEditor currentBand = Designer.mainFrame.getEditorManager().getActiveEditor();
        if( currentBand instanceof EditorComponent ) {
            DesignPart[] editors = ( (EditorComponent)currentBand ).getEditorWindow().getDesignArea().getAllEditors();
            for( int i = 0; i < editors.length; i++ ) {
                if( editors[i].getReportComponent() == rc ) {
                    return editors[i];
                }
                if( editors[i].getReportComponent() instanceof CrossTab
                    && ( ( (CrossTab)editors[i].getReportComponent() ).getDescriptionSection() == rc ) ) {
                    return editors[i];
                }
            }
        }

        return null;
    }

    private static HashMap windowBounds = new HashMap();

    public static void setWindowBounds( Class key, Rectangle bounds ) {
        windowBounds.put( key, bounds );
    }

    public static Rectangle getWindowBounds( Class key ) {
        return (Rectangle)windowBounds.get( key );
    }

    public static boolean enabled = true;

    private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                                              'e', 'f' };

    /**
     * Converts a string to a US-ASCII encoded byte stream.<br>
     * <ul>
     * <li> a..z A..Z 0..9 . - _ * all stay the same</li>
     * <li> ' ' will be converted into a '+' char</li>
     * <li> all other ascii chars will be converted into a '%' sign followed by the hex code of the char</li>
     * <li> non-ascii chars will be converted into an encoded numeric entity</li>
     * </ul>
     * 
     * @param text The string to convert
     * @return The converted string
     */
    public static String urlEncode( String text ) {
        int len = text.length();
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < len; i++ ) {
            char c = text.charAt( i );
            switch( c ) {
            case ' ':
                sb.append( '+' );
                break;
            case '.':
            case '-':
            case '_':
            case '*':
                sb.append( c );
                break;
            default:
                // Unreserved letters, digits and ". - _ *" pass through unchanged; a space becomes
                // '+'.
                if( 'a' <= c && c <= 'z' ) {
                    sb.append( c );
                } else if( 'A' <= c && c <= 'Z' ) {
                    sb.append( c );
                } else if( '0' <= c && c <= '9' ) {
                    sb.append( c );
                } else if( c < 128 ) {
                    sb.append( '%' );
                    sb.append( hexDigits[( c >> 4 ) & 0xf] );
                    sb.append( hexDigits[c & 0xf] );
                } else {
                    // Characters of 128 and above become a URL-encoded numeric entity "&#n;". For
                    // example 'é' (233) becomes "%26%23233%3B", not UTF-8 percent bytes.
                    sb.append( "%26%23" );
                    sb.append( (int)c );
                    sb.append( "%3B" );
                }
            }
        }
        return sb.toString();
    }

    /**
     * Applies a collection of properties to the given editors.
     * 
     * @param editors The editors which will be changed by the given properties object
     * @param properties The properties object to be applied to the given editors.
     * @return <code>true</code> if editors are changed based on given properties.<br>
     *         <code>false</code> otherwise
     */
    public final static boolean applyPropertiesToEditors( DesignPart[] editors,
                                                          PropertySet properties ) {
        // An empty editor array counts as a change, but nothing is repainted.
        if( editors.length == 0 ) {
            return true;
        }

        boolean changed = applyPropertiesToElements( CommonUtils.toElementArray( editors ), properties );

        if( changed ) {
            for( int i = 0; i < editors.length; i++ ) {
                editors[i].repaint();
            }
        }
        return changed;
    }

    /**
     * Applies a collection of properties to the given elements.
     * 
     * @param elements The elements which will be changed by the given properties object
     * @param properties The properties object to be applied
     * @return <code>true</code> if elements are changed based on given properties.<br>
     *         <code>false</code> otherwise
     */
    public final static boolean applyPropertiesToElements( Element[] elements,
                                                           PropertySet properties ) {
        if( elements.length == 0 ) {
            return true;
        }
        ActiveEditorManager m = Designer.mainFrame.getEditorManager();
        DesignerEditor editor = m.getActiveEditor();

        return PropertyDialogs.apply( editor.getPropertyTargets( elements ), properties );
    }

    /**
     * Disconnects all datasources of the given engine. If the datasource has no connection, this will be ignored.
     * 
     * @param engine The engine, which datasources should be closed
     */
    public static void disconnectDatasources( Engine engine ) {
        if( engine == null ) {
            return;
        }
        DatabaseTables databaseTables = ReportUtils.getDatabaseTables( engine );
        for( int t = 0; t < databaseTables.getDatasourceCount(); t++ ) {
            databaseTables.getDatasource( t ).closeConnection();
        }
    }

    /**
     * Copies the several formatting effects from one element to another.<br>
     * This consists of: HyperlinkProperties, GeneralProperties, FontProperties, BorderProperties, ValueProperties,
     * TextProperties, ParagraphProperties, LineProperties, BoxProperties, PictureProperties
     * 
     * @param source the source element
     * @param target the target element
     */
    public static void copyFormatting( Element source,
                                       Element target ) {
        // check which elements support making formatting
        Class[] possiblePropClasses = new Class[] { GeneralProperties.class, FontProperties.class,
                                                    BorderProperties.class, ValueProperties.class,
                                                    TextProperties.class, ParagraphProperties.class,
                                                    LineProperties.class, BoxProperties.class, PictureProperties.class,
                                                    HyperlinkProperties.class };
        ArrayList classes = new java.util.ArrayList();
        for( int i = 0; i < possiblePropClasses.length; i++ ) {
            if( possiblePropClasses[i].isInstance( source ) ) {
                classes.add( possiblePropClasses[i] );
            }
        }

        // do not copy drop shadow and back color from or to lines
        Set exceptions = new HashSet();
        if( source instanceof Line || target instanceof Line ) {
            exceptions.add( "getDropShadowFormula" );
            exceptions.add( "getDropShadow" );
            exceptions.add( "getBackColor" );
            exceptions.add( "getBackColorFormula" );
        }

        // A non-line source gives its top border style to a line element. A style of 0 is not
        // copied onto a Line, so a plain line is not made invisible.
        if( !( source instanceof AbstractLineElement ) && target instanceof AbstractLineElement ) {

            AbstractLineElement other = (AbstractLineElement)target;
            int newStyle = source.getTopLineStyle();
            if( !( other instanceof Line ) || newStyle != 0 ) {
                other.setLineStyle( source.getTopLineStyle() );
            }
        }

        for( int i = 0; i < classes.size(); i++ ) {
            FormatFactory2.applyPropertiesToElement( source, target, (Class)classes.get( i ), exceptions );
        }

        // Text runs its own pass. Font and paragraph settings come from the first part and first
        // paragraph, and a Text target receives them on every paragraph and part.
        if( source instanceof Text || target instanceof Text ) {
            copyTextFormatting( source, target );
        }
    }

    /**
     * Copies text formatting<br>
     * Only work beetween Text element and other elements. For a correct work define Text as source and every other
     * element as target because if the source is Text, 0,0 element is taken as source. If you choose defining Text as
     * target, all its paragraphs and parts are changed.
     * 
     * @param source the source
     * @param target the target
     */
    private static void copyTextFormatting( Element source,
                                            Element target ) {

        Element sourceFont = source;
        Element sourceParagraph = source;
        if( source instanceof Text ) {
            Text text = (Text)source;
            if( text.getParagraphCount() > 0 && text.getParagraph( 0 ).getPartCount() > 0 ) {
                sourceParagraph = ( (Text)source ).getParagraph( 0 );
                sourceFont = ( (Text)source ).getParagraph( 0 ).getPart( 0 );
            }
        }

        List<Element> fonts = new ArrayList<Element>();
        List<Element> paragraphs = new ArrayList<Element>();
        if( target instanceof Text ) {
            Text text = (Text)target;
            // A Text target with no parts in its first paragraph is skipped completely.
            if( text.getParagraphCount() > 0 && text.getParagraph( 0 ).getPartCount() > 0 ) {
                for( int i = 0; i < text.getParagraphCount(); i++ ) {
                    Paragraph paragraph = text.getParagraph( i );
                    paragraphs.add( paragraph );
                    for( int m = 0; m < paragraph.getPartCount(); m++ ) {
                        fonts.add( paragraph.getPart( m ) );
                    }
                }
            }
        } else {
            fonts.add( target );
            paragraphs.add( target );
        }

        for( int i = 0; i < fonts.size(); i++ ) {
            FormatFactory2.applyPropertiesToElement( sourceFont, fonts.get( i ), FontProperties.class, null );
        }
        for( int i = 0; i < paragraphs.size(); i++ ) {
            FormatFactory2.applyPropertiesToElement( sourceParagraph, paragraphs.get( i ), ParagraphProperties.class,
                                                     null );
        }
    }

    /**
     * Selects a tool.
     * 
     * @param newTool The tool to select
     */
    public static void setSelectedTool( ToolCursor newTool ) {
        // Choosing the selected tool again turns it off, except for PICTURE and JAVABEAN, which
        // stay selected when chosen again.
        if( ( selectedTool != newTool )
            || ( ( selectedTool == InsertElement.PICTURE ) || ( selectedTool == InsertElement.JAVABEAN ) ) ) {
            selectedTool = newTool;
        } else {
            selectedTool = null;
        }

        if( selectedTool != null ) {
            DesignerMessages.logDebug( selectedTool.getDescription() );
        } else {
            DesignerMessages.logDebug( "" );
        }
    }

    /**
     * Gets the currently selected tool.
     * 
     * @return The currently selected tool.
     */
    public static ToolCursor getSelectedTool() {
        return selectedTool;
    }

    /**
     * @return the selected tool if it's a special one, which determines the kind of element, which will be added or
     *         <code>null</code> if there is none
     */
    public static InsertElement getSelectedSpecialTool() {
        if( selectedTool != null && selectedTool instanceof InsertElement ) {
            return (InsertElement)selectedTool;
        }
        return null;
    }

    /**
     * Opens the given URL in the background and notifies the user if anything went wrong.
     * 
     * @param url The URL to open
     */
    public static void openUrl( final URL url ) {
        LockPane.call( DesignerUtils.getRootWindow(), new AsyncCallback<Engine, Void>() {

            public Engine resolveEngine() throws Exception {
                TrustManagerHolder.getDialog().setParentWindow( getRootWindow() );
                try {
                    // check if this report is opened yet
                    for( int i = 0; i < ActiveEditorManager.getEditorCount(); i++ ) {
                        DesignerEditor desEditor = ActiveEditorManager.getEditor( i );
                        // if we have an engine
                        if( desEditor.getEngine() != null ) {
                            try {

                                // The same duplicate check as openEngine is done before resolving,
                                // so a report that is already open fails through onFailure.
                                if( url != null && url.toString().length() > 0 && !"file:".equals( url.toString() )
                                    && url.toString().equals( desEditor.getEngine().getReportFile().toString() ) ) {
                                    throw new Exception( Messages.getMsg( "FileActions.OpenSameFileTwice" ) );
                                }
                            } catch( ReportException e ) {
                                throw e;
                            }
                        }
                    }
                    // The URL is first resolved as a repository item, then as any local entry,
                    // then as a plain local file.
                    FileEntry entry = FileLocator.resolve( RepositoryManager.getRoots(), url, true );
                    if( entry instanceof FileItem ) {
                        FileItem fileItem = (FileItem)entry;
                        RepositoryManager.register( url, fileItem );
                        return openChosenFile( getRootWindow(), fileItem );
                    } else {
                        entry = FileLocator.resolve( RepositoryManager.getRoots(), url, false );

                        if( entry instanceof LocalFileEntry ) {
                            LocalFileEntry lfe = (LocalFileEntry)entry;
                            return openChosenFile( getRootWindow(), lfe );
                        }

                        // open a local file directly
                        if( url != null && "file".equals( url.getProtocol() ) ) {
                            File file = IOFunctions.getFile( url );
                            if( file.exists() ) {
                                return openReport( DesignerUtils.getRootWindow(), file );
                            }
                        }
                        // For an http(s) URL under a known root whose folder has not loaded, a
                        // ConnectException is thrown, so the user is told the repository cannot be
                        // reached rather than that the file was not found.
                        boolean isRepository = url != null && url.getProtocol().startsWith( "http" );
                        if( isRepository ) {
                            for( RepositoryRoot root : RepositoryManager.getRoots() ) {
                                Folder folder = FileLocator.findRootFolder( root, url );
                                if( folder != null ) {
                                    Repository repository = folder.getRepositoryConnection();
                                    if( repository != null ) {
                                        if( !folder.isLoaded() ) {
                                            throw new ConnectException(
                                                                        Messages.format( "FileActions.RepositoryNotAccessable",
                                                                                         repository.getUrl() ) );
                                        }
                                    }
                                }
                            }
                        }

                        // the entry cannot be opened, so remove it from the last opened files
                        removeUrlFromLastOpened( url );

                        if( isRepository ) {
                            throw new FileNotFoundException( Messages.format( "FileActions.NoRepository",
                                                                              url ) );
                        } else {
                            throw new FileNotFoundException(
                                                             Messages.format( "FileActions.FileNotFound",
                                                                              url == null ? ""
                                                                              : url.getPath() ) );
                        }
                    }
                } finally {
                    // The trust dialog's parent is reset whether the method returns or throws.
                    TrustManagerHolder.getDialog().setParentWindow( null );
                }
            }

            public void openLoadedEngine( Engine result ) {
                if( result != null ) {
                    try {
                        openEngine( result, isDataviewUrl( result.getReportFile() ), false );
                    } catch( Throwable ex ) {
                        DesignerMessages.logException( null, ex );
                        // remove anyway from last opened
                        RepositoryManager.removeFromLastOpened( url );
                    }
                } else {
                    DesignerMessages
                                     .logError( Messages.format( "FileActions.FileNotAccessable",
                                                                 url.getPath() ) );
                }
            }

            @Override
            public void onFailure( Throwable cause ) {
                DesignerMessages.logException( null, cause );
                // remove anyway from last opened
                RepositoryManager.removeFromLastOpened( url );
            }

            @Override
            public void onSuccess( Engine result ) {
                openLoadedEngine( result );
            }

            public Object call() throws Exception {
                return resolveEngine();
            }

        } );
    }

    /**
     * Connect all Datasources of the given engine through the central command executer.
     * 
     * @param engine the engine of the report which should be connected
     * @throws ReportException if a password could not be checked or set
     * @throws DialogCanceledException if user canceld
     */
    public static void connectDatasources( Engine engine ) throws ReportException, DialogCanceledException {
        boolean remote = RemoteSupport.isRemote( engine );
        DatabaseTables databaseTables = engine.getDatabaseTables();
        try {
            for( int i = 0; i < databaseTables.getDatasourceCount(); i++ ) {
                Datasource datasource = databaseTables.getDatasource( i );
                if( datasource.getDataSourceConfiguration() != null ) {
                    if( !remote ) {
                        DesignerUtils.ensurePassword( Designer.mainFrame, datasource );
                    } else {
                        ensureRemotePassword( datasource, engine );
                    }
                }
            }

            for( int ind = 0; ind < engine.getSubReportCount(); ind++ ) {
                connectDatasources( engine.getSubReport( ind ) );
            }
        } catch( CommandCreationException e ) {
            // remote and no dataview connect factory
            DesignerMessages.logMessage( Messages.getMsg( "RemoteConnection.error.connectorInvalid" ),
                                         Messages.getMsg( "RemoteConnection.error.connectorInvalid.help" ) );
            return;
        }
    }

    private static void ensureRemotePassword( Datasource ds,
                                              Engine engine ) throws ReportException, CommandCreationException {
        // The password must be non-null here; any non-empty password skips the remote check.
        if( ds.getPassword().length() > 0 ) {
            return;
        }
        String dll = ds.getDataSourceConfigurationName();

        IVLCommand command = RemoteSupport.getCommandFactory().create( engine );
        int count = 0;
        try {
            command.checkPassword( dll );
            return;
        } catch( ReportException e ) {
            ReportException ex = e;
            // The user gets up to four password attempts (the first plus three retries). After
            // that the last failure is thrown; cancelling the prompt returns without an error.
            while( PasswordSupport.isPasswordRequired( ex ) && count < 3 ) {
                String password = PasswordPrompt.askPassword( Designer.mainFrame, dll );
                if( password == null ) {
                    // user canceled
                    return;
                }
                try {
                    command.setPassword( dll, password );
                    // success
                    return;
                } catch( ReportException e1 ) {
                    ex = e1;
                    count++;
                }
            }
            throw ex;
        }
    }

    public static Engine createEmptyReport() throws RuntimeException {
        try {
            Engine le2 = RDC.createEmptyEngine( "java" );
            int detailHeight = 400;
            int defaultHeight = 800;
            le2.getSummaryInfo().setAuthor( DesignerPreferences.getUserName() );
            List<Section> sections = le2.getSections();
            for( Section section : sections ) {
                // Sections of type 2 get 400 units of height and all others 800.
                if( section.getType() == 2 ) {
                    section.setHeight( detailHeight );
                } else {
                    section.setHeight( defaultHeight );
                }
            }
            return le2;
        } catch( ReportException e ) {
            throw new RuntimeException( e );
        }
    }

    public static Engine openChosenFile( Component component,
                                         FileEntry selection ) throws ReportException, IOException {
        if( selection instanceof LocalFileEntry ) {
            File file = new File( selection.getFullPath() );
            Engine engine = DesignerUtils.openReport( component, file );

            if( engine != null ) {
                // add to last opened files
                EmbeddedUtils.addFileToLastOpened( file );
                return engine;
            }
        } else {
            if( selection instanceof FileItem ) {
                Engine engine = openRepositoryFile( (FileItem)selection );
                if( engine != null ) {
                    // now engine has a valid remote reference
                    RemoteSupport.registerEngine( engine );

                    Designer.mainFrame.reportOpened( engine.getReportFile() );

                    return engine;
                }
            } else {
                DesignerLogger.debug( "Not supported element type:" + selection );
            }
        }
        return null;
    }

    public static Engine openRepositoryFile( FileItem selection ) throws ReportException, IOException {
        // to get engine we need an URL
        URL repoUrl = null;
        if( selection instanceof LocalFileItem ) {
            try {
                repoUrl = new File( selection.getFullPath() ).toURI().toURL();
            } catch( Exception e ) {
                DesignerLogger.debug( e );
            }
        } else {
            try {
                repoUrl = new URL( CommonUtils.toNormalizedUri( selection.getFullPath() ) );
            } catch( Exception e ) {
                DesignerLogger.debug( e );
            }
        }
        final URL finalUrl = repoUrl;

        for( int i = 0; i < ActiveEditorManager.getEditorCount(); i++ ) {
            DesignerEditor desEditor = ActiveEditorManager.getEditor( i );
            // if we have an engine
            if( desEditor.getEngine() != null ) {
                try {
                    // Opening a repository file that is already open logs an error and returns
                    // null.
                    if( finalUrl != null && finalUrl.toString().length() > 0 && !"file:".equals( finalUrl.toString() )
                        && finalUrl.toString().equals( desEditor.getEngine().getReportFile().toString() ) ) {
                        DesignerMessages
                                         .logError( Messages.getMsg( "FileActions.OpenSameFileTwice" ) );
                        return null;
                    }
                } catch( ReportException e ) {
                    DesignerMessages.logException( null, e );
                    return null;
                }
            }
        }
        return RDC.loadEngine( repoUrl, selection.openStream(), null, null );
    }

    public static boolean isRemoteInstance() {
        try {
            // Only the string "true", in any case, counts; a denied property read counts as false.
            String property = System.getProperty( "designer.remoteInstance", Boolean.FALSE.toString() );
            return property.equalsIgnoreCase( "true" );
        } catch( SecurityException e ) {
            // ignore here
        }
        return false;
    }

}
