/*
 * Stand-in for the Swing library's content bar: shows the selected control of a ControlManager under its title.
 */
package com.inet.swing.control;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the control that the manager selected, with its name and icon as title.
 */
public class ContentBar extends JPanel implements PropertyChangeListener
{
    private final ControlManager manager;

    private final JPanel cards = new JPanel( new CardLayout() );

    private final JLabel title = new JLabel();

    /**
     * Creates the bar for the controls of a manager.
     * @param manager the manager
     */
    public ContentBar( ControlManager manager )
    {
        super( new BorderLayout() );
        this.manager = manager;
        title.setFont( title.getFont().deriveFont( Font.BOLD ) );
        title.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
        add( title, BorderLayout.NORTH );
        add( cards, BorderLayout.CENTER );
        fillCards();
    }

    private void fillCards()
    {
        cards.removeAll();
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            Control control = manager.getControl( i );
            if( control instanceof Component )
            {
                cards.add( (Component)control, String.valueOf( i ) );
            }
        }
        show( manager.getSelected() );
        revalidate();
    }

    private void show( Control control )
    {
        for( int i = 0; i < manager.getControlCount(); i++ )
        {
            if( manager.getControl( i ) == control )
            {
                title.setText( control.getName() );
                title.setIcon( control.getIcon() );
                ( (CardLayout)cards.getLayout() ).show( cards, String.valueOf( i ) );
            }
        }
    }

    /**
     * Shows the control that the manager selected; builds the pages again when the controls of the manager changed.
     * @param evt the event
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( "CONTROLS".equals( evt.getPropertyName() ) )
        {
            fillCards();
        }
        else if( "SELECTED".equals( evt.getPropertyName() ) && evt.getNewValue() instanceof Control )
        {
            show( (Control)evt.getNewValue() );
        }
    }
}
