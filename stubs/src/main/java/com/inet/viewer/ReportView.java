/*
 * Stand-in for one report view of the viewer: the view of one RenderData.
 */
package com.inet.viewer;

/**
 * The view of one report in the viewer.
 */
public interface ReportView
{
    /** Loading status: not loading. */
    public static final int STATUS_IDLE     = 0;

    /** Loading status: the report is being loaded. */
    public static final int STATUS_LOADING  = 1;

    /** Loading status: the report is loaded. */
    public static final int STATUS_FINISHED = 2;

    /** Loading status: loading was canceled or failed. */
    public static final int STATUS_CANCELED = 3;

    /**
     * Returns the loading status.
     * @return one of the STATUS constants
     */
    public int getLoadingStatus();

    /**
     * Loads the report again.
     */
    public void reload();

    /**
     * Stops the loading.
     */
    public void cancel();

    /**
     * Returns the render data of this view.
     * @return the render data
     */
    public RenderData getRenderData();
}
