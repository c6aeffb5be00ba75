// Stand-in for the ad hoc reporting server's data view: the columns that a user can pick and the
// report engine that reads their data.
package com.inet.report.adhoc.server.api.dataview;

import java.util.List;

import com.inet.report.Engine;

/**
 * The data of an ad hoc report.
 */
public interface DataView
{
    /**
     * Returns the columns.
     *
     * @return the columns
     */
    List<TemplateDataViewDefaults.Column> getColumns();

    /**
     * Returns the report engine set up with the tables and formulas of the columns.
     *
     * @return the engine
     */
    Engine getEngine();
}
