package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.Line;
import com.inet.report.Text;

/**
 * An element dragged with the mouse in several steps moves as far as the pointer; a line dragged by its handle keeps the
 * size it is given.
 */
public class DesignElementTest
{
    @Test
    void dragMovesAsFarAsThePointer() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Text text = engine.getArea( 2 ).getSection( 0 ).addText( 1500, 0, 1500, 300 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            DesignElement editor = DesignerApp.findEditorFor( text );
            RunningDesigner.dragElement( editor, 40 );
            assertEquals( 1500 + editor.getEditor().toUnits( 40 ), text.getX() );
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
            RunningDesigner.dragElement( editor, editor.getWidth() - 2, 40 );
            editor.refresh();
            assertEquals( 1500 + editor.getEditor().toUnits( 40 ), editor.getRight() - editor.getLeft() );
            return null;
        } );
    }
}
