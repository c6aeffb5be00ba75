package com.inet.designer;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.designer.dialog.formulaeditor2.debugger.DebugCallback;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.util.CopyUtils;
import com.inet.designer.util.DesignerLog;
import com.inet.lib.util.StringFunctions;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.EngineRenderData;
import com.inet.report.EngineStatus;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.SortField;
import com.inet.report.database.coredata.CoreData;
import com.inet.report.event.EngineFinishListener;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.debug.BreakPointProvider;
import com.inet.report.formula.debug.DebugReferences;
import com.inet.report.formula.debug.GenericBreakPointProvider;
import com.inet.report.formula.debug.PropertyKeyGenerator;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.viewer.RenderData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;

/**
 * RenderData for Viewer in Designer
 */
public class DesignerRenderData extends EngineRenderData
{
    private static final ConfigValue<Integer> stopAfterPageValue = new ConfigValue<>(ConfigKey.STOP_AFTER_PAGE);
    /**
     * For the first constructor this refers to the instance itself, so engine creation and the
     * sort key always read the engine of the root instance, never of a copy.
     */
    private final DesignerRenderData parent;

    private Engine engine;
    private EditorComponent ownerComponent;
    /**
     * The engine last built by createEngine; clear() stops it and getStatus() reads it. It is null
     * before the first build and after clear().
     */
    private Engine activeEngine;
    /**
     * Listeners are kept here and added to every newly created engine, because each preview
     * renders on a fresh copy.
     */
    private List<EngineFinishListener> finishListeners = new ArrayList<>();
    /** Contains a string representation of the group and sort field sort orders which were last applied on the preview. */
    private String lastSortKey;

    /**
     * Creates a new instance for the given engine.
     *
     * @param engine the source engine
     * @param reportLocation the location of the report
     * @param editorComponent the {@link EditorComponent} that holds the report that shall be rendered
     */
    public DesignerRenderData( Engine engine, String reportLocation, EditorComponent editorComponent )
    {
        super( reportLocation );
        this.engine = engine;
        this.ownerComponent = editorComponent;
        // Being its own parent means parent.engine resolves to the engine given here.
        this.parent = this;
    }

    /**
     * Creates a new instance
     *
     * @param parent the parent RenderData whose engine is used
     * @param reportLocation the location of the report
     * @param editorComponent the {@link EditorComponent} that holds the report that shall be rendered
     */
    public DesignerRenderData( DesignerRenderData parent, String reportLocation, EditorComponent editorComponent )
    {
        super( reportLocation );
        this.ownerComponent = editorComponent;
        // The engine field stays null here; every read goes through parent.engine, so copies share
        // the parent's current engine, including one later replaced through setEngine.
        this.parent = parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        if( activeEngine != null )
        {
            // The running engine is stopped before the cache is dropped, so the next render starts
            // on a new copy.
            activeEngine.stop();
            activeEngine = null;
        }
        clearEngineCache();
        finishListeners.clear();
    }

