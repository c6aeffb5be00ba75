/*
 * Stand-in for the Swing library's side navigation bar: one toggle button per control of a ControlManager.
 */
package com.inet.swing.control;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Shows a button for each control of a manager. A click fires "SELECTED" with the control; a "SELECTED" change of
 * the manager selects the matching button.
 */
public class SideNavigationBar extends JPanel implements PropertyChangeListener
{
    private final ControlManager manager;

    private final JPanel buttons = new JPanel( new GridLayout( 0, 1, 0, 2 ) );

    private int minimumWidth;

    /**
     * Creates the bar for the controls of a manager.
     * @param manager the manager
     */
    public SideNavigationBar( ControlManager manager )
    {
        this.manager = manager;
        setupGUI();
    }

    /**
     * Builds the buttons.
     */
    protected void setupGUI()
    {
        add( buttons );
        fillButtons();
    }

    private void fillButtons()
    {
        buttons.removeAll();
        ButtonGroup group = new ButtonGroup();
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            final Control control = manager.getControl( i );
            JToggleButton button = createButton( control );
            button.setSelected( control == manager.getSelected() );
            button.addActionListener( e -> firePropertyChange( "SELECTED", manager.getSelected(), control ) );
            group.add( button );
            buttons.add( button );
        }
        revalidate();
        repaint();
    }

    private static JToggleButton createButton( Control control )
    {
        JToggleButton button = new JToggleButton( control.getName(), control.getIcon() );
        button.setHorizontalAlignment( SwingConstants.LEFT );
        return button;
    }

    /**
     * Returns the width that the bar needs to show the button of a control.
     * @param control the control
     * @return the width in pixels
     */
    public static int getWidthForControl( Control control )
    {
        return createButton( control ).getPreferredSize().width;
    }

    /**
     * Sets the minimum width of the bar.
     * @param width the width in pixels
     */
    public void setMinimumWidth( int width )
    {
        minimumWidth = width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        size.width = Math.max( size.width, minimumWidth );
        return size;
    }

    /**
     * Selects the button of the control that the manager selected, or builds the buttons again when the controls
     * of the manager changed.
     * @param evt the event
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( "CONTROLS".equals( evt.getPropertyName() ) && evt.getSource() == manager )
        {
            fillButtons();
            return;
        }
        if( "SELECTED".equals( evt.getPropertyName() ) && evt.getSource() == manager )
        {
            for( int i = 0; i < manager.getControlCount() && i < buttons.getComponentCount(); i++ )
            {
                if( manager.getControl( i ) == evt.getNewValue() )
                {
                    ( (AbstractButton)buttons.getComponent( i ) ).setSelected( true );
                }
            }
        }
    }
}
