// Stand-in for the JBuilder OpenTools API's context: an IDE window together with a node of it.
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

/**
 * An IDE window and a node shown in it.
 */
public class Context
{
    private final Browser browser;

    private final Node    node;

    /**
     * Creates the context.
     *
     * @param browser the IDE window
     * @param node the node
     */
    public Context( Browser browser, Node node )
    {
        this.browser = browser;
        this.node = node;
    }

    /**
     * Returns the IDE window.
     *
     * @return the window
     */
    public Browser getBrowser()
    {
        return browser;
    }

    /**
     * Returns the node.
     *
     * @return the node
     */
    public Node getNode()
    {
        return node;
    }
}
