package com.inet.adhoc.server.io.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.adhoc.base.model.ColumnModel;
import com.inet.adhoc.base.model.FormattedField;
import com.inet.adhoc.base.model.PageLayout;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;

/**
 * Column choices of the client applied to the column page on the server.
 */
public class ColumnTransferHandlerTest
{
    @Test
    void columnsTakeOverTheOldLayoutWithinItsMargins() throws Exception
    {
        ColumnModel oldModel = new ColumnModel();
        oldModel.setPageLayout( new PageLayout( 11907, 75, 1000, 75, 75, 75 ) );
        ColumnModel newModel = new ColumnModel();
        // The new model has no layout of its own.
        newModel.getColumns().add( new FormattedField( new ReportField( "id", "Orders", 6 ), 0 ) );
        newModel.getColumns().add( new FormattedField( new ReportField( "customer", "Orders", 6 ), 0 ) );

        // applyModel gives the new columns the margins of the old page. 11907 - 75 - 1000 = 10832
        // usable width, split into two columns of 5416.
        new ColumnTransferHandler().applyModel( new Page( PageType.Column, oldModel, null ), newModel, null );

        // two equal columns between the left margin of 75 and the right margin of 1000
        assertEquals( List.of( 5416, 5416 ), newModel.getPageLayout().toColumnSizes() );
    }
}
