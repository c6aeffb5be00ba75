package com.inet.designer.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A zoom model holding the zoom factor, the snap-to-grid and the threshold setting.
 * <p>
 * Changes are reported to the registered property and change listeners.
 */
public class ZoomModel extends EditorDelegate {
    /**
     * the zoom-factor.
     */
    private double zoom;
    /**
     * is the grid shown?
     */
    private boolean gridVisible = true;
    /**
     * are coordinates snapped to the grid?
     */
    private boolean snapToGrid;
    /**
     * the threshold setting
     */
    private boolean threshold;

    /**
     * Listeners are called in the order they were added. Adding one twice means it is called
     * twice.
     */
    private ArrayList<PropertyChangeListener> propertyListeners = new ArrayList<PropertyChangeListener>();
    private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

    /**
     * Creates a zoom model with zoom factor 1
     */
    protected ZoomModel(boolean snapToGrid) {
        // The threshold starts as false.
        zoom = 1;
        this.snapToGrid = snapToGrid;
    }

    /** @see com.inet.designer.editor.EditorDelegate#getZoom() */
    @Override
    public double getZoom() {
        return zoom;
    }

    /**
     * set the zoom factor, bounded by {@link #getMaxZoom()} as upper and {@link #getMinZoom()} as lower bound.
     * @param newZoomFactor double
     * @see #getZoom()
     */
    @Override
    public void setZoom(double newZoomFactor) {
        // The value is clamped first. A request outside the bounds that clamps to the current zoom
        // fires nothing.
        if (newZoomFactor > getMaxZoom()) {
            newZoomFactor = getMaxZoom();
        } else if (newZoomFactor < getMinZoom()) {
            newZoomFactor = getMinZoom();
        }
        // Exact comparison: only a different value fires events, first to the change listeners,
        // then as property "zoom".
        if (zoom != newZoomFactor) {
            zoom = newZoomFactor;
            fireZoomChanged();
        }
    }

    /**
     * Sets the grid-ability, fires change if different
     */
    @Override
    public void setSnapEnabled(boolean grid) {
        if (grid != snapToGrid) {
            snapToGrid = grid;
            firePropertyChange("snapToGrid");
        }
    }

    /** @see com.inet.designer.editor.SnapSettings#isSnapEnabled() */
    @Override
    public boolean isSnapEnabled() {
        return snapToGrid;

    }

    /** @see com.inet.designer.editor.SnapSettings#setGridVisible(boolean) */
    @Override
    public void setGridVisible(boolean visible) {
        if (visible != gridVisible) {
            gridVisible = visible;
            firePropertyChange("gridVisible");
        }
    }

    /** @see com.inet.designer.editor.SnapSettings#isGridVisible() */
    @Override
    public boolean isGridVisible() {
        return gridVisible;
    }

    private void firePropertyChange(String propertyName) {
        // Old and new values are null, so listeners must read the current state from this model.
        PropertyChangeEvent e = new PropertyChangeEvent(this, propertyName, null, null);
        // The loop reads size() on every pass. A listener added while events are being sent is
        // therefore also called for that event.
        for (int i = 0; i < propertyListeners.size(); i++) {
            propertyListeners.get(i).propertyChange(e);
        }
    }

    private void fireZoomChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (int i = 0; i < changeListeners.size(); i++) {
            changeListeners.get(i).stateChanged(e);
        }
        firePropertyChange("zoom");
    }

    /**
     * @return the threshold
     */
    @Override
    public boolean isThreshold() {
        return threshold;
    }

    /**
     * @param threshold the threshold to set
     */
    @Override
    public void setThreshold(boolean threshold) {
        // Fires on every call, even if the value did not change. The property name is spelled
        // "treshold", and listeners must compare against that exact string.
        this.threshold = threshold;
        firePropertyChange("treshold");
    }

    @Override
    public void addChangeListener(PropertyChangeListener l) {
        propertyListeners.add(l);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener l) {
        propertyListeners.remove(l);
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }
}
