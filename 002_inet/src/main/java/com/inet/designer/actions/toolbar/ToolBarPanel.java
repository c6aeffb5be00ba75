package com.inet.designer.actions.toolbar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.Timer;

/**
 * Extension of {@link javax.swing.JPanel JPanel} for adding controls to a toolbar. The controls listen for
 * events and dispatch them locally to the registered {@link java.awt.event.ActionListener ActionListeners}.
 */
public class ToolBarPanel extends JPanel implements Refreshable
{

    private ArrayList<ActionListener> listeners = new ArrayList<>();

    /**
     * Add a separator between elements/areas in the toolbar panel.
     */
    public void addSeparator()
    {
        add( new JToolBar.Separator() );
    }

    /**
     * Add an action listener to this panel.
     * @param al The listener to add.
     */
    public void addActionListener( ActionListener al )
    {
        // A listener already in the list is not added again, so it is notified only once per
        // event.
        if ( listeners.contains( al ) )
        {
            return;
        }
        listeners.add( al );
    }

    /**
     * Notify all registered {@link java.awt.event.ActionListener ActionListeners} that an event was received.
     * @param ae The event to dispatch.
     */
    protected void fireAction( ActionEvent ae )
    {
        // Listeners are called in the order they were added, on the caller's thread.
        for ( int i = 0; i < listeners.size(); i++ )
        {
            listeners.get( i ).actionPerformed( ae );
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JPanel#add(Component)
     */
    @Override
    public Component add( Component c )
    {
        if ( c instanceof AbstractButton )
        {
            // Buttons without an icon stay in the panel but are hidden.
            if ( ( (AbstractButton)c ).getIcon() == null ) // hide text-only buttons in toolbars
            {
                c.setVisible( false );
            }
        }
        return super.add( c );
    }

    /**
     * One shared timer serves all registered objects. Its events arrive on the Swing event thread.
     */
    private static Timer refreshTimer = new Timer( 500, new TimerListener() ); // refresh the registered objects every half-second
    private static ArrayList registered = new ArrayList();
    static
    {
        refreshTimer.setRepeats( true );
    }

    @Override
    public void refresh()
    {
        // does nothing by default
    }

    /**
     * Register the given {@link com.inet.designer.actions.toolbar.Refreshable Refreshable} object. Wake up the timer to refresh all registered
     * objects.
     * @param refreshable The object to register.
     */
    public static void register( Refreshable refreshable )
    {
        // Duplicates are ignored. Objects are never removed, so registered objects stay referenced
        // and keep being refreshed.
        if ( !registered.contains( refreshable ) )
        {
            registered.add( refreshable );
            // The timer starts at the first registration and is never stopped.
            if ( !refreshTimer.isRunning() )
            {
                refreshTimer.start();
            }
        }
    }

    /**
     * Refresh all registered objects.
     */
    protected static void refreshAll()
    {
        for ( int i = 0; i < registered.size(); i++ )
        {
            Refreshable refreshable = (Refreshable)registered.get( i );
            refreshable.refresh();
        }
    }

    /**
     * Timer
     */
    private static class TimerListener implements ActionListener
    {
        public TimerListener()
        {
        }

        @Override
        public void actionPerformed( ActionEvent ae )
        {
            refreshAll();
        }
    }
}
