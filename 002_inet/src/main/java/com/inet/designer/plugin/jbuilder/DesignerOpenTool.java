/*
 * Installs the report designer into the IDE through the static initOpenTool entry point. After a
 * major-version check it starts the embedded designer and builds the toolbar groups and a nested
 * popup menu. It then registers a node class for .rpt and .xml files, a viewer factory, a
 * new-report wizard and a browser listener. The toolbar groups and the plugin menu are shared
 * static state: they start disabled, and the listener enables them while a report viewer is
 * active, switching the active editor and showing or hiding the fields browser window. Any failure
 * inside initOpenTool is caught and printed to the error stream.
 */
package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAdapter;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.FileNode;
import com.borland.primetime.node.Node;
import com.borland.primetime.util.VetoException;
import com.borland.primetime.wizard.Wizard;
import com.borland.primetime.wizard.WizardAction;
import com.borland.primetime.wizard.WizardManager;
import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.Startup;
import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.menu.DesignerOptionsMenu;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.cache.Cache;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;

/**
 * <code>DesignerOpenTool</code> initializes the OpenTool.
 * 
 */
public class DesignerOpenTool {

    /**
     * The five groups from optionsGroup to helpGroup go on the toolbar; all of them stay null
     * until initActionGroups runs.
     */
    static ActionGroup optionsGroup;

    static ActionGroup insertGroup;

    static ActionGroup reportGroup;

    static ActionGroup databaseGroup;

    static ActionGroup helpGroup;

    /**
     * Top-level menu that holds the five popup groups as submenus.
     */
    static ActionGroup pluginMenuGroup;

    static ActionGroup optionsPopupGroup;

    static ActionGroup insertPopupGroup;

    static ActionGroup reportPopupGroup;

    static ActionGroup databasePopupGroup;

    static ActionGroup helpPopupGroup;

    public static final boolean DEBUG_PLUGIN = false;

