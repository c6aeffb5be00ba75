/*
 * Builds the wizard's bottom row of navigation buttons and passes every click on to one listener.
 * The constructor stores the mode and calls init, which gives each button a fixed action command.
 * In normal mode init adds back, next, finish and cancel to a right-aligned flow layout and gives
 * them one common size. Compact mode only wires the show button to the F5 key. Every event reaches
 * actionPerformed, which hands it unchanged to the listener last stored by setActionListener, and
 * getButton lets callers find a button by its command, for example to enable it.
 */
package com.inet.adhoc.client;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.viewer.ViewerUtils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * PANEL to show a wizard navigation buttons Back, Next and Finish, Cancel at the bottom of the wizard.
 * The navigation panel dispatch all received actions with additional action command to an action listener.
 */
public class NavigationBar extends JPanel implements ActionListener
{
    /**
     * loadIcon returns null when the image resource is missing, and the button is then created
     * without an icon.
     */
    private Icon refreshIcon = ClientIcons.loadIcon("toolbar/refresh.png");

    private Icon stopIcon = ClientIcons.loadIcon("toolbar/stop.png");

    private JButton backButton = new JButton(ClientIcons.loadIcon("toolbar/previous.png"));

    private JButton nextButton = new JButton(ClientIcons.loadIcon("toolbar/next.png"));

    private JButton showButton = new JButton(refreshIcon);

    private JButton finishButton = new JButton(Messages.getMessage("Finish"));

    private JButton cancelButton = new JButton(Messages.getMessage("Cancel"));

    private ActionListener actionListener;

    private boolean compactMode;

    /**
     * Creates a navigation bar for ADHOC report wizard. The navigation bar include
     * "Back", "Next", "preview", "finish" and "cancel" button, depending on the settings.
     *
     * @param compactMode flag to toggle the compact mode
     */
    public NavigationBar(boolean compactMode)
    {
        // Right alignment with 5 pixel gaps between buttons and no vertical gap.
        super(new FlowLayout(FlowLayout.RIGHT, 5, 0));
        this.compactMode = compactMode;
        init();
    }

    protected void init()
    {
        backButton.setActionCommand("ACTION_BACK");
        nextButton.setActionCommand("ACTION_NEXT");
        showButton.setActionCommand("ACTION_SHOW");
        finishButton.setActionCommand("ACTION_FINISH");
        // The finish button also gets a component name equal to its command, so it can be found by
        // name as well as by command.
        finishButton.setName("ACTION_FINISH");
        cancelButton.setActionCommand("ACTION_CANCEL");

        if (compactMode)
        {
            configureShowButton();
        }
        else
        {
            addButton(backButton);
            addButton(nextButton);
            addButton(finishButton);
            addButton(cancelButton);

            // Back, next and finish start disabled and stay so until a caller enables them through
            // getButton; cancel can be used from the start.
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            finishButton.setEnabled(false);

            // Two passes give all buttons one size: the first finds the largest preferred width
            // and height, the second applies both to each button. For example, icon buttons of
            // 30x26 and a text button of 75x26 all become 75x26. This has to run after every
            // button is added, since it walks getComponentCount.
            int maxWidth = 0;
            int maxHeight = 0;
            for (int i = 0; i < getComponentCount(); i++)
            {
                Dimension pref = getComponent(i).getPreferredSize();
                maxWidth = Math.max(maxWidth, pref.width);
                maxHeight = Math.max(maxHeight, pref.height);
            }
            for (int i = 0; i < getComponentCount(); i++)
            {
                getComponent(i).setPreferredSize(new Dimension(maxWidth, maxHeight));
            }
        }
    }

    private void configureShowButton()
    {
        showButton.addActionListener(this);
        showButton.setFocusable(false);
        showButton.setMargin(new Insets(2, 2, 2, 2));
        // F5 with no modifier; WHEN_IN_FOCUSED_WINDOW makes the key fire while any component in
        // the window has focus, which matters because the button itself cannot take focus.
        KeyStroke showkey = KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 );
        showButton.setToolTipText( Messages.getMessage("Show") + " ("
                + ViewerUtils.keyStrokeToString( showkey ) + ")" );
        showButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( showkey,
                                                                                 "show" );

        showButton.getActionMap().put( "show", new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The key binding builds a new event with the show button as its source and
                // ACTION_SHOW as its command, so the listener sees the same command as for a mouse
                // click.
                NavigationBar.this.actionPerformed(new ActionEvent( showButton, 0, showButton.getActionCommand() ));
            }
        } );
    }

    private void addButton( JButton button )
    {
        button.addActionListener( this );
        add( button );
    }

    /**
     * Search a button by its action command
     *
     * @param action The action command
     * @return The button or null
     */
    public JButton getButton( String action )
    {
        // Commands are compared in a fixed order; an unknown or null command matches none of them
        // and yields null.
        if ( backButton.getActionCommand().equals( action ) )
        {
            return backButton;
        }
        else if ( nextButton.getActionCommand().equals( action ) )
        {
            return nextButton;
        }
        else if ( showButton.getActionCommand().equals( action ) )
        {
            return showButton;
        }
        else if ( finishButton.getActionCommand().equals( action ) )
        {
            return finishButton;
        }
        else if ( cancelButton.getActionCommand().equals( action ) )
        {
            return cancelButton;
        }
        return null;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // With no listener set, events are dropped silently. Only one listener is kept, and each
        // call to setActionListener replaces the one before.
        if ( actionListener != null )
        {
            actionListener.actionPerformed( e );
        }
    }

    /**
     * @param actionListener The action listener
     */
    public void setActionListener( ActionListener actionListener )
    {
        this.actionListener = actionListener;
    }

}
