package com.inet.adhoc.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * This class manages all UI components with a {@link JSplitPane} and the required buttons.
 */
public class SplitPaneController implements ActionListener
{

    private int state;

    private JButton minButton;

    private JButton maxButton;

    private int lastDividerLocation;

    private JSplitPane comp;

    /**
     * Creates a controller for the given split pane.
     * 
     * @param comp the split pane whose divider this controller moves
     */
    public SplitPaneController( JSplitPane comp )
    {
        this.comp = comp;
        minButton = new JButton();
        minButton.setActionCommand( "ACTION_MINIMIZE" );
        minButton.addActionListener( this );
        maxButton = new JButton();
        maxButton.setActionCommand( "ACTION_MAXIMIZE" );
        maxButton.addActionListener( this );
    }

    /**
     * Return the current state of the split pane.
     * 
     * @return the state.
     */
    public int getState()
    {
        return state;
    }

    /**
     * Moves the divider so that the given side keeps at least the given size.
     * 
     * @param side the side to keep visible, "right" or "bottom" measure from the maximum divider location
     * @param minimumX the minimum size of that side
     */
    public void moveDivider( String side, int minimumX )
    {
        int oldDividerLocation = lastDividerLocation;
        // The side is compared with == as a reference check, so only the literal strings "right"
        // or "bottom" select the max side. A built-up string with the same text falls through to
        // the min side.
        boolean hideAtMax = side == "right" || side == "bottom";
        int devBarEffectiveWidth;
        if( hideAtMax )
        {
            // This is the space the chosen side currently has. For example, with a maximum of 500
            // and the divider at 420, the right side has 80.
            devBarEffectiveWidth = comp.getMaximumDividerLocation() - comp.getDividerLocation();
        }
        else
        {
            devBarEffectiveWidth = comp.getDividerLocation() - comp.getMinimumDividerLocation();
        }
        // When the side is too small, the size from the last location this method set is tried
        // first. Only if that is also too small does the side get exactly minimumX.
        if( devBarEffectiveWidth < minimumX )
        {
            if( hideAtMax )
            {
                devBarEffectiveWidth = comp.getMaximumDividerLocation() - oldDividerLocation;
            }
            else
            {
                devBarEffectiveWidth = oldDividerLocation - comp.getMinimumDividerLocation();
            }
            if( devBarEffectiveWidth < minimumX )
            {
                devBarEffectiveWidth = minimumX;
            }
        }
        int newDividerLocation;
        // Changing of the DividerLocation
        if( hideAtMax )
        {
            // For example, with a maximum of 500 and minimumX 120, the divider moves to 380.
            newDividerLocation = comp.getMaximumDividerLocation() - devBarEffectiveWidth;
        }
        else
        {
            newDividerLocation = comp.getMinimumDividerLocation() + devBarEffectiveWidth;
        }
        // lastDividerLocation is updated only when the divider really moves, so the minimize and
        // maximize toggles restore the last location this method chose.
        if( newDividerLocation != comp.getDividerLocation() )
        {
            comp.setDividerLocation( newDividerLocation );
            lastDividerLocation = newDividerLocation;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        String activcon = e.getActionCommand();
        if( "ACTION_MINIMIZE".equals( activcon ) )
        {
            // State 1 and state 2 each mean that the matching action is already in effect, so the
            // action restores the remembered location. No code shown here ever sets state, so it
            // stays 0.
            if( getState() == 1 )
            {
                comp.setDividerLocation( lastDividerLocation );
            }
            else
            {
                // 1d is a proportional location, which moves the divider fully to the maximum.
                comp.setDividerLocation( 1d );
            }
        }
        else if( "ACTION_MAXIMIZE".equals( activcon ) )
        {
            if( getState() == 2 )
            {
                comp.setDividerLocation( lastDividerLocation );
            }
            else
            {
                comp.setDividerLocation( comp.getMinimumDividerLocation() );

            }
        }
    }

    public JButton[] getButtons()
    {
        return new JButton[]{ minButton, maxButton };
    }

    /**
     * Apply the common split pane style: divider size, no borders and continuous layout.
     *
     * @param splitPane the split pane to style
     */
    public static void applySplitPaneStyle( JSplitPane splitPane )
    {
        int dividerSize = 10;
        splitPane.setDividerSize( dividerSize );
        splitPane.setBorder( null );
        if( splitPane.getUI() instanceof BasicSplitPaneUI )
        {
            BasicSplitPaneUI splitPaneUI = (BasicSplitPaneUI)splitPane.getUI();
            splitPaneUI.setContinuousLayout( true );

            BasicSplitPaneDivider divider = splitPaneUI.getDivider();
            if( divider != null )
            {
                divider.setBorder( null );
            }
        }
    }

}
