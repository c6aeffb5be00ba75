/*
 * Builds the information area of the formula editor as a tabbed pane whose tabs show validation
 * problems, formula properties, function settings, help pages, a debugger, generated SQL and
 * allowed constants. setFormula takes a non-null item, attaches the shared FormulaEventHandler to
 * it, decides which tabs are visible and clears the problem text. Property changes on that item
 * then start background SwingWorkers that rebuild the SQL WHERE clause and the help page, each
 * writing its result back in done on the event dispatch thread. updateValidationStatus reads the
 * editor's validity to colour the problems label and to overlay the PROBLEMS tab icon.
 * setTabVisible keeps hidden tab components in a map and reinserts them in enum order, and cleanUp
 * detaches the listeners again.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.IconLabel;
import com.inet.designer.dialog.SqlUtils;
import com.inet.designer.dialog.formulaeditor2.debugger.DebugPanel;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaValidity;
import com.inet.designer.dialog.prompt.SqlEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.util.DesignerLog;
import com.inet.editor.BaseEditor;
import com.inet.editor.handler.HyperlinkHandler;
import com.inet.help.swing.HelpContentPanel;
import com.inet.help.swing.HelpView;
import com.inet.html.InetHtmlDocument;
import com.inet.html.css.Styles;
import com.inet.html.parser.CssParser;
import com.inet.html.parser.PushReader;
import com.inet.lib.core.OS;
import com.inet.lib.swing.progress.CompositeProgress;
import com.inet.lib.swing.progress.ProgressWorker;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.Validity;
import com.inet.report.database.DataFactory;
import com.inet.report.database.sql.SqlSyntax;
import com.inet.report.formula.ToSQLResult;
import com.inet.swing.LaF;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;

/**
 * Contains all desired informations of the formula. Looks like tabbedPane with
 * current titels : Problems. Query, Properties.
 *  
 */
public class FormulaInfoPanel extends JPanel
{

    /**
     * the tab contents 
     *  
     */
    public enum InfoTab
    {
        /**
         * The PROBLEMS icon is an IconLabel so that updateProblemsIcon can cast it and draw a
         * state overlay on it. Enum constants are static, so this one IconLabel and its overlay
         * are shared by every FormulaInfoPanel. The declaration order of the constants is the
         * order setTabVisible uses to place reinserted tabs.
         */
        PROBLEMS( Messages.getMsg( "FormulaEditor.Problems" ), new IconLabel( DesignerIcons.getIcon( "f_formula_16.png" ) ) ),
        PROPERTIES( Messages.getMsg( "FormulaEditor.Properties" ), DesignerIcons.getIcon( "info_16.png" ) ),
        FUNCTION( Messages.getMsg( "FormulaEditor.Functions" ), DesignerIcons.getIcon( "function_16.png" ) ),
        QUERY( Messages.getMsg( "FormulaEditor.SQL_Statement" ), DesignerIcons.getIcon( "f_sql_16.png" ) ),
        VALUES( Messages.getMsg( "FormulaEditor.propertyFormula.results" ), DesignerIcons.getIcon( "rangeEdit.gif" ) ),
        DEBUG( Messages.getMsg( "FormulaEditor.Debug" ), DesignerIcons.getIcon( "debug/debug_view.gif" ) ),
        HELP( Messages.getMsg( "Help" ), DesignerIcons.getIcon( "help_16.png" ) );

        /**
         * Resolved once through Messages when the enum is initialised, not each time a tab is
         * added.
         */
        private String title;

        private Icon icon;

