package com.inet.designer.editor;

import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.fieldbrowser.FieldBrowser.FieldBrowserEvent;
import com.inet.designer.fieldbrowser.FieldBrowser.FieldBrowserListener;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.ReportUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.TableSource;
import com.inet.report.Validatable;
import com.inet.report.Validity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A general purpose registry for field verifications. Hides distinctions between fields that need verification and fields that don't.
 * 
 */
public class FieldVerifierRegistry {
    /** The fields of the rde */
    private Fields fields;

    /**
     * The report whose fields are verified; null leaves the registry without fields.
     */
    private Engine engine;

    /** The Handler for the field changes */
    private FieldsRefreshHandler refreshHandler = new FieldsRefreshHandler();

    /** Listeners for changes in this <code>FieldVerifierRegistry</code>. */
    private Map<FieldBrowserListener, Object> fieldListeners = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Cache for validities, to avoid verifying a field twice.
     */
    private Hashtable<Validatable, Validity> validityCache = new Hashtable<>();

    /**
     * Fields that are to be validated, with the registry to notify. Shared by all registries.
     */
    private static final Hashtable<Validatable, FieldVerifierRegistry> pendingValidations = new Hashtable<>();

    /** The thread that takes care of the pending validations. */
    private static Thread verifierThread;

    /**
     * @param engine the {@link Engine} whose fields are verified
     */
    public FieldVerifierRegistry(Engine engine) {
        setEngine(engine);
        startVerifier();
    }

    /**
     * create and start a new verifier, if the current is not running
     */
    private void startVerifier() {
        // Only one verifier thread is shared by all registries, since the thread and the pending
        // queue are static.
        if (verifierThread == null || !verifierThread.isAlive()) {
            verifierThread = new Thread(new VerifierTask());
            // A low priority daemon keeps validation from competing with the UI and from blocking
            // exit.
            verifierThread.setPriority(Thread.MIN_PRIORITY);
            verifierThread.setDaemon(true);
            verifierThread.setName("Field verifier");
            verifierThread.start();
        }
    }

    /**
     * Sets a new {@link Engine}. Reinitializes the FieldVerifierRegistry and clears the validations pending for this registry.
     * 
     * @param engine the {@link Engine} to be set.
     */
    public void setEngine(Engine engine) {
        if (this.engine != null) {
            // The shared thread keeps running, and only the work pending for this registry is
            // dropped from the shared queue.
            fields.removeListener(refreshHandler);
        }
        validityCache.clear();
        synchronized (pendingValidations) {
            pendingValidations.values().removeIf(registry -> registry == this);
        }
        this.engine = engine;
        if (this.engine != null) {
            startVerifier();
            try {
                fields = engine.getFields();
                // If the fields cannot be read, the field from before stays set while the listener
                // is not added again.
                fields.addListener(refreshHandler);
            } catch (ReportException e) {
                DesignerLog.logDebug(e);
            }
        }
    }

    /**
     * Returns the database tables of the engine.
     * 
     * @return the database tables or <code>null</code>
     */
    public DatabaseTables getDatabaseTables() {
        return ReportUtils.getDatabaseTables(engine);
    }

    /**
     * Returns whether SQL expression fields can be created: they need a data source of the report.
     * 
     * @return true if the report has a data source
     */
    public boolean supportsSqlFields() {
        return getDatasourceCount() > 0;
    }

    /**
     * Returns the number of datasources of the engine.
     * 
     * @return the number of datasources, 0 if there are no database tables
     */
    public int getDatasourceCount() {
        DatabaseTables dbo = getDatabaseTables();
        return dbo == null ? 0 : dbo.getDatasourceCount();
    }

    /**
     * Returns a datasource of the engine.
     * 
     * @param index the index of the datasource
     * @return the datasource
     */
    public Datasource getDatasource2(int index) {
        return getDatabaseTables().getDatasource(index);
    }

    /**
     * Get the validity for the field.
     * 
     * @param field the field to check.
     * @return the validity of the field or <code>null</code>
     */
    public Validity getFieldValidity(Field field) {
        if (field instanceof Validatable) {
            return getValidity((Validatable)field);
        }
        return null;
    }

