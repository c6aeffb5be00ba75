/*
 * Selects the only text element of the detail section, forbids the removal of its element type in
 * the data model and calls deleteSelected. Afterwards the selection must be empty and the section
 * must still hold one element.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Section;
import com.inet.report.Text;

/**
 * Deleting a selection with an element that the data model does not let remove ends: the element stays in the report
 * and is no longer selected.
 */
public class DesignViewTest
{
    @Test
    void deletingAnElementThatMayNotBeRemovedEnds() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Section detail = engine.getArea( 2 ).getSection( 0 );
        Text text = detail.addText( 100, 50, 2000, 250 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            DesignView page = ActiveViews.getActiveReportEditor( false ).getPage();
            page.selectElements( new Element[] { text } );
            // Forbidden for the text's type only.
            DesignerApp.dataModel.setRemoveElementAllowed( false, text.getType() );
            try
            {
                page.deleteSelected();
            }
            finally
            {
                // Restored in finally, so the shared designer's data model is not left changed for
                // later tests.
                DesignerApp.dataModel.setRemoveElementAllowed( true, text.getType() );
            }
            assertEquals( 0, page.getSelectedEditors().length );
            assertEquals( 1, detail.getElements().length );
            return null;
        } );
    }
}
