/*
 * Tests two file chooser views built from fresh selection, structure, search and filter models,
 * inside a frame, while they move between temporary folders. All Swing work runs on the event
 * thread through invokeAndWait. The first test reads the names from the rows of the detail view's
 * laid-out table. The second test reads them from the item panels of the thumbnail view, after
 * draining the event queue so that jobs queued by the view's own jobs have also run.
 */
package com.inet.report.filechooser.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.approve.ApprovalNotifier;
import com.inet.report.filechooser.filter.FilterModel;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;

/**
 * The detail view of the file chooser shows the files of each folder moved to, in the order of their names, also after
 * the filter changed.
 */
public class DetailViewTest
{
    /**
     * Each test gets its own directory, so the folder names used by the folder helper only need to
     * differ within a single test.
     */
    @TempDir
    Path dir;

    @Test
    void showsTheFilesOfEachFolder() throws Exception
    {
        TestSetup.init();
        LocalFolder one = folder( "one", "z.rpt" );
        // The files are written out of name order, so the expected a, b, c order shows that the
        // view sorts them.
        LocalFolder three = folder( "three", "c.rpt", "a.rpt", "b.rpt" );
        SwingUtilities.invokeAndWait( () -> {
            FileSelection selection = new FileSelection();
            TreeStructure structure = new TreeStructure();
            SearchModel search = new SearchModel();
            ClipboardFileCopier copier = new ClipboardFileCopier();
            DetailView view = new DetailView( selection, structure, new WebDavResourceQueue(), new FilterModel(),
                                              new FileActions( selection, structure, copier, search ), search, copier,
                                              new ApprovalNotifier(), JFileChooser.FILES_ONLY );
            JPanel panel = view.getPanel();
            // a window that is not shown lays the view out; the view then loads each folder at once
            JFrame frame = new JFrame();
            frame.add( panel );
            frame.setSize( 400, 300 );
            // addNotify makes the frame displayable without showing it, which is enough for the
            // panel to be laid out.
            frame.addNotify();
            view.showItem( one, false );
            // the file chooser refreshes its view when the filter changes
            view.refresh();
            assertEquals( List.of( "z.rpt" ), shown( panel ) );
            view.showItem( three, false );
            assertEquals( List.of( "a.rpt", "b.rpt", "c.rpt" ), shown( panel ) );
            // Coming back to the first folder checks that no rows from the three-file folder are
            // left behind.
            view.showItem( one, false );
            assertEquals( List.of( "z.rpt" ), shown( panel ) );
            // Disposing releases the native resources that addNotify acquired.
            frame.dispose();
        } );
    }

    @Test
    void theThumbnailViewShowsEachFileOnceAfterAFileIsSelectedElsewhereAndTheFilterChangesTwice() throws Exception
    {
        TestSetup.init();
        LocalFolder three = folder( "three", "c.rpt", "a.rpt", "b.rpt" );
        FileSelection selection = new FileSelection();
        TreeStructure structure = new TreeStructure();
        SearchModel search = new SearchModel();
        ClipboardFileCopier copier = new ClipboardFileCopier();
        FileBrowserView view = new FileBrowserView( selection, structure, new ThumbnailLoader(), new FilterModel(),
                                                    new FileActions( selection, structure, copier, search ), copier,
                                                    new ApprovalNotifier(), JFileChooser.FILES_ONLY );
        JFrame frame = new JFrame();
        // the view's jobs run at once instead of under a lock of the window
        System.setProperty( "filechooser.noBlockingGuiPane", "true" );
        try
        {
            SwingUtilities.invokeAndWait( () -> {
                frame.add( view.getPanel() );
                frame.setSize( 400, 300 );
                // Unlike the first test, this frame is actually shown.
                frame.setVisible( true );
                view.showItem( three, false );
            } );
            SwingUtilities.invokeAndWait( () -> {
                // the file name field selects a file, then two keys change the filter before the items are added
                selection.fireFilesChanged( this, three.getReports().get( 0 ) );
                view.refresh();
                view.refresh();
            } );
            // the items are added and laid out by jobs that the event thread runs later
            SwingUtilities.invokeAndWait( () -> {} );
            SwingUtilities.invokeAndWait( () -> {} );
            List<String> names = new ArrayList<>();
            // Collects the items on the event thread because they are Swing components.
            SwingUtilities.invokeAndWait( () -> collectItems( frame.getContentPane(), names ) );
            // Each file appears once and in name order, even though the view was refreshed twice.
            assertEquals( List.of( "a.rpt", "b.rpt", "c.rpt" ), names );
            assertEquals( 1, selection.getFiles().length );
        }
        finally
        {
            System.clearProperty( "filechooser.noBlockingGuiPane" );
            SwingUtilities.invokeAndWait( frame::dispose );
        }
    }

    /**
     * Walks the component tree depth first in child order; the search does not go inside a
     * FileItemPanel.
     */
    private static void collectItems( Container container, List<String> names )
    {
        for( Component component : container.getComponents() )
        {
            if( component instanceof FileBrowserView.FileItemPanel )
            {
                names.add( ( (FileBrowserView.FileItemPanel)component ).getFile().getName() );
            }
            else if( component instanceof Container )
            {
                collectItems( (Container)component, names );
            }
        }
    }

    /**
     * Files.createDirectory fails when the name already exists. Each file gets one byte of
     * content.
     */
    private LocalFolder folder( String name, String... files ) throws IOException
    {
        Path folder = Files.createDirectory( dir.resolve( name ) );
        for( String file : files )
        {
            Files.write( folder.resolve( file ), new byte[] { 1 } );
        }
        return new LocalFolder( folder.toFile(), null, new LocalRoot() );
    }

    /**
     * Returns the names of the rows that the laid out table shows.
     */
    private static List<String> shown( JPanel panel )
    {
        // Validating the window lays out the table, so its height and row rectangles are known
        // before they are compared.
        SwingUtilities.getWindowAncestor( panel ).validate();
        // Expects the panel's first child to be a scroll pane whose view is the table; any other
        // layout makes this cast fail.
        JTable table = (JTable)( (JScrollPane)panel.getComponent( 0 ) ).getViewport().getView();
        List<String> names = new ArrayList<>();
        // Stops at the first row whose bottom edge falls below the table's height, so only rows
        // that fit inside the laid-out table are counted.
        for( int row = 0; row < table.getRowCount() && table.getCellRect( row, 0, false ).getMaxY() <= table.getHeight(); row++ )
        {
            names.add( ( (FileEntry)table.getValueAt( row, 0 ) ).getName() );
        }
        return names;
    }
}
