package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports a datasource into the engine.
 */
public class DatasourceHandler implements LabelFormatHandler {

    /**
     * If the layout is already ready for running then this page doesn't need a
     * datasource selection.
     */
    @Override
    public Page createLabelPage( Engine engine, ReportState state ) {
        // Ready layouts skip datasource selection, so null is returned and no page is shown.
        if( state.isReadyReport() ) {
            return null;
        }
        Page datasourcePage = new Page( PageType.Datasource );
        // The engine's first datasource is offered as preselected choice, or nothing if it comes
        // from the layout.
        datasourcePage.setUserChoices( findFirstDatasource( engine ) );
        return datasourcePage;
    }

    /**
     * Returns all configured datasources.
     *
     * @param includeLayoutDatasources if <code>true</code>, data sources that are defined in
     *            the layout are also included in the list of returned data sources
     * @return a list of data sources. If there are none, the list will be empty
     */
    public static ValueObjectList<DataSource> getDataSources( boolean includeLayoutDatasources ) {
        // The list is sized to all configuration names, but names without a configuration are
        // skipped and layout datasources too unless requested.
        String[] configurationNames = DataSourceConfigurationManager.getDataSourceConfigurationNames();
        List<DataSource> dataSources = new ArrayList<>( configurationNames.length );
        DataSource dataSource;
        for( int i = 0; i < configurationNames.length; i++ ) {
            DataSourceConfiguration config = DataSourceConfigurationManager.getDataSource( configurationNames[i] );
            if( config != null
                && (includeLayoutDatasources || !config.isLayoutDataSource()) ) {
                DatabaseTableBuilder tableBuilder = new DatabaseTableBuilder();
                String displayName = tableBuilder.getDriverDisplayName( config );
                dataSource = new DataSource( config.getConfigurationName(), displayName );
                dataSources.add( dataSource );
            }
        }

        return new ValueObjectList<DataSource>( dataSources );
    }

    /**
     * Fetch the first data source of the layout. It is used as pre
     * selected value on the client.
     *
     * @param engine the engine with the layout.
     * @return the data source or null if there is none or it is a layout data source.
     */
    private DataSource findFirstDatasource( Engine engine ) {
        try {
            if( engine.getDatabaseTables().getDatasourceCount() == 0 ) {
                return null;
            }
            DataSourceConfiguration config = engine.getDatabaseTables().getDatasource( 0 ).getDataSourceConfiguration();
            // Only the first datasource is inspected; a layout one, or a new report's one without a
            // configuration, yields null even if later ones are not.
            if( config == null || isLayoutDatasource( engine.getDatabaseTables().getDatasource( 0 ) ) ) {
                return null;
            }
            DatabaseTableBuilder tableBuilder = new DatabaseTableBuilder();
            String displayName = tableBuilder.getDriverDisplayName( config );
            return new DataSource( config.getConfigurationName(), displayName );
        } catch( ReportException e ) {
            // Any failure reading the layout just leaves the choice empty.
            return null;
        }
    }

    /**
     * If the client send a data source selection then applies the data source to
     * the layout. No check for suitable data source here.
     */
    @Override
    public Engine applyLabelProperties( Engine engine, ModelElement element, ReportState state, RenderContext ctx )
        throws ReportException {
        if( element != null ) {
            // A non-null element is assumed to be a DataSource; any other type fails the cast.
            DataSource datasource = (DataSource)element;
            // The datasource is created by the selected name with no check that it fits the
            // layout.
            Datasource currentDatasource = engine.getDatabaseTables().createDatasource( datasource.getName() );
            ValueAccessor format = ctx.getFormat();
            // A password is set only when the context format returns one for this name.
            if( currentDatasource != null && format != null && format.convert( datasource.getName() ) != null ) {
                currentDatasource.setPassword( format.convert( datasource.getName() ) );
            }
            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( "[AdHoc] set datasource properties" ); //$NON-NLS-1$
            }
        }
        return engine;
    }

    /**
     * Removes all layout datasources from the engine.
     * @param engine report
     * @throws ReportException exception
     */
    public void removeLayoutDatasources( Engine engine ) throws ReportException {
        DatabaseTables database = engine.getDatabaseTables();
        int index = 0;
        // The index only advances when nothing is removed, because removal shifts the next
        // datasource into the current index.
        while( index < database.getDatasourceCount() ) {
            Datasource datasource = database.getDatasource( index );
            if( isLayoutDatasource( datasource ) ) {
                database.removeDatasource( datasource );
            } else {
                index++;
            }
        }
    }

    /**
     * Helper function with a common check for detection of a datasource from the
     * layout.
     *
     * @param datasource the datasource or null.
     * @return true if the given datasource is part of the layout.
     */
    public static boolean isLayoutDatasource( Datasource datasource ) {
        if( datasource == null ) {
            return false;
        }
        String datasourceName = datasource.getDataSourceConfigurationName();
        DataSourceConfiguration config = datasource.getDataSourceConfiguration();
        // A known configuration decides by its own flag; the name suffix is only used when no
        // configuration can be found.
        if( config != null ) {
            return config.isLayoutDataSource();
        }
        return datasourceName != null && datasourceName.endsWith( "LayoutDatasource" );
    }

}
