package com.inet.designer;

import javax.swing.event.ChangeListener;

/**
 * A model for a zoom value. Registered {@link ChangeListener}s are notified
 * when the zoom value changes.
 */
public interface ZoomModel {

    /**
     * @return the max allowed zoom
     */
    double getMaxZoom();

    /**
     * @return the minimal allowed zoom
     */
    double getMinZoom();

    /**
     * Set the model zoom
     */
    void setZoom( double zoom );

    /**
     * @return the model zoom
     */
    public double getZoom();

    /**
     * Add a ChangeListener that is called when a zoom value is changed
     */
    void addChangeListener( ChangeListener l );

    /**
     * Removes a ChangeListener that is called when a zoom value is changed
     */
    void removeChangeListener( ChangeListener l );

}
