// Stand-in for the JBuilder OpenTools API's IDE window (the browser) and its registry: keeps the
// node viewer factories, tool bar and menu groups and listeners that plug-ins register, the project
// view and status bar of each window, opens a node in the first viewer that can show it, and tells
// the listeners when the active viewer changes.
package com.borland.primetime.ide;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.node.Node;
import com.borland.primetime.util.VetoException;

/**
 * A window of the IDE.
 */
public class Browser extends JFrame
{
    private static final long                    serialVersionUID = 1L;

    private static final List<Browser>           BROWSERS         = new ArrayList<>();

    private static final List<NodeViewerFactory> FACTORIES        = new ArrayList<>();

    private static final List<ActionGroup>       TOOLBAR_GROUPS   = new ArrayList<>();

    private static final List<ActionGroup>       MENU_GROUPS      = new ArrayList<>();

    private static final List<BrowserListener>   LISTENERS        = new ArrayList<>();

    private final ProjectView                    projectView      = new ProjectView();

    private final StatusView                     statusView       = new StatusView();

    private Node                                 activeNode;

    private NodeViewer                           activeViewer;

    /**
     * Creates a window of the IDE; the newest one is the active one.
     */
    public Browser()
    {
        add( statusView, "South" );
        BROWSERS.add( this );
    }

    /**
     * Finds the window of a component, or else the active window.
     *
     * @param context a component, a node or any other object
     * @return the window or null if there is none
     */
    public static Browser findBrowser( Object context )
    {
        if( context instanceof Component )
        {
            Browser browser = (Browser)SwingUtilities.getAncestorOfClass( Browser.class, (Component)context );
            if( browser != null )
            {
                return browser;
            }
        }
        return BROWSERS.isEmpty() ? null : BROWSERS.get( BROWSERS.size() - 1 );
    }

    /**
     * Registers a factory of node viewers.
     *
     * @param factory the factory
     */
    public static void registerNodeViewerFactory( NodeViewerFactory factory )
    {
        FACTORIES.add( factory );
    }

    /**
     * Adds a group to the tool bar of the windows.
     *
     * @param group the group
     */
    public static void addToolBarGroup( ActionGroup group )
    {
        TOOLBAR_GROUPS.add( group );
    }

    /**
     * Returns the groups of the tool bar.
     *
     * @return the groups in the order they were added
     */
    public static List<ActionGroup> getToolBarGroups()
    {
        return TOOLBAR_GROUPS;
    }

    /**
     * Adds a group to the menu bar of the windows.
     *
     * @param group the group
     */
    public static void addMenuGroup( ActionGroup group )
    {
        MENU_GROUPS.add( group );
    }

    /**
     * Returns the groups of the menu bar.
     *
     * @return the groups in the order they were added
     */
    public static List<ActionGroup> getMenuGroups()
    {
        return MENU_GROUPS;
    }

    /**
     * Adds a listener of all windows.
     *
     * @param listener the listener
     */
    public static void addStaticBrowserListener( BrowserListener listener )
    {
        LISTENERS.add( listener );
    }

    /**
     * Returns the project view of this window.
     *
     * @return the project view
     */
    public ProjectView getProjectView()
    {
        return projectView;
    }

    /**
     * Returns the status bar of this window.
     *
     * @return the status bar
     */
    public StatusView getStatusView()
    {
        return statusView;
    }

    /**
     * Returns the node of the active viewer.
     *
     * @return the node or null
     */
    public Node getActiveNode()
    {
        return activeNode;
    }

    /**
     * Returns the active viewer.
     *
     * @return the viewer or null
     */
    public NodeViewer getActiveViewer()
    {
        return activeViewer;
    }

    /**
     * Shows a node in the first viewer that can show it, in place of the active viewer, and makes that viewer the
     * active one.
     *
     * @param node the node
     * @param requestFocus whether the viewer takes the focus
     * @throws VetoException if a listener keeps the current viewer active
     */
    public void setActiveNode( Node node, boolean requestFocus ) throws VetoException
    {
        for( NodeViewerFactory factory : FACTORIES )
        {
            if( factory.canDisplayNode( node ) )
            {
                NodeViewer viewer = factory.createNodeViewer( new Context( this, node ) );
                if( activeViewer != null )
                {
                    getContentPane().remove( activeViewer.getViewerComponent() );
                }
                getContentPane().add( viewer.getViewerComponent(), BorderLayout.CENTER );
                setTitle( viewer.getViewerTitle() );
                setActiveViewer( node, viewer );
                validate();
                if( requestFocus )
                {
                    viewer.getViewerComponent().requestFocusInWindow();
                }
                return;
            }
        }
    }

    /**
     * Makes a viewer the active one and tells the listeners.
     *
     * @param node the node of the viewer
     * @param viewer the viewer
     * @throws VetoException if a listener keeps the current viewer active
     */
    public void setActiveViewer( Node node, NodeViewer viewer ) throws VetoException
    {
        if( activeViewer != null )
        {
            for( BrowserListener listener : LISTENERS )
            {
                listener.browserViewerDeactivating( this, activeNode, activeViewer );
            }
        }
        activeNode = node;
        activeViewer = viewer;
        for( BrowserListener listener : LISTENERS )
        {
            listener.browserViewerActivated( this, node, viewer );
        }
    }
}
