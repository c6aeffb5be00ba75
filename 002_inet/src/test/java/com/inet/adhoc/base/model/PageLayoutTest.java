package com.inet.adhoc.base.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The column borders of the ad hoc column page follow the page geometry.
 */
public class PageLayoutTest
{
    @Test
    void assignFromMovesTheColumnsWithTheLeftMargin()
    {
        PageLayout layout = new PageLayout();
        layout.setColumnWidths( List.of( 1000, 3000 ) );
        // Widths 1000 and 3000 give sizes 925 and 2000, and the rest of the page forms the last
        // size.
        assertEquals( List.of( 925, 2000, 8832 ), layout.toColumnSizes() );

        // same usable width, the left margin grows by 500
        layout.assignFrom( new PageLayout( 12407, 575, 75, 75, 75, 75 ) );
        // Each border moves by the same 500: 1000 to 1500 and 3000 to 3500.
        assertEquals( List.of( 1500, 3500 ), layout.getColumnWidths() );
    }
}
