/*
 * Loads one field element into a TimeFormatProperties page and commits it on the event dispatch
 * thread without touching any control, then reads the element's time format type back.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.FieldElement;

/**
 * The Time page shows a field's custom time format as Custom Format, and a commit with nothing changed keeps it.
 */
public class TimeFormatPropertiesTest
{
    @Test
    void keepsACustomFormat() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        FieldElement element = engine.getArea( 2 ).getSection( 0 ).addFieldElement( engine.getDatabaseTables().createDatasource( "" ).createTableSource( "Orders" ).addColumn( "Time", 10 ), 100, 100, 2000, 300 );
        // The value set here must be read back unchanged at the end.
        element.setTimeFormatType( 2 );
        RunningDesigner.onEdt( () -> {
            TimeFormatProperties page = new TimeFormatProperties();
            // The selection is handed over as a supplier of the selected objects, here just the
            // one element.
            page.loadSelection( () -> new Object[] { element } );
            page.commit();
            return null;
        } );
        assertEquals( 2, element.getTimeFormatType() );
    }
}
