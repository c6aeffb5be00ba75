package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.NodeViewer;

import java.io.File;

import javax.swing.JComponent;

/**
 * The viewer of a report file in the IDE: shows the report editor of the Designer. The editor belongs to the node, so
 * it stays when the viewer is closed.
 */
public class ReportNodeViewer implements NodeViewer {

    private final ReportFileNode node;

    /**
     * Creates the viewer of a report file.
     *
     * @param node the report file
     */
    ReportNodeViewer( ReportFileNode node ) {
        this.node = node;
    }

    /**
     * The name of the report file.
     *
     * @return the title
     */
    @Override
    public String getViewerTitle() {
        // The viewer title is the last segment of the file path of the node's URL.
        return new File( node.getUrl().getFile() ).getName();
    }

    /**
     * The report editor of the node.
     *
     * @return the editor component
     */
    @Override
    public JComponent getViewerComponent() {
        // The node owns the editor, so every viewer of the same node returns the same component.
        return node.getReportEditor().getComponent();
    }

    /**
     * Nothing to release: the node keeps its editor until it is reverted.
     */
    @Override
    public void releaseViewer() {
        // the editor belongs to the node
    }
}
