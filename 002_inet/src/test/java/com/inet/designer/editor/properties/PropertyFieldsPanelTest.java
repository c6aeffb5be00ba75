package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Line;
import com.inet.report.Paragraph;
import com.inet.report.Text;

/**
 * Values typed into the Properties of an element and taken with OK at once, without leaving the spinner, are stored.
 */
public class PropertyFieldsPanelTest
{
    @Test
    void typedWidthIsStoredOnOk() throws Exception
    {
        Engine engine = start();
        Line line = engine.getArea( 2 ).getSection( 0 ).addHorizontalLine( 100, 100, 3000 );
        // the width's spinner follows the style's label and spinner
        typeAndOk( engine, line, LinePropertiesPanel.class, "60" );
        assertEquals( 60, line.getLineWidth() );
    }

    /**
     * The Paragraph page of a Text edits its paragraphs.
     */
    @Test
    void indentOfTextIsStored() throws Exception
    {
        Engine engine = start();
        Text text = engine.getArea( 2 ).getSection( 0 ).addText( 100, 100, 3000, 500 );
        Paragraph paragraph = text.addParagraph();
        paragraph.addTextPart( "Alpha" );
        // the left indent's spinner follows the first line indent's label and spinner and its own label
        typeAndOk( engine, text, ParagraphPropertiesPanel.class, "20" );
        assertEquals( 400, paragraph.getLeftIndent() );
    }

    private static Engine start() throws Exception
    {
        RunningDesigner.start();
        return DesignerApp.createEmptyEngine();
    }

    /**
     * Opens the engine and the Properties of the element, types the value into the fourth component of the page and
     * takes it with OK.
     */
    private static void typeAndOk( Engine engine, Element element, Class<? extends Container> page, String value ) throws Exception
    {
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        SwingUtilities.invokeLater( () -> DesignerApp.applyToElements( new Element[] { element }, null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        RunningDesigner.onEdt( () -> {
            JSpinner spinner = (JSpinner)RunningDesigner.find( dialog, page, null ).getComponent( 3 );
            ( (JSpinner.DefaultEditor)spinner.getEditor() ).getTextField().setText( value );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
    }
}
