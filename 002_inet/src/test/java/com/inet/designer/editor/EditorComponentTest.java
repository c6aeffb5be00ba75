package com.inet.designer.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Section;
import com.inet.report.Text;

/**
 * The editor of a report counts its tabs and keeps the selected one, and the edit actions work on the elements that
 * are selected, not on all elements of the report.
 */
public class EditorComponentTest
{
    private Text first;

    private Text second;

    private DesignerDocument document;

    @BeforeEach
    void openReport() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        Section detail = engine.getArea( 2 ).getSection( 0 );
        first = detail.addText( 100, 50, 2000, 250 );
        second = detail.addText( 2500, 50, 2000, 250 );
        document = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return ActiveViews.getActiveReportEditor( false );
        } );
    }

    /**
     * The design and the result tab are counted; going back to the last recorded state, as the cancel of a property
     * dialog does, keeps the design tab selected.
     */
    @Test
    void countsTheTabsAndKeepsTheSelectedOne() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            EditorComponent editor = document.getHost();
            assertEquals( 2, editor.getTabCount() );
            // Restore is what the cancel of a property dialog does; the design tab at index 0 must
            // stay selected.
            editor.restore();
            assertEquals( 0, editor.tabbedPane.getSelectedIndex() );
            assertNotNull( editor.getSelectedTab() );
            return null;
        } );
    }

    /**
     * On the result tab no design is selected: the insert and report menus offer nothing that needs one.
     */
    @Test
    void menusOfTheResultTab() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            EditorComponent editor = document.getHost();
            // Index 1 is the result tab, where no design is selected.
            editor.selectTab( 1 );
            InsertMenu.updateItemStates();
            ReportMenuActions.updateEnabled();
            assertFalse( InsertMenu.TEXT_ACTION.isEnabled() || InsertMenu.SUBREPORT_ACTION.isEnabled() );
            // Back on the design tab the text tool is enabled again, so the disabled state above
            // comes from the result tab alone.
            editor.selectTab( 0 );
            InsertMenu.updateItemStates();
            assertTrue( InsertMenu.TEXT_ACTION.isEnabled() );
            return null;
        } );
    }

    /**
     * File > Save as writes the report into the file given in the chooser and names the result tab.
     */
    @Test
    void savesAs( @TempDir Path dir ) throws Exception
    {
        File file = dir.resolve( "saved.rpt" ).toFile();
        // Posted with invokeLater because the file chooser is modal and would block this thread.
        SwingUtilities.invokeLater( () -> FileActions.SAVE_AS_ACTION.actionPerformed( null ) );
        JDialog chooser = RunningDesigner.dialog( com.inet.report.filechooser.i18n.Messages.get( "dialog.title.save" ) );
        RunningDesigner.onEdt( () -> {
            // The chooser's text field takes the full path, so the folder does not need to be
            // chosen.
            RunningDesigner.find( chooser, JTextField.class, null ).setText( file.getPath() );
            chooser.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        // the report is saved when the chooser has closed; a failure after writing the file shows an error dialog
        EditorComponent editor = document.getHost();
        URL url = file.toURI().toURL();
        List<String> dialogs = null;
        // Polls every 100 ms for up to 10 s until the engine's report file is the saved file. Only
        // then are open dialogs closed and listed, so an empty list means no error dialog. If time
        // runs out, dialogs stays null and the assertion below fails.
        for( long end = System.currentTimeMillis() + 10000; dialogs == null && System.currentTimeMillis() < end; Thread.sleep( 100 ) )
        {
            // The engine's report file is read on the event thread, where the save changes it.
            dialogs = RunningDesigner.onEdt( () -> url.equals( editor.getEngine().getReportFile() ) ? RunningDesigner.closeDialogs() : null );
        }
        assertEquals( List.of(), dialogs );
        assertTrue( file.length() > 0 );
        // Tab index 1 is the result tab; after saving, its title must still be the plain result
        // label.
        assertEquals( Messages.getMsg( "ReportEditor.Result" ), RunningDesigner.onEdt( () -> ( (JTabbedPane)editor.tabbedPane.getComponent() ).getTitleAt( 1 ) ) );
    }

    @Test
    void editActionsFollowTheSelection() throws Exception
    {
        RunningDesigner.onEdt( () -> {
            EditorComponent editor = document.getHost();
            DesignView page = document.getPage();
            // Called with nothing selected; afterwards no element may be selected and every edit
            // action must be off.
            page.deleteSelected();
            EditMenu.updateActionStates();
            assertEquals( 0, editor.getSelectedElements().length );
            assertFalse( EditMenu.cutAction.isEnabled() || EditMenu.copyAction.isEnabled() || EditMenu.deleteAction.isEnabled()
                         || EditMenu.propertiesAction.isEnabled() || EditMenu.transferPropsAction.isEnabled() );

            page.selectElements( new Element[] { second } );
            EditMenu.updateActionStates();
            assertArrayEquals( new Element[] { second }, editor.getSelectedElements() );
            assertTrue( EditMenu.cutAction.isEnabled() && EditMenu.copyAction.isEnabled() && EditMenu.deleteAction.isEnabled()
                        && EditMenu.propertiesAction.isEnabled() && EditMenu.transferPropsAction.isEnabled() );

            page.selectElements( new Element[] { first, second } );
            EditMenu.updateActionStates();
            assertEquals( 2, editor.getSelectedElements().length );
            // Transferring properties is offered for one element only, so it is off with two
            // selected.
            assertFalse( EditMenu.transferPropsAction.isEnabled() );
            return null;
        } );
    }
}
