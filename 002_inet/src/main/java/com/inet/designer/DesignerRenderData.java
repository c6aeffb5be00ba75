/*
 * Builds the report engines that the designer's viewer renders, copying the master engine held by
 * the root instance instead of rendering it directly. createEngine either deep-copies the master
 * (format "java") or saves it and reloads it in the requested format, then applies the render
 * properties, locale, finish listeners and page limit. For "java" copies it also links formula
 * debugging: breakpoint changes made on a copy's provider are forwarded to the master's provider,
 * and exception-break changes are written to master and copy alike. Copies made by getCopy share
 * the root, so every copy renders from the same master engine.
 */
package com.inet.designer;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.designer.dialog.formulaeditor2.debugger.DebugCallback;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class DesignerRenderData extends EngineRenderData {

    /**
     * Read again on each createEngine call and passed to stopAfterPage on the new engine.
     */
    private static final ConfigValue<Integer> stopAfterPageValue = new ConfigValue<>(ConfigKey.STOP_AFTER_PAGE);

    /**
     * Instance that holds the master engine; it is this instance for the first constructor and the
     * shared root for copies, whose own engine field stays null.
     */
    private final DesignerRenderData rootRenderData;

    private EditorComponent parentComponent;
    /**
     * Last engine built by createEngine; clear stops it and getEngineStatus reports on it.
     */
    private com.inet.report.Engine debugEngine;
    /**
     * Listeners added to every engine built after their registration; emptied by clear.
     */
    private List<EngineFinishListener> finishListeners = new ArrayList<>();
    /**
     * Group and sort signature seen at the previous "java" build, null before the first one.
     */
    private String lastSortSignature;

    private com.inet.report.Engine engine;

    /**
     * Root constructor: the given engine is the master that all copies of this instance render
     * from.
     */
    public DesignerRenderData(com.inet.report.Engine engine, String location, EditorComponent parentComponent) {
        super(location);
        this.engine = engine;
        this.parentComponent = parentComponent;
        rootRenderData = this;
    }

    /**
     * Copy constructor: no engine of its own, createEngine reads the master from the root.
     */
    public DesignerRenderData(DesignerRenderData rootRenderData, String location, EditorComponent parentComponent) {
        super(location);
        this.parentComponent = parentComponent;
        this.rootRenderData = rootRenderData;
    }

    @Override
    public void clear() {
        // The running engine is stopped before the reference is dropped, so a render still in
        // progress does not keep working after clear.
        if (debugEngine != null) {
            debugEngine.stop();
            debugEngine = null;
        }
        clearEngineCache();
        finishListeners.clear();
    }

    @Override
    protected com.inet.report.Engine createEngine(Properties props) throws com.inet.report.ReportException {
        // The "export_fmt" property selects the branch: "java" deep-copies the master, any other
        // value, null included, goes through a save and reload.
        String mode = props.getProperty("export_fmt");
        com.inet.report.Engine masterEngine = rootRenderData.engine;
        try {
            Engine resultEngine;
            if ("java".equals(mode)) {
                // deep copy of the master report
                resultEngine = (Engine)DesignerUtils.deepCopy(masterEngine);
                // Wired right after the copy so the debug callback and breakpoint links exist
                // before the engine runs.
                attachDebugger(masterEngine, resultEngine);

                if (CoreData.isCoreDataEngine(masterEngine)) {
                    // pass the user properties of the master report to the copy
                    setEngineParams(resultEngine, masterEngine.getUserProperties(), true);
                }

                // A changed signature clears the "reorder" report property; on the first build
                // lastSortSignature is null, so nothing is cleared.
                String sortSignature = buildSortSignature();
                if (lastSortSignature != null && !lastSortSignature.equals(sortSignature)) {
                    setReportProperty("reorder", null);
                }
                lastSortSignature = sortSignature;

            } else {
                // save the report and load it again in the requested format
                ByteArrayOutputStream oldEngineStream = new ByteArrayOutputStream();
                // The last-saved date is read before saving and written back to both engines
                // afterwards, so the round trip leaves it as it was before the save.
                Date lastSaved = masterEngine.getSummaryInfo().getLastSaved();
                RDC.saveEngine(oldEngineStream, masterEngine);
                oldEngineStream.flush();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(oldEngineStream.toByteArray());
                // The reload receives the master's report file and user properties in addition to
                // the serialized bytes.
                resultEngine = (Engine)RDC.loadEngine(masterEngine.getReportFile(), inputStream, mode, masterEngine.getUserProperties());
                resultEngine.getSummaryInfo().setLastSaved(lastSaved);
                masterEngine.getSummaryInfo().setLastSaved(lastSaved);

                // Index -1 stands for the main report, then 0 up to the count minus one for
                // subreports; with two subreports i runs -1, 0, 1.
                for (int i = -1; i < masterEngine.getSubReportCount(); i++) {
                    Engine subEngine = null;
                    Engine resultSubEngine = null;
                    if (i == -1) {
                        subEngine = masterEngine;
                        resultSubEngine = resultEngine;
                    } else {
                        subEngine = masterEngine.getSubReport(i);
                        resultSubEngine = resultEngine.getSubReport(i);
                    }
                    // Datasources are paired by index, relying on the reloaded engine keeping the
                    // same datasource order and count as the master.
                    for (int j = 0; j < subEngine.getDatabaseTables().getDatasourceCount(); j++) {
                        Datasource memDb = subEngine.getDatabaseTables().getDatasource(j);
                        Datasource fileDb = resultSubEngine.getDatabaseTables().getDatasource(j);
                        // take over the passwords of the datasources
                        fileDb.setPassword(memDb.getPassword());
                    }
                }
            }
            // Render properties are applied in both branches and after the core-data user
            // properties, so they are set last.
            setEngineParams(resultEngine, props, true);

            // use the report locale as client locale
            Locale reportLocale = resultEngine.getReportProperties().getReportLocale();
            if (reportLocale != null) {
                resultEngine.setClientLocale(reportLocale);
            }

            debugEngine = resultEngine;
            addFinishListeners(resultEngine);
            // Only the engine stored here is limited; listeners are attached first so they are in
            // place before it runs.
            debugEngine.stopAfterPage(stopAfterPageValue.get());

            return resultEngine;
        } catch (com.inet.report.ReportException e) {
            // A ReportException is logged and rethrown as is; any other throwable is logged and
            // wrapped in a ReportException with a user-friendly message and code 0.
            DesignerLog.logError(e);
            throw e;
        } catch (Throwable t) {
            DesignerLog.logError(t);
            throw new com.inet.report.ReportException(StringFunctions.getUserFriendlyErrorMessage(t), 0);
        }
    }

    /**
     * Does nothing when there is no parent component. One DebugCallback, owned by the component's
     * window, and one EngineBreakPointSetter are shared by the main report and all subreports,
     * which are paired by index.
     */
    public void attachDebugger(com.inet.report.Engine masterEngine, com.inet.report.Engine resultEngine) throws com.inet.report.ReportException {
        if (parentComponent != null) {
            DebugCallback debugCallback = new DebugCallback(SwingUtilities.getWindowAncestor(parentComponent), resultEngine);
            attachDebugCallback(resultEngine, debugCallback);
            EngineBreakPointSetter breakPointSetter = new EngineBreakPointSetter(masterEngine, resultEngine);
            linkBreakPointProviders(masterEngine, resultEngine, breakPointSetter);
            for (int i = 0; i < resultEngine.getSubReportCount(); i++) {
                attachDebugCallback(resultEngine.getSubReport(i), debugCallback);
                linkBreakPointProviders(masterEngine.getSubReport(i), resultEngine.getSubReport(i), breakPointSetter);
            }
        }
    }

    /**
     * When both engines carry a BreakPointProvider, a listener on the copy's provider forwards its
     * changes to the master's provider; otherwise nothing is linked.
     */
    private void linkBreakPointProviders(com.inet.report.Engine masterEngine, com.inet.report.Engine resultEngine,
                                         EngineBreakPointSetter breakPointSetter) {
        Object breakPointProvider2 = resultEngine.getMetaProperties().get("BreakPointProvider");
        Object breakPointProvider = masterEngine.getMetaProperties().get("BreakPointProvider");
        if (breakPointProvider instanceof BreakPointProvider && breakPointProvider2 instanceof BreakPointProvider) {
            BreakPointProvider breakPoint1 = (BreakPointProvider)breakPointProvider;
            BreakPointProvider breakPoint2 = (BreakPointProvider)breakPointProvider2;
            breakPoint2.addChangeListener(new BreakPointChangeListener(masterEngine, resultEngine, breakPoint1, breakPointSetter));
        }

    }

    private void attachDebugCallback(com.inet.report.Engine engine, DebugCallback debugCallback) {
        Properties properties = engine.getMetaProperties();
        // Engines without a breakpoint provider get no callback, so only debuggable engines stop
        // in the debugger.
        if (!properties.containsKey("BreakPointProvider")) {
            return;
        }
        properties.put("DebugExecutionCallback", debugCallback);
        // An existing references table is kept; a new one is created only when absent.
        if (!properties.containsKey("ReferencesTable")) {
            properties.put("ReferencesTable", new DebugReferences(engine));
        }
    }

    /* (non-Javadoc)
     * @see com.inet.report.EngineRenderData#checkEngine(java.util.Properties)
     */
    @Override
    protected com.inet.report.Engine checkEngine(Properties props) throws com.inet.report.ReportException {
        // Delegates unchanged to the inherited check.
        return super.checkEngine(props);
    }

    /**
     * Clearing the cache makes the next render build from the new engine; createEngine reads the
     * root's engine, so this matters on the root instance.
     */
    public void setEngine(com.inet.report.Engine engine) {
        this.engine = engine;
        clearEngineCache();
    }

    /**
     * Create a copy with properties including isRefresh flag
     * @return the clone
     */
    @Override
    public RenderData getCopy() {
        // The copy keeps the root and parent component and takes over properties, refresh flag and
        // prompt setting; debug engine, finish listeners and sort signature are not carried over.
        DesignerRenderData cpy = new DesignerRenderData(rootRenderData, getReportLocation(), parentComponent);
        cpy.getProperties().putAll(getProperties());
        cpy.isRefresh = isRefresh;
        cpy.setPromptOnRefresh(isPromptOnRefresh());
        return cpy;
    }

    public EngineStatus getEngineStatus() {
        // Null before the first build and after clear.
        if (debugEngine == null) {
            return null;
        }
        return debugEngine.getStatus();
    }

    /**
     * Affects only engines created after this call; engines already built keep their listeners.
     */
    public final void registerFinishListener(EngineFinishListener finishListener) {
        finishListeners.add(finishListener);
    }

    private final void addFinishListeners(com.inet.report.Engine engine) {
        for (EngineFinishListener listener : finishListeners) {
            engine.addFinishListener(listener);
        }
    }

    /**
     * Forwards breakpoint changes from a copied engine's provider to the master's provider,
     * mapping the field of the copy to its counterpart in the master.
     */
    private static class BreakPointChangeListener implements BreakPointProvider.ChangeListener {

        private com.inet.report.Engine masterEngine;

        private com.inet.report.Engine resultEngine;

        private BreakPointProvider breakPointProvider;

        private EngineBreakPointSetter masterEngineBreakPointSetter;

        public BreakPointChangeListener(com.inet.report.Engine masterEngine, com.inet.report.Engine resultEngine,
                                        BreakPointProvider breakPointProvider,
                                        EngineBreakPointSetter engineBreakPointSetter) {
            this.masterEngine = masterEngine;
            this.resultEngine = resultEngine;
            this.breakPointProvider = breakPointProvider;
            this.masterEngineBreakPointSetter = engineBreakPointSetter;
        }

        @Override
        public void breakPointChanged(IFormulaData formulaField, int breakLocation, boolean hasBreakPoint) {
            if (formulaField instanceof FormulaField) {
                // A formula field is mapped through its property key: the key is computed in the
                // copy and resolved in the master.
                FormulaField masterField = new PropertyKeyGenerator(masterEngine)
                    .getFieldForKey(new PropertyKeyGenerator(resultEngine).getKeyForField((FormulaField)formulaField));
                breakPointProvider.toggleBreakPoint(masterField, breakLocation, hasBreakPoint);
            } else if (formulaField instanceof UserFunction) {
                try {
                    // User functions are matched by name in the master; a lookup failure is logged
                    // as a warning and the toggle is skipped.
                    UserFunction function = masterEngine.getFields().getFunction(formulaField.getName());
                    breakPointProvider.toggleBreakPoint(function, breakLocation, hasBreakPoint);
                } catch (com.inet.report.ReportException e) {
                    DesignerLog.logWarn(e);
                }
            }
        }

        @Override
        public void exceptionBreakChanged(boolean breakOnException) {
            // Nothing happens when the master provider already holds the new value; otherwise the
            // flag is written to master and copy of every report.
            if (breakOnException != breakPointProvider.isBreakOnException()) {
                masterEngineBreakPointSetter.exceptionBreakChanged(breakOnException);
            }
        }
    }

    /**
     * Writes the break-on-exception flag to the main report and each subreport of both the master
     * and its copy.
     */
    private static class EngineBreakPointSetter {
        private com.inet.report.Engine masterEngine;

        private com.inet.report.Engine resultEngine;

        private EngineBreakPointSetter(com.inet.report.Engine masterEngine, com.inet.report.Engine resultEngine) {
            this.masterEngine = masterEngine;
            this.resultEngine = resultEngine;
        }

        private void exceptionBreakChanged(boolean breakOnException) {
            setBreakOnException2(breakOnException, masterEngine, resultEngine);
            try {
                // Subreports are paired by index; a ReportException ends the loop, so later
                // subreports keep their old flag, and is logged as a warning.
                for (int i = 0; i < masterEngine.getSubReportCount(); i++) {
                    setBreakOnException2(breakOnException, masterEngine.getSubReport(i),
                                         resultEngine.getSubReport(i));
                }
            } catch (ReportException e) {
                DesignerLog.logWarn(e);
            }
        }

        private void setBreakOnException2(boolean breakOnException, com.inet.report.Engine masterEngine2,
                                          com.inet.report.Engine resultEngine2) {
            Object masterBreakPointProvider = masterEngine2.getMetaProperties().get("BreakPointProvider");
            // A missing provider is replaced by a new GenericBreakPointProvider stored in the meta
            // properties, so the flag is kept on both engines in every case.
            if (!(masterBreakPointProvider instanceof BreakPointProvider)) {
                masterBreakPointProvider = new GenericBreakPointProvider(masterEngine2);
                masterEngine2.getMetaProperties().put("BreakPointProvider", masterBreakPointProvider);
            }
            ((BreakPointProvider)masterBreakPointProvider).setBreakOnException(breakOnException);

            Object resultBreakPointProvider = resultEngine2.getMetaProperties().get("BreakPointProvider");
            if (!(resultBreakPointProvider instanceof BreakPointProvider)) {
                resultBreakPointProvider = new GenericBreakPointProvider(resultEngine2);
                resultEngine2.getMetaProperties().put("BreakPointProvider", resultBreakPointProvider);
            }
            ((BreakPointProvider)resultBreakPointProvider).setBreakOnException(breakOnException);
        }

    }

    /**
     * Covers the master and all its subreports in order. On a ReportException the text built so
     * far is returned, so a partial signature can still be compared.
     */
    private String buildSortSignature() {
        StringBuilder sb = new StringBuilder();
        try {
            com.inet.report.Engine engine = rootRenderData.engine;
            appendSortSignature(engine, sb);
            for (int i = 0; i < engine.getSubReportCount(); i++) {
                appendSortSignature(engine.getSubReport(i), sb);
            }
        } catch (com.inet.report.ReportException e) {
            DesignerLog.logWarn(e);
        }
        return sb.toString();
    }

    private void appendSortSignature(com.inet.report.Engine engine, StringBuilder sb) throws com.inet.report.ReportException {
        // Groups are fetched with 1-based numbers, hence i + 1. A group on Customer with sort 0
        // and a sort field Amount with sort 1 give "Customer=0,Amount=1,".
        for (int i = 0, c = engine.getGroupCount(); i < c; i++) {
            Group group = engine.getGroup(i + 1);
            int sort = group.getSort();
            sb.append(group.getGroupNameField().getName()).append('=').append(sort).append(',');
        }
        Fields fields = engine.getFields();
        for (int i = 0, c = fields.getSortFieldsCount(); i < c; i++) {
            SortField sf = fields.getSortField(i);
            sb.append(sf.getName()).append('=').append(sf.getSort()).append(',');
        }
    }

}
