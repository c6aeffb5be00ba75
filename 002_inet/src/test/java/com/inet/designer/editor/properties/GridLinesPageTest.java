/*
 * Loads GridLinesPage first with a cross tab whose grid is hidden and then with one whose grid is
 * shown. It then checks on the event thread that the line list and the line width box are enabled,
 * so the state left by the first load does not carry over.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.swing.LineWidthBox;
import com.inet.report.CrossTab;
import com.inet.report.Section;

/**
 * The Grid lines page, loaded with a cross tab of hidden grid and then with one of shown grid, lets the lines be edited.
 */
public class GridLinesPageTest
{
    @Test
    void enablesTheLinesOfAShownGrid() throws Exception
    {
        RunningDesigner.start();
        Section section = DesignerApp.createEmptyEngine().getArea( 2 ).getSection( 0 );
        CrossTab hidden = section.addCrossTab( 100, 100, null );
        hidden.getOptions().setShowGrid( false );
        CrossTab shown = section.addCrossTab( 100, 2000, null );
        shown.getOptions().setShowGrid( true );
        RunningDesigner.onEdt( () -> {
            GridLinesPage page = new GridLinesPage();
            // The first load is of the hidden grid, which would leave the controls in whatever
            // state that load gave them.
            page.loadSelection( () -> new Object[] { hidden } );
            page.loadSelection( () -> new Object[] { shown } );
            // After the second load, both the line list and the line width box must be enabled.
            assertTrue( RunningDesigner.find( page, JList.class, null ).isEnabled() );
            assertTrue( RunningDesigner.find( page, LineWidthBox.class, null ).isEnabled() );
            return null;
        } );
    }
}