        private InfoTab( String title, Icon icon )
        {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Holds only the tabs currently shown; components of hidden tabs stay in componentsByTab so
     * they can be reinserted.
     */
    private JTabbedPane tabs = new JTabbedPane();

    private FormulaEditor editor;

    private Engine reportEngine;

    /**
     * Current item; null until setFormula runs, so the properties and function panels built in
     * init receive null at first.
     */
    private EditorItem formula;

    private ControlPanel controlPanel;

    /**
     * Result code a property formula must produce. -1 turns off the return-type warning in
     * updateValidationStatus, and setFormula overwrites the value when it rebuilds the constants
     * panel.
     */
    private int requiredType;

    /**
     * Compared with the model's field name in setFormula to decide whether the constants panel
     * must be rebuilt; reset to null for items of other kinds.
     */
    private String lastFieldName;

    private JLabel errorLabel;

    private JPanel sqlPanel;

    private SqlEditor sqlText;

    private JPanel helpPanel;

    private BaseEditor helpEditor;

    /**
     * Still null while init runs, so init's addTab call for VALUES adds nothing and the tab
     * appears only once setFormula supplies a panel.
     */
    private JPanel valuesPanel;

    private FormulaPropertiesPanel2 propertiesPanel;

    private FormulaPropertiesPanel functionPanel;

    /**
     * The three prefixes open an HTML label in a severity colour (orange, red-orange, red); each
     * one is closed by htmlEnd.
     */
    private String warningPrefix = "<html><font color='#FF8C00'>";

    private String dependingErrorPrefix = "<html><font color='#FF4C00'>";

    private String errorPrefix = "<html><font color='#FF0000'>";

    private String htmlEnd = "</font></html>";

    /**
     * Overlay icons chosen per validity state in updateProblemsIcon.
     */
    private Icon warningIcon = DesignerIcons.getIcon( "messages/sub_warn_8.png" );

    private Icon dependingErrorIcon = DesignerIcons.getIcon( "messages/sub_depending_error_8.png" );

    private Icon errorIcon = DesignerIcons.getIcon( "messages/sub_error_8.png" );

    private Icon okIcon = DesignerIcons.getIcon( "messages/sub_ok_8.png" );

    /**
     * One handler serves as the PropertyChangeListener on the current item and as the double-click
     * listener of the constants lists.
     */
    private FormulaEventHandler listener = new FormulaEventHandler();

    private JLabel sqlWarningLabel;

    /**
     * Holds the help id last requested, not page text; refreshHelp loads a page only when
     * controlPanel.help() returns a different id.
     */
    private String lastHelpText;

    private JButton refreshButton;

    /**
     * Keeps each tab's component even while the tab is hidden, so setTabVisible can find and
     * reinsert it.
     */
    private Map<InfoTab, JComponent> componentsByTab = new HashMap<InfoTab, JComponent>();

    private DebugPanel debugPanel;

    /**
     * Base for relative links in help pages; reapplied in loadHelpPage before each load. Stays
     * null if the URL cannot be built.
     */
    private URL helpBaseUrl;

    /**
     * Kept as a field so showMessage can select the properties tab by its component.
     */
    private JScrollPane propertiesScroll;

    /**
     * Creates a InfoPanel with different tabs
     * 
     * @param reportEngine the Engine
     * @param editor the FormulaEditor
     * @param controlPanel controlPanel
     * @param requiredType type of the wanted formula
     */
    public FormulaInfoPanel( Engine reportEngine, FormulaEditor editor, ControlPanel controlPanel, int requiredType )
    {
        this.reportEngine = reportEngine;
        this.editor = editor;
        this.controlPanel = controlPanel;
        this.requiredType = requiredType;
        // init reads reportEngine, editor and controlPanel, so they must be assigned before it
        // runs.
        init();
    }

    /**
     * Creates every tab component and adds them in a fixed start order that differs from the enum
     * order; only later visibility changes apply the enum order.
     */
    private void init()
    {
        // Contains all desired informations of the formula. Looks like
        // tabbedPane with current titels : Problems. Query, Properties.

        // Page 1 : Problems

        errorLabel = new JLabel();
        errorLabel.setName( "FormulaErrorLabel" ); // NON-NLS
        errorLabel.addMouseListener( new MouseAdapter()
        {
            // While the validity points at a line (line > 0), hovering underlines the label to
            // mark it clickable. Six characters of "<html>" and seven of "</html>" are cut off, so
            // "<html>Bad</html>" becomes "<html><u>Bad</u></html>".
            @Override
            public void mouseEntered( MouseEvent e )
            {
                String toolTipText = errorLabel.getText();
                int line = editor.getValidity().getLine();
                if( toolTipText.startsWith( "<html>" ) && toolTipText.endsWith( "</html>" ) && line > 0 ) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    toolTipText = toolTipText.substring( 6, toolTipText.length() - 7 );
                    setErrorText( "<html><u>" + toolTipText + "</u></html>" );
                }
            }

            // Undoes the hover: nine characters of "<html><u>" and eleven of "</u></html>" are
            // cut, turning "<html><u>Bad</u></html>" back into "<html>Bad</html>". Text not in the
            // underlined form is left as it is.
            @Override
            public void mouseExited( MouseEvent e )
            {
                int line = editor.getValidity().getLine();
                String toolTipText = errorLabel.getText();
                if( toolTipText.startsWith( "<html><u>" ) && toolTipText.endsWith( "</u></html>" ) && line > 0 ) //$NON-NLS-1$ //$NON-NLS-2$
                {
                    setErrorText( "<html>" + toolTipText.substring( 9, toolTipText.length() - 11 ) + "</html>" );
                }
            }

            // Calls selectRange with the error's start index as both ends, an empty range at the
            // error position, and opens the hint only when the validity carries hint text.
            @Override
            public void mouseClicked( MouseEvent e )
            {
                FormulaValidity error = editor.getValidity();
                if( error != null )
                {
                    String text = error.getHint();
                    editor.selectRange( error.getStartIndex(), error.getStartIndex(), true );
                    if( text != null )
                    {
                        editor.showHint();
                    }
                }
            }
        } );

        //build copy button
        JButton button = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "duplicate_16.gif" ) );
        button.setName( "btnCopyFormulaProblems" );
        button.setToolTipText( Messages.getMsg( "EditActions.Copy" ) );
        button.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        // Copies the label as plain text: the regex removes every tag, so "<html><font
        // color='#FF0000'>Bad</font></html>" reaches the clipboard as "Bad". A null owner means no
        // callback when clipboard ownership is lost.
        button.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                String errorText = errorLabel.getText();
                errorText = errorText.replaceAll( "<[^>]+>", "" ); //$NON-NLS-1$ //$NON-NLS-2$
                StringSelection selection = new StringSelection( errorText );
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents( selection, null );
            }
        } );

        JPanel toolBar = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        toolBar.add( button );
        toolBar.setBackground( errorLabel.getBackground() );
        toolBar.setOpaque( false );

        JPanel labelBorder = new JPanel( new BorderLayout() );
        labelBorder.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        labelBorder.add( errorLabel, BorderLayout.NORTH );

        // On macOS the wrapper panels are made transparent so the surrounding background shows
        // through.
        if( OS.isMac() )
        {
            labelBorder.setOpaque( false );
        }
        JPanel panel = new JPanel( new BorderLayout() );
        panel.add( labelBorder, BorderLayout.CENTER );
        panel.add( toolBar, BorderLayout.EAST );
        if( OS.isMac() )
        {
            panel.setOpaque( false );
        }
        // Page 2 : Properties
        propertiesPanel = new FormulaPropertiesPanel2( controlPanel, formula );

        // Page 3 : Function
        functionPanel = new FormulaPropertiesPanel( formula );

        // Actual Query
        sqlText = new SqlEditor();
        sqlText.setName( "FormulaSQLPane" );
        // The SQL tab only displays text: editing, editor features and the context menu are
        // switched off.
        sqlText.setEditorFeaturesEnabled( false );
        sqlText.setOpaque( true );
        sqlText.setEditable( false );
        sqlText.getComponentPopupMenu().removeAll();
        sqlText.setComponentPopupMenu( null );
        sqlText.setAlignmentX( 0 );

        sqlPanel = new JPanel( new BorderLayout() );
        refreshButton = LaF.BUTTONFACTORY.createPlainButton( DesignerIcons.getIcon( "refresh_16.png" ) );
        refreshButton.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        refreshButton.setName( "btnRefreshSQLStatement" );

        // Regenerates the report's full statement, not the formula's WHERE clause, off the event
        // dispatch thread; the button is disabled while it runs and re-enabled in done.
        refreshButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                new SwingWorker<String, String>()
                {
                    protected String buildSql() throws Exception
                    {
                        refreshButton.setEnabled( false );
                        // Cancelling the progress task closes the engine's datasources.
                        CompositeProgress<String[]> progressTask = new CompositeProgress<String[]>()
                        {

                            @Override
                            public void cancel()
                            {
                                DesignerApp.closeDatasources( reportEngine );
                            }

                            public String[] generateSql()
                                    throws Exception
                            {
                                onMessage( Messages.getMsg( "FormulaEditor.generatingSQL" ) );

                                // A remote engine is asked through RemoteReports for its
                                // datasource names; a local engine returns the default SQL of all
                                // statements. In both cases the caller keeps only the first array
                                // entry.
                                if( RemoteReports.isRemoteEngine( reportEngine ) )
                                {
                                    onProgress( 5 );
                                    return RemoteReports.getInstance().create( reportEngine ).listDatasourceNames();
                                }
                                else
                                {
                                    onProgress( 50 );

                                    return reportEngine.getDefaultSqlOfAllStatements( true );
                                }
                            }

                            /*
                             * (non-Javadoc)
                             * 
                             * @see
                             * com.inet.lib.swing.progress.ProgressTask#call()
                             */
                            @Override
                            public String[] call() throws Exception
                            {
                                return generateSql();
                            }

                        };

                        // The ProgressWorker runs the task with sqlPanel as its parent component.
                        // A null array, a cancel or a null first element all end as null, so done
                        // leaves the SQL text unchanged.
                        ProgressWorker<String[]> progress = new ProgressWorker<String[]>( sqlPanel,
                                                                                          progressTask );
                        String[] sql;
                        try
                        {
                            sql = progress.call();

                            if( sql == null || progress.isCanceled() )
                            {
                                return null;
                            }
                            if( sql[0] == null )
                            {
                                return null;
                            }
                        }
                        catch( Exception e )
                        {
                            // Errors are shown to the user and also yield null.
                            DesignerMessages.showError( e );
                            return null;
                        }
                        return sql[0];
                    }

                    /*
                     * (non-Javadoc)
                     * 
                     * @see javax.swing.SwingWorker#done()
                     */
                    @Override
                    protected void done()
                    {
                        String modify = null;
                        try
                        {

                            modify = get();

                        }
                        catch( InterruptedException ignore )
                        {
                        }
                        catch( ExecutionException ignore )
                        {
                        }
                        finally
                        {
                            // get() failures are ignored, so modify stays null and only the button
                            // is re-enabled. A result is formatted and wrapped at 90 columns
                            // before it is shown.
                            if( modify != null )
                            {
                                String sql = SqlUtils.formatSql( modify );

                                sqlText.setText( SqlEditor.wrapText( sql, 90 ) );
                            }
                            // Inside finally, so the button comes back even when get() throws.
                            refreshButton.setEnabled( true );
                        }
                    }

                    /*
                     * (non-Javadoc)
                     * 
                     * @see
                     * javax.swing.SwingWorker#
                     * doInBackground()
                     */
                    @Override
                    protected String doInBackground() throws Exception
                    {
                        return buildSql();
                    }
                }.execute();
            }
        } );

        JPanel toolBar2 = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        toolBar2.add( refreshButton );
        toolBar2.setBackground( sqlText.getBackground() );

        // Shows the constant warning from refreshSqlStatement above the SQL text; its background
        // matches the editor so both read as one area.
        sqlWarningLabel = new JLabel();

        sqlWarningLabel.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 2 ) );
        sqlWarningLabel.setOpaque( true );
        sqlWarningLabel.setBackground( sqlText.getBackground() );
        sqlWarningLabel.setAlignmentX( 0f );

        sqlPanel.add( toolBar2, BorderLayout.EAST );

        JPanel labelPanel = new JPanel( new BorderLayout() );
        JScrollPane pane = new JScrollPane( sqlText );
        labelPanel.add( sqlWarningLabel, BorderLayout.NORTH );
        labelPanel.add( pane, BorderLayout.CENTER );
        pane.setBorder( null );
        // Sets the initial size of the SQL area inside its scroll pane.
        sqlText.setPreferredSize( new Dimension( 300, 200 ) );

        sqlPanel.add( labelPanel, BorderLayout.CENTER );

        //help panel
        helpPanel = new JPanel( new BorderLayout() );
        // The help view is display-only: text-show mode, no margin and no text selection.
        helpEditor = new BaseEditor( false );
        helpEditor.setTextShowMode();
        helpEditor.getEditor().setMargin( new Insets( 0, 0, 0, 0 ) );
        helpEditor.setTextSelectionEnabled( false );
        try
        {
            // The dhelp URL uses HelpContentPanel's stream handler and serves as the base for page
            // links. Its "/internal" path is the one the link handler below resolves through the
            // fragment.
            helpBaseUrl = new URL( "dhelp", "localhost", 564, "/internal", new HelpContentPanel.HelpStreamHandler() );
            helpEditor.setBase( helpBaseUrl );
            helpEditor.setCustomHyperlinkHandler( new HyperlinkHandler()
            {

                // Entering and leaving links is not handled here; both return false.
                @Override
                public boolean processExited( HyperlinkEvent event )
                {
                    return false;
                }

                @Override
                public boolean processEntered( HyperlinkEvent event )
                {
                    return false;
                }

                // Handles only dhelp links by loading the target page into this editor; returns
                // true once a page is shown and false for null URLs, other protocols and unknown
                // pages.
                @Override
                public boolean processActivated( HyperlinkEvent event )
                {
                    URL source = event.getURL();

                    if( source == null )
                    {
                        return false;
                    }

                    if( source.getProtocol().equals( "dhelp" ) )
                    {
                        String src = source.getPath();
                        String pageName = null;
                        HelpAdminBackdoor backdoor = ServerPluginManager.getInstance()
                                .getSingleInstance( HelpAdminBackdoor.class );
                        // A link whose path is "/internal" carries the page key in its fragment,
                        // so a fragment "key" gives the page name "key".
                        if( src != null && src.equals( "/internal" ) )
                        {
                            pageName = source.getRef();
                        }
                        else
                        {
                            // Other paths are mapped to a key by the backdoor. If that gives null,
                            // the first path segment is used: "/module/page.html" gives "module",
                            // and "/module" gives "module".
                            pageName = backdoor.getPageKeyForUrl( src, Locale.getDefault() );
                            if( pageName == null && src.startsWith( "/" ) )
                            {
                                // fallback: get module name
                                pageName = src.indexOf( "/", 1 ) > 0 ? src.substring( 1, src.indexOf( "/", 1 ) )
                                        : src.substring( 1 );
                            }
                        }
                        String page = backdoor.getHelpPageContent( Locale.getDefault(), pageName );
                        // No content for that page name: the editor keeps its current text.
                        if( page == null )
                        {
                            return false;
                        }
                        helpEditor.setText( page, true );
                        return true;
                    }
                    return false;
                }
            } );

        }
        catch( MalformedURLException e )
        { // should never happen
            HelpView.LOG.error( e );
        }
        // Must run after helpEditor exists, because the styles are stored on its document
        // properties.
        setupHelpStyles();

        JScrollPane helpScroll = new JScrollPane( helpEditor, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        helpScroll.setBorder( BorderFactory.createEmptyBorder() );
        // Scrolls 18 pixels per arrow or wheel step; the two scroll panes below use the same step.
        helpScroll.getVerticalScrollBar().setUnitIncrement( 18 );
        helpPanel.add( helpScroll, BorderLayout.CENTER );

        // A 1x1 preferred size keeps the scroll pane from passing the panel's full preferred size
        // up to the tabbed pane; the content scrolls in whatever space the layout gives it.
        propertiesScroll = new JScrollPane( propertiesPanel );
        propertiesScroll.getVerticalScrollBar().setUnitIncrement( 18 );
        propertiesScroll.setBorder( null );
        propertiesScroll.setPreferredSize( new Dimension( 1, 1 ) );

        JScrollPane functionScroll = new JScrollPane( functionPanel );
        functionScroll.getVerticalScrollBar().setUnitIncrement( 18 );
        functionScroll.setBorder( null );
        functionScroll.setPreferredSize( new Dimension( 1, 1 ) );

        debugPanel = new DebugPanel( reportEngine, editor, controlPanel );

        // The order of the tabs at start. Later visibility changes reinsert tabs in enum order
        // instead.
        addTab( InfoTab.PROBLEMS, panel );
        addTab( InfoTab.PROPERTIES, propertiesScroll );
        addTab( InfoTab.FUNCTION, functionScroll );
        addTab( InfoTab.HELP, helpPanel );
        addTab( InfoTab.DEBUG, debugPanel );
        addTab( InfoTab.QUERY, sqlPanel );
        addTab( InfoTab.VALUES, valuesPanel );

        tabs.setName( "InfoTabbedPane" );
        // Help is loaded only when the help tab is selected, and refreshHelp itself skips the load
        // when the help id has not changed.
        tabs.addChangeListener( new ChangeListener()
        {

            /**
             * {@inheritDoc}
             */
            @Override
            public void stateChanged( ChangeEvent e )
            {
                if( helpPanel.equals( tabs.getSelectedComponent() ) )
                {
                    refreshHelp();
                }
            }
        } );

        // This panel
        setLayout( new BorderLayout() );
        setName( "FormulaInfoPanel" );
        add( tabs, BorderLayout.CENTER );
    }

    /**
     * Null components are skipped and not recorded, so such a tab can only appear later through
     * setTabVisible with a component. The component's name is set to the constant name, for
     * example "QUERY".
     */
    private void addTab( InfoTab tab, JComponent component )
    {
        if( component != null )
        {
            tabs.addTab( tab.title, tab.icon, component );
            componentsByTab.put( tab, component );
            component.setName( tab.name() );
        }
    }

    /**
     * @param tab the tab to change
     * @param visible tab to be visible
     * @param component the component
     */
    public void setTabVisible( InfoTab tab, boolean visible, JComponent component )
    {
        // Looks up the registered component; a non-null component argument that differs from it
        // replaces that registration further down.
        JComponent tabComponent = componentsByTab.get( tab );
        // Nothing could be shown: there is neither a registered nor a supplied component.
        if( tabComponent == null && component == null && visible )
        {
            return;
        }
        // The tab is already in the requested state, for example hiding a tab that is not in the
        // pane or showing one that is; the method returns before any swap to a new component.
        if( (tabs.indexOfComponent( tabComponent ) >= 0) == visible )
        {
            return;
        }
        // Hiding with a null or different component removes the registered one from the pane. When
        // showing, the registered component is not in the pane, because the check above would have
        // returned otherwise.
        if( component != tabComponent || visible )
        {
            tabs.remove( tabComponent );
        }
        // The new component becomes the one registered and shown for this tab.
        if( component != null && component != tabComponent )
        {
            componentsByTab.put( tab, component );
            tabComponent = component;
        }

        if( visible )
        {
            // The insert index counts the tabs that come before this one in enum order and are in
            // the pane. For example, showing QUERY while PROBLEMS and PROPERTIES are shown and
            // FUNCTION is hidden counts to 2, so QUERY is inserted at index 2.
            int index = 0;
            for( int i = 0; i < InfoTab.values().length; i++ )
            {
                InfoTab readTab = InfoTab.values()[i];
                if( tab == readTab )
                {
                    tabComponent.setName( tab.name() );
                    tabs.insertTab( tab.title, tab.icon, tabComponent, null, index );
                    return;
                }
                JComponent readComponent = componentsByTab.get( readTab );
                if( tabs.indexOfComponent( readComponent ) >= 0 )
                {
                    index++;
                }
            }
        }
    }

    /**
     * Parses fixed CSS into a Styles set and stores it as the document's persistent styles, so the
     * rules apply to every page loaded later: images of class basic-cc-syntax are hidden and
     * heading and hr spacing is reduced. On an IOException the styles object is still stored.
     */
    private void setupHelpStyles()
    {
        Styles cachedStyles = new Styles( "Default" );
        CssParser parser = new CssParser(
                new PushReader(
                        new StringReader(
                                "img.basic-cc-syntax{ display: none !important; }\n" +
                                        "div.heading h1 { padding-top: 0px !important; margin-bottom:0px !important; font-size: 10pt !important; }\n" +
                                        "div.hr { margin-bottom:0px !important; }" ) ),
                cachedStyles, true );
        try
        {
            parser.parse();
        }
        catch( IOException e )
        {
            // ignored
        }
        helpEditor.setDocumentProperty( InetHtmlDocument.PROPERTY_PERSISTENT_STYLES, cachedStyles );
    }

    /**
     * Called by editorPanel. Calls propertiesPanel to show Message
     * 
     * @param msg the message to be shown
     * @param autoselect if the message should be selected
     * @return Message or null
     */
    public Message showMessage( Message msg, boolean autoselect )
    {
        // Any message type other than -1 highlights the name field. Only with autoselect does it
        // also switch to the properties tab, focus the field and return msg; otherwise it returns
        // null.
        propertiesPanel.highlightNameField( msg.getType() != -1 );
        if( msg.getType() != -1 && autoselect )
        {
            tabs.setSelectedComponent( propertiesScroll );
            propertiesPanel.focusNameField();
            return msg;
        }
        return null;
    }

    /**
     * @param item the Formula-Item
     */
    public void setFormula( EditorItem item )
    {
        // Detaches from the previous item so only the current item's changes reach the handler.
        if( formula != null )
        {
            formula.removePropertyChangeListener( listener );
        }
        formula = item;
        propertiesPanel.setFormula( item );
        functionPanel.setEditor( item );
        // item must be non-null from here on; it is dereferenced without a check.
        formula.addPropertyChangeListener( listener );

        // show constants
        if( formula.getKind() == EditorItem.Kind.PROPERTYFORMULA || formula.getKind() == EditorItem.Kind.FIELDPROPERTIES )
        {
            // Both kinds have a FormulaField model. The constants panel and required type are
            // rebuilt only when its name differs from lastFieldName.
            FormulaField ff = (FormulaField)formula.getModel();
            if( !ff.getName().equals( lastFieldName ) )
            {
                valuesPanel = createConstantsPanel( ff.getName() );
                // Used by updateValidationStatus to warn when the formula returns a different
                // result code.
                requiredType = PropertyConstants.getRequiredValueType( ff );
            }
            if( valuesPanel != null )
            {
                setTabVisible( InfoTab.VALUES, true, valuesPanel );
            }
            else
            {
                setTabVisible( InfoTab.VALUES, false, null );
            }
        }
        else
        {
            lastFieldName = null;
            setTabVisible( InfoTab.VALUES, false, null );
        }

        // show function panel
        setTabVisible( InfoTab.FUNCTION, formula.getKind() == EditorItem.Kind.FUNCTION, null );

        // show SQL
        if( formula.getKind() == EditorItem.Kind.SELECTIONFORMULA || formula.getKind() == EditorItem.Kind.SQLEXPRESSION )
        {
            setTabVisible( InfoTab.QUERY, true, null );
            setTabVisible( InfoTab.DEBUG, formula.getKind() == EditorItem.Kind.SELECTIONFORMULA, null );
            refreshSqlStatement();
        }
        else
        {
            setTabVisible( InfoTab.QUERY, false, null );
            setTabVisible( InfoTab.DEBUG, true, null );
        }
        // Clears the old item's problem text; updateValidationStatus fills it in again.
        setErrorText( "" );
    }

    /**
     * @param text the text to write
     */
    public void setErrorText( String text )
    {
        errorLabel.setText( text );
    }

    /**
     * Clean up resources
     */
    public void cleanUp()
    {
        // Removes the shared handler and both panels, which are property-change listeners too,
        // from the current item. The debug panel is cleaned up even when no item was ever set.
        if( formula != null )
        {
            formula.removePropertyChangeListener( listener );
            formula.removePropertyChangeListener( propertiesPanel );
            formula.removePropertyChangeListener( functionPanel );
        }
        debugPanel.cleanUp();
    }

    /**
     * Refreshes the SQL statement shown in the query tab.
     */
    public void refreshSqlStatement()
    {
        // Works only with exactly one datasource; with none or several the SQL text is left
        // unchanged. A ReportException from the lookup is shown as an incorrect formula.
        try
        {
            if( reportEngine.getDatabaseTables().getDatasourceCount() == 1 )
            {

                new SwingWorker<String, String>()
                {
                    protected String buildSqlText() throws Exception
                    {
                        // Uses the single datasource's factory. Only a SqlSyntax factory can
                        // translate the formula; other factories give an empty string. The item is
                        // cast to FormulaFieldItem in the background.
                        DataFactory factory = reportEngine.getDatabaseTables().getDatasource( 0 ).getDataFactory();
                        if( factory instanceof SqlSyntax )
                        {
                            ToSQLResult sqlResult = ((FormulaFieldItem)formula).getFormulaField().toSql( (SqlSyntax)factory,
                                                                                                         null, true );
                            // A null translation result also becomes an empty string.
                            return sqlResult != null ? sqlResult.toString() : "";
                        }
                        return "";
                    }

                    /*
                     * (non-Javadoc)
                     * 
                     * @see javax.swing.SwingWorker#done()
                     */
                    @Override
                    protected void done()
                    {
                        String modify = null;
                        try
                        {
                            // If the background work threw, for example on the cast, get() throws
                            // ExecutionException, which is ignored; modify stays null and the text
                            // is cleared.
                            modify = get();
                        }
                        catch( InterruptedException ignore )
                        {
                        }
                        catch( ExecutionException ignore )
                        {
                        }
                        finally
                        {
                            if( modify != null )
                            {
                                // The literal text "null" is treated as no usable SQL, and the
                                // no-validation message is shown instead.
                                if( !modify.equals( "null" ) )
                                {
                                    // With matches the whole result must fit the pattern, so any
                                    // single-line result containing CONSTANT, such as "a =
                                    // #CONSTANT#", triggers the warning. '.' does not match line
                                    // breaks, so a result spread over several lines never matches.
                                    if( Pattern.matches( "\\#?.*?CONSTANT\\#?.*", modify ) )
                                    {
                                        sqlWarningLabel.setText( errorPrefix
                                                + Messages.getMsg( "FormulaEditor.SQL_Statement.Warning" ) + htmlEnd );
                                    }
                                    else
                                    {
                                        sqlWarningLabel.setText( "" );
                                    }
                                    // Shown as a WHERE clause: a result "a = 1" is displayed as
                                    // "WHERE a = 1".
                                    sqlText.setText( "WHERE " + modify );
                                }
                                else
                                {
                                    sqlText.setText( Messages.getMsg( "FormulaEditor.NoValidationStatus" ) );
                                }
                            }
                            else
                            {
                                sqlText.setText( "" );
                            }
                            refreshButton.setEnabled( true );
                        }
                    }

                    /*
                     * (non-Javadoc)
                     * 
                     * @see
                     * javax.swing.SwingWorker#
                     * doInBackground()
                     */
                    @Override
                    protected String doInBackground() throws Exception
                    {
                        return buildSqlText();
                    }
                }.execute();
                // done is posted to the event dispatch thread, so when this method runs on that
                // thread these lines come first: the old text is cleared and the refresh button
                // stays disabled until done re-enables it.
                sqlText.setText( "" );
                refreshButton.setEnabled( false );
            }
        }
        catch( ReportException e )
        {
            sqlText.setText( Messages.getMsg( "FormulaEditor.Formula_is_incorrect" ) ); //$NON-NLS-1$
        }
    }

    /**
     * Refresh help text if current help id has changed
     */
    public void refreshHelp()
    {
        new SwingWorker<String, String>()
        {
            protected String loadHelpText() throws Exception
            {
                // The id is stored before the page loads, so a failed load is not retried until
                // the id changes. An unchanged id returns null, and done keeps the current page.
                String helpId = controlPanel.help();
                if( !helpId.equals( lastHelpText ) )
                {
                    lastHelpText = helpId;
                    return loadHelpPage( helpId );
                }
                return null;
            }

            /*
             * (non-Javadoc)
             * 
             * @see javax.swing.SwingWorker#done()
             */
            @Override
            protected void done()
            {
                String text = null;
                try
                {
                    // Failures are logged and leave text null, so the previous page stays visible.
                    text = get();
                }
                catch( InterruptedException e )
                {
                    DesignerLog.logError( e );
                }
                catch( ExecutionException e )
                {
                    DesignerLog.logError( e );
                }
                if( text != null )
                {
                    helpEditor.setText( text, true );
                }
            }

            /*
             * (non-Javadoc)
             * 
             * @see
             * javax.swing.SwingWorker#
             * doInBackground()
             */
            @Override
            protected String doInBackground() throws Exception
            {
                return loadHelpText();
            }
        }.execute();
    }

    /**
     * Register URL path as help page
     * 
     * @param helpId help id
     * @param helpPath URL to help page, e.g.
     *            HelpPage.class.getResource("help.html")
     */
    public static void registerHelpPage( String helpId, URL helpPath )
    {
        // Adds the page only when the backdoor has no content for the id in the default locale, so
        // an existing page is never replaced; any failure is only logged.
        try
        {
            HelpAdminBackdoor backdoor = ServerPluginManager.getInstance()
                    .getSingleInstance( HelpAdminBackdoor.class );

            if( backdoor.getHelpPageContent( Locale.getDefault(), helpId ) == null )
            {
                backdoor.addPage( helpId, helpPath );
            }
        }
        catch( Exception e )
        {
            HelpView.LOG.error( e );
        }
    }

    /**
     * @param helpId the help id
     * @return the current text depending on helpId
     */
    private String loadHelpPage( String helpId )
    {

        try
        {
            // A null id gives null. The base URL is reapplied before the content is fetched for
            // this panel's locale from getLocale, whereas the link handler uses the default
            // locale.
            if( helpId != null )
            {
                HelpAdminBackdoor backdoor = ServerPluginManager.getInstance()
                        .getSingleInstance( HelpAdminBackdoor.class );
                helpEditor.setBase( helpBaseUrl );
                return backdoor.getHelpPageContent( getLocale(), helpId );
            }
            return null;
        }
        catch( IllegalArgumentException e )
        {
            // Both lookup failures are logged as info and end as null, so the current page stays
            // visible.
            DesignerMessages.logInfo( "Could not load Help page: " + e.getMessage() );
        }
        catch( IllegalStateException e )
        {
            DesignerMessages.logInfo( "Could not load Help page: " + e.getMessage() );
        }
        return null;
    }

    /**
     * Automatically creates the {@link JList} for all of the Constants given
     * 
     * @param name the constant name
     * @return a panel with the {@link JList} for the constant and the title
     */
    private JPanel createConstantsPanel( String name )
    {
        // without a formula name, we don't know what values with which constants
        // are allowed
        if( name == null )
        {
            return null;
        }

        try
        {
            // An empty list or an IllegalArgumentException from the lookup gives null, which hides
            // the VALUES tab in setFormula.
            List constants = PropertyConstants.getInstance().getAllowedFormulaConstants( name );

            if( constants.size() > 0 )
            {
                JPanel constantsPanel = new JPanel( new BorderLayout() );
                JLabel label = new JLabel( Messages.getMsg( "FormulaEditor.Constants_allowed" ) );
                label.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

                constantsPanel.add( label, BorderLayout.NORTH );

                // toArray into a String array requires every constant to be a String.
                String[] inputList = new String[constants.size()];
                constants.toArray( inputList );
                JList list = new JList( inputList );

                list.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
                JScrollPane pane = new JScrollPane( list );
                constantsPanel.setBackground( list.getBackground() );
                label.setBackground( list.getBackground() );
                label.setOpaque( true );
                pane.setBorder( null );
                // The panel's preferred size is the scroll pane's, so the tab asks for the size of
                // the whole list.
                constantsPanel.setPreferredSize( pane.getPreferredSize() );
                constantsPanel.add( pane, BorderLayout.CENTER );

                // A double-click on an entry inserts it into the editor through
                // FormulaEventHandler.
                list.addMouseListener( listener );
                return constantsPanel;
            }
        }
        catch( IllegalArgumentException e )
        {
            DesignerLog.logError( e );
        }
        return null;
    }

    /**
     * Updates icon which contains the problem reference
     * 
     * @param states the state of problem
     */
    public void updateProblemsIcon( Validity.States states )
    {
        // Overlays are cleared first, so a null state leaves the bare icon. UNKNOWN and unlisted
        // states leave icon null, and setOverlay receives it unchanged.
        IconLabel labelIcon = (IconLabel)InfoTab.PROBLEMS.icon;
        labelIcon.clearOverlays();
        if( states != null )
        {
            Icon icon = null;
            switch( states )
            {
                case WARNING :
                    icon = warningIcon;
                    break;
                case DEPENDING_ERROR :
                    icon = dependingErrorIcon;
                    break;
                case ERROR :
                    icon = errorIcon;
                    break;
                case VALID :
                    icon = okIcon;
                    break;
                case UNKNOWN :
                default :
            }

            labelIcon.setOverlay( icon, 3 );
        }
        // Tab 0 is PROBLEMS: it is added first, comes first in enum order and is never hidden
        // here. Setting null and then the icon gives the pane a changed value twice, so it updates
        // even though the same IconLabel instance, with new overlays, is reused.
        tabs.setIconAt( 0, null );
        tabs.setIconAt( 0, labelIcon );
    }

    /**
     * The validation status refresh.
     */
    public void updateValidationStatus()
    {
        String htmlError;
        // The black default prefix stays in place for VALID and any state not listed below.
        String start = "<html><font color='#000000'>";
        String error = editor.getValidity().getMessage();
        FormulaValidity problem = editor.getValidity();
        // The icon follows the editor's validity first; the checks below may replace it with
        // WARNING or clear it.
        updateProblemsIcon( problem.getState() );
        switch( problem.getState() )
        {
            case WARNING :
                start = warningPrefix;
                break;
            case DEPENDING_ERROR :
            // UNKNOWN uses the same colour as a depending error.
            case UNKNOWN :
                start = dependingErrorPrefix;
                break;
            case ERROR :
                start = errorPrefix;
                break;
            case VALID :
            default :
        }
        // The type checks run only when the editor reports no message and an item is set;
        // otherwise the editor's message is shown in the state colour.
        if( error == null && formula != null )
        {
            boolean empty = false;
            try
            {
                // An empty formula skips the type warnings. If isEmpty throws, empty stays false
                // and the checks still run.
                empty = FormulaField.isEmpty( editor.getText(),
                                              formula.getSyntax() == EditorContext.ContextKind.BASIC, reportEngine );
            }
            catch( ReportException ex )
            {
                // treated as not empty
            }
            int returnType = editor.getContext().getResultCode();
            // A non-empty selection formula whose result code is anything other than 8 gets a
            // warning instead of the correct message.
            if( (formula.getKind() == EditorItem.Kind.SELECTIONFORMULA) && (returnType != 8) && !empty )
            {
                String message = Messages.getMsg( "FormulaEditor.The_selection_formula_does_not_have_the_return_type_boolean" );
                htmlError = warningPrefix + message + htmlEnd;
                updateProblemsIcon( Validity.States.WARNING );
            }
            else if( (formula.getKind() == EditorItem.Kind.PROPERTYFORMULA || formula.getKind() == EditorItem.Kind.FIELDPROPERTIES)
                    && (returnType != requiredType) && !empty && (requiredType != -1) )
            {
                // A property formula warns when its result code differs from requiredType, unless
                // requiredType is -1; the message names the type that getTypeName returns for
                // requiredType.
                String typeName = EditorContext.getTypeName( requiredType );
                String message = Messages.getMsg( "FormulaEditor.The_formula_does_not_have_the_required_return_type", typeName );
                htmlError = warningPrefix + message + htmlEnd;
                updateProblemsIcon( Validity.States.WARNING );
            }
            else if( formula.getKind() == EditorItem.Kind.SQLEXPRESSION )
            {
                // SQL expressions are checked through their SQLField. A null or blank expression
                // shows the no-validation message and clears the icon overlay.
                SQLField sqlField = ((SQLFieldItem)formula).getSQLField();
                if( sqlField.getSQLExpression() == null || sqlField.getSQLExpression().trim().isEmpty() )
                {
                    htmlError = dependingErrorPrefix + Messages.getMsg( "FormulaEditor.NoValidationStatus" ) + htmlEnd;
                    updateProblemsIcon( (Validity.States)null );
                }
                else
                {
                    Validity validity = sqlField.validate();
                    htmlError = getValidationMessage( validity );
                }
            }
            else
            {
                // No warning applied: the correct message is shown in the colour chosen from the
                // state above.
                htmlError = start + Messages.getMsg( "FormulaEditor.Formula_is_correct" ) + htmlEnd;
            }
        }
        else
        {
            htmlError = start + error + htmlEnd;
        }
        setErrorText( htmlError );
    }

    /**
     * Checked in order: an Exception as error data gives its message in red, then UNKNOWN gives
     * the no-validation text, otherwise the generic incorrect text. VALID gives uncoloured HTML.
     */
    private String getValidationMessage( Validity validity )
    {
        if( validity.getState() != Validity.States.VALID )
        {
            if( validity.getErrorData() instanceof Exception )
            {
                return "<html><font color='#FF0000'>" + ((Exception)validity.getErrorData()).getMessage() + "</font></html>";
            }
            if( validity.getState() == Validity.States.UNKNOWN )
            {
                return "<html><font color='#FF4C00'>" + Messages.getMsg( "FormulaEditor.NoValidationStatus" ) + "</font></html>";
            }
            return "<html><font color='#FF0000'>" + Messages.getMsg( "FormulaEditor.Formula_is_incorrect" ) + "</font></html>";
        }
        return "<html>" + Messages.getMsg( "FormulaEditor.Formula_is_correct" ) + "</html>";
    }

    /**
     * @return if the breakpoints were modified
     */
    public boolean isBreakpointsModified()
    {
        // Delegates to the debug panel, which keeps the breakpoints.
        return debugPanel.isBreakpointsModified();
    }

    /**
     * Resets the modified flag of the breakpoints; the breakpoints stay.
     */
    public void clearBreakpointsModified()
    {
        debugPanel.clearBreakpointsModified();
    }

    /**
     * Handles all event for the Object
     * 
     */
    private class FormulaEventHandler extends MouseAdapter implements PropertyChangeListener
    {
        /*
         * (non-Javadoc)
         * 
         * @see
         * java.awt.event.MouseAdapter
         * #mouseClicked(java.awt.event .MouseEvent)
         */
        @Override
        public void mouseClicked( MouseEvent e )
        {
            // Only double-clicks on a JList, the constants lists, insert the selected value into
            // the editor. Null or non-String selections are ignored.
            if( e.getSource() instanceof JList && e.getClickCount() == 2 )
            {
                JList source = (JList)e.getSource();
                Object value = source.getSelectedValue();
                if( value instanceof String )
                {
                    editor.insertText( (String)value );
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.beans.PropertyChangeListener
         * #propertyChange(java.beans.
         * PropertyChangeEvent)
         */
        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // Events are handled only while an item is set. A "formula" change refreshes the SQL
            // for record-selection items and the help for all items.
            if( formula != null )
            {
                if( "formula".equals( evt.getPropertyName() ) && formula.isRecordSelection() )
                {
                    refreshSqlStatement();
                }
                if( "formula".equals( evt.getPropertyName() ) )
                {
                    refreshHelp();
                }
                // "sqlrefresh" is honoured only from the current item and only when its new value
                // is a Validity, whose message then replaces the problem text.
                if( "sqlrefresh".equals( evt.getPropertyName() ) && evt.getSource().equals( formula ) )
                {
                    Object newValue = evt.getNewValue();
                    if( newValue instanceof Validity )
                    {
                        Validity validity = (Validity)newValue;
                        setErrorText( getValidationMessage( validity ) );
                    }
                }
            }
        }
    }
}
