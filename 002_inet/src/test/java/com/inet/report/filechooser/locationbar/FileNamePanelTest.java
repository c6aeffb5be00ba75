/*
 * Builds a save-mode FileNamePanel on the event dispatch thread with the selection set two levels
 * below a local folder. It then finds the panel's Path box and waits until the box has items
 * before checking that the selected item is that deep folder.
 */
package com.inet.report.filechooser.locationbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.designer.RunningDesigner;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.selection.FileSelection;

/**
 * The Path box of the save dialog shows the folder that the report is saved in, also a folder below the location's
 * subfolders.
 */
public class FileNamePanelTest
{
    @TempDir
    Path dir;

    @Test
    void thePathBoxShowsADeepFolder() throws Exception
    {
        TestSetup.init();
        Files.createDirectories( dir.resolve( "sub/deep" ) );
        LocalRoot root = new LocalRoot();
        // The temporary folder holds only sub, and sub holds only deep, so taking the first
        // subfolder twice reaches deep.
        FolderEntry deep = new LocalFolder( dir.toFile(), null, root ).getFolders().get( 0 ).getFolders().get( 0 );
        FileSelection selection = new FileSelection();
        selection.setNode( deep );
        FileNamePanel panel = RunningDesigner.onEdt( () -> new FileNamePanel( Set.of( root ), new FilterModel(), JFileChooser.SAVE_DIALOG, selection, "a.rpt" ) );
        // the Path box is the last of the panel's fields
        JComboBox<?> path = RunningDesigner.onEdt( () -> {
            // Any JComboBox of the panel leads to the container holding the fields, whose last
            // component is taken as the Path box.
            Container fields = RunningDesigner.find( panel, JComboBox.class, null ).getParent();
            return (JComboBox<?>)fields.getComponent( fields.getComponentCount() - 1 );
        } );
        // Waits up to 50 times 100 ms, about five seconds, for the box to be filled; each empty
        // invokeAndWait lets queued events run before the next check.
        for( int i = 0; i < 50 && path.getItemCount() == 0; i++ )
        {
            Thread.sleep( 100 );
            SwingUtilities.invokeAndWait( () -> { } );
        }
        assertEquals( deep, RunningDesigner.onEdt( path::getSelectedItem ) );
    }
}
