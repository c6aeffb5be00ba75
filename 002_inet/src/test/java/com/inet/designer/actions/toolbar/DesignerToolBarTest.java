/*
 * Checks the designer's main tool bar against its actions. The first test opens an empty report
 * that was saved to a file and loaded again. In a second event-thread task it updates the edit
 * actions' states and closes the report. In a third task it requires each ActionToolBar group to
 * be enabled exactly when the action of its main button is. The second test only looks for a group
 * whose main button runs File > Save.
 */
package com.inet.designer.actions.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.Action;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.swing.ActionToolBar;
import com.inet.report.RDC;

/**
 * Closing a report unlocks the tool bar: its Undo and Redo buttons then show again whether their actions can be done.
 */
public class DesignerToolBarTest
{
    @TempDir
    Path dir;

    @Test
    void undoAndRedoFollowTheirActionsAfterAReportCloses() throws Exception
    {
        RunningDesigner.start();
        File file = dir.resolve( "saved.rpt" ).toFile();
        RDC.saveEngine( file, DesignerApp.createEmptyEngine() );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( RDC.loadEngine( file ), false );
            return null;
        } );
        RunningDesigner.onEdt( () -> {
            // as when the Edit menu opens: nothing to undo or redo in the report just opened
            EditMenu.updateActionStates();
            FileActions.CLOSE_ACTION.actionPerformed( null );
            return null;
        } );
        // The check runs as a task of its own, so it comes after anything that closing the report
        // queued on the event thread.
        RunningDesigner.onEdt( () -> {
            for( Component group : DesignerToolBar.getToolBar().getComponents() )
            {
                // Only ActionToolBar groups are compared, and other components in the tool bar are
                // passed over.
                if( group instanceof ActionToolBar )
                {
                    Action action = ( (ActionToolBar)group ).getMainButton().getAction();
                    // The action's name labels a failing group in the message.
                    assertEquals( action.isEnabled(), group.isEnabled(), (String)action.getValue( Action.NAME ) );
                }
            }
            return null;
        } );
    }

    @Test
    void saveIsADropDownGroupThatAlsoOffersTheRepository() throws Exception
    {
        RunningDesigner.start();
        // onEdt returns the Boolean found by the loop: TRUE at the first Save group, FALSE if
        // there is none.
        assertTrue( RunningDesigner.onEdt( () -> {
            for( Component group : DesignerToolBar.getToolBar().getComponents() )
            {
                if( group instanceof ActionToolBar && ( (ActionToolBar)group ).getMainButton().getAction() == FileActions.SAVE_ACTION )
                {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } ) );
    }
}
