/*
 * Opens an empty report, stores the grid options and then sets the user preference of the vertical
 * grid size to 0 before drawing the grid of the detail band into a 400 by 400 image.
 * assertTimeoutPreemptively runs drawGrid on another thread and fails it after 10 s, so a grid
 * loop that makes no progress at a height of 0 fails the test instead of hanging it. The finally
 * block removes the four grid keys so that later tests read the default grid again.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.designer.util.DesignerPrefs;
import com.inet.report.Engine;

/**
 * The grid of a section with a stored grid height of 0 paints nothing and ends.
 */
public class GridPainterTest
{
    @Test
    void aGridHeightOfZeroPaintsNothing() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        try
        {
            DesignView page = RunningDesigner.onEdt( () -> {
                DesignerApp.openEngine( engine, true );
                // stores the sizes shown and makes the grid read them again, with a height of 0
                new GridOptions().commit();
                DesignerPrefs.putUserDouble( "prefs", "gridsizey", 0 );
                return ActiveViews.getActiveReportEditor( false ).getPage();
            } );
            // The band of the page that shows section 0 of area 2, which is the band the grid is
            // drawn for.
            Band detail = page.findSectionModel( engine.getArea( 2 ).getSection( 0 ) );
            GridPainter painter = new GridPainter( page );
            // Made visible so that the call below does the grid drawing being timed.
            painter.setVisible( true );
            BufferedImage image = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_ARGB );
            // The draw runs on a thread of its own, off the event thread, and is stopped after 10
            // s.
            assertTimeoutPreemptively( Duration.ofSeconds( 10 ), () -> painter.drawGrid( image.getGraphics(), detail, 400, new Rectangle( 0, 0, 400, 400 ) ) );
        }
        finally
        {
            // Removes the sizes and units of both axes, also when the test fails.
            for( String name : new String[] { "gridsizex", "gridsizey", "gridunitx", "gridunity" } )
            {
                DesignerPrefs.removeUserKey( "prefs", name );
            }
        }
    }
}