    /**
     * Builds two parallel sets of groups: the toolbar set and the popup set nested under
     * pluginMenuGroup. The sets differ: the options popup also offers document properties and page
     * layout, and the database popup adds database verification. Everything starts disabled and
     * the active editor is cleared, matching the state in which no report viewer is active.
     */
    private final static void initActionGroups() {
        optionsGroup = new ActionGroup( Messages.getMsg( "Options" ) );
        insertGroup = new ActionGroup( Messages.getMsg( "Insert" ) );
        reportGroup = new ActionGroup( Messages.getMsg( "Report" ) );
        databaseGroup = new ActionGroup( Messages.getMsg( "Database" ) );
        helpGroup = new ActionGroup( Messages.getMsg( "Help" ) );

        optionsPopupGroup = new ActionGroup( Messages.getMsg( "Options" ) );
        insertPopupGroup = new ActionGroup( Messages.getMsg( "Insert" ) );
        reportPopupGroup = new ActionGroup( Messages.getMsg( "Report" ) );
        databasePopupGroup = new ActionGroup( Messages.getMsg( "Database" ) );
        helpPopupGroup = new ActionGroup( Messages.getMsg( "Help" ) );

        pluginMenuGroup = new ActionGroup( Messages.getMsg( "plugin.menu.designer" ) );

        // toolbar and menubar
        optionsGroup.add( DesignerOptionsMenu.GENERAL_OPTIONS_ACTION );
        insertGroup.add( InsertMenu.TEXT_ACTION );
        insertGroup.add( OpenToolActions.insertDatabaseField );
        insertGroup.add( OpenToolActions.insertFormulaField );
        insertGroup.add( InsertMenu.SUMMARY_ACTION );
        insertGroup.add( InsertMenu.SUBREPORT_ACTION );
        insertGroup.add( InsertMenu.LINE_ACTION );
        insertGroup.add( InsertMenu.BOX_ACTION );
        insertGroup.add( InsertMenu.PICTURE_ACTION );
        insertGroup.add( InsertMenu.CHART_ACTION );
        reportGroup.add( OpenToolActions.sectionExpert );
        reportGroup.add( ReportMenuActions.recordSelectionAction );
        reportGroup.add( ReportMenuActions.groupSelectionAction );
        reportGroup.add( ReportMenuActions.sortRecordsAction );
        reportGroup.add( ReportMenuActions.documentPropertiesAction );
        databaseGroup.add( ReportMenuActions.visualLinkingAction );
        helpGroup.add( HelpActions.HELP_ACTION );
        helpGroup.add( HelpActions.ABOUT_ACTION );

        // popup menu
        optionsPopupGroup.setPopup( true );
        optionsPopupGroup.add( ReportMenuActions.documentPropertiesAction );
        optionsPopupGroup.add( DesignerOptionsMenu.GENERAL_OPTIONS_ACTION );
        optionsPopupGroup.add( ReportMenuActions.pageLayoutAction );
        insertPopupGroup.setPopup( true );
        insertPopupGroup.add( InsertMenu.TEXT_ACTION );
        insertPopupGroup.add( OpenToolActions.insertDatabaseField );
        insertPopupGroup.add( OpenToolActions.insertFormulaField );
        insertPopupGroup.add( InsertMenu.SUMMARY_ACTION );
        insertPopupGroup.add( InsertMenu.SUBREPORT_ACTION );
        insertPopupGroup.add( InsertMenu.LINE_ACTION );
        insertPopupGroup.add( InsertMenu.BOX_ACTION );
        insertPopupGroup.add( InsertMenu.PICTURE_ACTION );
        insertPopupGroup.add( InsertMenu.CHART_ACTION );
        reportPopupGroup.setPopup( true );
        reportPopupGroup.add( OpenToolActions.sectionExpert );
        reportPopupGroup.add( ReportMenuActions.recordSelectionAction );
        reportPopupGroup.add( ReportMenuActions.groupSelectionAction );
        reportPopupGroup.add( ReportMenuActions.sortRecordsAction );
        reportPopupGroup.add( ReportMenuActions.documentPropertiesAction );
        databasePopupGroup.setPopup( true );
        databasePopupGroup.add( OpenToolActions.verifyDatabase );
        databasePopupGroup.add( ReportMenuActions.visualLinkingAction );

        helpPopupGroup.setPopup( true );
        helpPopupGroup.add( HelpActions.HELP_ACTION );
        helpPopupGroup.add( HelpActions.ABOUT_ACTION );

        // The order of adding sets the submenu order: options, insert, database, report, help.
        pluginMenuGroup.add( optionsPopupGroup );
        pluginMenuGroup.add( insertPopupGroup );
        pluginMenuGroup.add( databasePopupGroup );
        pluginMenuGroup.add( reportPopupGroup );
        pluginMenuGroup.add( helpPopupGroup );

        // The nested popup groups are not disabled individually, only the menu that holds them.
        pluginMenuGroup.setEnabled( false );
        insertGroup.setEnabled( false );
        optionsGroup.setEnabled( false );
        reportGroup.setEnabled( false );
        databaseGroup.setEnabled( false );
        helpGroup.setEnabled( false );
        ActiveEditorHolder.setActiveEditor( (ReportEditor)null );
    }

    /**
     * Stays null when the version check rejects the IDE, so getListener then returns null.
     */
    private static OpenToolListener listener = null;

