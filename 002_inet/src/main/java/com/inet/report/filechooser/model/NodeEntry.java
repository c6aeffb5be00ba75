package com.inet.report.filechooser.model;

import javax.swing.Icon;

/**
 * This is the base interface for the drive and local tree or any other that can be used
 */
public interface NodeEntry
{

    /**
     * The name to display in the tree
     *
     * @return the name of the node
     */
    String getDisplayName();

    /**
     * The icon to be displayed in the tree
     *
     * @param selected indicates if this node is selected
     * @param hasFocus indicates if the tree has the focus
     * @return the icon for this node
     */
    Icon getIcon( boolean selected, boolean hasFocus );

}
