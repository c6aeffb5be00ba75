// Stand-in for the ad hoc reporting server's plain data view: keeps the columns and the engine.
package com.inet.report.adhoc.server.api.dataview;

import java.util.List;

import com.inet.report.Engine;

/**
 * A data view of given columns of an engine.
 */
public class SimpleDataView implements DataView
{
    private final List<TemplateDataViewDefaults.Column> columns;

    private final Engine                                engine;

    /**
     * Creates the data view.
     *
     * @param columns the columns
     * @param engine the engine with the tables and formulas of the columns
     */
    public SimpleDataView( List<TemplateDataViewDefaults.Column> columns, Engine engine )
    {
        this.columns = columns;
        this.engine = engine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<TemplateDataViewDefaults.Column> getColumns()
    {
        return columns;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine getEngine()
    {
        return engine;
    }
}