    /**
     * Installs the OpenTool.
     * 
     * @param jbMajorVersion int
     * @param jbMinorVersion int
     */
    public static void initOpenTool( byte jbMajorVersion, byte jbMinorVersion ) {
        try {
            // Check if this is a supported IDE version
            if( jbMajorVersion != 4 ) {
                return;
            }
            listener = new OpenToolListener();
            ActiveEditorHolder.registerListener( listener );

            Cache.getCache();

            // initialize the designer before the action groups are built
            Startup.startEmbedded( null, new String[0] );

            // Initialisation of the ActionGroups
            initActionGroups();

            // .rpt and .xml files are represented by a ReportFileNode
            FileNode.registerFileNodeClass( "rpt", Messages.getMsg( "Report_File" ),
                    reportFileNodeClass != null ? reportFileNodeClass
                            : ( reportFileNodeClass = loadClass( "com.inet.designer.plugin.jbuilder.ReportFileNode" ) ),
                    ReportFileNode.ICON );
            // The class is loaded lazily into reportFileNodeClass. The rpt registration finds the
            // field null and loads the class by name, so this second registration reuses the
            // stored class. A missing class surfaces as NoClassDefFoundError, which the outer
            // catch logs, and the remaining registrations are skipped.
            FileNode.registerFileNodeClass( "xml", Messages.getMsg( "Report_File" ),
                    reportFileNodeClass != null ? reportFileNodeClass
                            : ( reportFileNodeClass = loadClass( "com.inet.designer.plugin.jbuilder.ReportFileNode" ) ),
                    ReportFileNode.ICON );
            Browser.registerNodeViewerFactory( new ReportViewerFactory() );

            // The groups passed here are built by the earlier initActionGroups call and are still
            // null before it.
            Browser.addToolBarGroup( insertGroup );
            Browser.addToolBarGroup( optionsGroup );
            Browser.addToolBarGroup( reportGroup );
            Browser.addToolBarGroup( databaseGroup );
            Browser.addToolBarGroup( helpGroup );

            Browser.addMenuGroup( pluginMenuGroup );

            // add a wizard
            WizardManager.registerWizardAction( new WizardAction( Messages.getMsg( "Report" ), 'r',
                    Messages.getMsg( "plugin.newReport.longName" ), DesignerIcons.getIcon( "reportwizard.gif" ),
                    DesignerIcons.getIcon( "reportwizard.gif" ), true, Messages.getMsg( "plugin.newReport.category" ) ) {
                @Override
                public void update( Object obj ) {
                    super.update( obj );
                    // The new-report wizard is enabled only while the browser that holds the
                    // object has an active project.
                    setEnabled( Browser.findBrowser( obj ).getProjectView().getActiveProject() != null );
                }

                public Wizard createWizard() {
                    return new ReportWizard();
                }
            } );

            Browser.addStaticBrowserListener( new BrowserAdapter() {
                public void browserViewerDeactivating( Browser browser, Node node, NodeViewer viewer ) throws VetoException {
                    // Leaving a report viewer restores the install-time state and hides this
                    // browser's fields browser window.
                    if( viewer instanceof ReportNodeViewer ) {
                        pluginMenuGroup.setEnabled( false );
                        insertGroup.setEnabled( false );
                        optionsGroup.setEnabled( false );
                        reportGroup.setEnabled( false );
                        databaseGroup.setEnabled( false );
                        helpGroup.setEnabled( false );
                        ActiveEditorHolder.setActiveEditor( (ReportEditor)null );
                        getListener().getFieldsBrowserWindow( browser ).setVisible( false );
                    }
                }

                public void browserViewerActivated( Browser browser, Node node, NodeViewer viewer ) {
                    if( viewer instanceof ReportNodeViewer ) {
                        pluginMenuGroup.setEnabled( true );
                        insertGroup.setEnabled( true );
                        optionsGroup.setEnabled( true );
                        reportGroup.setEnabled( true );
                        databaseGroup.setEnabled( true );
                        helpGroup.setEnabled( true );
                        // The cast assumes that the node shown by a ReportNodeViewer is a
                        // ReportFileNode; getReportEditor creates that node's editor on first
                        // activation.
                        ReportFileNode fileNode = (ReportFileNode)node;
                        ReportEditor editor = fileNode.getReportEditor();
                        ActiveEditorHolder.setActiveEditor( editor );
                        Engine engine = editor.getSelectedEngine();
                        // Each file node has its own fields browser, which is pointed at the
                        // editor's selected report before the window is shown.
                        fileNode.fieldsBrowser.setEngine( engine );
                        // Show the FieldsBrowser
                        getListener().getFieldsBrowserWindow( browser ).setVisible( true );

                    }
                }
            } );

        } catch( Throwable ex ) {
            // Catching Throwable keeps any failure, including the Error from loadClass, from
            // escaping into the IDE; installation stops at the failing step.
            logError( ex );
        }
    }

    static void logError( Throwable t ) {
        // The stack trace is written into a local buffer that is then printed to the error
        // stream.
        StringWriter writer = new StringWriter();
        t.printStackTrace( new PrintWriter( writer ) );
        System.err.println( writer.toString() );
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error that keeps the
     * message, so callers need no checked-exception handling.
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            NoClassDefFoundError error = new NoClassDefFoundError( e.getMessage() );
            throw error;
        }
    }

    /**
     * Cached result of loadClass for the report file node; null until the first registration.
     */
    static Class reportFileNodeClass;

    static OpenToolListener getListener() {
        return listener;
    }

}
