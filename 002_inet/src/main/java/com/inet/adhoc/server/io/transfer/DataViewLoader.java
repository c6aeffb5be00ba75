/*
 * Keeps the field lists of the column, filter, group, chart, crosstab and summary pages in step
 * with the user's table and join choices, and checks the tables and the data source before a
 * transfer. applyModel compares the current JoinList with the page's user choices. When they
 * differ, it prepares a report through the DatabaseTableBuilder and reads its report fields. It
 * then publishes those fields to the dependent pages and gives the visual linking page a copy of
 * the join list, with the fields regrouped per table source. checkRequirements rejects missing
 * tables and, once per context, tables that the joins leave unconnected. validateDatasource checks
 * the data source password and refreshes the database description held as the page data.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.model.DataSource;
import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.JoinList;
import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.TableJoin;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.database.DatabaseTableBuilder;
import com.inet.report.ReportException;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A standard transfer handler that is used to reset the data view elements (fields) if the base table has a different
 * layout.
 */
public class DataViewLoader extends NoopTransferHandler
{

    /**
     * Supplies the database access for preparing the report and reading its fields, the password
     * for a data source name through convert, and the visual linking page.
     */
    private final RenderData2 server;

    /**
     * One builder per loader, shared by applyModel and validateDatasource; applyModel calls
     * prepareReport on it before getReportFields.
     */
    private final DatabaseTableBuilder dbHelper = new DatabaseTableBuilder();

    /**
     * Create a new instance.
     * 
     * @param server The interface that is used to connect to the database.
     */
    public DataViewLoader( RenderData2 server )
    {
        this.server = server;
    }

    /**
     * {@inheritDoc}
     *
     * Check if the {@link JoinList} has changed. Update the field information and adapt the user choices.
     */
    @Override
    public boolean applyModel( Page page, ModelElement currentModel, TransferContext data )
        throws TransferException, ReportException
    {
        // currentModel must be a JoinList or null, and the page's user choices are cast the same
        // way.
        JoinList list = (JoinList)currentModel;
        // When the current join list matches the user's choices, the layout is unchanged and the
        // field models of the other pages are left as they are; a null current list never takes
        // this exit.
        if( list != null && list.matches( (JoinList)page.getUserChoices() ) )
        {
            return true;
        }

        // Stays null when there is no current join list, so every dependent page then gets a null
        // model and the summary page gets null fields.
        ValueObjectList reportFields = null;
        if( list != null )
        {
            // The data source model is looked up in the context and handed to prepareReport as
            // found, which may be null.
            DataSource ds = (DataSource)data.findModel( PageType.Datasource );
            // In read-only mode no database work is done, and the pages get an empty, non-null
            // field list instead.
            if( !data.isReadOnly() )
            {
                try
                {
                    // prepareReport receives a copy, so the list object itself is not passed in;
                    // it is copied again later for the regrouping.
                    dbHelper.prepareReport( server, ds, list.copy() );
                }
                catch( Exception e )
                {
                    // Any failure while preparing the report is reported as an invalid database
                    // statement, in the context's locale.
                    throw new TransferException( e, data.getLocale(), ErrorKey.checkDBStatement );
                }
                reportFields = dbHelper.getReportFields( list, server );
            }
            else
            {
                reportFields = new ValueObjectList<ReportField>();
            }
        }
        // The same ValueObjectList instance is shared by the five field-based pages, while the
        // summary page wraps its items in a SumsPageData.
        data.setModel( PageType.Column, reportFields );
        data.setModel( PageType.Filter, reportFields );
        data.setModel( PageType.Groups, reportFields );
        data.setModel( PageType.Chart, reportFields );
        data.setModel( PageType.Crosstab, reportFields );
        SumsPageData sumsPage = new SumsPageData();
        sumsPage.setFields( reportFields == null ? null : reportFields.getItems() );
        data.setModel( PageType.Summary, sumsPage );

        // Without a field list, its items or a join list there is nothing to regroup; like every
        // path here, this returns true.
        if( reportFields == null || reportFields.getItems() == null || list == null )
        {
            return true;
        }

        // Each table source in the clone is emptied and then refilled with the report fields whose
        // table source name equals its alias. Every field's table source name is therefore
        // expected to be an alias in this join list.
        JoinList clone = list.copy();
        for( TableSource2 next : clone.getTableSources() )
        {
            next.getFields().clear();
        }
        List<ReportField> availableFields = reportFields.getItems();
        for( ReportField nextField : availableFields )
        {
            String tableName = nextField.getTableSourceName();
            TableSource2 nextTableSource = clone.findTableSourceByAlias( tableName );
            nextTableSource.getFields().add( nextField );
        }
        // If there is no visual linking page, the regrouped clone is dropped and only the page
        // models set above remain.
        Page userChoices = server.getPage( PageType.VisualLinking );
        if( userChoices != null )
        {
            userChoices.setUserChoices( clone );
        }

        return true;
    }

