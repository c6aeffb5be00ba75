package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.editor.DesignView;
import com.inet.designer.editor.TextElementEditor;
import com.inet.designer.editor.text.TextDocumentAdapter;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateComboBox;
import com.inet.report.Engine;
import com.inet.report.Section;
import com.inet.report.Text;

/**
 * The Text page of the Properties dialog: what it sets for the paragraph of a Text being edited places and turns the
 * whole Text, and it shows a new element at Top, whatever another element was set to before.
 */
public class TextPropertiesPageTest
{
    /**
     * F4 in a Text being edited, Vertical alignment Bottom and Text rotation 90° on the Text page, OK: the Text that the
     * root view of the editor draws is aligned at the bottom and rotated by 90 degrees.
     */
    @Test
    void alignsAndRotatesTheEditedText() throws Exception
    {
        Engine engine = DesignerApp.createEmptyEngine();
        Section section = engine.getArea( 2 ).getSection( 0 );
        DesignView page = open( engine );
        JEditorPane pane = RunningDesigner.onEdt( () -> {
            InsertMenu.TEXT_ACTION.actionPerformed( null );
            // Dragging with the Text tool inserts a new Text and leaves it in edit mode, so the
            // page then has exactly one editor.
            RunningDesigner.drag( page, section, 1000, 60, 4000, 300 );
            JEditorPane editorPane = ( (TextElementEditor)page.getEditors()[0] ).getEditorPane();
            for( char key : "Ab".toCharArray() )
            {
                // KEY_TYPED events carry the character and must have VK_UNDEFINED as key code;
                // typing "Ab" gives the Text a paragraph for the page to set.
                editorPane.dispatchEvent( new KeyEvent( editorPane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key ) );
            }
            return editorPane;
        } );
        // F4 opens the Properties dialog, so it is queued and the dialog is waited for from this
        // thread.
        SwingUtilities.invokeLater( () -> pane.dispatchEvent( new KeyEvent( pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED ) ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
        RunningDesigner.onEdt( () -> {
            // Index 2 is Bottom, which the Text stores as vertical alignment 3; Top at index 0 is
            // stored as 1.
            verAlign( dialog ).setSelectedIndex( 2 );
            radio( dialog, "90\u00B0" ).doClick();
            return null;
        } );
        ok( dialog );
        // The Text that the editor's document draws is checked, since the dialog sets the
        // paragraph being edited and must carry it over to that Text.
        Text text = RunningDesigner.onEdt( () -> ( (TextDocumentAdapter)pane.getDocument() ).getReportText() );
        assertArrayEquals( new int[] { 3, 90 }, new int[] { text.getVerAlign(), text.getTextRotation() } );
    }

    /**
     * Edit > Properties... of a selected Text, Vertical alignment Bottom, OK; then the Properties of a new Text show Top
     * on the Text page, and OK with nothing changed leaves it at Top.
     */
    @Test
    void showsTopForANewTextAfterAnotherWasSetToBottom() throws Exception
    {
        Engine engine = DesignerApp.createEmptyEngine();
        Section section = engine.getArea( 2 ).getSection( 0 );
        Text alpha = section.addText( 100, 50, 2000, 300 );
        // The second Text is never changed, so it must keep its own Top and not show the Bottom
        // left in the page from the first dialog.
        Text second = section.addText( 3000, 50, 2000, 300 );
        DesignView page = open( engine );
        JDialog first = properties( page, alpha );
        RunningDesigner.onEdt( () -> {
            verAlign( first ).setSelectedIndex( 2 );
            return null;
        } );
        ok( first );
        JDialog dialog = properties( page, second );
        // The combo shows the localised name of the selected item, compared with the message for
        // Top.
        assertEquals( Messages.getMsg( "Top" ), RunningDesigner.onEdt( () -> String.valueOf( verAlign( dialog ).getSelectedItem() ) ) );
        ok( dialog );
        // 1 is Top; OK with nothing touched must not write the Bottom of the first dialog into
        // this Text.
        assertEquals( 1, (int)RunningDesigner.onEdt( () -> second.getVerAlign() ) );
    }

    /**
     * Starts the designer, opens the report in an editor and returns the page of that editor.
     */
    private static DesignView open( Engine engine ) throws Exception
    {
        RunningDesigner.start();
        return RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false ).getPage();
        } );
    }

    /**
     * Selects a text and opens its Properties as Edit > Properties... does.
     */
    private static JDialog properties( DesignView page, Text text ) throws InterruptedException
    {
        // Queued for the same reason as F4: the Properties action opens the dialog.
        SwingUtilities.invokeLater( () -> {
            page.selectElements( new Text[] { text } );
            EditMenu.propertiesAction.actionPerformed( null );
        } );
        return RunningDesigner.dialog( Messages.getMsg( "Property_Editor", "" ) );
    }

    private static void ok( JDialog dialog ) throws Exception
    {
        // The default button of the Properties dialog is OK.
        SwingUtilities.invokeLater( () -> dialog.getRootPane().getDefaultButton().doClick() );
        // runs after the dialog has closed and what it opened for has ended
        RunningDesigner.onEdt( () -> null );
    }

    private static TristateComboBox verAlign( JDialog dialog )
    {
        // Found by component name, so renaming the combo breaks both tests.
        return RunningDesigner.find( dialog, TristateComboBox.class, "DPropertiesText_cmbVerticalAlignment" );
    }

    /**
     * Depth-first search for the first radio button with exactly this label; null if there is
     * none.
     */
    private static JRadioButton radio( Container container, String text )
    {
        for( Component child : container.getComponents() )
        {
            JRadioButton found = child instanceof JRadioButton && text.equals( ( (JRadioButton)child ).getText() ) ? (JRadioButton)child
                            : child instanceof Container ? radio( (Container)child, text ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
