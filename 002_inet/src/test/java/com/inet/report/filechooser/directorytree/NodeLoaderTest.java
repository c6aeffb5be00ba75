package com.inet.report.filechooser.directorytree;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.TestSetup;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.model.local.LocalRoot;

/**
 * The loader of the folder tree tells each one who asked for a folder when that folder is loaded, also when the folder
 * was already waiting to be loaded.
 */
public class NodeLoaderTest
{
    @TempDir
    Path dir;

    @Test
    void tellsWhoAsksForAFolderThatIsAlreadyQueued() throws Exception
    {
        TestSetup.init();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        JTree tree = new JTree( new DefaultTreeModel( root ) );
        DropTargetNode node = new DropTargetNode( new LocalFolder( dir.toFile(), null, new LocalRoot() ) );
        root.add( node );
        NodeLoader loader = new NodeLoader( new NodeLoaderManager( tree ), tree, "" );
        // the tree queues the folder when it shows it, then the search for a folder below waits for it
        loader.addLoad( node, null );
        CountDownLatch loaded = new CountDownLatch( 1 );
        // The loader is not started yet, so this second request finds the folder still queued, and
        // its callback must still be called.
        loader.addLoad( node, loaded::countDown );
        loader.start();
        try
        {
            // The wait is bounded, so a callback that is never called fails the test instead of
            // hanging it.
            assertTrue( loaded.await( 5, TimeUnit.SECONDS ) );
        }
        finally
        {
            // This stops the loader thread even when the check fails.
            loader.interrupt();
        }
    }
}
