package com.inet.adhoc.client.gui;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.client.ClientIcons;
import com.inet.viewer.ViewerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * A help button that toggles between opening and closing the help and also reacts to F1.
 */
public class HelpButton extends JButton
{

    private ActionListener delegate;

    /**
     * Create a new button for help.
     * 
     * @param showToolTip true to show a tooltip with the help key
     */
    public HelpButton( boolean showToolTip )
    {
        super( ClientIcons.loadIcon( "help_16.png" ) );

        ActionListener listener = new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e )
            {
                String oldActionCommand = getActionCommand();
                // When the toggleHelpState client property is TRUE, the command is not flipped, so
                // the owner controls the open or closed state itself.
                if( !Boolean.TRUE.equals( getClientProperty( "toggleHelpState" ) ) )
                {
                    setActionCommand( "ACTION_OPEN_HELP".equals( oldActionCommand ) ? "ACTION_CLOSE_HELP"
                                    : "ACTION_OPEN_HELP" );
                }
                // The delegate receives the command as it was before the flip, so the first press
                // sends the open command. A press before setDelegate has been called throws a
                // NullPointerException.
                delegate.actionPerformed( new ActionEvent( this, 0, oldActionCommand ) );
            }
        };
        setFocusable( false );
        setActionCommand( "ACTION_OPEN_HELP" );
        addActionListener( listener );
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 );
        // WHEN_IN_FOCUSED_WINDOW lets F1 work even though the button itself is not focusable.
        this.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( keyStroke, "help" );
        this.getActionMap().put( "help", new AbstractAction()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // F1 goes through the same listener as a click, so it flips the open/close state
                // too.
                listener.actionPerformed( e );
            }

        } );

        if( showToolTip )
        {
            setToolTipText( Messages.getMessage( "help" ) + "(" + ViewerUtils.keyStrokeToString( keyStroke ) + ")" );
        }
    }

    /**
     * Sets the delegate that receives the help action commands.
     * 
     * @param delegate the delegate
     */
    public void setDelegate( ActionListener delegate )
    {
        this.delegate = delegate;
    }
}
