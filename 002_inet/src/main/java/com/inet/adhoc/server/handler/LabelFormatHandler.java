package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * Specific methods for label formats.
 */
public interface LabelFormatHandler {

    /**
     * Creates model elements for specific label format.
     * 
     * @param engine the engine
     * @param state the report state
     * @return modelElement page or null
     */
    public Page createLabelPage( Engine engine, ReportState state );

    /**
     * Changes ReportProperties.
     * 
     * @param engine engine to change ReportProperties
     * @param modelElement used to set properties
     * @param state the state
     * @param context the context
     * @return engine with changed ReportProperties
     * @throws ReportException ReportException
     */
    public Engine applyLabelProperties( Engine engine, ModelElement modelElement, ReportState state,
            RenderContext context )
            throws ReportException;

}
