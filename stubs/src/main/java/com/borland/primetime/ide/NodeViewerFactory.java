// Stand-in for the JBuilder OpenTools API's factory of node viewers that a plug-in registers with
// the IDE.
package com.borland.primetime.ide;

import com.borland.primetime.node.Node;

/**
 * Creates the viewers for the nodes that a plug-in can show.
 */
public interface NodeViewerFactory
{
    /**
     * Tells whether this factory creates viewers for the node.
     *
     * @param node the node that the IDE opens
     * @return true if {@link #createNodeViewer(Context)} can show it
     */
    boolean canDisplayNode( Node node );

    /**
     * Creates a viewer for the node of the context.
     *
     * @param context the IDE window and the node to show
     * @return the viewer
     */
    NodeViewer createNodeViewer( Context context );
}
