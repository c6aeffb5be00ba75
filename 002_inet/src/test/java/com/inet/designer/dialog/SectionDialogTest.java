/*
 * Drives the section dialog from the Insert menu's section action: the test picks the first detail
 * section, inserts a section, marks the new one suppressed, gives it a background through the
 * colour chooser and confirms with OK. Each modal window is opened by a click queued with
 * invokeLater, and the test waits for it by title before working in it on the event thread. The
 * asserts check both sections of the area and that the editor page's band list holds the new
 * section.
 */
package com.inet.designer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Area;
import com.inet.report.Engine;

/**
 * Insert > Section opens the section dialog, in which a section of the report is chosen and a new section is inserted
 * below it; OK writes the choices for the new section, whose background is drawn in the colour chosen, while the other
 * section keeps no colour.
 */
public class SectionDialogTest
{
    @Test
    void insertsASectionBelowTheChosenOne() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Area detail = engine.getArea( 2 );
        DesignerDocument document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );

        // Queued rather than run through onEdt, because the action does not return while the modal
        // dialog it opens is showing.
        SwingUtilities.invokeLater( () -> InsertMenu.SECTION_ACTION.actionPerformed( null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMsg( "SectionDialog.title" ) );
        RunningDesigner.onEdt( () -> {
            RunningDesigner.find( dialog, JComboBox.class, "section_list" ).setSelectedItem( detail.getSection( 0 ) );
            RunningDesigner.find( dialog, JButton.class, "section_insert" ).doClick();
            assertEquals( 2, detail.getSectionCount() );
            // After the insert the combo already shows the new section, so the suppress box and
            // colour button used below act on section 1, not on the section chosen first.
            assertEquals( detail.getSection( 1 ), RunningDesigner.find( dialog, JComboBox.class, "section_list" ).getSelectedItem() );
            RunningDesigner.find( dialog, JCheckBox.class, "section_suppress" ).setSelected( true );
            // The colour button opens a second modal window, so its click is queued; running it
            // inside this task would block the event thread until that chooser closed.
            SwingUtilities.invokeLater( RunningDesigner.find( dialog, JButton.class, "section_backcolor" )::doClick );
            return null;
        } );
        JDialog chooser = RunningDesigner.dialog( Messages.getMsg( "SectionDialog.backColor" ) );
        RunningDesigner.onEdt( () -> {
            RunningDesigner.find( chooser, JColorChooser.class, null ).setColor( Color.YELLOW );
            chooser.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        RunningDesigner.onEdt( () -> {
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        assertFalse( detail.getSection( 0 ).isSuppress() );
        assertTrue( detail.getSection( 1 ).isSuppress() );
        // -1 is what the untouched section reports as its back colour, the state the class comment
        // calls no colour.
        assertEquals( -1, detail.getSection( 0 ).getBackColor() );
        assertEquals( Color.YELLOW, ColorUtils.toJavaColor( detail.getSection( 1 ).getBackColor() ) );
        // Band 3 of the editor page must show the inserted section, so the page's band list
        // reflects the insert after OK; it is read on the event thread like the rest of the Swing
        // state.
        assertEquals( detail.getSection( 1 ), RunningDesigner.onEdt( () -> document.getPage().sectionList.getBand( 3 ).getSection() ) );
    }
}
