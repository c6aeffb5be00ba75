/*
 * Drives the Window menu for the designer's internal frames: close all, cascade, tile, tile all,
 * next and previous, and a live list of open windows. The layout actions read frames from the
 * desktop pane and set their bounds directly; tiling arranges them in a near-square grid that
 * fills the desktop. getWindowMenu builds the menu lazily from fixed groups plus a WindowListMenu
 * that rebuilds one entry per visible frame in prepare. menuSelected checks the entry whose text
 * matches the selected frame's title and then calls updateEnabled, which enables actions by the
 * number of open frames.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.actions.ActionGroup;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.editor.DocumentFrame;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DesktopManager;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * Implements the window menu and its actions
 *
 */
public class WindowMenuActions extends DesignerAction
{

    /** specifying the window menu. */
    private ActionGroup windowMenu;

    /** i18n */
    public final static Action closeAllAction = new NamedAction( Messages.getMsg( "WindowActions.Close_All" ) )
    {
        public void actionPerformed( ActionEvent e )
        {
            closeAllWindows();
        }
    };

    /** i18n */
    public final static Action cascadeAction = new NamedAction( Messages.getMsg( "WindowActions.Cascade" ) )
    {
        public void actionPerformed( ActionEvent e )
        {
            cascadeWindows();
        }
    };

    /** i18n */
    public final static Action tileAction = new NamedAction( Messages.getMsg( "WindowActions.Tile" ) )
    {
        public void actionPerformed( ActionEvent e )
        {
            tileWindows();
        }
    };

    /** i18n */
    public final static Action tileAllAction = new NamedAction( Messages.getMsg( "WindowActions.Tile_all" ) )
    {
        public void actionPerformed( ActionEvent e )
        {
            tileAllWindows();
        }
    };

    /**
     * The action next View.
     */
    public final static Action nextAction = new NamedAction( Messages.getMsg( "WindowActions.Next" ), KeyStroke
            .getKeyStroke( KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK, false ) )
    {
        // Bound to Alt+Up, while previousAction uses Alt+Down.
        public void actionPerformed( ActionEvent ae )
        {
            selectNext();
        }
    };

    /**
     * The action previous View.
     */
    public final static Action previousAction = new NamedAction( Messages.getMsg( "WindowActions.Previous" ), KeyStroke
            .getKeyStroke( KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK, false ) )
    {
        public void actionPerformed( ActionEvent ae )
        {
            selectPrevious();
        }
    };

    /**
     * {@inheritDoc}
     */
    public Action[] getActions()
    {
        // Flat form of the menu without the window list; createWindowMenu adds that list.
        return new Action[]{ cascadeAction, tileAction, tileAllAction, SEPARATOR, nextAction, previousAction,
                SEPARATOR,closeAllAction, SEPARATOR  };
    }

    /**
     * @return the window menu
     */
    public ActionGroup getWindowMenu()
    {
        // Built only on the first call; later calls on the same instance return the same group.
        if( windowMenu == null )
        {
            windowMenu = createWindowMenu();
        }
        return windowMenu;
    }

    /**
     * @return the window menu
     */
    public ActionGroup createWindowMenu()
    {
        // Layout actions come first; next/previous and close-all are each wrapped in an untitled
        // group that ends with a separator, and the window list follows last.
        ActionGroup wm = createMenu( Messages.getMsg( "WindowActions.Window" ) );

        wm.addAction( cascadeAction );
        wm.addAction( tileAction );
        wm.addAction( tileAllAction );
        wm.addAction( SEPARATOR );
        ActionGroup nextPrevious = createMenu( "" );
        nextPrevious.addAction( nextAction );
        nextPrevious.addAction( previousAction );
        nextPrevious.addAction( SEPARATOR );
        ActionGroup closeAll = createMenu( "" );
        closeAll.addAction( closeAllAction );
        closeAll.addAction( SEPARATOR );
        WindowListMenu windowList = new WindowListMenu();

        wm.addAction( nextPrevious );
        wm.addAction( closeAll );
        wm.addAction( windowList );

        return wm;
    }

