/*
 * Hosts one report in the designer as a tabbed editor. Each engine gets its own design tab: the
 * main report and every opened subreport. An optional preview tab holds a report viewer. Selecting
 * a tab runs onTabChanged: on the preview tab it checks connections, drops stored prompt values
 * whose prompt type changed, and either builds new render data or reattaches the existing one;
 * leaving the preview clears that data again. Remote reports are rendered by URL, and modified
 * ones are first uploaded as temporary copies that are tracked and deleted later. The engineTabs
 * map must stay in step with the tab pane, and suppressEvents silences tab change handling while
 * dispose and readExternal rebuild the tabs.
 */
package com.inet.designer.editor;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.designer.ActiveViews;
import com.inet.designer.CancelledException;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerRenderData;
import com.inet.designer.fieldbrowser.FieldBrowserPanel;
import com.inet.designer.fieldbrowser.TreeStateSnapshot;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.reportbrowser.ReportBrowser;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.viewer.ImagePrintService;
import com.inet.designer.viewer.ImagePrinterJob;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;
import com.inet.lib.util.EncodingFunctions;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.EngineStatus;
import com.inet.report.PromptField;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.ReferenceHolder;
import com.inet.report.Subreport;
import com.inet.report.SubreportLink;
import com.inet.report.event.EngineFinishEvent;
import com.inet.report.event.EngineFinishListener;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.Repository;
import com.inet.report.filechooser.model.drive.DriveRepository;
import com.inet.report.filechooser.model.json.RemoteRepository;
import com.inet.report.repository.ssl.SslTrustHolder;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.viewer.PrinterJobProgress;
import com.inet.viewer.Progress;
import com.inet.viewer.RenderData;
import com.inet.viewer.ReportView;
import com.inet.viewer.SwingReportView;
import com.inet.viewer.SwingReportViewer;
import com.inet.viewer.URLRenderData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CancellationException;

import javax.annotation.SuppressFBWarnings;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Instances come only from createEditor, because the constructor is private. The preview panel is
 * added after the design tabs, and addEngineTab inserts new design tabs at tab count minus one.
 * Code that subtracts one from the tab count for the preview relies on that layout.
 */
public class EditorComponent extends AbstractEditorPanel
{
    /** Tabbed pane for the EditorComponent */
    EditorContext tabbedPane = new EditorContext();

    /** Panel containing the Preview Viewer */
    private JPanel previewPanel = new JPanel();

    /** Viewer for the report preview */
    private transient SwingReportViewer viewer;

    /** Layout Manager in {@link EditorComponent#previewPanel} */
    private BorderLayout layout = new BorderLayout();

    /**
     * Assigned only in readExternal and written back unchanged by writeExternal.
     */
    private String title;

    /**
     * Package-visible document frame, returned both by getDocumentFrame and by getFrame.
     */
    SelectableComponent frame;

    /** Map of engine tabs */
    private HashMap<Engine, DesignerDocument> engineTabs = new HashMap<Engine, DesignerDocument>();

    /**
     * Wraps the render data of the current preview. It stays null until the preview tab is first
     * selected, and is replaced whenever needsRerender reports that the render data kind no longer
     * fits the report location. The refresh listener checks it for null. The finish listener and
     * createThumbnail dereference it directly, so they rely on the preview having been built.
     */
    private RenderDataAdapter reportRenderer;

    /**
     * Maps a prompt field index to the prompt type seen on the last switch to the preview.
     * Example: prompt 0 was recorded with type 3 and now has type 5, so onTabChanged clears both
     * "prompt0" and "prompt" plus the field name before storing 5.
     */
    private HashMap<Integer, Integer> promptTypes = new HashMap<Integer, Integer>();

    /**
     * Handler returned by getEditActions whenever no override is set.
     */
    private final EditActions defaultHandler = new DesignerEditActions(this);

    /**
     * When non-null, this replaces defaultHandler in getEditActions; setOverrideHandler(null)
     * switches back.
     */
    private EditActions overrideHandler = null;

    /**
     * Undo and redo manager handed out by getDelegate.
     */
    private DesignerUndoRedo reportHandler = new DesignerUndoRedo(this);

    /** Listener for prompt field changes, removes the stored values of changed prompts */
    private RDC.FieldsRefreshListener fieldsRefreshListener = new RDC.FieldsRefreshListener()
    {

        /**
         * Removes the stored value of the changed prompt field
         */
        public void refresh( RDC.FieldsRefreshEvent fre )
        {
            // Only prompt fields with cause 1 or 2 are handled; other fields and causes leave the
            // stored values alone.
            if( fre.getField() != null && fre.getField() instanceof PromptField
                && ( fre.getCause() == 1 || fre.getCause() == 2 ) )
            {
                // Nothing is stored yet when the preview was never opened, so there is nothing to
                // remove.
                if( reportRenderer != null )
                {
                    Properties properties = reportRenderer.getProperties();
                    // The key is "prompt" plus the field name, so a prompt named Region maps to
                    // "promptRegion". onTabChanged clears the same key form when a prompt type
                    // changes.
                    String s = "prompt" + fre.getField().getName();
                    if( properties.getProperty( s ) != null )
                    {
                        properties.remove( s );
                    }
                }
            }
        }

    };