    /**
     * {@inheritDoc}
     *
     * Checks that tables are specified at all and are connected properly.
     */
    @Override
    public void checkRequirements( Page page, Locale locale, TransferContext data ) throws TransferException
    {
        // A missing join list and an empty table source list both raise the same requiresTable
        // error.
        JoinList tables = (JoinList)page.getUserChoices();
        if( tables == null )
        {
            throw new TransferException( locale, ErrorKey.requiresTable );
        }
        List<TableSource2> sources = tables.getTableSources();
        if( sources == null || sources.size() == 0 )
        {
            throw new TransferException( locale, ErrorKey.requiresTable );
        }
        // Connection is checked only after at least one table source is known to exist.
        JoinChecker checker = new JoinChecker( tables );
        if( !checker.isConnected() )
        {
            Properties properties = data.getProperties();
            // The "warning.join" property records that the linking warning was shown. The first
            // call with unconnected tables sets it and throws; later calls with the same context
            // properties pass, even though the tables are still unconnected.
            if( properties.getProperty( "warning.join" ) == null )
            {
                properties.setProperty( "warning.join", "warning.join" );
                // throw this exception just once to show the dialog and overwrite it
                throw new TransferException( locale, ErrorKey.linkingError );
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Check that the database query is valid, and creates the fields. Throws an {@link TransferException} if the
     * password check fails.
     */
    @Override
    public void validateDatasource( Page page, TransferContext data, boolean onSave )
        throws ReportException, TransferException
    {
        // Without a data source model nothing is checked and the page data is left untouched.
        DataSource source = (DataSource)data.findModel( PageType.Datasource );
        if( source != null )
        {
            String dataSourceName = source.getName();
            // Boolean.valueOf treats a missing property as "true" and ignores case, so "TRUE"
            // enables the check while "yes" or "1" skip it.
            if( !data.isReadOnly() && Boolean.valueOf( data.getProperties().getProperty( "allowPasswordCheck", "true" )
                                                               ) )
            {
                try
                {
                    // Both a failed password lookup and a failed connection become
                    // errorPasswordRequired with the data source name.
                    String password = server.convert( dataSourceName );
                    dbHelper.verifyConnection( password, dataSourceName );
                }
                catch( Exception e )
                {
                    throw new TransferException( e, data.getLocale(), ErrorKey.errorPasswordRequired, dataSourceName );
                }
            }
            // The query is described even in read-only mode or when the password check was
            // skipped.
            Database2 database = (Database2)page.getPageData();
            String sPassword = server.convert( dataSourceName );
            Database2 newDatabase =
                dbHelper.describeQuery( source, sPassword, true, !onSave, null );

            // The page data is replaced only when there was none or the new description is not
            // equal to it.
            if( database == null || !database.equals( newDatabase ) )
            {
                page.setPageData( newDatabase );
            }
        }
    }

    /**
     * Tests whether the join graph connects all table sources, using a depth-first walk from the
     * first source in which each join counts in both directions.
     */
    private static class JoinChecker
    {
        /**
         * the joint data.
         */
        private final List<TableJoin> joins;

        /**
         * the tables to join.
         */
        private final List<TableSource2> columns;

        /**
         * the tables already been visited.
         */
        private Set<TableSource2> visited;

        /**
         * the join list.
         */
        private final JoinList table;

        /**
         * A null join list leaves both lists null, so isConnected returns false.
         */
        private JoinChecker( JoinList table )
        {
            this.table = table;
            joins = table != null ? table.getJoins() : null;
            columns = table != null ? table.getTableSources() : null;
        }

        /**
         * Check if all tables can be reached from the first table over the joins.
         * 
         * @return {@code true} if the joined tables are connected.
         */
        public boolean isConnected()
        {
            // Both guards return false, even for a single table with a null join list; a single
            // table with an empty join list passes, because visiting it gives a count of 1 == 1.
            if( columns == null || columns.size() == 0 )
            {
                return false;
            }
            if( joins == null )
            {
                return false;
            }
            // The visited set is recreated on each call, so isConnected can be called repeatedly.
            // Example: tables A, B and C with only the join A–B visit {A, B}, and 2 != 3 gives
            // false.
            visited = new HashSet<TableSource2>( columns.size() );
            TableSource2 firstTable = columns.get( 0 );
            visit( firstTable );
            return visited.size() == columns.size();
        }

        /**
         * Membership in visited stops the recursion on cycles and self-joins, and it relies on
         * TableSource2's equals and hashCode.
         */
        private void visit( TableSource2 table1 )
        {
            if( visited.contains( table1 ) )
            {
                return;
            }

            visited.add( table1 );
            String tableId = table1.getEffectiveAlias();
            for( TableJoin join : joins )
            {
                String alias1 = join.getFirstTableName();
                String alias2 = join.getSecondTableName();
                // Both sides of each join are tested, so a table is reached whichever side of the
                // join it appears on.
                if( tableId.equals( alias1 ) )
                {
                    visit( table.findTableSourceByAlias( alias2 ) );
                }
                if( tableId.equals( alias2 ) )
                {
                    visit( table.findTableSourceByAlias( alias1 ) );
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     *
     * No properties to set.
     */
    @Override
    public void writeXmlProperties( Page page, Map<String, XMLValue> output, Locale pageLocale )
    {
    }

}
