/*
 * Tab header for the EditorContext with a close button on its east side and a popup menu, both
 * using the same close action. The EditorContext calls layoutComponent on a right click to show
 * the menu and clearState on a middle click to close the tab. While the mouse is over the tab it
 * calls setCollapsed(true), and setCollapsed(false) once the mouse leaves it. The button paints
 * its cross only when the tab is selected, the tab is hovered or the pointer is on the button.
 * Closing finds this header's index in its owner and removes the content component at that index.
 */
package com.inet.designer.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

import com.inet.designer.i18n.Messages;

/**
 * Component, which is displayed in a closable tab of the {@link EditorContext}.
 */
public class ClosableTabComponent extends LabelPanel
{

    /**
     * Set through setCollapsed and read by CloseButton when it paints.
     */
    private boolean hovered = false;

    private final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Shared by the button and the popup menu, so both close the tab the same way.
     */
    private AbstractAction closeAction;

    /**
     * A single static listener for all tabs: it shows the button's border and fill only while the
     * mouse is over the button, and ignores any component that is not an AbstractButton.
     */
    private static final MouseListener hoverListener = new MouseAdapter()
    {

        @Override
        public void mouseEntered( MouseEvent e )
        {
            setHighlight( e, true );
        }

        @Override
        public void mouseExited( MouseEvent e )
        {
            setHighlight( e, false );
        }

        private void setHighlight( MouseEvent e, boolean highlight )
        {
            if( e.getComponent() instanceof AbstractButton )
            {
                AbstractButton abstractButton = (AbstractButton)e.getComponent();
                abstractButton.setBorderPainted( highlight );
                abstractButton.setContentAreaFilled( highlight );
            }
        }
    };

    /**
     * Create a new closable tab component for the tab.
     * 
     * @param context the context of the editor panel
     */
    public ClosableTabComponent( final EditorContext context )
    {
        super( context );

        closeAction = new AbstractAction( Messages.getMessage( "Close" ) )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                closeTab();
            }
        };

        JButton buttonCloseTab = new CloseButton();
        buttonCloseTab.setPreferredSize( new Dimension( 18, 18 ) );
        buttonCloseTab.setAction( closeAction );
        // setAction copies the action name into the button text, so the text is cleared afterwards
        // and only the painted cross shows.
        buttonCloseTab.setText( "" );
        buttonCloseTab.setName( "tabclosebutton" );

        add( buttonCloseTab, BorderLayout.EAST );

        buttonCloseTab.addMouseListener( hoverListener );

        popupMenu.add( closeAction );
    }

    /**
     * Closes the tab and removes the component from the {@link EditorContext}.
     */
    private void closeTab()
    {
        // The index comes from this header's position among the owner's tab components, and the
        // content component at that index is what gets removed.
        Component buttonPanel = getOwner().getComponentAt( getIndex() );
        getOwner().removeTab( buttonPanel );
    }

    private int getIndex()
    {
        return getOwner().indexOfTabComponent( this );
    }

    private boolean isSelected()
    {
        // True when the owner's selected tab index is this header's own index.
        return getOwner().getSelectedIndex() == getIndex();
    }

    @Override
    public void layoutComponent( Component component, int x, int y )
    {
        // Shows the close menu at x, y relative to the given component; EditorContext passes the
        // tabbed pane and the mouse position.
        popupMenu.show( component, x, y );
    }

    /**
     * Called when the mouse middle button clicked on the tab.
     */
    @Override
    void clearState()
    {
        closeTab();
    }

    @Override
    void setCollapsed( boolean hovered )
    {
        // Stores the hover flag and repaints so the cross appears or disappears at once.
        this.hovered = hovered;
        repaint();
    }

    /**
     * Transparent, with no border or fill until hovered, and not focusable, so a click does not
     * take the focus from the editor.
     */
    private class CloseButton extends JButton
    {

        public CloseButton()
        {
            setToolTipText( Messages.getMessage( "Close" ) );
            setBackground( new Color( 0, 0, 0, 0 ) );

            addMouseListener( hoverListener );

            // Rollover has to be on for getModel().isRollover() to report hovering, and
            // paintComponent relies on it.
            setRolloverEnabled( true );
            setContentAreaFilled( false );
            setBorderPainted( false );
            setFocusable( false );
        }

        @Override
        protected void paintComponent( Graphics g )
        {
            super.paintComponent( g );
            // The cross is dark gray for a selected or hovered tab and blue while the pointer is
            // on the button itself; otherwise nothing is drawn over the button.
            if( ClosableTabComponent.this.isSelected() || getModel().isRollover() || hovered )
            {
                // Drawing on a copy keeps the color change out of the shared graphics; the copy is
                // disposed afterwards.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.setColor( Color.DARK_GRAY );
                if( getModel().isRollover() )
                {
                    g2.setColor( Color.BLUE );
                }
                drawCross( g2 );
                g2.dispose();
            }
        }

        /**
         * Draw a cross in the middle of the button.
         * 
         * @param g2 this graphics2d to draw
         */
        private void drawCross( Graphics2D g2 )
        {
            // With a padding of 2, each diagonal runs from pixel 5 to pixel 12, for example from
            // (5, 5) to (12, 12). Its two neighbor lines are shifted by one pixel to make the
            // stroke thicker, all inside the 18x18 button.
            int padX = 2; // paddings
            int padY = 2; // paddings
            // top left -> bottom right
            g2.drawLine( 0 + padX + 3, 0 + padY + 3, 0 + padX + 10, 0 + padY + 10 );
            g2.drawLine( 0 + padX + 3, 0 + padY + 4, 0 + padX + 9, 0 + padY + 10 );
            g2.drawLine( 0 + padX + 4, 0 + padY + 3, 0 + padX + 10, 0 + padY + 9 );

            // top right -> bottom left
            g2.drawLine( 0 + padX + 10, 0 + padY + 3, 0 + padX + 3, 0 + padY + 10 );
            g2.drawLine( 0 + padX + 10, 0 + padY + 4, 0 + padX + 4, 0 + padY + 10 );
            g2.drawLine( 0 + padX + 9, 0 + padY + 3, 0 + padX + 3, 0 + padY + 9 );

            g2.drawRect( 0 + padX + 9, 0 + padY + 3, 1, 1 ); // makes the cross more symmetric
        }
    }
}
