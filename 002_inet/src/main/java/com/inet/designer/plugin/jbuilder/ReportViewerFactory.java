package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.ide.NodeViewerFactory;
import com.borland.primetime.node.Node;

/**
 * Creates the viewers of the report files of a project: each shows the report editor of the Designer.
 */
public class ReportViewerFactory implements NodeViewerFactory {

    /**
     * Report files are shown.
     *
     * @param node the node that the IDE opens
     * @return true for a report file
     */
    @Override
    public boolean canDisplayNode( Node node ) {
        return node instanceof ReportFileNode;
    }

    /**
     * Creates the viewer of a report file.
     *
     * @param context the IDE window and the node
     * @return the viewer or null if the node is no report file
     */
    @Override
    public NodeViewer createNodeViewer( Context context ) {
        // Any node other than a report file gets null, the same test as canDisplayNode.
        return canDisplayNode( context.getNode() ) ? new ReportNodeViewer( (ReportFileNode)context.getNode() ) : null;
    }
}
