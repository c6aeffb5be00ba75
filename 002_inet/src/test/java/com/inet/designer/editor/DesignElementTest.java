/*
 * Adds a text 1500 units from the left, opens the report and drags the text's editor by 40 pixels.
 * The text must then sit at 1500 plus those 40 pixels, converted to report units at the editor's
 * scale.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.Engine;
import com.inet.report.Text;

/**
 * An element dragged with the mouse in several steps moves as far as the pointer.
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
}
