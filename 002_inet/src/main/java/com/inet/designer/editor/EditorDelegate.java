package com.inet.designer.editor;

import com.inet.designer.ZoomModel;

/**
 * This class implements the zoom limits and zoom steps of the SnapSettings and the ZoomModel.<br/>
 * 
 * 
 */
public abstract class EditorDelegate implements SnapSettings, ZoomModel {

    /**
     * The levels must stay in ascending order, because the next and previous searches return the
     * first level found past the current zoom.
     */
    private static double[] zoomLevels = { 0.5, 0.6, 0.75, 1, 1.5, 1.7, 2, 2.5, 3, 3.5, 4, 5, 8, 10, 15 };

    private double maxZoom = 15;

    private double minZoom = 0.5;

    private boolean threshold;

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public double getMinZoom() {
        return minZoom;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public double getMaxZoom() {
        return maxZoom;
    }

    /**
     * Returns whether a drag has to pass a minimum distance before elements move.
     * 
     * @return the threshold setting
     */
    public boolean isThreshold() {
        return threshold;
    }

    /**
     * Sets whether a drag has to pass a minimum distance before elements move.
     * 
     * @param threshold the threshold setting
     */
    public void setThreshold( boolean threshold ) {
        this.threshold = threshold;
    }

    /**
     * Get the next higher zoom level.
     * 
     * @return the next higher zoom level or the current zoom if there is none
     */
    public double nextZoomLevel() {
        double zoom = getZoom();
        for( int i = 0; i < zoomLevels.length; i++ ) {
            // The first strictly greater level is returned, so a zoom of 1.2 gives 1.5. At 15 or
            // above the current zoom is kept.
            if( zoomLevels[i] > zoom ) {
                return zoomLevels[i];
            }
        }
        return zoom;
    }

    /**
     * Get the next lower zoom level.
     * 
     * @return the next lower zoom level or the current zoom if there is none
     */
    public double previousZoomLevel() {
        double zoom = getZoom();
        for( int i = zoomLevels.length - 1; i >= 0; i-- ) {
            if( zoomLevels[i] < zoom ) {
                return zoomLevels[i];
            }
        }
        return zoom;
    }

}
