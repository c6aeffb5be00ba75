/*
 * Renders each filesystem entry in the location bar as a label showing its title and icon, using
 * the display name for drive or repository folders and enforcing a minimum row height of 18
 * pixels.
 */
package com.inet.report.filechooser.locationbar;

import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renderer which renders the FsEntry instances in the location bar.
 *
 */
public class LocationCellRenderer extends DefaultListCellRenderer {

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        // The superclass sets up the selection colors and focus border first, and only its text,
        // icon and size are overridden below.
        Component listCellRendererComponent = super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );

        if( listCellRendererComponent instanceof JLabel && value instanceof FsEntry ) {
            JLabel label = (JLabel)listCellRendererComponent;
            FsEntry path = (FsEntry)value;
            label.setText( path.getTitle() );
            // Drive and repository folders show their display name instead of the title set above.
            if(path instanceof FolderEntry && (((FolderEntry) path).isDriveFolder() || ((FolderEntry) path).isRepositoryFolder())) {
                label.setText(((FolderEntry) path).getDisplayName());
            }
            label.setIcon( path.getIcon( isSelected, false ) );
            // Clearing the size makes the label compute a fresh preferred size from this cell's
            // text and icon, not from the size fixed for an earlier cell.
            label.setPreferredSize( null );
            Dimension preferredSize = label.getPreferredSize();
            // A computed height of 16 is raised to 18, while taller rows keep their own height.
            if( preferredSize.height<18 ) {
                preferredSize.height = 18;
            }
            label.setPreferredSize( preferredSize );

        }
        return listCellRendererComponent;
    }
}
