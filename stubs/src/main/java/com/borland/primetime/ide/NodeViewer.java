// Stand-in for the JBuilder OpenTools API's node viewer: a view that the IDE shows for an open node.
package com.borland.primetime.ide;

import javax.swing.JComponent;

/**
 * A view of an open node.
 */
public interface NodeViewer
{
    /**
     * Returns the title of the tab in which the IDE shows this viewer.
     *
     * @return the title
     */
    String getViewerTitle();

    /**
     * Returns the component that the IDE shows for the node.
     *
     * @return the component
     */
    JComponent getViewerComponent();

    /**
     * Called by the IDE when the viewer is closed.
     */
    void releaseViewer();
}