    @Override
    protected Engine createEngine( Properties preferences ) throws ReportException
    {
        final Engine engine;
        final String fmt = preferences.getProperty( "export_fmt" ); //$NON-NLS-1$
        // Always the root instance's engine, which also holds for instances made by getCopy.
        Engine parentEngine = parent.engine;
        try
        {
            if( "java".equals( fmt ) ) //$NON-NLS-1$
            {
                // work on a deep copy of the designer's engine
                engine = (Engine)CopyUtils.deepCopy( parentEngine );
                attachDebugger( parentEngine, engine );
                // a core data report needs the user properties of the source report set again
                if( CoreData.isCoreDataEngine( parentEngine ) )
                {
                    setEngineParams( engine, parentEngine.getUserProperties(), true );
                }
                // The key is compared with the one from the last build. A change drops the stored
                // "reorder" property so a changed sort order is not overridden by it. On the first
                // build lastSortKey is null and nothing is reset.
                String sortKey = buildSortKey();
                if( lastSortKey != null && !lastSortKey.equals( sortKey ) )
                {
                    // the sort order has changed, reset the "reorder" property
                    setReportProperty( "reorder", null ); //$NON-NLS-1$
                }
                lastSortKey = sortKey;
            }
            else
            {
                // copy the engine by saving and loading it
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Other formats copy by a save and load round trip. That gives a detached engine
                // but loses values that are not saved with the report.
                RDC.saveEngine( baos, parentEngine );
                baos.flush();
                ByteArrayInputStream bais = new ByteArrayInputStream( baos.toByteArray() );
                engine = RDC.loadEngine( parentEngine.getReportFile(), bais, fmt, parentEngine.getUserProperties() );
                // copy the datasource passwords from the original reports
                for( int i = -1; i < parentEngine.getSubReportCount(); i++ )
                {
                    Object oldRep = null;
                    Object newRep = null;
                    if( i == -1 )
                    {
                        oldRep = parentEngine;
                        newRep = engine;
                    }
                    else
                    {
                        oldRep = parentEngine.getSubReport( i );
                        newRep = engine.getSubReport( i );
                    }
                    for( int j = 0; j < ( (Engine)oldRep ).getDatabaseTables().getDatasourceCount(); j++ )
                    {
                        Datasource oldds = ( (Engine)oldRep ).getDatabaseTables().getDatasource( j );
                        Datasource newds = ( (Engine)newRep ).getDatabaseTables().getDatasource( j );
                        newds.setPassword( oldds.getPassword() );
                    }
                }
            }

            // The preferences are applied after the copy in both branches, so the request's
            // settings override the copied ones.
            setEngineParams( engine, preferences, true );
            Locale reportLocale = engine.getReportProperties().getReportLocale();
            if( reportLocale != null )
            {
                //use Locale from Report as client Locale
                engine.setClientLocale( reportLocale );
            }
            this.activeEngine = engine;
            addFinishListeners( engine );
            // The listeners are attached before rendering can start, so none miss the finish
            // event. The page limit is read from the configuration on every build.
            activeEngine.stopAfterPage( stopAfterPageValue.get() );
            return engine;
        }
        catch( ReportException rex )
        {
            DesignerLog.warning( rex );
            throw rex;
        }
        catch( Throwable ex )
        {
            DesignerLog.warning( ex );
            // Any other failure, such as one from the copy or the load, is wrapped in a
            // ReportException with a user-friendly message and code 0, so callers only deal with
            // that one type.
            throw new ReportException( StringFunctions.getUserFriendlyErrorMessage( ex ), 0 );
        }
    }

    /**
     * Initializes the debugger for the given Engine.
     * 
     * @param parentEngine the original report
     * @param debugEngine a deep copy of the report that is used in the viewer
     * @throws ReportException errors during debugger initialization
     */
    public void attachDebugger( Engine parentEngine, Engine debugEngine ) throws ReportException
    {
        // Without an owner component there is no window for the debug dialog, and the copy renders
        // without debugging.
        if( ownerComponent != null )
        {
            DebugCallback callback =
                new DebugCallback( SwingUtilities.getWindowAncestor( ownerComponent ), debugEngine );
            attachDebugCallback( debugEngine, callback );
            BreakOnExceptionSetter breakSetter = new BreakOnExceptionSetter( parentEngine, debugEngine );
            linkBreakPoints( parentEngine, debugEngine, breakSetter );
            // Subreports are paired by index between the original and the copy. This depends on
            // the deep copy keeping the subreport order.
            for( int i = 0; i < debugEngine.getSubReportCount(); i++ )
            {
                attachDebugCallback( debugEngine.getSubReport( i ), callback );
                linkBreakPoints( parentEngine.getSubReport( i ), debugEngine.getSubReport( i ), breakSetter );
            }
        }
    }

    /**
     * Applies a change of "Break on Exception" to the original report and the copy together, for
     * the main report and all subreports, so both keep the same flag.
     */
    private static class BreakOnExceptionSetter
    {
        private Engine parentEngine, debugEngine;

        private BreakOnExceptionSetter( Engine parentEngine, Engine debugEngine )
        {
            this.parentEngine = parentEngine;
            this.debugEngine = debugEngine;
        }

