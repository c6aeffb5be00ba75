package com.inet.lib.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * Adds the common mouse support to a component: the tool tips of its renderers are shown, and in a tree a right click
 * selects the node under the mouse before a context menu opens.
 */
public class ComponentSupport
{
    /**
     * Marks a component that has the support already.
     */
    private static final String INSTALLED = ComponentSupport.class.getName();

    private ComponentSupport()
    {
        // static only
    }

    /**
     * Installs the support on the component. Installing it twice has no further effect.
     *
     * @param component the component
     */
    public static void install( JComponent component )
    {
        // The marker makes a second call return at once, so a tree never gets a second mouse
        // listener and the tool tip manager registers the component only once.
        if( component == null || component.getClientProperty( INSTALLED ) != null )
        {
            return;
        }
        component.putClientProperty( INSTALLED, Boolean.TRUE );
        // Registration makes the tool tip manager ask the component for its text, which shows the
        // renderers' tool tips.
        ToolTipManager.sharedInstance().registerComponent( component );
        if( component instanceof JTree )
        {
            JTree tree = (JTree)component;
            tree.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mousePressed( MouseEvent e )
                {
                    // Reacts to a right press or to a press that the look and feel reports as the
                    // popup trigger. Other presses keep the tree's own handling.
                    if( !SwingUtilities.isRightMouseButton( e ) && !e.isPopupTrigger() )
                    {
                        return;
                    }
                    // a selected node keeps a multi selection as it is
                    TreePath path = tree.getPathForLocation( e.getX(), e.getY() );
                    // A click on empty space gives a null path and leaves the selection alone.
                    if( path != null && !tree.isPathSelected( path ) )
                    {
                        tree.setSelectionPath( path );
                    }
                }
            } );
        }
    }
}
