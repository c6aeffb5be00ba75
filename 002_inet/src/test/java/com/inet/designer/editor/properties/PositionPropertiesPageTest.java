/*
 * Opens a report with two texts, selects both and fires the page's "position" action, which opens
 * the multi-selection property dialog. A width typed with letters must disable OK. Typed X, Y and
 * width in points are then committed, and a confirmation is answered with Yes. Both elements must
 * end at the same position and width while keeping their shared height.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.editor.DesignView;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.NumericUnitField;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Section;

/**
 * F5 on two selected elements opens their position page: a width in letters is refused, the typed X, Y and width
 * (in points, the designer's unit) move and size both, the height that they share stays.
 */
public class PositionPropertiesPageTest
{
    @Test
    void movesAndSizesTwoElements() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Section details = engine.getArea( 2 ).getSection( 0 );
        Element first = details.addText( 100, 50, 2000, 300 );
        // The two texts differ in X, Y and width but share the height 300.
        Element second = details.addText( 3000, 100, 1000, 300 );
        DesignView page = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false ).getPage();
        } );
        // Posted because the action opens the dialog, which the test thread then looks up by its
        // title.
        SwingUtilities.invokeLater( () -> {
            page.selectElements( new Element[] { first, second } );
            page.getActionMap().get( "position" ).actionPerformed( new ActionEvent( page, 0, "position" ) );
        } );
        // The title of a multi-selection dialog carries the bracketed multi-selection text as the
        // message's second argument.
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "(" + Messages.getMsg( "Property_Editor_Multiselection" ) + ")" ) );
        RunningDesigner.onEdt( () -> {
            type( dialog, "X", "10" );
            type( dialog, "Y", "20" );
            // "12ab" cannot be read as a number, so OK must be disabled until a valid width is
            // typed.
            type( dialog, "Width", "12ab" );
            assertFalse( dialog.getRootPane().getDefaultButton().isEnabled() );
            type( dialog, "Width", "50" );
            return null;
        } );
        // Posted because OK opens the confirmation dialog that is looked up next.
        SwingUtilities.invokeLater( () -> dialog.getRootPane().getDefaultButton().doClick() );
        JDialog question = RunningDesigner.dialog( Messages.getMsg( "DesignerUtils.Confirmation_Request_Dialog_Title" ) );
        RunningDesigner.onEdt( () -> {
            // Setting YES_OPTION on the option pane answers the confirmation with Yes, which
            // applies the values to both elements.
            RunningDesigner.find( question, JOptionPane.class, null ).setValue( JOptionPane.YES_OPTION );
            return null;
        } );
        RunningDesigner.onEdt( () -> {
            for( Element element : new Element[] { first, second } ) {
                // Points become 20 units each: X 10 gives 200, Y 20 gives 400 and width 50 gives
                // 1000, while the height 300 is kept.
                assertArrayEquals( new int[] { 200, 400, 1000, 300 }, new int[] { element.getX(), element.getY(), element.getWidth(), element.getHeight() } );
            }
            return null;
        } );
    }

    /**
     * Types text into the position field of the named property, found by the prefix
     * "DPropertiesPosition_" plus that property.
     */
    private static void type( JDialog dialog, String property, String text )
    {
        JTextField field = RunningDesigner.find( dialog, NumericUnitField.class, "DPropertiesPosition_" + property ).getTextField();
        // Fails unless the field is on the page currently shown in the dialog.
        assertTrue( field.isShowing() );
        field.setText( text );
        // A key release is sent after setText so that the field reacts as to typing; the key code
        // and char are the same for every text.
        field.dispatchEvent( new KeyEvent( field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0' ) );
    }
}
