package com.inet.report.filechooser.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.StructureListener;
import com.inet.report.filechooser.structure.TreeStructure;

/**
 * Refresh Folders of the file chooser, with a folder selected, reads that folder anew, so that the view that shows it
 * lists the files made on disk meanwhile.
 */
public class RefreshFoldersActionTest
{
    @TempDir
    Path dir;

    @Test
    void theViewListsTheFilesMadeOnDisk() throws IOException
    {
        TestSetup.init();
        LocalFolder folder = new LocalFolder( dir.toFile(), null, new LocalRoot() );
        // The folder is read while it is still empty; the refresh must read it again rather than
        // reuse this result.
        assertEquals( 0, folder.getReports().size() );
        Files.write( dir.resolve( "sales.rpt" ), new byte[] { 1 } );
        FileSelection selection = new FileSelection();
        selection.setNode( folder );
        TreeStructure structure = new TreeStructure();
        List<String> shown = new ArrayList<>();
        structure.addListener( new StructureListener()
        {
            @Override
            public void onFolderChanged( Object source, RootEntry root )
            {
                // the view of the files does not take this change
            }

            @Override
            public void onNodeChanged( Object source, FolderEntry node, FileEntry... files )
            {
                // as the view of the files does, which shows the selected folder again
                for( FileEntry file : node.getReports() )
                {
                    shown.add( file.getName() );
                }
            }
        } );

        // The check right after this call requires the listener to be told before actionPerformed
        // returns.
        new RefreshFoldersAction( selection, structure ).actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
        assertEquals( List.of( "sales.rpt" ), shown );
    }
}
