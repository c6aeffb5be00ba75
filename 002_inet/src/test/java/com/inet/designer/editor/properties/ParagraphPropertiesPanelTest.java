package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Paragraph;
import com.inet.report.Text;

/**
 * A left indent typed on the Paragraph page of the Properties of a Text is stored in its paragraph.
 */
public class ParagraphPropertiesPanelTest
{
    @Test
    void indentOfTextIsStored() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Text text = engine.getArea( 2 ).getSection( 0 ).addText( 100, 100, 3000, 500 );
        Paragraph paragraph = text.addParagraph();
        paragraph.addTextPart( "Alpha" );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );
        SwingUtilities.invokeLater( () -> DesignerApp.applyToElements( new Element[] { text }, null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        RunningDesigner.onEdt( () -> {
            // the left indent's spinner follows the first line indent's label and spinner and its own label
            JSpinner left = (JSpinner)RunningDesigner.find( dialog, ParagraphPropertiesPanel.class, null ).getComponent( 3 );
            ( (JSpinner.DefaultEditor)left.getEditor() ).getTextField().setText( "20" );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        assertEquals( 400, paragraph.getLeftIndent() );
    }
}
