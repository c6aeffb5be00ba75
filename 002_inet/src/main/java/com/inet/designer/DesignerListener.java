package com.inet.designer;

import com.inet.annotations.PublicApi;

import java.net.URL;

/**
 * Listener for events of the Designer: the Designer closes, a report was opened or saved.
 *
 * @see Startup#addDesignerListener(DesignerListener)
 */
@PublicApi
public interface DesignerListener {

    /**
     * Called when the Designer closes.
     */
    public void closeDesigner();

    /**
     * Called after a report was opened.
     *
     * @param reportURL the location of the report
     */
    public void openReport( URL reportURL );

    /**
     * Called after a report was saved.
     *
     * @param reportURL the location of the report
     */
    public void saveReport( URL reportURL );
}
