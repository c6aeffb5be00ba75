/*
 * Loads FormFieldPropertiesPanel with two form fields, one left without a name and one named
 * "Second", commits with no edits on the event thread, and then checks both names.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.FormFieldElement;
import com.inet.report.Section;

/**
 * Two form fields, the first without a name and the second named: a commit with nothing changed keeps both names.
 */
public class FormFieldPropertiesPanelTest
{
    @Test
    void keepsDifferingNames() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Section section = engine.getArea( 2 ).getSection( 0 );
        FormFieldElement first = section.addFormField( 100, 100, 2000, 300 );
        FormFieldElement second = section.addFormField( 100, 500, 2000, 300 );
        // Only the second field is named, so the selection holds differing names: a null one and
        // "Second".
        second.setName( "Second" );
        RunningDesigner.onEdt( () -> {
            FormFieldPropertiesPanel page = new FormFieldPropertiesPanel();
            page.loadSelection( () -> new Object[] { first, second } );
            page.commit();
            return null;
        } );
        // The unnamed field must still return null after the commit.
        assertNull( first.getName() );
        assertEquals( "Second", second.getName() );
    }
}
