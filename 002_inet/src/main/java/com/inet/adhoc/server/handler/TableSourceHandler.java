/*
 * Turns the visual-linking model into report data. Each model table source becomes an engine table
 * source, either a named source or an SQL command under an alias, created in the datasource whose
 * configuration name matches, with its columns and input parameters. Each join link then becomes a
 * join in the report's database tables. The linking page is offered only for reports that are not
 * ready, and removeTableSources separately clears the table sources of layout datasources.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.JoinLink;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.report.BaseUtils;
import com.inet.report.DatabaseTables;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.TableSource;

public class TableSourceHandler implements LabelFormatHandler
{

    @Override
    public Page createLabelPage( Engine report, ReportState state )
    {
        if(!state.isReadyReport())
        {
            // Non-ready reports get the visual-linking page; ready reports get null.
            return new Page(PageType.VisualLinking);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Engine applyLabelProperties( Engine report, ModelElement modelElement, ReportState state, RenderContext context ) throws ReportException
    {
        // A null model leaves the report unchanged.
        if( modelElement != null )
        {
            if( BaseUtils.isDebug() )
            {
                BaseUtils.debug( "[AdHoc] set table properties" );
            }

            // All table sources are created first, because the joins below refer to them by table
            // source name.
            JoinList list = (JoinList)modelElement;

            // first create table sources from stored datasources
            for( TableSource2 tableSource2 : list.getTableSources() )
            {
                Datasource datasource;
                try
                {
                    // findDatasource throws unchecked exceptions for a blank or unknown name;
                    // these are rethrown as ReportException so the method only fails with its
                    // declared type.
                    datasource = findDatasource( report, tableSource2.getDataSource() );

                }
                catch( RuntimeException e )
                {
                    // wrap the exception in a ReportException
                    throw ReportExceptionFactory.createReportExceptionWithCause( e );
                }

                TableSource source;

                // Alias-type sources become SQL command sources under their effective alias; other
                // sources are created from the source name and alias.
                if( tableSource2.isAliasType() )
                {
                    source = datasource.createTableSourceCommand( tableSource2.getEffectiveAlias(), tableSource2.getSqlStatement(), tableSource2.isQuoteStringPrompts() );
                }
                else
                {
                    source = datasource.createTableSource( tableSource2.getSourceName(), tableSource2.getEffectiveAlias() );
                }

                // Columns are added only when the model lists fields, each with its name, value
                // type and alias.
                if( tableSource2.getFields() != null )
                {
                    for( ReportField field2 : tableSource2.getFields() )
                    {
                        source.addColumn( field2.getName(), field2.getValueType(), field2.getAlias() );
                    }
                }

                // apply the input parameters of the table source
                DatabaseTableBuilder builder = new DatabaseTableBuilder();
                builder.setInputParameters( tableSource2, source );
            }

            // now add joins between table sources
            for( TableJoin join : list.getJoins() )
            {
                // Each link of a join becomes a separate join entry that shares the join's type
                // and carries its own link operation.
                for( JoinLink link : join.getLinks() )
                {
                    ReportField field1 = link.getFirstField();
                    ReportField field2 = link.getSecondField();
                    DatabaseTables tables = report.getDatabaseTables();
                    tables.addJoin( field1.getTableSourceName(), field1.getName(), field2.getTableSourceName(), field2.getName(),
                            ReportModelConverter.toReportJoinType( join.getType() ), ReportModelConverter.toReportLinkType( link.getOperation() ) );
                }
            }
        }
        return report;
    }

    /**
     * Matches by datasource configuration name and returns the first hit. A ReportException while
     * reading the tables is logged, and the method then ends in the not-found error.
     */
    private Datasource findDatasource( Engine report, String dataSourceName )
    {
        if( dataSourceName == null || dataSourceName.length() == 0 )
        {
            throw new IllegalArgumentException( "Parameter 'name' is null or empty." );
        }

        DatabaseTables tables = null;
        try
        {
            tables = report.getDatabaseTables();
        }
        catch( ReportException e )
        {
            // never mind: we will throw our own exception anyway
            if( BaseUtils.isWarning() )
            {
                BaseUtils.warning( e );
            }
        }

        if( tables != null )
        {
            for( int i = 0; i < tables.getDatasourceCount(); i++ )
            {
                if( tables.getDatasource( i ).getDataSourceConfigurationName().equals( dataSourceName ) )
                {
                    return tables.getDatasource( i );
                }
            }
        }

        throw new IllegalStateException( "Datasource " + dataSourceName + " not found" );
    }

    /**
     * Removes all table sources of the layout datasources.
     * @param  engine the report engine
     * @throws ReportException if the database tables cannot be accessed
     */
    public void removeTableSources(Engine engine) throws ReportException
    {
        // The datasource count is read again from getDatabaseTables on each pass.
        for( int i = 0; i < engine.getDatabaseTables().getDatasourceCount(); i++ )
        {
            final Datasource ds = engine.getDatabaseTables().getDatasource( i );
            boolean isLayout = DatasourceHandler.isLayoutDatasource( ds );
            // Only datasources that have a configuration or are layout datasources are visited,
            // and of those only layout ones lose their table sources.
            if( ds.getDataSourceConfiguration() != null || isLayout )
            {
                // The index is not advanced after a removal, because the next table source shifts
                // into that position; for non-layout datasources the loop only steps past each
                // source.
                for( int idxTableSource = 0; idxTableSource < ds.getTableSourceCount(); )
                {
                    TableSource tableSource = ds.getTableSource( idxTableSource );
                    if( isLayout )
                    {
                        // remove this table source, and keep index because of removing in loop
                        ds.removeTableSource( tableSource );
                    }
                    else
                    {
                        idxTableSource++;
                    }
                }
            }
        }
    }
}