    /**
     * Returns an up-to-date <code>Validity</code> of parameter <code>validatable</code>. The <code>Validity</code> is only returned if already known - otherwise the
     * validation is queued and <code>null</code> is returned.
     * 
     * @param validatable the element to check
     * @return a valid <code>Validity</code> if available <code>null</code> otherwise.
     */
    public Validity getValidity(Validatable validatable) {
        // A cached validity is returned as is; a miss queues the field and the caller learns of
        // the result through onValidated.
        if (validityCache.containsKey(validatable)) {
            return validityCache.get(validatable);
        } else if (validatable instanceof SQLField && RemoteReports.isRemoteEngine(engine)) {
            // Set validity to unknown for SQLField and SQL Reports on the server.
            return new Validity(Validity.States.UNKNOWN, null);
        } else {
            synchronized (pendingValidations) {
                // A field queued again keeps one entry and is tied to the last registry that
                // asked.
                pendingValidations.put(validatable, this);
                // This wakes the verifier thread, which waits on the same monitor while the queue
                // is empty.
                pendingValidations.notify();
                return null;
            }
        }
    }

    /**
     * Fill the ArrayList with a copy of all tablesources from all datasources.
     * 
     * @return the tablesources
     */
    public ArrayList<TableSource> getTableSources() {
        ArrayList<TableSource> tableSources = new ArrayList<>();
        // Fails when there are datasources but no database tables cannot occur, as the count is 0
        // then.
        for (int i = 0; i < getDatasourceCount(); i++) {
            Datasource di = getDatasource2(i);
            for (int jM = 0; jM < di.getTableSourceCount(); jM++) {
                tableSources.add(di.getTableSource(jM));
            }
        }
        return tableSources;
    }

    /**
     * @return <code>true</code> if only tables (no parameter and sql) and only one connection
     */
    public boolean isOnlyTablesAndOneConnection() {
        return fields.onlyTablesAndOneConnection();
    }

    /**
     * Wrapper for Fields.removeField
     * 
     * @param field {@link Field} to be removed from fields.
     * @throws ReportException if the parameter could not be removed.
     */
    public void removeField(Field field) throws ReportException {
        fields.removeField(field);
    }

    /** @return the number of formula fields */
    public int getFormulaFieldsCount() {
        return fields.getFormulaFieldsCount();
    }

    /** @return the number of SQL expression fields */
    public int getSQLExpressionFieldsCount() {
        return fields.getSQLExpressionFieldsCount();
    }

    /** @return the number of prompt fields */
    public int getPromptFieldsCount() {
        return fields.getPromptFieldsCount();
    }

    /** @return the number of summary fields */
    public int getSummaryFieldsCount() {
        return fields.getSummaryFieldsCount();
    }

    /** @return the number of group name fields */
    public int getGroupNameFieldsCount() {
        return fields.getGroupNameFieldsCount();
    }

    /** @return the number of special fields */
    public int getSpecialFieldsCount() {
        return fields.getSpecialFieldsCount();
    }

    /** Wrapper for Fields.getSpecialField */
    public Field getSpecialField(int i) {
        return fields.getSpecialField(i);
    }

    /** Wrapper for Fields.getFormulaField */
    public Field getFormulaField(int i) throws ReportException {
        return fields.getFormulaField(i);
    }

    /** Wrapper for Fields.getPromptField */
    public Field getPromptField(int i) throws ReportException {
        return fields.getPromptField(i);
    }

    /** Wrapper for Fields.getSummaryField */
    public Field getSummaryField(int i) throws ReportException {
        return fields.getSummaryField(i);
    }

    /** Wrapper for Fields.getSQLExpressionField */
    public Field getSQLExpressionField(int i) throws ReportException {
        return fields.getSQLExpressionField(i);
    }

    /** Wrapper for Fields.getGroupNameField */
    public Field getGroupNameField(int i) throws ReportException {
        return fields.getGroupNameField(i);
    }

    /**
     * Removes a {@link FieldBrowser.FieldBrowserListener}
     * 
     * @param listener the listener which should be removed.
     */
    public void removeListener(FieldBrowser.FieldBrowserListener listener) {
        fieldListeners.remove(listener);
    }

    /**
     * 
     * Adds a {@link FieldBrowser.FieldBrowserListener}
     * 
     * @param listener The listener to be added.
     */
    public void addListener(FieldBrowser.FieldBrowserListener listener) {
        // Listeners are weak keys, so one nobody else holds is dropped without removeListener.
        fieldListeners.put(listener, this);
    }

