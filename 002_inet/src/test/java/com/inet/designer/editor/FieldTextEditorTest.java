/*
 * Places special field 7 in the detail section and counts the pixel columns its editor inks. It
 * then opens the font page of the field's property dialog and sets 14 points. After OK, the
 * element must hold that size in twips, and the editor must ink clearly more columns than before.
 * The inked column count serves as a measure of the drawn text's width.
 */
package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.editor.properties.FontPropertiesPanel;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;

/**
 * A font size set on the font page of a field's properties, in points as the page shows it, is drawn by the field's
 * editor at once.
 */
public class FieldTextEditorTest
{
    @Test
    void drawsTheFontSizeOfTheProperties() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Field field = engine.getFields().getSpecialField( 7 );
        FieldElement element = engine.getArea( 2 ).getSection( 0 ).addFieldElement( field, 0, 0, 4000, 600 );
        DesignElement editor = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return DesignerApp.findEditorFor( element );
        } );
        int width = RunningDesigner.onEdt( () -> inkedColumns( editor ) );

        // Queued on the event thread, because the property dialog is awaited by its title rather
        // than by this call returning.
        SwingUtilities.invokeLater( () -> DesignerApp.applyToEditors( new DesignElement[] { editor }, PropertiesEditorInit.fontPanel ) );
        // The dialog title names the element type and the field's label, so it is built the same
        // way here in order to find the dialog.
        String type = "(" + Messages.getMessage( "Special_Field" ) + " \"" + DesignerUtils.getFieldLabel( field ) + "\")";
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", type ) );
        RunningDesigner.onEdt( () -> {
            FontPropertiesPanel font = RunningDesigner.find( dialog, FontPropertiesPanel.class, null );
            JFormattedTextField size = ( (JSpinner.DefaultEditor)RunningDesigner.find( font, JSpinner.class, null ).getEditor() ).getTextField();
            // The new field starts at 10 points.
            assertEquals( "10", size.getText() );
            size.setText( "14" );
            // commitEdit turns the typed text into the spinner's value; setText on its own would
            // leave the value unchanged.
            size.commitEdit();
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // 14 points times 20 twips per point gives 280.
        assertEquals( 280, element.getFontSizeTwips() );
        // Text at 14 points is about 1.4 times as wide as at 10. Requiring more than 5/4 of the
        // old width shows the new size was drawn, while leaving room for rounding.
        assertTrue( RunningDesigner.onEdt( () -> inkedColumns( editor ) ) > width * 5 / 4 );
    }

    /**
     * Paints the editor and counts the columns in which it drew something.
     */
    private static int inkedColumns( DesignElement editor )
    {
        BufferedImage image = new BufferedImage( editor.getWidth(), editor.getHeight(), BufferedImage.TYPE_INT_ARGB );
        editor.paint( image.createGraphics() );
        int count = 0;
        for( int x = 0; x < image.getWidth(); x++ )
        {
            for( int y = 0; y < image.getHeight(); y++ )
            {
                // A column counts once it has one pixel that is not fully transparent and whose
                // blue component is below 128; break stops at that first pixel so each column
                // counts once.
                if( ( image.getRGB( x, y ) & 0xFF000000 ) != 0 && ( image.getRGB( x, y ) & 0xFF ) < 128 )
                {
                    count++;
                    break;
                }
            }
        }
        return count;
    }
}
