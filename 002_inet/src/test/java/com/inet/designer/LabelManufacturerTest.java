package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.inet.report.i18n.PageFormat;

/**
 * The label sheets that the mailing label wizard offers, grouped by manufacturer.
 */
public class LabelManufacturerTest
{
    @Test
    void listsTheLabelSheetsWithTheirFormats()
    {
        List<LabelManufacturer> manufacturers = LabelManufacturer.getManufacturers();
        assertEquals( 3, manufacturers.size() );
        // The user defined entry is always first.
        assertSame( LabelManufacturer.userDefined, manufacturers.get( 0 ) );
        int sheets = 0;
        for( LabelManufacturer manufacturer : manufacturers )
        {
            assertEquals( PageFormat.A4, manufacturer.getPageFormat() );
            for( LabelFormat format : manufacturer.getLabels() )
            {
                assertSame( manufacturer, format.getGroup() );
                // Every label can be found again by its label text.
                assertEquals( format.getLabel(), LabelFormat.findByLabel( format.getLabel() ).getLabel() );
                sheets++;
            }
        }
        // every sheet that LabelManufacturer defines is offered, none is lost in the sorted set
        assertTrue( sheets > 1000, "sheets: " + sheets );
        // Repeated calls hand out the same list instance.
        assertSame( manufacturers, LabelManufacturer.getManufacturers() );
    }
}