    /** Listener for thumbnail generation */
    private PropertyChangeListener loadingStatusListener = new PropertyChangeListener()
    {

        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // Reacts only to the transition from old value 1 to new value 2. Both values are cast
            // to Integer, so the event must carry Integer objects.
            if( ( (Integer)evt.getOldValue() ).intValue() == 1
                && ( (Integer)evt.getNewValue() ).intValue() == 2 )
            {
                // The thumbnail is rendered on a new thread so the property change returns at
                // once. A ReportException there is only logged.
                new Thread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            createThumbnail( getEngine() );
                        }
                        catch( ReportException e )
                        {
                            DesignerLog.logError( e );
                        }
                    }
                } ).start();
            }
        }

    };

    /** Listener that reports engine errors and starts the thumbnail generation */
    private EngineFinishListener engineFinishListener = new EngineFinishListener()
    {

        public void engineFinish( final EngineFinishEvent fte )
        {
            // The status is read from the current renderer, not from the event, so errors of the
            // preview's render data are reported.
            final EngineStatus status = reportRenderer.getEngineStatus();
            if( status != null && status.getErrorCount() > 0 )
            {
                // Errors are walked from the last index down to 0. Each error's cause is added to
                // the status bar against the main engine.
                for( int i = status.getErrorCount() - 1; i >= 0; i-- )
                {
                    // Errors are only reported while a tab exists at index 0.
                    if( getTab( 0 ) != null )
                    {
                        DesignerFrame.getStatusBar().addError( status.getError( i ).getCause(), getEngine() );
                    }
                }
            }

            try
            {
                // getPageCount serves as a check here. If it throws, the report did not render
                // usable pages, so no thumbnail is started.
                fte.getEngine().getPageCount();
            }
            catch( ReportException e )
            {
                return;
            }

            // Same thumbnail path as loadingStatusListener, started here for local reports once
            // their engine has finished.
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        createThumbnail( getEngine() );
                    }
                    catch( ReportException e )
                    {
                        DesignerLog.logError( e );
                    }
                }
            } ).start();
        }
    };

    /**
     * View created for the preview's render data. When the render data is reused, this view is
     * reloaded instead of being recreated.
     */
    private ReportView reportView = null;

    /**
     * While true, onTabChanged returns at once. dispose sets it for good; readExternal sets it
     * only while it rebuilds the tabs.
     */
    private boolean suppressEvents = false;

    /**
     * Temporary copies uploaded by prepareRemoteData. deleteTempFiles deletes them and empties the
     * list.
     */
    private List<FileEntry> tempReports = new ArrayList<FileEntry>();

    /**
     * True while the preview tab is the selected tab. Leaving the preview clears the renderer and
     * hides the viewer only when this flag is set.
     */
    private boolean previewActive;

    /**
     * Per-tab view snapshots filled by saveStates, indexed by tab position.
     */
    private ViewSnapshot[] savedStates;

    /**
     * Create EditorComponent
     *
     * @param engine
     * @param fb
     *            the field browser
     */
    private EditorComponent( Engine engine, FieldBrowserPanel fb )
    {
        // If building the tabs fails, the exception is only logged as a warning, so the instance
        // still exists but may lack some of its tabs.
        super( engine, fb );

        setLayout( new BorderLayout() );
        try
        {
            initLayout();
        }
        catch( Exception e )
        {
            DesignerLog.logWarn( e );
        }
    }

    @Override
    public EditActions getEditActions()
    {
        // An installed override takes precedence over the default design actions.
        if( overrideHandler != null )
        {
            return overrideHandler;
        }
        return defaultHandler;
    }

    /**
     * Passing null returns getEditActions to the default handler.
     */
    public void setOverrideHandler( EditActions handler )
    {
        overrideHandler = handler;
    }

    /**
     * Adds a ChangeListener to the EditorComponent
     *
     * @param listener
     *            the ChangeListener to add
     */
    public void addTabChangeListener( ChangeListener listener )
    {
        // tabbedPane becomes null after dispose, so this silently does nothing then.
        if( tabbedPane != null )
            tabbedPane.addChangeListener( listener );
    }

    /**
     * Removes a specific ChangeListener from the EditorComponent
     *
     * @param listener
     *            the ChangeListener to remove
     */
    public void removeTabChangeListener( ChangeListener listener )
    {
        if( tabbedPane != null )
            tabbedPane.removeChangeListener( listener );
    }

    public int getDesignTabCount()
    {
        // Example: one design tab plus a visible preview gives a tab count of 2 and a result of 1.
        int tabcount = tabbedPane.getTabCount();
        if( DesignerApp.dataModel.isPreviewTabVisible() )
            tabcount--; // Remove the tab with the report preview from the
                        // count.
        return tabcount;

    }

    public Collection<DesignerDocument> getEngineTabs()
    {
        return engineTabs.values();
    }

    public DesignerDocument getTab( int index )
    {
        // The index must refer to a design tab. The preview panel is not a DesignerDocument, so
        // casting it here throws ClassCastException.
        return (DesignerDocument)tabbedPane.getComponentAt( index );
    }

    public int getTabCount()
    {
        return tabbedPane.getTabCount();
    }

    public void selectTab( int index )
    {
        tabbedPane.setSelectedIndex( index );
    }

    public SelectableComponent getDocumentFrame()
    {
        return frame;
    }

    @Override
    public void showProperties()
    {
        // With no design tab selected, for instance while the preview is shown, nothing is
        // applied.
        DesignerDocument design = getSelectedTab();
        if( design == null )
            return;
        // The selected design elements are passed to DesignerApp.applyToEditors, and only when at
        // least one is selected.
        DesignElement[] pageElements = design.getPage().getSelectedEditors();
        if( pageElements.length > 0 )
            DesignerApp.applyToEditors( pageElements, null );
    }

    @Override
    public Element[] getSelectedElements()
    {
        DesignerDocument design = getSelectedTab();
        // When no design tab is selected, an empty array is returned rather than null.
        if( design == null )
            return new Element[0];
        DesignElement[] editors = design.getPage().getSelectedEditors();
        Element[] elems = new Element[editors.length];
        // The result keeps the order of the selection model's editors, one element per editor.
        for( int a = 0; a < editors.length; a++ )
        {
            elems[a] = editors[a].getElement();
        }
        return elems;
    }

    @Override
    public boolean hasSelection()
    {
        DesignerDocument design = getSelectedTab();
        if( design == null )
            return false;
        // Reports false both when nothing is selected and when the preview tab is active.
        return design.getPage().getSelectedEditors().length > 0;
    }

    @Override
    public boolean deleteSelected()
    {
        // Elements are deleted only when the browser holder does not own focus. Otherwise the
        // method returns false and deletes nothing.
        if( !getBrowserHolder().isFocusOwner() )
        {
            DesignerDocument design = getSelectedTab();
            if( design != null )
            {
                DesignView page = design.getPage();
                page.deleteSelected();
                // The deletion is recorded as an undo step with the modified flag set.
                design.getHost().addUndoStep( Messages.getMessage( "Delete" ), true );
                return true;
            }
        }
        return false;
    }

    @Override
    public void selectElement( Element element )
    {
        DesignerDocument design = getSelectedTab();
        if( design != null )
        {
            DesignView page = design.getPage();
            SelectionManager sm = page.getSelectionModel();
            // Replaces the whole selection with the single editor found for the element.
            sm.clearSelection();
            DesignElement editor = DesignerApp.findEditorFor( element );
            sm.addElement( editor );
            // Scrolls the page so the newly selected editor's bounds become visible.
            page.scrollRectToVisible( editor.getBounds() );
        }
    }

    /**
     * Builds the tabs in a fixed order. The first design tab is added before the change listener
     * is registered, so selecting it does not run onTabChanged. The preview tab is added last.
     */
    private void initLayout() throws Exception
    {
        previewPanel.setLayout( layout );
        Object reportTitle = null;
        // Remote reports label the preview tab with a different message than local ones.
        if( RemoteReports.isRemoteEngine( getEngine() ) )
            reportTitle = Messages.getMessage( "ReportEditor.ResultFromRepo" );
        else
            reportTitle = Messages.getMessage( "ReportEditor.Result" );

        // The panel's name is presumably used as its tab title.
        previewPanel.setName( (String)reportTitle );

        // The viewer has to exist before any tab switch can show the preview.
        createViewer();
        addEngineTab( getEngine(), Messages.getMessage( "ReportEditor.Design" ) );
        tabbedPane.addChangeListener( new ChangeListener()
        {

            /**
             * The selected tab has changed, update the preview and the browsers
             */
            @Override
            public void stateChanged( ChangeEvent e )
            {
                onTabChanged();
            }

        } );

        // The preview is appended after the design tab, and the false flag differs from the flag
        // given to later subreport tabs.
        if( DesignerApp.dataModel.isPreviewTabVisible() )
        {
            tabbedPane.addTab( previewPanel, false );
        }
        add( tabbedPane.getComponent(), BorderLayout.CENTER );

        // Registered here and removed again in dispose, so prompt edits discard the stale stored
        // prompt values.
        getEngine().getFields().addListener( fieldsRefreshListener );
    }

    private void createViewer()
    {
        // The viewer is created by the data model and placed in the centre of the preview panel.
        // onTabChanged calls this again to replace a viewer.
        viewer = DesignerApp.dataModel.createViewer();
        previewPanel.add( viewer, BorderLayout.CENTER );
    }

    /**
     * Reuses the document already mapped to the engine, so reopening a subreport whose tab was
     * removed brings back the same DesignerDocument.
     */
    public void addEngineTab( Engine engine, String name )
    {
        boolean isNew = false;
        DesignerDocument tab = engineTabs.get( engine );
        if( tab == null )
        {
            isNew = true;
            tab = new DesignerDocument( this );
            engineTabs.put( engine, tab );
        }

        tab.setEngine( engine );
        tab.setName( name );

        // New tabs go before the last tab. Example: with [Design, Preview] the count is 2, so
        // index 1 puts the subreport before the preview. On the first call from initLayout the
        // count is 0, so the index is clamped to 0.
        int index = tabbedPane.getTabCount() - 1;
        if( index < 0 )
        {
            index = 0;
        }
        if( !tabbedPane.containsComponent( tab ) )
        {
            // The flag passed along is true only for an index above 0, so the main design tab gets
            // false.
            tabbedPane.addTab( tab, index, index > 0 );
        }
        // The tab is selected even when it was already present.
        tabbedPane.selectComponent( tab );
        // The undo step is added only the first time a tab is created for a name other than the main
        // design name.
        if( isNew )
        {
            // The undo step is recorded only when the tab name differs from the main design tab
            // name.
            if( !Messages.getMessage( "ReportEditor.Design" ).equals( name ) )
            {
                // Only added for subreports
                addUndoStep( Messages.getMessage( "Open_Subreport" ), false );
            }
        }
    }

    public void selectEngineTab( Engine engine )
    {
        // Despite the method name, this removes the engine's tab from the pane. The map entry
        // remains, so addEngineTab can add the same document again.
        DesignerDocument tab = engineTabs.get( engine );

        if( tab != null )
        {
            tabbedPane.removeTab( tab );
        }
    }

    void onTabChanged()
    {
        // Set during dispose and readExternal so that removing and adding tabs does not trigger
        // preview work.
        if( suppressEvents )
            return;

        Component selectedComponent = tabbedPane.getSelectedComponent();
        if( selectedComponent == previewPanel )
        {
            // Prompting for database login is enabled while the preview is active and turned off
            // again when another tab is selected.
            DesignerApp.setPromptForDatabase( true );
            previewActive = true;

            try
            {
                // Check for connections. If there is none, do not create a
                // viewer.
                if( isRemote() )
                    DesignerApp.checkConnections( getEngine() );
                else
                    DesignerApp.checkAllDatasources( selectedComponent, getEngine(), false );

                // Stored prompt values are cleared only when a prompt's type differs from the last
                // recorded one. A prompt seen for the first time only records its type.
                int promptCount = getEngine().getFields().getPromptFieldsCount();
                for( int i = 0; i < promptCount; i++ )
                {
                    PromptField field = getEngine().getFields().getPromptField( i );
                    Integer fieldNo = new Integer( i );
                    Integer fieldType = new Integer( field.getPromptType() );
                    Integer oldType = promptTypes.get( fieldNo );
                    if( oldType != null && !fieldType.equals( oldType ) )
                    {
                        // type has changed, we need to reset the entered values
                        reportRenderer.setReportProperty( "prompt" + i, null );
                        reportRenderer.setReportProperty( "prompt" + field.getName(), null );
                    }
                    promptTypes.put( fieldNo, fieldType );
                }

                // A new viewer is built only when no renderer exists yet or its render data kind
                // no longer matches whether the report is remote.
                if( needsRerender() )
                {
                    // The old views are closed and the old viewer removed before the new viewer
                    // and renderer are created, so no view keeps the previous render data.
                    viewer.closeAllReportViews();
                    previewPanel.remove( viewer );
                    createViewer();
                    RenderData data = createRenderData();
                    reportRenderer = new RenderDataAdapter( data );
                    // The finish listener is attached only to local render data. Remote views
                    // report their progress through the LoadingStatus property instead.
                    if( !isRemote() )
                        reportRenderer.addFinishListener( engineFinishListener );

                    reportView = viewer.addNewReportView( reportRenderer.getRenderData() );
                    if( isRemote() && reportView instanceof SwingReportView )
                        ( (SwingReportView)reportView ).addPropertyChangeListener( "LoadingStatus",
                                                                                   loadingStatusListener );
                    // The renderer is asked to prompt again when the report is refreshed.
                    reportRenderer.setPromptOnRefresh( true );
                }
                else
                {
                    // Reusing URL render data still runs prepareRemoteData again. That call may
                    // upload a fresh temporary copy and update the report location.
                    if( reportRenderer.getRenderData() instanceof URLRenderData )
                    {
                        URLRenderData urlData = (URLRenderData)reportRenderer.getRenderData();
                        prepareRemoteData( urlData );
                    }
                    else
                    {
                        // Local render data is pointed at the current engine again, since the
                        // report may have changed since the last preview.
                        reportRenderer.attachEngine( getEngine() );
                        reportRenderer.addFinishListener( engineFinishListener );
                    }
                    if( reportView != null )
                    {
                        // The reload and the switch of the current view run later on the Swing
                        // event thread.
                        Runnable thread = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                reportView.reload();
                                viewer.setCurrentReportView( reportView );
                            }
                        };
                        SwingUtilities.invokeLater( thread );
                    }
                }

                // set some properties
                String hasGropuTree = ConfigurationManager.getInstance().getCurrent().getProperties().getProperty(
                                                                                                                   ConfigKey.HAS_GROUP_TREE.getKey(),
                                                                                                                   ConfigKey.HAS_GROUP_TREE.getDefault() );
                // The group tree is switched off only when the configured value is not "true"
                // (case ignored). Otherwise the viewer's own setting is left untouched.
                boolean isGroupTree = "true".equalsIgnoreCase( hasGropuTree );
                if( !isGroupTree )
                {
                    viewer.setHasGroupTree( false );
                    DesignerLog.logWarn( "GroupTree forced to be OFF" );
                }
                viewer.setVisible( true );
                // When the preview was left earlier, the viewer was removed from the panel, so it
                // is put back here.
                if( viewer.getParent() == null )
                    previewPanel.add( viewer, BorderLayout.CENTER );
            }
            catch( CancelledException ce )
            {
                // reset the selection to the first tab
                tabbedPane.setSelectedIndex( 0 );
                return;
            }
            catch( Exception e )
            {
                // Any other failure is shown to the user, and the selection goes back to the first
                // tab just as after a cancel.
                DesignerMessages.showError( e );
                tabbedPane.setSelectedIndex( 0 );
                return;
            }
        }
        else
        {
            DesignerApp.setPromptForDatabase( false );
            // Leaving the preview clears the renderer and detaches the viewer, but only if the
            // preview had been active.
            if( previewActive && reportRenderer != null )
            {
                previewActive = false;
                reportRenderer.clear();
                viewer.setVisible( false );
                previewPanel.remove( viewer );
            }
        }
        // The report browser shows the engine of the selected design tab, or nothing while the
        // preview is selected.
        if( selectedComponent != null && selectedComponent instanceof DesignerDocument )
        {
            ReportBrowser.getInstance().setReport( getSelectedEngine() );
        }
        else
        {
            ReportBrowser.getInstance().setReport( null );
        }
        ActiveViews activeViews = DesignerFrame.instance.getModel();
        // The browser holder is pointed at whatever editor the frame model reports as active.
        getBrowserHolder().setEditor( activeViews.getActiveEditor() );

    }

    /**
     * Example: a report that was local and has since become remote still holds DesignerRenderData,
     * so this returns true. A local report holding URLRenderData likewise returns true.
     */
    private boolean needsRerender() throws ReportException
    {
        if( reportRenderer == null )
            return true;
        RenderData renderData = reportRenderer.getRenderData();
        if( isRemote() && renderData instanceof DesignerRenderData )
            return true;
        if( !isRemote() && renderData instanceof URLRenderData )
            return true;
        return false;
    }

    @Override
    public Engine getSelectedEngine()
    {
        // Returns the engine of the selected design tab, which may be a subreport. It is null
        // while the preview is selected.
        DesignerDocument sel = getSelectedTab();
        Engine engine = null;
        if( sel != null )
            engine = sel.getEngine();
        return engine;
    }

    @Override
    protected DocumentUndoManager getDelegate()
    {
        return reportHandler;
    }

    /**
     * Creates the render data for the preview of the report.
     */
    private RenderData createRenderData() throws URISyntaxException, ReportException, IOException, CancelledException
    {
        RenderData data = null;
        final Engine engine = getEngine();
        // An "UnsavedRemote" marker makes the method save to the repository first. If the marker
        // is still there after that attempt, rendering is refused with an exception.
        if( engine.getUserProperties() != null && engine.getUserProperties().containsKey( "UnsavedRemote" ) )
        {
            DesignerApp.dataModel.saveOnRepository();
            if( engine.getUserProperties() != null && engine.getUserProperties().containsKey( "UnsavedRemote" ) )
            {
                throw ReportExceptionFactory.createReportException( ReportErrorCode.CannotRenderUnsavedRemoteReport );
            }
            else
            {

                // After a successful save, the active editor's undo history is cleared, and its
                // file name and report URL are updated to the saved report.
                ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
                reportEditor.getUndoRedo().clearHistory();
                reportEditor.setFileName( DesignerUtils.getReportDisplayTitle( engine ) );
                DesignerFrame.instance.fireReportSaved( engine.getReportFile() );
                reportEditor.setReportUrl( engine.getReportFile() );
            }
        }

        URL reportFile = engine.getReportFile();
        String path = reportFile.getProtocol();

        // start base generation of URL
        if( isRemote() )
        {
            // The initial location built here is replaced later, because prepareRemoteData ends by
            // calling setReportLocation on this data.
            String replacement = "report/?report=";
            path = path.replaceFirst( "repository/", replacement + "repo:" );
            path = path.replaceFirst( "drive/", replacement + "drive:" );
            data = new URLRenderData( path );
            // The URL connection uses the socket factory and hostname verifier of the shared SSL
            // trust configuration. This component is set as parent of the trust acceptor.
            SslTrustHolder.getAcceptor().setParent( this );
            ( (URLRenderData)data ).setSslSocketFactory( SslTrustHolder.getSslConfig().getSocketFactory() );
            ( (URLRenderData)data ).setHostnameVerifier( SslTrustHolder.getSslConfig().getHostnameVerifier() );
            prepareRemoteData( data );
            // Remote rendering passes the configured stop-after-page value as a report property.
            data.setReportProperty( "stopafterpage", ConfigurationManager.getInstance().getCurrent().get(
                                                                                                         ConfigKey.STOP_AFTER_PAGE.getKey(),
                                                                                                         ConfigKey.STOP_AFTER_PAGE.getDefault() ) );
        }
        else
        {
            // Local previews render the engine in process through DesignerRenderData.
            data = new DesignerRenderData( getEngine(), getName(), this );
        }
        // The default JVM locale is passed to the renderer for both local and remote data.
        data.setReportProperty( "locale", Locale.getDefault().toString() );
        return data;
    }

    /**
     * Returns whether the report is located on a remote repository.
     */
    private boolean isRemote() throws ReportException
    {
        boolean isRemote = false;
        final Engine engine = getEngine();
        // Remoteness is decided by RemoteReports for the main engine each time, not cached.
        isRemote = RemoteReports.isRemoteEngine( engine );
        return isRemote;
    }

    /**
     * Stores the data source configurations of the repository in the meta properties of the engine and its subreports.
     * @return true if any configuration was set
     */
    private boolean applyDatasourceConfig( Engine engine, ValueAccessor ctx ) throws ReportException
    {
        // Returns true if at least one data source of this engine or of its subreports got a
        // configuration.
        boolean changed = false;
        DatabaseTables datasources = engine.getDatabaseTables();
        for( int i = 0; i < datasources.getDatasourceCount(); ++i )
        {
            Datasource datasource = datasources.getDatasource( i );
            String dsConfigName = datasource.getDataSourceConfigurationName();
            // A null result from the repository context means there is no configuration for that
            // name, so the data source is skipped.
            String datasourceConf = ctx.convert( dsConfigName );
            if( datasourceConf != null )
            {
                // The key is "designer." followed by the configuration name, so a configuration
                // named Sales becomes "designer.Sales".
                engine.getMetaProperties().put( "designer." + datasource.getDataSourceConfigurationName(),
                                                datasourceConf );
                changed = true;
            }
        }
        // Only the main engine recurses into its subreports, so subreports are visited one level
        // deep and not walked again from themselves.
        if( !engine.isSubEngine() )
        {
            for( int i = 0; i < engine.getSubReportCount(); ++i )
            {
                changed |= applyDatasourceConfig( engine.getSubReport( i ), ctx );
            }
        }
        return changed;
    }

    private void clearDatasourceConfig( Engine engine ) throws ReportException
    {
        // Mirrors applyDatasourceConfig: it removes the same "designer." keys from the engine and,
        // for a main engine, from each subreport.
        DatabaseTables datasources = engine.getDatabaseTables();
        for( int i = 0; i < datasources.getDatasourceCount(); ++i )
        {
            Datasource datasource = datasources.getDatasource( i );
            engine.getMetaProperties().remove( "designer." + datasource.getDataSourceConfigurationName() );
        }
        if( !engine.isSubEngine() )
        {
            for( int i = 0; i < engine.getSubReportCount(); ++i )
            {
                clearDatasourceConfig( engine.getSubReport( i ) );
            }
        }
    }

    /**
     * Check if the report is modified and can be executed directly or need to be saved into a temporary report in the repository.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only used on client side" )
    private void prepareRemoteData( RenderData data ) throws ReportException, IOException, CancelledException
    {
        // Chooses between running the stored repository report and uploading a modified temporary
        // copy, then sets the report location of the render data.
        Engine engine = getEngine();
        URL reportFile = engine.getReportFile();
        FileEntry cachedModel = RemoteConnections.getFileCache( reportFile );
        if( cachedModel == null )
        {
            // Without a cached file entry the repository location is unknown, so execution is
            // refused.
            throw new ReportException( "Report can not be executed.", 0 );
        }
        final FolderEntry folder = cachedModel.getParent();
        Repository repository = RemoteConnections.getRepositoryFor( cachedModel );
        if( repository == null )
        {
            throw new ReportException( "Report can not be executed.", 0 );
        }

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ValueAccessor configContext = RemoteReports.getInstance().getCacheFor(
                                                                                               repository.getDriveUrlText() );
        // The configuration is put into the engine's meta properties before saving, so the
        // serialized copy carries it. clearDatasourceConfig removes it again right after the save,
        // so the open engine keeps no leftover keys.
        boolean applyDatasourceConfig = applyDatasourceConfig( engine, configContext );

        RDC.saveEngine( out, engine );
        // report problems that occurred while loading the engine
        if( engine.getLoadExceptions() != null )
        {

            // Problems recorded while the engine was loaded are shown in the status bar on each
            // run.
            for( final Exception ll : engine.getLoadExceptions() )
            {
                DesignerFrame.getStatusBar().addError( ll, engine );
            }

        }
        clearDatasourceConfig( engine );
        // Previous temporary copies are removed before a new one may be uploaded, so at most the
        // latest run's copy stays tracked.
        deleteTempFiles();
        String fullPath = DesignerUtils.urlToString( reportFile );
        // File URLs are turned into absolute file paths. If the URL is not a valid URI, the
        // decoded URL path is used instead.
        if( "file".equalsIgnoreCase( reportFile.getProtocol() ) )
        {
            try
            {
                fullPath = new File( reportFile.toURI() ).getAbsolutePath();
            }
            catch( URISyntaxException e )
            {
                DesignerLog.logDebug( e );
                fullPath = DesignerUtils.urlDecode( reportFile.getPath() );
            }
        }
        // Only an unmodified report with no applied data source configuration can run the stored
        // repository file directly.
        if( !isModified() && !applyDatasourceConfig )
        {
            // we can use the stored backend report
            // short the url to the repository path
            if( fullPath.indexOf( "repository/" ) != -1 )
                fullPath = fullPath.substring( fullPath.indexOf( "repository/" ) + "repository/".length() - 1 );
            if( fullPath.indexOf( "drive/" ) != -1 )
                fullPath = fullPath.substring( fullPath.indexOf( "drive/" ) + "drive/".length() - 1 );

            // The trimmed path is URL-encoded. A "t" property with the current time follows, so
            // repeated runs differ in their parameters.
            fullPath = EncodingFunctions.encodeUrlPath( fullPath );

            // add a timestamp parameter
            data.setReportProperty( "t", "" + System.currentTimeMillis() );

        }
        else
        {
            // we must store the report on the repository
            // save to temp repository
            final String[] split = fullPath.split( "/" );
            // Splitting a path made only of slashes, such as "/", gives an empty array, which is
            // rejected here.
            if( split.length == 0 )
                throw new ReportException( "No valid repository file.", 0 );
            // Example: "/sales/q1.rpt" gives currentName "q1.rpt" and path "/sales/". temp becomes
            // ".~" plus the current milliseconds plus "~q1.rpt", in the same folder.
            String currentName = split[split.length - 1];
            String path = fullPath.substring( 0, fullPath.length() - currentName.length() );
            String temp = ".~" + System.currentTimeMillis() + "~" + currentName;
            fullPath = path + temp;
            if( fullPath.indexOf( "repository/" ) != -1 )
                fullPath = fullPath.substring( fullPath.indexOf( "repository/" ) + "repository/".length() - 1 );
            if( fullPath.indexOf( "drive/" ) != -1 )
                fullPath = fullPath.substring( fullPath.indexOf( "drive/" ) + "drive/".length() - 1 );

            // A final copy of the name for use inside the callback, together with the serialized
            // bytes in out.
            final String tempName = temp;
            FileEntry tempEntry;
            try
            {
                // The upload runs through LockPane.callAndWait on this component, and the caller
                // waits for the created entry.
                tempEntry = (FileEntry)LockPane.callAndWait( this, new AsyncCallback<FileEntry, Void>()
                {
                    public FileEntry createTempReport() throws Exception
                    {
                        return folder.createReport( tempName, new ByteArrayInputStream( out.toByteArray() ) );
                    }

                    public Object call() throws Exception
                    {
                        return createTempReport();
                    }

                } );
            }
            catch( Exception e )
            {
                // Failures are mapped so callers see ReportException, CancelledException for a
                // cancelled wait, or IOException. Anything else is wrapped in an IOException.
                if( e instanceof ReportException )
                    throw (ReportException)e;
                if( e instanceof CancellationException )
                    throw new CancelledException();
                if( e instanceof IOException )
                    throw (IOException)e;
                throw new IOException( e );
            }
            // A missing or non-existent entry after the upload counts as a temporary file that
            // could not be saved.
            if( tempEntry == null || !tempEntry.exists() )
                throw ReportExceptionFactory.createReportException( ReportErrorCode.repositoryTempfileNotSavable );
            // The copy is cached under its own URL and tracked, so deleteTempFiles can remove both
            // the cache entry and the file later.
            RemoteConnections.putFileCache( new URL( tempEntry.getPath() ), tempEntry );
            tempReports.add( tempEntry );
        }

        // Example: the drive URL text ending in "/repository" gets a "/" appended and then the
        // encoded "repo:/sales/q1.rpt". The first "repository/" is replaced by "report/?report=",
        // so the parameter follows "report/?report=".
        String driveUrl = repository.getDriveUrlText() + "/";
        String newPath;
        if( repository instanceof RemoteRepository )
        {
            newPath = EncodingFunctions.encodeUrlParameter( "repo:" + fullPath );
            newPath = driveUrl + newPath;
            newPath = newPath.replaceFirst( "repository/", "report/?report=" );
        }
        else if( repository instanceof DriveRepository )
        {
            newPath = EncodingFunctions.encodeUrlParameter( "drive:" + fullPath );
            newPath = driveUrl + newPath;
            newPath = newPath.replaceFirst( "drive/", "report/?report=" );
        }
        else
        {
            // Repositories of other types get only the drive URL with a trailing slash as
            // location.
            newPath = driveUrl;
        }
        data.setReportLocation( newPath );
    }

    @Override
    public JComponent getComponent()
    {
        return this;
    }

    /**
     * Called when the EditorComponent is no longer used, removes listeners
     */
    @Override
    public void dispose()
    {
        // Set first so that removing tabs below does not run onTabChanged on a component being
        // torn down.
        suppressEvents = true;
        if( getEngine() != null )
        {
            try
            {
                // A saved report's URL is added to the last opened list before the field listener
                // and the file cache entry are removed.
                URL coreReportFile = getEngine().getReportFile();
                if( coreReportFile != null )
                    DesignerApp.addUrlToLastOpened( coreReportFile );
                getEngine().getFields().removeListener( fieldsRefreshListener );
                RemoteConnections.removeFileCache( coreReportFile );
            }
            catch( ReportException re )
            {
                DesignerMessages.showError( re );
            }
            // The data model is told the main report is closed and then each subreport. A
            // ReportException in the loop stops telling the remaining subreports.
            DesignerApp.dataModel.closedReport( getEngine() );
            try
            {
                for( int i = 0; i < getEngine().getSubReportCount(); i++ )
                {
                    DesignerApp.dataModel.closedSubreport( getEngine().getSubReport( i ) );
                }
            }
            catch( ReportException re )
            {
                DesignerMessages.showError( re );
            }
            deleteTempFiles();
        }
        if( tabbedPane != null )
        {
            // Each design document is disposed before all tabs are removed. The pane is then set
            // to null, which the null checks elsewhere in this class rely on.
            for( int i = 0; i < tabbedPane.getTabCount(); i++ )
            {
                Component c = tabbedPane.getComponentAt( i );
                if( c instanceof DesignerDocument )
                {
                    ( (DesignerDocument)c ).dispose();
                }
            }
            tabbedPane.removeAllTabs();
            tabbedPane = null;
        }
        // The renderer is cleared only if the preview was the active tab.
        if( previewActive && reportRenderer != null )
        {
            reportRenderer.clear();
        }

        engineTabs = null;
        previewPanel = null;
        // After the viewer's report views are closed, the field is nulled and all child components
        // are removed.
        if( viewer != null )
        {

            viewer.closeAllReportViews();
        }
        deleteTempFiles();
        viewer = null;
        removeAll();
        // The toolbar is unlocked only if the designer frame instance exists.
        if(DesignerFrame.instance!=null){
            DesignerFrame.instance.setToolBarLocked( false );
        }
        super.dispose();
    }

    /**
     * Removes all temporary reports.
     */
    private void deleteTempFiles()
    {
        // Each copy's cache entry is dropped before the file is deleted. A failure for one copy is
        // logged and the loop goes on.
        for( FileEntry temp : tempReports )
        {
            try
            {
                RemoteConnections.removeFileCache( new URL( temp.getPath() ) );
                temp.delete();
            }
            catch( Exception e )
            {
                DesignerLog.logWarn( "issues while deleting temporary resources..." );
                DesignerLog.logDebug( e );
            }

        }
        // The list is emptied whether or not every delete succeeded, so a failed copy is not
        // retried.
        tempReports.clear();
    }

    public DesignerDocument getSelectedTab()
    {
        // Returns null after dispose or when the preview is selected.
        if( tabbedPane != null )
        {
            Component c = tabbedPane.getSelectedComponent();
            return c instanceof DesignerDocument ? ( (DesignerDocument)c ) : null;
        }
        return null;
    }

    public DesignerDocument getFirstTab()
    {
        if( tabbedPane != null )
        {
            // Returns the document at position 0 even when another tab is selected.
            Component c = tabbedPane.getComponentAt( 0 );
            return c instanceof DesignerDocument ? ( (DesignerDocument)c ) : null;
        }
        return null;
    }

    @Override
    public void readExternal( ObjectInput input ) throws IOException, ClassNotFoundException
    {
        super.readExternal( input );

        // Tab change events stay off until all tabs, the selection and the file name are restored.
        suppressEvents = true;
        engineTabs = new HashMap<Engine, DesignerDocument>();

        // remove existing tabs, but keep views as we need them for
        // initialization
        HashMap<Integer, IdentifiedViewRef> viewRefs = new HashMap<Integer, IdentifiedViewRef>();
        // The view controllers of the current tabs are kept by id, so restored tabs with a
        // matching id can reuse them.
        for( int i = 0; i < tabbedPane.getTabCount(); i++ )
        {
            Component c = tabbedPane.getComponentAt( i );
            if( c instanceof DesignerDocument )
            {
                IdentifiedViewRef viewRef = ( (DesignerDocument)c ).getController();
                viewRefs.put( viewRef.getId(), viewRef );
                ( (DesignerDocument)c ).dispose();
            }
        }
        tabbedPane.removeAllTabs();

        // Read Tabs
        int len = input.readInt();
        // Do not count the preview tab
        if( input.readBoolean() )
            len--;

        // The stream holds the tab count including the preview and a flag for the preview. The
        // count is reduced by one when the flag is set, so only design tabs are read.
        for( int i = 0; i < len; i++ )
        {
            int id = input.readInt();
            // When no existing tab had this id, null is passed to the new document.
            IdentifiedViewRef viewRef = viewRefs.get( id );
            DesignerDocument adp = new DesignerDocument( this, viewRef );

            adp.readExternal( input );
            Engine eng = adp.getEngine();
            engineTabs.put( eng, adp );
            // Each restored document is mapped by the engine it read, keeping engineTabs in step
            // with the pane.
            tabbedPane.addTab( adp, i > 0 && i < len );
        }

        // The preview is re-added according to the current setting, not the stored flag.
        if( DesignerApp.dataModel.isPreviewTabVisible() )
            tabbedPane.addTab( previewPanel, false );
        // The read order (selected index, title, file name) must match the write order in
        // writeExternal exactly.
        tabbedPane.setSelectedIndex( input.readInt() );
        title = (String)input.readObject();
        setFileName( (String)input.readObject() );

        suppressEvents = false;
        // Once events are back on, the field registry, report browser and browser holder are
        // pointed at the restored selection. The registry is null when the preview is selected.
        FieldVerifierRegistry handler = getFieldRegistry();
        if( handler != null )
            handler.setEngine( getSelectedEngine() );
        DesignerDocument design = getSelectedTab();
        if( design == null )
            ReportBrowser.getInstance().setReport( null );
        else
            ReportBrowser.getInstance().setReport( design.getEngine() );
        getBrowserHolder().setReport( handler );
    }

    @Override
    public void writeExternal( ObjectOutput output ) throws IOException
    {
        // Layout: tab count, preview flag, then per design tab its controller id followed by its
        // own data, then selected index, title and report display title.
        super.writeExternal( output );

        // write tabs and their flags
        int len = tabbedPane.getTabCount();
        // The count includes the preview tab, which is why readExternal subtracts one when the
        // flag is true.
        output.writeInt( len ); // Number of tabs
        if( DesignerApp.dataModel.isPreviewTabVisible() )
            output.writeBoolean( true ); // Has Preview tab
        else
            output.writeBoolean( false );

        for( int i = 0; i < len; i++ )
        {
            Component c = tabbedPane.getComponentAt( i );
            // Non-document tabs such as the preview write nothing, so the count and the number of
            // entries match only because the reader subtracts the preview.
            if( c instanceof DesignerDocument )
            {
                output.writeInt( ( (DesignerDocument)c ).getController().getId() );

                ( (DesignerDocument)c ).writeExternal( output );
            }
        }
        // write selected tab, title and report title
        output.writeInt( tabbedPane.getSelectedIndex() );
        output.writeObject( title );
        // If the display title cannot be read, an empty string is written so the stream layout
        // stays the same.
        String reportFileRef = "";
        try
        {
            reportFileRef = DesignerUtils.getReportDisplayTitle( getEngine() );
        }
        catch( ReportException e )
        {
            DesignerLog.logWarn( "could not read report title:" + e );
        }
        output.writeObject( reportFileRef );

    }

    @Override
    public void attachEngine( Engine engine )
    {
        // Rebinds every design tab to the new engine by report ID. Tabs whose subreport no longer
        // exists are removed.
        super.attachEngine( engine );

        // The map is rebuilt from scratch, so entries for the old engine objects are dropped.
        engineTabs.clear();

        List<DesignerDocument> toRemove = new ArrayList<DesignerDocument>();

        int len = tabbedPane.getTabCount();
        for( int i = 0; i < len; i++ )
        {
            Component c = tabbedPane.getComponentAt( i );
            if( c instanceof DesignerDocument )
            {
                try
                {
                    // A report ID of 0 marks the main report. Any other ID is searched among the
                    // new engine's subreports.
                    int refId = ( (DesignerDocument)c ).getEngine().getReportID();
                    if( refId != 0 )
                    {
                        for( int i2 = 0; i2 < getEngine().getSubReportCount(); i2++ )
                        {
                            Engine sub = getEngine().getSubReport( i2 );
                            if( sub.getReportID() == refId )
                            {
                                ( (DesignerDocument)c ).setEngine( sub );
                                engineTabs.put( sub, (DesignerDocument)c );
                                // Resetting refId to 0 signals a match, so the tab is not queued
                                // for removal.
                                refId = 0;
                                break;
                            }
                        }
                        if( refId != 0 )
                        {
                            toRemove.add( (DesignerDocument)c );
                        }
                    }
                    else
                    {
                        ( (DesignerDocument)c ).setEngine( getEngine() );
                        engineTabs.put( getEngine(), (DesignerDocument)c );
                    }
                }
                catch( ReportException e )
                {
                    DesignerLog.logDebug( e );
                }
            }
        }

        // Tabs are removed only after the loop, so the indices used while iterating stay valid.
        for( DesignerDocument doc : toRemove )
        {
            tabbedPane.removeComponent( doc );
        }
    }

    /**
     * Creates a new EditorComponent and registers it
     *
     * @param engine
     * @param rb
     *            the field browser
     * @param newReport
     *            if a new report is to be created instead of loading a saved one
     * @return Instance of EditorComponent
     */
    public static EditorComponent createEditor( Engine engine, FieldBrowserPanel rb, boolean newReport )
    {
        EditorComponent instance;
        {
            // The constructor builds the layout with the main design tab before the undo steps
            // below are recorded.
            instance = new EditorComponent( engine, rb );
        }
        try
        {
            URL fileOrUrl = engine.getReportFile();
            // A loaded report starts with an empty undo history, so loading itself cannot be
            // undone. A ReportException here only skips the undo step.
            if( newReport )
            {
                // A new report gets an undo step marked as modified. A loaded report records its
                // load step, then clears the history.
                instance.addUndoStep( Messages.getMessage( "ReportEditor.created_new_report" ), true );
            }
            else
            {
                instance.addUndoStep( Messages.getMessage1( "ReportEditor.loaded_report_from_", fileOrUrl ), true );
                instance.getUndoRedo().clearHistory();
            }
        }
        catch( ReportException ex )
        {
            // do nothing
        }
        // The editor's name is set to the designer report message and the editor is registered
        // with ActiveViews before it is returned.
        instance.setName( Messages.getMessage( "ReportEditor.Designer_Report" ) );
        ActiveViews.addEditor( instance );
        return instance;
    }

    @Override
    public TreeStateSnapshot getFieldBrowser()
    {
        // Field browser state belongs to the selected design tab. It is null while the preview is
        // selected.
        DesignerDocument tab = getSelectedTab();
        if( tab != null )
        {
            return tab.getFieldBrowser();
        }
        return null;
    }

    @Override
    public FieldVerifierRegistry getFieldRegistry()
    {
        DesignerDocument design = getSelectedTab();
        if( design != null )
        {
            // The registry belongs to the selected design tab. readExternal passes it on even when
            // it is null.
            return design.getFieldTracker();
        }
        return null;
    }

    @Override
    public void setFieldBrowser( TreeStateSnapshot fb )
    {
        DesignerDocument tab = getSelectedTab();
        if( tab != null )
        {
            // Ignored when no design tab is selected.
            tab.setFieldBrowser( fb );
        }
    }

    void setDropTargetsActive( boolean active )
    {
        // Does nothing after dispose. Otherwise it switches the drop targets of every design page
        // on or off.
        if( tabbedPane == null )
            return;
        for( int i = 0; i < tabbedPane.getTabCount(); i++ )
        {
            Component c = tabbedPane.getComponentAt( i );
            if( c instanceof DesignerDocument )
            {
                DesignerDocument doc = (DesignerDocument)c;
                DesignView designView = doc.getPage();
                designView.getDropTarget().setActive( active );
            }
        }
    }

    /**
     * Captures one snapshot per design tab. The array is sized without the preview, and slots are
     * filled by tab position.
     */
    void saveStates()
    {
        int cnt = tabbedPane.getTabCount();
        if( DesignerApp.dataModel.isPreviewTabVisible() )
        {
            cnt--;
        }
        savedStates = new ViewSnapshot[cnt];
        for( int i = 0; i < tabbedPane.getTabCount(); i++ )
        {
            Component component = tabbedPane.getComponentAt( i );
            if( component instanceof DesignerDocument )
            {
                DesignerDocument design = (DesignerDocument)component;
                savedStates[i] = ViewSnapshot.capture( design );
            }
        }
    }

    void restoreStates()
    {
        // Tabs beyond the saved array get the first snapshot, so a newly added subreport tab takes
        // the state of the first design tab.
        if( savedStates != null )
        {
            for( int i = 0; i < tabbedPane.getTabCount(); i++ )
            {
                Component component = tabbedPane.getComponentAt( i );
                if( component instanceof DesignerDocument )
                {
                    DesignerDocument design = (DesignerDocument)component;
                    if( i < savedStates.length )
                    {
                        savedStates[i].applyTo( design );
                    }
                    else if( savedStates.length > 0 )
                    {
                        savedStates[0].applyTo( design );
                    }
                }
            }
        }
    }

    @Override
    public void updateTitles()
    {
        // Afterwards, subreport tabs take their report titles as tab titles. A failure to read
        // a title leaves that tab's title unchanged.
        super.updateTitles();

        // use the report titles as names of the subreport tabs
        for( int i = 0; i < getDesignTabCount(); i++ )
        {
            // Only design tabs are visited, since getDesignTabCount excludes the preview.
            DesignerDocument tabWorkaround = getTab( i );
            Engine eng = tabWorkaround.getEngine();
            try
            {
                if( eng.isSubEngine() )// to handle sub report
                {
                    // The report title of the subreport becomes the tab title. The main report's
                    // tab keeps the title set by the superclass.
                    String title = eng.getSummaryInfo().getReportTitle();
                    tabbedPane.setTitleAt( i, title );
                }
            }
            catch( ReportException e )
            {
                //it does not matter because this code is only for trying to retrieve a name
            }
        }

    }

    /**
     * Prints the preview's render data into an image print service and stores the first page as
     * the engine's thumbnail. It depends on reportRenderer being set.
     */
    private void createThumbnail( Engine engine ) throws ReportException
    {

        PrinterJob prJob = new ImagePrinterJob();
        ImagePrintService ip = new ImagePrintService();
        try
        {
            // If the image service cannot be set, the exception is ignored and printing goes on
            // with the job as it is.
            prJob.setPrintService( ip );
        }
        catch( PrinterException e )
        {
            // do nothing
        }
        HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
        // The page range 1 to 1 limits the print to the first page.
        attrs.add( new PageRanges( 1, 1 ) );
        Progress prj = new PrinterJobProgress( null, prJob, attrs, reportRenderer.getRenderData() )
        {
            @Override
            public void showError( Throwable error )
            {
                super.showError( error );
            }
        };
        // startProgress is followed by waitUntilFinished, so this blocks the calling thread. The
        // listeners therefore call it from a new thread.
        prj.startProgress();
        prj.waitUntilFinished();

        // When no image came out for page 0, the existing thumbnail is left unchanged.
        Image img = ip.getPage( 0 );
        if( img != null )
        {
            engine.getSummaryInfo().setThumbnail( img );
        }

    }

    /**
     * @return the viewer
     */
    public SwingReportViewer getViewer()
    {
        return viewer;
    }

    public RenderData getRenderData()
    {
        // Returns null before the preview was first shown, or if the renderer holds no data.
        if( reportRenderer != null && reportRenderer.getRenderData() != null )
        {
            return reportRenderer.getRenderData();
        }
        return null;
    }

    @Override
    public JInternalFrame getFrame()
    {
        return getDocumentFrame();
    }

    /**
     * Returns the document of the selected tab, the same as {@link #getSelectedTab()}.
     * 
     * @return the document or null
     */
    public DesignerDocument getDocument()
    {
        return getSelectedTab();
    }

    /**
     * Records the current state of the report as a change for undo, the same as {@link #addUndoStep(String, boolean)}.
     * 
     * @param message the name of the change
     * @param modified the modified flag
     */
    public void markForUndo( String message, boolean modified )
    {
        addUndoStep( message, modified );
    }

    /**
     * Returns the links by which fields of the main report are passed to the given subreports. A link is found as
     * a holder of a reference to a field of the main report.
     * 
     * @param subreports the subreport elements, other elements are ignored
     * @return the links, empty if there are none
     */
    public SubreportLink[] getSubreportLinks( Element[] subreports )
    {
        // Fields of the main report in five kinds (database, formula, prompt, SQL expression and
        // summary fields) are scanned for reference holders that are subreport links.
        ArrayList<SubreportLink> links = new ArrayList<SubreportLink>();
        try
        {
            Fields fields = getEngine().getFields();
            ArrayList<Field> mainFields = new ArrayList<Field>();
            for( int i = 0; i < fields.getDatabaseFieldsCount(); i++ )
            {
                mainFields.add( fields.getDatabaseField( i ) );
            }
            for( int i = 0; i < fields.getFormulaFieldsCount(); i++ )
            {
                mainFields.add( fields.getFormulaField( i ) );
            }
            for( int i = 0; i < fields.getPromptFieldsCount(); i++ )
            {
                mainFields.add( fields.getPromptField( i ) );
            }
            for( int i = 0; i < fields.getSQLExpressionFieldsCount(); i++ )
            {
                mainFields.add( fields.getSQLExpressionField( i ) );
            }
            for( int i = 0; i < fields.getSummaryFieldsCount(); i++ )
            {
                mainFields.add( fields.getSummaryField( i ) );
            }
            for( Field field : mainFields )
            {
                for( ReferenceHolder holder : field.getReferenceHolders() )
                {
                    // The contains check keeps a link that is referenced by several fields from
                    // being added more than once.
                    if( holder instanceof SubreportLink && !links.contains( holder ) )
                    {
                        for( Element element : subreports )
                        {
                            // The match compares engine objects by identity: a link counts only if
                            // its sub engine is exactly the engine of one of the given Subreport
                            // elements.
                            if( element instanceof Subreport && ( (Subreport)element ).getEngine() == ( (SubreportLink)holder ).getSubEngine() )
                            {
                                links.add( (SubreportLink)holder );
                            }
                        }
                    }
                }
            }
        }
        catch( ReportException e )
        {
            // On a ReportException the error is shown, and the links found up to that point are
            // still returned.
            DesignerMessages.showError( e );
        }
        return links.toArray( new SubreportLink[links.size()] );
    }
}
