package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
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
 * A spinner whose selected objects differ shows empty.
 */
public class PropertyFieldsPanelTest
{
    @Test
    void typedWidthIsStoredOnOk() throws Exception
    {
        Engine engine = start();
        Line line = engine.getArea( 2 ).getSection( 0 ).addHorizontalLine( 100, 100, 3000 );
        // the width's spinner follows the style's label and spinner
        typeAndOk( engine, LinePropertiesPanel.class, 3, "60", line );
        // The line width is stored as typed, 60, with no unit conversion.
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
        typeAndOk( engine, ParagraphPropertiesPanel.class, 3, "20", text );
        // 20 points at 20 units per point give a left indent of 400.
        assertEquals( 400, paragraph.getLeftIndent() );
    }

    /**
     * Two Texts of different Text interpretation show an empty field on the Text format page, not the value of the
     * last dialog, and the value typed there, also the one that the field kept, is set for both.
     */
    @Test
    void differingValuesShowEmpty() throws Exception
    {
        Engine single = start();
        Text alone = single.getArea( 2 ).getSection( 0 ).addText( 100, 100, 3000, 500 );
        alone.addParagraph().addTextPart( "Alone" );
        alone.setTextInterpretation( 2 );
        // the shared page keeps the 2 of a Text alone
        assertEquals( "2", typeAndOk( single, TextFormatPanel.class, 1, "2", alone ) );
        Engine engine = start();
        Text first = engine.getArea( 2 ).getSection( 0 ).addText( 100, 100, 3000, 500 );
        first.addParagraph().addTextPart( "First" );
        first.setTextInterpretation( 2 );
        Text second = engine.getArea( 2 ).getSection( 0 ).addText( 100, 1000, 3000, 500 );
        second.addParagraph().addTextPart( "Second" );
        // The two interpretations differ, so the field shows empty rather than the 2 kept from the
        // dialog before.
        assertEquals( "", typeAndOk( engine, TextFormatPanel.class, 1, "2", first, second ) );
        // Even though the typed 2 equals the kept value, it is still applied to the second Text.
        assertEquals( 2, second.getTextInterpretation() );
    }

    private static Engine start() throws Exception
    {
        RunningDesigner.start();
        return DesignerApp.createEmptyEngine();
    }

    /**
     * Opens the engine and the Properties of the elements, types the value into the spinner that is the component of
     * the page at the index and takes it with OK, for several elements answering Yes to apply it to all.
     *
     * @return the text that the spinner showed before
     */
    private static String typeAndOk( Engine engine, Class<? extends Container> page, int index, String value, Element... elements ) throws Exception
    {
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        // Posted without waiting, because it opens the Property editor dialog, which is waited for
        // next.
        SwingUtilities.invokeLater( () -> DesignerApp.applyToElements( elements, null ) );
        // The title has the multiselection suffix only for more than one element.
        String multi = elements.length > 1 ? "(" + Messages.getMsg( "Property_Editor_Multiselection" ) + ")" : "";
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", multi ) );
        String shown = RunningDesigner.onEdt( () -> {
            // The index counts every component of the page, labels included.
            JSpinner spinner = (JSpinner)RunningDesigner.find( dialog, page, null ).getComponent( index );
            JTextField field = ( (JSpinner.DefaultEditor)spinner.getEditor() ).getTextField();
            String before = field.getText();
            // The text is set in the editor and never committed by leaving the field, so OK itself
            // must take it up.
            field.setText( value );
            return before;
        } );
        // Posted without waiting, because for several elements OK opens a confirmation question.
        SwingUtilities.invokeLater( () -> dialog.getRootPane().getDefaultButton().doClick() );
        if( elements.length > 1 ) {
            JDialog question = RunningDesigner.dialog( Messages.getMsg( "DesignerUtils.Confirmation_Request_Dialog_Title" ) );
            RunningDesigner.onEdt( () -> {
                RunningDesigner.find( question, JOptionPane.class, null ).setValue( JOptionPane.YES_OPTION );
                return null;
            } );
        }
        // OK has been taken
        RunningDesigner.onEdt( () -> null );
        // This is the text shown before typing, which lets a caller check what an unchanged or
        // differing value looked like.
        return shown;
    }
}
