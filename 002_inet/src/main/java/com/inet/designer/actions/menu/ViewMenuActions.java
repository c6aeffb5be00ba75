/*
 * Builds the View menu: toggle actions for grid display, snapping, move threshold, error display
 * and the report checker, plus a zoom submenu. Each toggle reads its new state from the JMenuItem
 * that fired it and passes it to the active report page, the status bar or the frame. menuSelected
 * runs on each opening. It attaches the zoom listener once, then enables the page-related items
 * only when a report editor is active and copies the page's current flags into the check marks.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.checker.ReportChecker;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.i18n.Messages;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;

/**
 * Implements the view menu and its actions
 *
 */
public class ViewMenuActions extends DesignerAction
{

    /** i18n */
    public final static String fieldBrowserText = Messages.getMsg( "ViewActions.Field_Browser" );

    /** i18n */
    public final static String showGridText = Messages.getMsg( "Show_Grid" );

    /** i18n */
    public final static String snapToGridText = Messages.getMsg( "Snap_to_Grid" );

    /** i18n */
    public final static String moveThresholdText = Messages.getMsg( "ViewActions.Threshold_for_Move" );

    /** i18n */
    public final static String fullScreenText = Messages.getMsg( "ViewActions.Full_Screen" );

    /**
     * Per-instance flag that stays true until the ZoomActions listener has been attached to the
     * zoom submenu.
     */
    private boolean listenerPending = true;

    /**
     * The action field browser.
     */
    public final static Action fieldBrowserAction = new ToggleAction( fieldBrowserText, null, fieldBrowserText, null, null)
            {
                public void actionPerformed( ActionEvent e )
                {
                    // The event source is cast to JMenuItem; its isSelected already reflects the
                    // state after the click.
                    JMenuItem item = ( JMenuItem )e.getSource();
                    DesignerApp.fieldBrowser.setVisible( item.isSelected() );
                }
            };

    /**
     * The action show grid.
     */
    public final static Action showGridAction = new ToggleAction( showGridText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Calls getPage on the active report editor without a null check; menuSelected
                    // disables this item when no report editor is active.
                    JMenuItem item = ( JMenuItem )e.getSource();
                    ( ActiveViews.getActiveReportEditor( false ) ).getPage().setGridVisible(
                            item.isSelected() );
                }
            };

    /**
     * The action snap to grid.
     */
    public final static Action snapToGridAction = new ToggleAction( snapToGridText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    JMenuItem item = ( JMenuItem )e.getSource();
                    ( ActiveViews.getActiveReportEditor( false ) ).getPage().setLayoutFlag(
                            item.isSelected() );
                }
            };

    /**
     * The action threshold for move
     */
    public final static Action moveThresholdAction = new ToggleAction( moveThresholdText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    JMenuItem item = ( JMenuItem )e.getSource();
                    ( ActiveViews.getActiveReportEditor( false ) ).getPage().setLockFlag(
                            item.isSelected() );
                }
            };

    /**
     * The action Zoom menu item.
     */
    public final static Action zoomMenuAction = new MenuAction( Messages.getMsg( "Zoom" ), DesignerIcons
            .getIcon( "zoom_16.png" ) )
            {
                // Creates a fresh ZoomActions each time the submenu's actions are requested.
                public Action[] getActions()
                {
                    ZoomActions zooms = new ZoomActions();
                    return zooms.getActions();
                }
            };

    /**
     * The action show errors.
     */
    public final static Action showErrorsAction = new ToggleAction( Messages.getMsg( "Show_Errors" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    JMenuItem item = ( JMenuItem )e.getSource();
                    DesignerFrame.getStatusBar().setShowErrors(item.isSelected() );
                }

                // Returns true regardless of the status bar's current error setting.
                @Override
                public boolean isChecked()
                {
                    return true;
                }
            };

    /**
     * The action to show the report checker.
     */
    public final static Action reportCheckerAction = new ToggleAction( Messages.getMsg( "ReportChecker.MenuItemName" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    JMenuItem item = ( JMenuItem )e.getSource();
                    DesignerFrame.instance.setCheckerVisible( item.isSelected() );
                }
            };

    /**
     * {@inheritDoc}
     */
    public Action[] getActions()
    {
        // The zoom submenu comes first, followed by direct zoom actions, the page toggles and the
        // error and checker toggles; fieldBrowserAction is not part of this list.
        return new Action[]{ zoomMenuAction, ZoomActions.ZoomInAction, ZoomActions.ZoomOutAction, ZoomActions.OriginalSizeAction, SEPARATOR,
                showGridAction, snapToGridAction, moveThresholdAction, SEPARATOR, showErrorsAction, reportCheckerAction };
    }

    /**
     * {@inheritDoc}
     */
    public void menuSelected( MenuEvent e )
    {
        JMenu menu = ( JMenu )e.getSource();
        // The zoom listener is added only once the zoom submenu is found, so repeated openings do
        // not stack listeners; if the submenu is missing, the flag stays set and the lookup is
        // retried next time.
        if( listenerPending )
        {
            ZoomActions zoom = new ZoomActions();
            JMenu zoomMenu = ( JMenu )findMenuItemByAction( menu, zoomMenuAction );
            if( zoomMenu != null )
            {
                listenerPending = false;
                zoomMenu.addMenuListener( zoom );
            }
        }

        DesignerDocument doc = ActiveViews.getActiveReportEditor( false );
        // Page-related items need an active report editor, while the checker item instead requires
        // an open, non-empty document.
        findMenuItemByAction( menu, zoomMenuAction ).setEnabled( doc != null );
        findMenuItemByAction( menu, snapToGridAction ).setEnabled( doc != null );
        findMenuItemByAction( menu, showGridAction ).setEnabled( doc != null );
        findMenuItemByAction( menu, moveThresholdAction ).setEnabled( doc != null );
        findMenuItemByAction( menu, reportCheckerAction ).setEnabled( hasOpenDocument() && !isEditorEmpty() );

        // The doc != null check comes first, so getPage is never called when no editor is active
        // and the item is simply unchecked.
        findMenuItemByAction( menu, snapToGridAction ).setSelected(
            doc != null && doc.getPage().isSnapToGrid() );
        findMenuItemByAction( menu, showGridAction ).setSelected( doc != null && doc.getPage().isGridVisible() );
        findMenuItemByAction( menu, moveThresholdAction ).setSelected(
            doc != null && doc.getPage().isAlignEnabled() );
        // The checker check mark follows ReportChecker.isOpened and does not depend on the active
        // document.
        findMenuItemByAction( menu, reportCheckerAction ).setSelected( ReportChecker.isOpened() );
    }
}