        /**
         * Called when the user changes the "Break on Exception" property in the Viewer
         * 
         * @param breakOnException true if the user switched to (true) or from (false) Exception breaking.
         */
        private void exceptionBreakChanged( boolean breakOnException )
        {
            setBreakOnException2( breakOnException, parentEngine, debugEngine );
            try
            {
                for( int i = 0; i < parentEngine.getSubReportCount(); i++ )
                {
                    // The parent's subreport count bounds the loop, which assumes the copy has at
                    // least as many subreports.
                    setBreakOnException2( breakOnException, parentEngine.getSubReport( i ),
                        debugEngine.getSubReport( i ) );
                }
            }
            catch( ReportException e )
            {
                // should not happen, only log it
                DesignerLog.debug( e );
            }
        }

        /**
         * Sets the "Break on Exception" flag on the break point providers of both engines. A missing provider is
         * created and stored in the meta properties of its engine.
         * 
         * @param breakOnException the new flag
         * @param parentEngine the original report
         * @param debugEngine the report used in the viewer
         */
        private void setBreakOnException2( boolean breakOnException, Engine parentEngine, Engine debugEngine )
        {
            Object parentBpProvider = parentEngine.getMetaProperties().get( "BreakPointProvider" ); //$NON-NLS-1$
            if( !( parentBpProvider instanceof BreakPointProvider ) )
            {
                // create the provider if the engine has none yet
                parentBpProvider = new GenericBreakPointProvider( parentEngine );
                parentEngine.getMetaProperties().put( "BreakPointProvider", parentBpProvider ); //$NON-NLS-1$
            }
            ( (BreakPointProvider)parentBpProvider ).setBreakOnException( breakOnException );

            Object debugBpProvider = debugEngine.getMetaProperties().get( "BreakPointProvider" ); //$NON-NLS-1$
            // A provider is created when missing, unlike in linkBreakPoints, so the flag can be
            // set on reports that had no break points yet.
            if( !( debugBpProvider instanceof BreakPointProvider ) )
            {
                debugBpProvider = new GenericBreakPointProvider( debugEngine );
                debugEngine.getMetaProperties().put( "BreakPointProvider", debugBpProvider ); //$NON-NLS-1$
            }
            ( (BreakPointProvider)debugBpProvider ).setBreakOnException( breakOnException );
        }
    }

    /**
     * Mirrors the break point changes of the debug engine's provider to the break point provider of the original
     * report.
     */
    private static class BreakPointSyncListener implements BreakPointProvider.ChangeListener
    {
        private Engine parentEngine;
        private Engine debugEngine;
        // the break point provider of the original report
        private BreakPointProvider bpProvider;
        private BreakOnExceptionSetter breakSetter;

        public BreakPointSyncListener( Engine parentEngine, Engine debugEngine, BreakPointProvider bpProvider,
                                       BreakOnExceptionSetter breakSetter )
        {
            this.parentEngine = parentEngine;
            this.debugEngine = debugEngine;
            this.bpProvider = bpProvider;
            this.breakSetter = breakSetter;
        }

        public void breakPointChanged( IFormulaData data, int line, boolean value )
        {
            IFormulaData attemptCurrent;
            if( data instanceof FormulaField )
            {
                FormulaField changedField = (FormulaField)data;
                // get the key of the FormulaField in the debug report, then get the matching FormulaField of the
                // original report
                String theKey = new PropertyKeyGenerator( debugEngine ).getKeyForField( changedField );
                attemptCurrent = new PropertyKeyGenerator( parentEngine ).getFieldForKey( theKey );
                // A null field is passed on as is when the key has no match in the original.
                bpProvider.toggleBreakPoint( (FormulaField)attemptCurrent, line, value );
            }
            else if( data instanceof UserFunction )
            {
                try
                {
                    attemptCurrent = parentEngine.getFields().getFunction( data.getName() );
                    bpProvider.toggleBreakPoint( (UserFunction)attemptCurrent, line, value );
                }
                catch( ReportException e )
                {
                    // should not happen, only log it
                    DesignerLog.debug( e );
                }
            }
        }

        public void exceptionBreakChanged( boolean breakOnException )
        {
            // The setter only runs when the flag really differs, which stops repeated propagation
            // when the same flag is set on both sides again.
            if( breakOnException != bpProvider.isBreakOnException() )
            {
                breakSetter.exceptionBreakChanged( breakOnException );
            }
        }
    }

