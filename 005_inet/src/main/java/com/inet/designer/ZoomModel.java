package com.inet.designer;

import javax.swing.event.ChangeListener;

/**
 * The model of a zoomable component.
 *
 */
public interface ZoomModel
{
    /**
     * The value by which this component is maximal zoomed out.
     * 
     * @return minimal zoom
     */
    public double getMinZoom();
    
    /**
     * The max zoom.
     * 
     * @return the max zoom.
     */
    public double  getMaxZoom();
    
    /**
     * Set the zoom.
     * 
     * @param zoom the new zoom value
     */
    public void setZoom(double zoom);
    
    /**
     * The zoom.
     * 
     * @return zoom
     */
    public double getZoom();

    /**
     * Add a change listener.
     * 
     * @param l listener
     */
    public void addChangeListener(ChangeListener l);
    
    /**
     * Remove a change listener.
     * 
     * @param l listener
     */
    public void removeChangeListener(ChangeListener l);
}
