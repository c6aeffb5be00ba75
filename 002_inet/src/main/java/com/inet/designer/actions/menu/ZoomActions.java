/*
 * Defines the designer's zoom actions: zoom in, zoom out and reset to 100%, each with a keyboard
 * shortcut, plus six fixed-level toggle actions that getActions returns. Every action first clears
 * the active insert tool and then changes the zoom of the frame's model. When the zoom menu opens,
 * menuSelected calls updateZoomSelection. That method unchecks every check box item and then
 * rechecks the one whose fixed level exactly equals the active editor's zoom.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.actions.StateAction;
import com.inet.designer.i18n.Messages;
import com.inet.designer.ActiveViews;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;

public class ZoomActions extends DesignerAction {

    private static String ZoomInText = Messages.getMessage("ZoomActions.ZoomIn");
    private static String ZoomOutText = Messages.getMessage("ZoomActions.ZoomOut");
    private static String OriginalSizeText = Messages.getMessage("ZoomActions.OriginalSize");

    /**
     * The shortcut is the platform menu modifier plus the plus key. onStateChanged enables the
     * action only while the model's zoom is above 0 and below its maximum, so it greys out once
     * the maximum is reached.
     */
    public static final Action ZoomInAction = new StateAction(ZoomInText, DesignerIcons.getIcon("chdColorAdd.png"), ZoomInText, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, getMenuShortcutMask())) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Every zoom action resets the active insert tool to none before it changes the zoom.
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().zoomIn();
        }

        @Override
        public void onStateChanged() {
            double zoom = DesignerFrame.instance.getModel().getZoom();
            this.setEnabled( zoom > 0 && zoom < DesignerFrame.instance.getModel().getMaxZoom() );
        }
    };

    public static final Action ZoomOutAction = new StateAction(ZoomOutText, DesignerIcons.getIcon("chdColorRemove.png"), ZoomOutText, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, getMenuShortcutMask())) { //$NON-NLS-1$

        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().zoomOut();
        }

        @Override
        public void onStateChanged() {
            // Unlike zoom in, this checks no lower bound of 0. The action is enabled whenever the
            // zoom is above the model's minimum.
            this.setEnabled( DesignerFrame.instance.getModel().getZoom() > DesignerFrame.instance.getModel().getMinZoom() );
        }
    };

    public static final Action OriginalSizeAction = new StateAction(OriginalSizeText, KeyStroke.getKeyStroke(KeyEvent.VK_0, getMenuShortcutMask())) { //$NON-NLS-1$

        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 1.0 );
        }

        @Override
        public void onStateChanged() {
            // Reset to 1.0 is available whenever the zoom is positive, including when it is
            // already 1.0.
            this.setEnabled( DesignerFrame.instance.getModel().getZoom() > 0 );
        }
    };

    public static final Action zoom50Action = new ToggleAction(Messages.getMessage("ZoomActions.50")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 0.5 );
        }
    };

    public static final Action zoom100Action = new ToggleAction(Messages.getMessage("ZoomActions.100")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 1.0 );
        }
    };

    public static final Action zoom150Action = new ToggleAction(Messages.getMessage("ZoomActions.150")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 1.5 );
        }
    };

    public static final Action zoom200Action = new ToggleAction(Messages.getMessage("ZoomActions.200")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 2.0 );
        }
    };

    public static final Action zoom300Action = new ToggleAction(Messages.getMessage("ZoomActions.300")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 3.0 );
        }
    };

    /**
     * The 15.0 set here is the value updateZoomSelection compares against for the Max entry, so
     * the two literals must change together.
     */
    public static final Action zoomMaxAction = new ToggleAction(Messages.getMessage("Max")) { //$NON-NLS-1$
        @Override
        public void actionPerformed( ActionEvent e ) {
            DesignerApp.setActiveTool( (InsertItem)null );
            DesignerFrame.instance.getModel().setZoom( 15.0 );
        }
    };

    /**
     * Returns the fixed zoom level actions for the zoom menu
     * 
     * @return the zoom level actions
     */
    @Override
    public Action[] getActions() {
        // The labels of these six actions must match the message keys that updateZoomSelection
        // searches for, because it finds items by their text.
        return new Action[]{zoom50Action, zoom100Action, zoom150Action, zoom200Action, zoom300Action, zoomMaxAction};
    }

    /**
     * Checkes the zoom value for every zoom menu item
     * 
     * @param zoomMenu
     *            zoomMenu JMenuElement from ViewMenu
     */
    public void updateZoomSelection( MenuElement zoomMenu ) {
        MenuElement[] elements = zoomMenu.getSubElements();
        final int length = elements.length;
        // Unchecks every check box item first, so at most one is checked afterwards. Children that
        // are not check boxes are skipped.
        for( int i = 0; i < length; i++ ) {
            if( elements[i] instanceof JCheckBoxMenuItem ) {
                JCheckBoxMenuItem item = (JCheckBoxMenuItem)elements[i];
                item.setSelected( false );
            }
        }
        // Expects an active editor, which menuSelected checks before calling. The comparison is
        // exact: a level reached by zoom in or zoom out, e.g. 1.25, matches no branch and leaves
        // every item unchecked. A zoom of 3.0 checks the item labelled by ZoomActions.300.
        final double zoomValue = ActiveViews.getActiveReportEditor( false ).getZoom();
        if( zoomValue == 15 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("Max") ).setSelected( true );
        } else if( zoomValue == 3 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("ZoomActions.300") ).setSelected( true );
        } else if( zoomValue == 2 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("ZoomActions.200") ).setSelected( true );
        } else if( zoomValue == 1.5 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("ZoomActions.150") ).setSelected( true );
        } else if( zoomValue == 0.5 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("ZoomActions.50") ).setSelected( true );
        } else if( zoomValue == 1.0 ) {
            findMenuItemByText( zoomMenu, Messages.getMessage("ZoomActions.100") ).setSelected( true );
        }
    }

    @Override
    public void menuSelected( MenuEvent e ) {
        final boolean hasActiveEditor = ActiveViews.getActiveReportEditor( false ) != null;
        // A JMenu reports its popup menu as its only sub-element, so index 0 is the popup that
        // holds the items.
        final JPopupMenu popupMenu = (JPopupMenu)( (JMenu)e.getSource() ).getSubElements()[0]; // JPopupMenu

        // Without an active editor the check marks are left as they were.
        if( hasActiveEditor ) {
            updateZoomSelection( popupMenu );
        }

    }

}