    private void linkBreakPoints( Engine parentEngine, Engine debugEngine, BreakOnExceptionSetter breakSetter )
    {
        Object object = debugEngine.getMetaProperties().get( "BreakPointProvider" ); //$NON-NLS-1$
        Object parentObject = parentEngine.getMetaProperties().get( "BreakPointProvider" ); //$NON-NLS-1$
        // Nothing is linked unless both reports already have a provider, so changes in the viewer
        // are only mirrored to an original that has one.
        if( parentObject instanceof BreakPointProvider && object instanceof BreakPointProvider )
        {
            BreakPointProvider debugBpProvider = (BreakPointProvider)object;
            BreakPointProvider parentBpProvider = (BreakPointProvider)parentObject;
            debugBpProvider.addChangeListener( new BreakPointSyncListener( parentEngine, debugEngine,
                parentBpProvider, breakSetter ) );
        }
    }

    private void attachDebugCallback( Engine debugEngine, DebugCallback callback )
    {
        final Properties reportProperties = debugEngine.getMetaProperties();
        if( !reportProperties.containsKey( "BreakPointProvider" ) ) //$NON-NLS-1$
        {
            // only insert the debug attributes if it already contains the key for break point provider
            return;
        }
        reportProperties.put( "DebugExecutionCallback", callback ); //$NON-NLS-1$
        // An existing references table is kept and not replaced.
        if( !reportProperties.containsKey( "ReferencesTable" ) ) //$NON-NLS-1$
        {
            reportProperties.put( "ReferencesTable", new DebugReferences( debugEngine ) ); //$NON-NLS-1$
        }
    }

    @Override
    protected Engine checkEngine( Properties props ) throws ReportException
    {
        return super.checkEngine( props );
    }

    /**
     * @param engineToPreview the engine to preview
     */
    public void setEngine( Engine engineToPreview )
    {
        this.engine = engineToPreview;
        clearEngineCache();
    }

    @Override
    public RenderData getCopy()
    {
        DesignerRenderData result = new DesignerRenderData( parent, getReportLocation(), ownerComponent );
        result.getProperties().putAll( getProperties() );
        // The copy shares the parent and owner but not activeEngine, the listeners or lastSortKey,
        // which start empty.
        result.isRefresh = isRefresh;
        result.setPromptOnRefresh( isPromptOnRefresh() );
        return result;
    }

    /**
     * Get the current engine status.
     * 
     * @return The current engine status or null if there is no active engine
     */
    public EngineStatus getStatus()
    {
        return activeEngine == null ? null : activeEngine.getStatus();
    }

    /**
     * Adds a {@link EngineFinishListener}
     * 
     * @param finishListener the {@link EngineFinishListener}
     */
    public final void addFinishListener( EngineFinishListener finishListener )
    {
        finishListeners.add( finishListener );
    }

    private final void addFinishListeners( Engine engine )
    {
        for( EngineFinishListener finishListener : finishListeners )
        {
            engine.addFinishListener( finishListener );
        }
    }

    /**
     * Creates a string representation of all group and sort field sort orders.
     * 
     * @return the key to identify the given sort order.
     */
    private String buildSortKey()
    {
        StringBuilder builder = new StringBuilder();
        try
        {
            Engine engine = parent.engine;
            appendGroupSortKeys( engine, builder );
            for( int i = 0; i < engine.getSubReportCount(); i++ )
            {
                appendGroupSortKeys( engine.getSubReport( i ), builder );
            }
        }
        catch( ReportException e )
        {
            // should not happen, only log it
            DesignerLog.debug( e );
        }
        return builder.toString();
    }

    private void appendGroupSortKeys( Engine engine, StringBuilder builder ) throws ReportException
    {
        int groupCount = engine.getGroupCount();
        // Group indices are 1-based while sort field indices below are 0-based.
        for( int i = 1; i <= groupCount; i++ )
        {
            Group group = engine.getGroup( i );
            // Each entry has the form "name=sort," and covers the main report and then every
            // subreport in order, so any change of order or direction changes the key.
            builder.append( group.getGroupNameField().getName() ).append( '=' ).append( group.getSort() ).append( ',' );
        }
        Fields fields = engine.getFields();
        int sortCount = fields.getSortFieldsCount();
        for( int i = 0; i < sortCount; i++ )
        {
            SortField sortField = fields.getSortField( i );
            builder.append( sortField.getName() ).append( '=' ).append( sortField.getSort() ).append( ',' );
        }
    }
}
