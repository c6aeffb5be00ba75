/*
 * Keeps the summary page's field list, and in one case its groups, in line with the column and
 * group pages. This happens only during validateDatasource; the other transfer calls come from
 * NoopTransferHandler. Nothing happens while the summary page has no SumsPageData.
 */
package com.inet.adhoc.server.io.transfer;

import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.FormattedField;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.SumsPageData;
import com.inet.adhoc.base.model.ValueObjectList;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the summary page data with the fields of the column page and the groups of the group page.
 */
public class SummaryColumnsTransfer extends NoopTransferHandler
{

    @SuppressWarnings( "unchecked" )
    @Override
    public void validateDatasource( Page page, TransferContext serverTransfer, boolean forceApply ) throws TransferException
    {
        SumsPageData summary = ( SumsPageData )page.getPageData();
        if( summary != null )
        {
            // When the server state reports a ready report, the fields come from the column page's
            // page data. Otherwise they come from the column page's user choices, and only in that
            // case are the groups also taken from the group page's choices.
            if( serverTransfer.getServerState().getState().isReadyReport() )
            {
                ValueObjectList columnData = ( ( ValueObjectList )serverTransfer.getModel( PageType.Column ) );
                if( columnData != null )
                {
                    List<ReportField> fields = new ArrayList<>();
                    if( columnData.getSize() > 0 )
                    {
                        // The unchecked cast assumes the column page data lists ReportField items.
                        for( ReportField field : ( List<ReportField> )columnData.getItems() )
                        {
                            fields.add( field );
                        }
                    }
                    summary.setFields( fields ); // set also empty lists of fields
                }
            }
            else
            {
                ColumnModel columnData = ( ColumnModel )serverTransfer.findModel( PageType.Column );
                if( columnData != null )
                {
                    List<ReportField> fields = new ArrayList<>();
                    if( columnData.getColumns() != null )
                    {
                        for( FormattedField field : columnData.getColumns() )
                        {
                            // Each formatted column contributes its underlying field, in column
                            // order.
                            fields.add( field.getField() );
                        }
                    }
                    summary.setFields( fields ); // set also empty lists of fields
                }
                ValueObjectList rowData = ( ValueObjectList )serverTransfer.findModel( PageType.Groups );
                if( rowData != null )
                {
                    summary.setGroups( rowData.getItems() );
                }
            }
        }
    }
}