    /**
     * Builds a group whose own action and prepare method do nothing, so its contents stay exactly
     * as added.
     */
    private static ActionGroup createMenu( String title )
    {
        return new ActionGroup( new AbstractAction( title )
        {
            public void actionPerformed( ActionEvent e )
            {
            }
        } )
        {
            @Override
            public void prepare()
            {
            }
        };

    }

    static void closeAllWindows()
    {
        // The frame array is captured once, so frames closed during the loop do not change the
        // iteration; each frame is selected before DesignerApp closes it.
        JInternalFrame[] internalFrames = DesignerFrame.instance.getDesktopPane().getAllFrames();
        for( int i = 0; i < internalFrames.length; i++ )
        {
            DesignerApp.selectFrame( internalFrames[i] );
            DesignerApp.closeFrame( DesignerApp.fieldBrowser, internalFrames[i] );
        }
    }

    static void cascadeWindows()
    {
        int xpos = 0;
        int ypos = 0;
        int width = 250;
        int height = 200;
        // Frames are restored first so every frame, including minimized or maximized ones, can
        // take the cascade bounds.
        DesignerApp.restoreFrames();
        JInternalFrame[] internalFrames = DesignerFrame.instance.getDesktopPane().getAllFrames();
        for( int i = 0; i < internalFrames.length; i++ )
        {
            // Every frame becomes 250 by 200 and moves 22 pixels further along the diagonal:
            // (0,0), (22,22), (44,44) and so on. Because each one is selected in turn, the last
            // frame ends up selected.
            internalFrames[i].setBounds( xpos, ypos, width, height );
            DesignerApp.selectFrame( internalFrames[i] );
            xpos += 22;
            ypos = xpos;
        }
    }

    /**
     * Tiles the views. First one view is placed to the left top. The following
     * one is placed based on the the current propotions.
     */
    static void tileAllWindows()
    {
        JInternalFrame[] internalFrames = DesignerFrame.instance.getDesktopPane().getAllFrames();
        // Includes iconified and maximized frames; passing true makes tileFrames restore them
        // before setting bounds.
        tileFrames( new ArrayList<JInternalFrame>( Arrays.asList( internalFrames ) ), true );
    }

    /**
     * Layouts the open views tile wise.
     */
    static void tileWindows()
    {
        ArrayList<JInternalFrame> frames = new ArrayList<JInternalFrame>();
        JInternalFrame[] internalFrames = DesignerFrame.instance.getDesktopPane().getAllFrames();
        for( int i = 0; i < internalFrames.length; i++ )
        {
            // Iconified frames are left out of the tiling, and maximized ones are unmaximized so
            // their new bounds take effect; a veto leaves the frame maximized.
            if( !internalFrames[i].isIcon() )
            {
                if( internalFrames[i].isMaximum() )
                {
                    try
                    {
                        internalFrames[i].setMaximum( false );
                    }
                    catch( PropertyVetoException e )
                    {
                        // ignore if the plaf veto the un maximising
                    }
                }
                frames.add( internalFrames[i] );
            }
        }

        tileFrames( frames, false );
    }

    /**
     * Layout the open views tile wise.setting the frames to the same width. If
     * necessary rows are filled step by step.
     *
     * @param frames frames to tile
     * @param restoreFrames restore minimized frames
     */
    private static void tileFrames( ArrayList<JInternalFrame> frames, boolean restoreFrames )
    {
        // Columns are ceil(sqrt(n)) and rows are ceil(n / columns). For 5 frames this gives 3
        // columns and 2 rows, holding 3 and 2 frames. With no frames, 0 / 0.0 is NaN and casts to
        // 0, so the method returns before dividing by rows.
        int numberOfColumns = (int)Math.ceil( Math.sqrt( frames.size() ) );
        int rows = (int)Math.ceil( frames.size() / Math.ceil( Math.sqrt( frames.size() ) ) );
        if( numberOfColumns == 0 || rows == 0 )
        {
            return;
        }
        // Integer division; any leftover pixels below the last row stay unused.
        int rowHeight = DesignerFrame.getDesktopHeight() / rows;

        if( restoreFrames )
        {
            DesignerApp.restoreFrames();
        }

        // One iterator is shared across all rows so each frame is placed exactly once, in list
        // order.
        Iterator<JInternalFrame> iter = frames.iterator();
        ArrayList<JInternalFrame> row = new ArrayList<JInternalFrame>( numberOfColumns );

        for( int rowCounter = 0; rowCounter < rows; ++rowCounter )
        {
            // Because rows is ceil(n / columns), every row receives at least one frame, and only
            // the last row can be short.
            fillRow( numberOfColumns, iter, row );
            setRowBounds( row, DesignerFrame.getDesktopWidth(), rowCounter, rowHeight );
        }
    }

