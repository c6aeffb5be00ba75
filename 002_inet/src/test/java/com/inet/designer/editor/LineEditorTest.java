/*
 * Both tests put a horizontal line into the detail section, open the report and work on the line's
 * editor on the event thread. The first paints the editor into an image at zoom 1.5 and compares
 * pixel rows at a quarter and at three quarters of the width. The second selects the line, drags
 * near its right end, and compares the new length with the drag distance converted to report
 * units.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.Line;

/**
 * A horizontal line is drawn at one height over its whole length, also where half its width in pixels is no whole
 * number; a line dragged by its handle keeps the size it is given.
 */
public class LineEditorTest
{
    @Test
    void drawsAHorizontalLineStraight() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Line line = engine.getArea( 2 ).getSection( 0 ).addHorizontalLine( 1650, 100, 3000 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            DesignView page = ActiveViews.getActiveReportEditor( false ).getPage();
            // Zoom 1.5 makes the line's pixel sizes fractional; validate lays the page out again
            // at that scale before painting.
            page.setZoomFactor( 1.5 );
            page.validate();
            DesignElement editor = DesignerApp.findEditorFor( line );
            BufferedImage image = new BufferedImage( editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_ARGB );
            editor.paint( image.createGraphics() );
            // The line must be drawn in the editor's top pixel row.
            assertEquals( Color.BLACK.getRGB(), image.getRGB( image.getWidth() / 2, 0 ) );
            for( int y = 0; y < image.getHeight(); y++ )
            {
                // A row that differs between the two points would show a step in the line.
                assertEquals( image.getRGB( image.getWidth() / 4, y ), image.getRGB( image.getWidth() * 3 / 4, y ), "row " + y );
            }
            return null;
        } );
    }

    @Test
    void lineResizedByItsHandleKeepsItsWidth() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Line line = engine.getArea( 2 ).getSection( 0 ).addHorizontalLine( 1500, 100, 1500 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            DesignElement editor = DesignerApp.findEditorFor( line );
            editor.getEditor().getSelectionModel().addElement( editor );
            // the handles are placed where the selected line is painted
            editor.paint( new BufferedImage( editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_ARGB ).createGraphics() );
            // The drag begins 2 pixels inside the editor's right edge, where the end handle lies,
            // so it resizes the line rather than moving it.
            RunningDesigner.dragElement( editor, editor.getWidth() - 2, 40 );
            // Refreshed so that getLeft and getRight reflect the resized line.
            editor.refresh();
            // The original 1500 units plus 40 pixels converted to units by the editor.
            assertEquals( 1500 + editor.getEditor().toUnits( 40 ), editor.getRight() - editor.getLeft() );
            return null;
        } );
    }
}