    /**
     * This method is called when an element has been validated.
     * 
     * @param element The validated element.
     */
    public void onValidated(Validatable element) {
        notifyFieldChanged(element instanceof Field ? (Field)element : null);
    }

    /**
     * Tells the {@link FieldBrowserListener}s that the {@link Fields} in {@link #engine} have been reset.
     */
    public void notifyFieldsReset() {
        FieldBrowserEvent fbe = new FieldBrowserEvent(engine, null, 3);
        // Iteration over a synchronized map's key set must lock the map itself.
        synchronized (fieldListeners) {
            for (Iterator<FieldBrowserListener> i = fieldListeners.keySet().iterator(); i.hasNext();) {
                i.next().onFieldsRefreshed(fbe);
            }
        }
    }

    /**
     * This method is called, when an element's validity has re-checked. Tells all {@link FieldBrowserListener} about the change.
     * 
     * @param field the field, that has been validated.
     */
    public void notifyFieldChanged(Field field) {
        FieldBrowserEvent fbe = new FieldBrowserEvent(engine, field, 2);
        synchronized (fieldListeners) {
            for (Iterator<FieldBrowserListener> i = fieldListeners.keySet().iterator(); i.hasNext();) {
                i.next().onFieldsRefreshed(fbe);
            }
        }
    }

    /**
     * Handles refresh requests fired by {@link #fields}. Invalidates validity information for fields if necessary, sends field refresh request to
     * {@link #fieldListeners}.
     * 
     * @see RDC.FieldsRefreshListener
     */
    class FieldsRefreshHandler implements RDC.FieldsRefreshListener {

        /**
         * Invalidates cached validities as needed and propagates the event to the listeners.
         * 
         * @param refreshEvent the wrapped native refresh event.
         */
        public void refresh(com.inet.report.RDC.FieldsRefreshEvent refreshEvent) {
            switch (refreshEvent.getCause()) {
                case 0:
                case 1:
                case 2:
                    Field field = refreshEvent.getField();
                    // invalidate cache
                    if (field instanceof Validatable) {
                        // Removing the cached validity makes the next getValidity queue the field
                        // again.
                        validityCache.remove(field);
                    }
                    break;
                case 3:
                    validityCache.clear();
                    break;
                default:
                    // do nothing.
                    break;
            }
            FieldBrowserEvent fieldEvent = new FieldBrowserEvent(refreshEvent);
            // Unlike the notify methods, this loop runs without the map lock.
            for (Iterator<FieldBrowser.FieldBrowserListener> iA = fieldListeners.keySet().iterator(); iA.hasNext();) {
                FieldBrowser.FieldBrowserListener fieldBrowserListener = iA.next();
                fieldBrowserListener.onFieldsRefreshed(fieldEvent);
            }
        }
    }

    /**
     * The task that takes care of pending validations.
     */
    private class VerifierTask implements Runnable {

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            while (true) {
                try {
                    Validatable current;
                    FieldVerifierRegistry fieldRegistry;

                    synchronized (pendingValidations) {
                        while (pendingValidations.isEmpty()) {
                            pendingValidations.wait();
                        }
                        // get current
                        current = pendingValidations.keySet().iterator().next();
                        // The entry is taken out under the lock, so a later request for the same
                        // field queues it anew.
                        fieldRegistry = pendingValidations.remove(current);
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        // SQL fields are marked unknown at once, so that asking again during a
                        // slow validation gives a value instead of queuing again.
                        if (current instanceof SQLField && !fieldRegistry.validityCache.containsKey(current)) {
                            fieldRegistry.validityCache.put(current, new Validity(Validity.States.UNKNOWN, null));
                        }
                    }
                    // validate current, then notify the associated fieldRegistry
                    Validity validity;
                    try {
                        validity = current.validate();
                    } catch (Throwable e1) {
                        validity = new Validity(Validity.States.ERROR, e1);
                    }
                    // An interrupt during validation drops the result, since the registry may
                    // belong to a replaced engine.
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    fieldRegistry.validityCache.put(current, validity);
                    fieldRegistry.onValidated(current);
                } catch (InterruptedException e) {
                    // Finalize this thread without error.
                    break;
                } catch (Exception ex) {
                    DesignerLog.logDebug(ex);
                }
            }

        }
    }
}
