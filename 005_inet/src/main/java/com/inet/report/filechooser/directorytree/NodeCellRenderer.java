/*
 * Renders directory tree rows from a Displayable user object, outlines the node stored in the
 * tree's "dropTargetNode" client property and swaps colors for the Folder set through
 * setSelectedEntry. Each call resets the border, tooltip, font and foreground of the reused label
 * before setting them again.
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

import com.inet.report.filechooser.model.Displayable;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.utils.IconRegistry;

/**
 * A cell renderer that can handle {@link Displayable} objects as representation objects in the {@link JTree}.
 */
public class NodeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Folder drawn with swapped colors; null marks nothing. It is compared against each rendered
     * row's Folder user object.
     */
    private Folder          selectedEntry;

    /**
     * Fully transparent 16x16 icon for nodes without a user object, such as the placeholder
     * children FileTreeNode returns.
     */
    private ImageIcon       emptyIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR));

    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus ) {
        Component superComponent = super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row,
                                                                       hasFocus );
        if( superComponent instanceof JLabel ) {
            JLabel component = (JLabel)superComponent;
            // A one pixel empty border matches the one pixel line border of the drop target, so
            // the text does not shift when the outline appears.
            component.setBorder( new EmptyBorder( 1, 1, 1, 1 ) );
            component.setToolTipText( null );
            Folder entry = null;
            Object tableObject = tree.getClientProperty( "dropTargetNode" );
            if( tableObject instanceof FileTreeNode && ((FileTreeNode)tableObject).equals( value ) ) {
                component.setBorder( new LineBorder( component.getForeground() ) );
            }

            if( value instanceof DefaultMutableTreeNode ) {
                Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
                if( userObject instanceof Displayable ) {
                    Displayable d = (Displayable)userObject;

                    component.setText( d.getDisplayName() );
                    component.setIcon( d.getIcon( expanded || selected, false ) );
                } else if( userObject != null ) {
                    // User objects that are not Displayable keep the superclass text and get the
                    // default registry icon.
                    component.setIcon( IconRegistry.DEFAULT_ICON );
                } else {
                    component.setIcon( emptyIcon );
                }

                // entry stays null unless the user object is a Folder, so only Folder rows can get
                // the swapped colors below.
                if( userObject instanceof Folder ) {
                    entry = (Folder)userObject;
                    if( entry.getDepth() == 4 ) {
                        component.setToolTipText( ((Folder)userObject).getSubtitle() );
                    }
                }

                // The font is derived from the label's current font, so the plain branch undoes
                // bold left from an earlier root row.
                if( value instanceof FolderTreeNode ) {
                    component.setFont( component.getFont().deriveFont( Font.BOLD ) );
                } else {
                    component.setFont( component.getFont().deriveFont( Font.PLAIN ) );
                }
            }
            // For the marked entry the colors are swapped: a selected row uses
            // backgroundNonSelectionColor, an unselected one backgroundSelectionColor.
            component.setForeground(
                                     selectedEntry != null && selectedEntry.equals( entry )
                                                                                           ? (selected
                                                                                                       ? backgroundNonSelectionColor
                                                                                                       : backgroundSelectionColor)
                                                                                           : (selected
                                                                                                       ? textSelectionColor
                                                                                                       : textNonSelectionColor) );
        }
        return superComponent;
    }

    /**
     * Sets the selected entry, that is marked with a different color if displayed.
     *
     * @param selectedEntry for marking if displayed.
     */
    public void setSelectedEntry( Folder selectedEntry ) {
        this.selectedEntry = selectedEntry;
    }

}
