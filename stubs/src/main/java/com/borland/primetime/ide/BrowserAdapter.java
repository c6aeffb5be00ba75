// Stand-in for the JBuilder OpenTools API's empty browser listener to subclass.
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;
import com.borland.primetime.util.VetoException;

/**
 * A browser listener that ignores all events; subclasses override what they need.
 */
public abstract class BrowserAdapter implements BrowserListener
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void browserViewerDeactivating( Browser browser, Node node, NodeViewer viewer ) throws VetoException
    {
        // ignored
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void browserViewerActivated( Browser browser, Node node, NodeViewer viewer )
    {
        // ignored
    }
}
