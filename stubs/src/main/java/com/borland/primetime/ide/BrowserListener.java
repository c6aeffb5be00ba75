// Stand-in for the JBuilder OpenTools API's listener of the IDE window (the browser): it hears when
// the viewer of a node is activated or deactivated.
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;
import com.borland.primetime.util.VetoException;

/**
 * Hears the changes of the active viewer of a browser.
 */
public interface BrowserListener
{
    /**
     * Called before a viewer is deactivated.
     *
     * @param browser the browser
     * @param node the node of the viewer
     * @param viewer the viewer
     * @throws VetoException to keep the viewer active
     */
    void browserViewerDeactivating( Browser browser, Node node, NodeViewer viewer ) throws VetoException;

    /**
     * Called after a viewer was activated.
     *
     * @param browser the browser
     * @param node the node of the viewer
     * @param viewer the viewer
     */
    void browserViewerActivated( Browser browser, Node node, NodeViewer viewer );
}