    /**
     * Fill a row. Rows are filled in from left to right.(no "overflow" row).
     *
     * @param numberOfColumns maximum number of frames in the row
     * @param iter Iterator for selecting frames
     * @param row row of frames
     */
    private static void fillRow( int numberOfColumns, Iterator<JInternalFrame> iter, ArrayList<JInternalFrame> row )
    {
        // The same list is reused for every row, so it is cleared before refilling.
        row.clear();
        for( int columnCounter = 0; columnCounter < numberOfColumns; ++columnCounter )
        {
            if( iter.hasNext() )
            {
                row.add( iter.next() );
            }
        }
    }

    /**
     * Sets the bounds for frames of a row.
     *
     * @param row row of frames
     * @param totalWidth Total with of frames
     * @param rowCounter 0 based number of this row
     * @param rowHeight height of a row
     */
    private static void setRowBounds( ArrayList<JInternalFrame> row, int totalWidth, int rowCounter, int rowHeight )
    {
        // Width is split evenly among the frames in this row, so a short last row gets wider
        // tiles. For example, a width of 1000 split across 2 frames gives 500 each.
        int tileWidth = totalWidth / row.size();
        for( int i = 0; i < row.size(); i++ )
        {
            JInternalFrame frame = row.get( i );
            // Tiles are laid out left to right from x = 0, and each row starts at rowCounter *
            // rowHeight.
            frame.setBounds( i * tileWidth, rowCounter * rowHeight, tileWidth, rowHeight );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void menuSelected( MenuEvent e )
    {
        JMenu menu = (JMenu)e.getSource();
        JInternalFrame actFrame = DesignerFrame.instance.getSelectedFrame();
        if( actFrame != null )
        {
            // Matches the menu entry by title text; only a check-box item is marked, so other
            // items with the same text are not changed.
            JMenuItem item = findMenuItemByText( menu, actFrame.getTitle() );
            if(item != null && item instanceof JCheckBoxMenuItem)
            {
                item.setSelected( true );
            }
        }
        updateEnabled();
    }

    public static void updateEnabled()
    {
        int frameCount = 0;
        // A null frame array counts as zero frames.
        if( DesignerFrame.instance.getOpenFrames() != null )
        {
            frameCount = DesignerFrame.instance.getOpenFrames().length;
        }
        // Closing and next/previous need at least one frame, while cascade and tiling need at
        // least two.
        closeAllAction.setEnabled( frameCount > 0 );
        cascadeAction.setEnabled( frameCount > 1 );
        tileAction.setEnabled( frameCount > 1 );
        tileAllAction.setEnabled( frameCount > 1 );
        nextAction.setEnabled( frameCount > 0 );
        previousAction.setEnabled( frameCount > 0 );
    }

    /**
     * select the previous frame.
     */
    private static void selectPrevious()
    {
        selectFrame( -1 );
    }

    /**
     * select the next frame.
     */
    private static void selectNext()
    {
        selectFrame( 1 );
    }

    /**
     * @param delta 1 for next -1 for previous
     */
    private static void selectFrame( int delta )
    {
        JInternalFrame[] internalFrames = DesignerFrame.instance.getOpenFrames();
        JInternalFrame selectedFrame = DesignerFrame.instance.getSelectedFrame();
        // Sorts the returned array in place, giving the same order that WindowListMenu uses for
        // its entries.
        Arrays.sort( internalFrames );
        for( int i = 0; i < internalFrames.length; i++ )
        {
            JInternalFrame internalFrame = internalFrames[i];
            if( internalFrame == null || !internalFrame.isVisible() )
            {
                continue;
            }
            // When the selected frame is found, it is deselected and its neighbour in the sorted
            // array is chosen, with wrap-around at both ends.
            if( internalFrame.equals( selectedFrame ) )
            {
                try
                {
                    if( selectedFrame != null )
                    {
                        selectedFrame.setSelected( false );
                    }
                }
                catch( PropertyVetoException e )
                {
                    // veto the deselection
                }
                int index = i;
                // Example with 4 frames: from index 3, next goes to 0; from index 0, previous goes
                // to 3.
                if( delta == 1 )
                {
                    index = i + 1;
                    if( index > internalFrames.length - 1 )
                    {
                        index = 0;
                    }
                }
                else
                {
                    index = i - 1;
                    if( index < 0 )
                    {
                        index = internalFrames.length - 1;
                    }
                }
                JInternalFrame nextSelectedFrame = internalFrames[index];
                // The desktop pane, DesignerApp and the model's active editor are all updated. A
                // DocumentFrame supplies its editor window, and any other frame clears the active
                // editor to null.
                nextSelectedFrame.getDesktopPane().setSelectedFrame( nextSelectedFrame );
                DesignerApp.selectFrame( nextSelectedFrame );
                ReportEditor reportEditor = null;
                if( nextSelectedFrame instanceof DocumentFrame )
                {
                    reportEditor = ( (DocumentFrame)nextSelectedFrame ).getEditorWindow();
                }
                DesignerFrame.instance.getModel().setActiveEditor( reportEditor );
            }
        }
    }

    /**
     * Dynamic submenu rebuilt in prepare with one toggle entry per visible open frame, titled with
     * that frame's title.
     */
    private class WindowListMenu extends ActionGroup
    {

        public WindowListMenu()
        {
            super( new AbstractAction( "" )
            {
                public void actionPerformed( ActionEvent e )
                {
                }
            }, true );
        }

        @Override
        public void prepare()
        {
            // Old entries are removed first so frames that have closed disappear and entries do
            // not pile up.
            clear();

            JInternalFrame[] frames = DesignerFrame.instance.getOpenFrames();
            Arrays.sort( frames );
            for( int i = 0; i < frames.length; i++ )
            {
                // Copied to a final local so the anonymous action below can reach this frame when
                // it runs.
                final JInternalFrame frame = frames[i];
                if( frame == null || !frame.isVisible() )
                {
                    continue;
                }
                String title = frames[i].getTitle();
                addAction( new ToggleAction( title )
                {

                    public void actionPerformed( ActionEvent e )
                    {
                        // Choosing an entry deselects the desktop's current frame, ignoring a
                        // veto, then selects this frame and makes its editor active, as
                        // selectFrame does.
                        DesktopManager manager = frame.getDesktopPane().getDesktopManager();
                        JInternalFrame actFrame = frame.getDesktopPane().getSelectedFrame();
                        try
                        {
                            if( actFrame != null )
                            {
                                actFrame.setSelected( false );
                            }
                        }
                        catch( PropertyVetoException e1 )
                        {
                            //vetoed the deselection
                        }
                        frame.getDesktopPane().setSelectedFrame( frame );
                        DesignerApp.selectFrame( frame );
                        ReportEditor reportEditor = null;
                        if( frame instanceof DocumentFrame )
                        {
                            reportEditor = ( (DocumentFrame)frame ).getEditorWindow();
                        }
                        DesignerFrame.instance.getModel().setActiveEditor( reportEditor );

                        // An iconified frame is maximized through the desktop manager before being
                        // activated, so it does not stay minimized after being chosen.
                        if( frame.isIcon() )
                        {
                            manager.maximizeFrame( frame );
                        }
                        manager.activateFrame( frame );
                    }
                } );
            }
        }
    };
}
