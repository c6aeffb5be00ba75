package com.inet.designer;

import com.inet.designer.editor.EditorDelegate;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.report.ReportException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Data class.
 *  
 */
public class ActiveViews extends EditorDelegate {

    /**
     * Open editors and the active editor are static, shared by every instance; only the listener
     * lists belong to an instance.
     */
    private static List<ReportEditor> openEditors = Collections.synchronizedList(new ArrayList<ReportEditor>());

    private static ReportEditor activeEditor;


    private EditorDelegate activeDelegate = null;

    private ArrayList<PropertyChangeListener> propertyListeners = new ArrayList<PropertyChangeListener>();

    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    private PropertyChangeListener propertyForwarder = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            for (int i=0;i<propertyListeners.size();i++) {
                propertyListeners.get(i).propertyChange(evt);
            }
        }

    };

    private ChangeListener changeForwarder = new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent evt) {
            for (int i=0;i<changeListeners.size();i++) {
                changeListeners.get(i).stateChanged(evt);
            }
        }

    };

    private ChangeListener tabChangeListener = new ChangeListener() {

        @Override
        public void stateChanged(javax.swing.event.ChangeEvent e) {
            updateDelegate();
            firePropertyChange("reportTabPanelChanged");
        }

    };
    
    
    private void updateDelegate(){
        if (activeDelegate != null){
            activeDelegate.removeChangeListener(propertyForwarder);
            activeDelegate.removeChangeListener(changeForwarder);
        }
        // Listeners are moved from the old delegate to the new one so outside listeners always
        // follow the tab being shown.
        DesignerDocument doc = ActiveViews.getActiveReportEditor(false);
        if (doc != null){
            // Focus is requested later, after the current tab or editor change has been handled.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    doc.getPage().requestFocusInWindow();
                }

            });
            activeDelegate = doc.getZoomModel();
            if (activeDelegate != null){
                activeDelegate.addChangeListener(propertyForwarder);
                activeDelegate.addChangeListener(changeForwarder);
            }
        } else {
            activeDelegate = null;
        }
        // Fired even when the delegate becomes null, so zoom listeners then read -1 from getZoom.
        fireZoomChanged();
    }

    @Override
    public void setZoom(double scale) {
        if (activeDelegate != null){
            activeDelegate.setZoom(scale);
        }
    }
    
    /**
     * Zoom in.
     */
    public void zoomIn() {
        setZoom(nextZoomLevel());
    }

    /**
     * Zoom out.
     */
    public void zoomOut() {
        setZoom(previousZoomLevel());
    }
    
    @Override
    public double getZoom() {
        if (activeDelegate != null){
            return activeDelegate.getZoom();
        }
        return -1;
    }

    @Override
    public boolean isGridVisible() {
        // Throws NullPointerException when no design tab is active; the same holds for the three
        // grid methods below.
        return activeDelegate.isGridVisible();
    }

    @Override
    public void setGridVisible(boolean showGrid) {
        activeDelegate.setGridVisible(showGrid);
    }

    @Override
    public boolean isSnapEnabled() {
        return activeDelegate.isSnapEnabled();
    }

    @Override
    public void setSnapEnabled(boolean snap) {
        activeDelegate.setSnapEnabled(snap);
    }

    /**
     * Adds an editor to the list of open editors.
     * 
     * @param editor An editor.
     */
    public static void addEditor(ReportEditor editor) {
        // Null and duplicate editors are ignored.
        if (editor != null && !openEditors.contains(editor)) {
            openEditors.add(editor);
        }
    }

    /**
     * Returns all editors.
     *
     * @return unmodifiable list of ReportEditor Objects.
     */
    public static List<ReportEditor> getEditors() {
        return Collections.unmodifiableList(openEditors);
    }

    /**
     * Get the editor at a certain position.
     *
     * @param index Index of the requested editor.
     * @return ReportEditor
     */
    public static ReportEditor getEditor(int index) {
        return openEditors.get(index);
    }

    /**
     * @return Number of open reports.
     */
    public static int getEditorCount() {
        return openEditors.size();
    }

    /**
     * Remove an editor from the list of open editors and dispose it.
     *
     * @param editor The report editor.
     */
    public static void removeEditor(ReportEditor editor) {
        if (editor == null) {
            return;
        }
        // update the menus
        if (editor == activeEditor) {
            DesignerFrame.instance.getModel().setActiveEditor(null);
        }
        // remove the item
        openEditors.remove(editor);
        editor.dispose();
    }


    /**
     * 
     * @param showErrorMsg boolean
     * @return the document of the active editor or null
     */
    public static DesignerDocument getActiveReportEditor(boolean showErrorMsg) {
        EditorComponent active = getActiveTab(showErrorMsg);
        if( active == null) {
            return null;
        }
        if( active.getSelectedTab() == null) {
            if (showErrorMsg) {
                DesignerMessages.showWarning(null, Messages.getString("DesignerUtils.Please_select_a_Design_Tab_for_editing"), -1); //$NON-NLS-1$
            }
            return null;
        }
        return active.getSelectedTab();
    }

    
    /**
     * Returns the active tab in the report editor.
     * @param showErrorMsg boolean
     * @return EditorComponent
     */
    public static EditorComponent getActiveTab(boolean showErrorMsg) {
        EditorComponent active = findActiveTab();
        if (active == null && showErrorMsg) {
            DesignerMessages.showWarning(null, Messages.getString("DesignerUtils.Please_select_a_Report_for_editing"), -1); //$NON-NLS-1$
        }
        return active;
    }

    /**
     * Figures out, if there is a current active view in the report editor.
     * @return Object if found null otherwise
     */
    private static EditorComponent findActiveTab() {
        if (activeEditor instanceof EditorComponent){
            return (EditorComponent)activeEditor;
        }
        return null;
    }
    
    /**
     * Figures out, if there is a current active view in the report editor.
     * @return Object if found null otherwise
     */
    public EditorComponent currentTab() {
        return findActiveTab();
    }
    
    /**
     * @return the active editor
     */
    public ReportEditor getActiveEditor(){
        return activeEditor;
    }
    
    /**
     * Sets the given viewer as active editor.
     * 
     * @param reportEditor the new active editor or null
     */
    public void setActiveEditor(ReportEditor reportEditor) {
        ReportEditor oldEditor = getActiveEditor();
        // Setting the same editor again fires nothing.
        if (oldEditor != reportEditor){
            if (oldEditor != null && oldEditor instanceof EditorComponent){
                EditorComponent old = (EditorComponent)oldEditor;
                old.removeTabChangeListener(tabChangeListener);
            }
            activeEditor = reportEditor;
            if (reportEditor != null && reportEditor instanceof EditorComponent){
                EditorComponent docFrame = (EditorComponent)reportEditor;
                docFrame.addTabChangeListener(tabChangeListener);
            }
            updateDelegate();
            // The tab event is fired as well, because a new editor also means a new active tab.
            firePropertyChange("reportEditorChanged");
            firePropertyChange("reportTabPanelChanged");
        }
    }
    
    
    /**
     * Returns <code>true</code>, if the current report has database fields to edit.
     * 
     * @return boolean
     */
    public static boolean hasDatabaseFields() {
        // get the current report
        DesignerDocument report = getActiveReportEditor(false);
        boolean hasReport = report != null;
        try {
            if (hasReport && report.getEngine().getFields().getDatabaseFieldsCount() > 0) {
                return true;
            }
        } catch (ReportException ex) {
            // do not report them !
        } catch (Exception ex) {
            DesignerMessages.showError(ex);
        }
        // no field!
        return false;
    }

    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        propertyListeners.add(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        propertyListeners.remove(listener);
    }

    private void firePropertyChange(String property){
        PropertyChangeEvent evt = new PropertyChangeEvent(this, property, null, null);
        for (int i=0;i<propertyListeners.size();i++) {
            propertyListeners.get(i).propertyChange(evt);
        }
    }

    private void fireZoomChanged(){
        ChangeEvent evt = new ChangeEvent(this);
        for (int i=0;i<changeListeners.size();i++) {
            changeListeners.get(i).stateChanged(evt);
        }
        this.firePropertyChange("zoom");
    }
    
    @Override
    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * Removes all listeners and resets the active editor.
     */
    public void cleanUp(){
        if (activeDelegate != null){
            activeDelegate.removeChangeListener(propertyForwarder);
            activeDelegate.removeChangeListener(changeForwarder);
            activeDelegate = null;
        }
        propertyListeners.clear();
        // After cleanUp the forwarders are null; a later tab change or updateDelegate call would
        // fail, so the instance should not be used again.
        propertyForwarder = null;
        changeForwarder = null;
        tabChangeListener = null;
        changeListeners.clear();
        activeEditor = null;
    }

}
