/*
 * Draws each directory tree row as a label whose text and icon come from the node's NodeEntry user
 * object. A line border marks the node stored in the tree's "dropTargetNode" client property,
 * DirectoryNode rows are bold, and the folder given to setSelectedFolder gets swapped colours. The
 * superclass hands back the same label for every row, so each call resets per-row state first.
 * setSelectedFolder only stores the folder, so the change shows on the next repaint.
 */
package com.inet.report.filechooser.directorytree;

import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.NodeEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.utils.FileChooserIcons;

/**
 * Helper class for displaying nodes in the directory tree
 */
public class DirectoryTreeCellRenderer extends DefaultTreeCellRenderer {

    //Placeholder image for empty nodes
    private ImageIcon placeholderIcon = new ImageIcon( new BufferedImage( 16, 16, BufferedImage.TYPE_4BYTE_ABGR ) );

    /**
     * Folder drawn in swapped colours; null highlights none, and matching uses equals.
     */
    private FolderEntry selectedFolder;


    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus ) {
        Component rendereredComponent = super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus );
        if (rendereredComponent instanceof JLabel) {
            JLabel label = (JLabel)rendereredComponent;

            // The label is reused for every row, so without this reset a drop border or tooltip
            // from one row would stay on later rows.
            label.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
            label.setToolTipText(null);
            FolderEntry folder = null;
            // The instanceof test also covers the property being unset (null).
            if (tree.getClientProperty( "dropTargetNode" ) instanceof DropTargetNode) {
                DropTargetNode dropTargetNode = (DropTargetNode)tree.getClientProperty( "dropTargetNode" );
                if (dropTargetNode.equals( value )) {
                    label.setBorder( new LineBorder( label.getForeground() ) );
                }
            }

            if (value instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
                // getIcon receives true when the row is expanded or selected; other non-null
                // objects get the generic icon, and a null user object gets a blank transparent 16
                // by 16 image.
                if (userObject instanceof NodeEntry) {
                    NodeEntry entry = (NodeEntry)userObject;
                    label.setText( entry.getDisplayName() );
                    label.setIcon( entry.getIcon( expanded || sel, false ) );
                } else if (userObject != null) {
                    label.setIcon( FileChooserIcons.GENERIC_NODE_ICON );
                } else {
                    label.setIcon( placeholderIcon );
                }

                Object object = ((DefaultMutableTreeNode)value).getUserObject();
                // folder stays null for non-folder rows, so the selected-folder test below never
                // matches them.
                if (object instanceof FolderEntry) {
                    folder = (FolderEntry)object;
                    
                    if (folder instanceof LocalFolder && ((LocalFolder)folder).getMark() == 4) {
                        label.setToolTipText(folder.getPath());
                    }
                }
                // The style is set on every call so bold from an earlier DirectoryNode row does
                // not carry over.
                label.setFont( label.getFont().deriveFont( (value instanceof DirectoryNode ? Font.BOLD : Font.PLAIN) ) );
            }


            // if this is the selected folder
            if (selectedFolder != null && selectedFolder.equals( folder )) {
                // Uses background colours as text, e.g. an unselected row draws the selected
                // folder in backgroundSelectionColor.
                label.setForeground( sel ? backgroundNonSelectionColor : backgroundSelectionColor );
            } else {
                label.setForeground( sel ? textSelectionColor : textNonSelectionColor );
            }

        }
        return rendereredComponent;
    }


    /**
     * Define selected folder
     *
     * @param selectedFolder the selected FolderEntry
     */
    public void setSelectedFolder( FolderEntry selectedFolder ) {
        this.selectedFolder = selectedFolder;
    }


}
