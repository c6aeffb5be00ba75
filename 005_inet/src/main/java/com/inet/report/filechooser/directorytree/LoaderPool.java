package com.inet.report.filechooser.directorytree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTree;

/**
 * Allocates the loaders for different root keys. Loads for different keys run in parallel, loads for the same key
 * share at most three loaders.
 */
public class LoaderPool {

    /**
     * Key that is used if no root key is given.
     */
    private Object lockKey = new Object();

    /**
     * The running loaders for each key.
     */
    private Map<Object, List<NodeLoaderThread>> loadersByKey = new ConcurrentHashMap<Object, List<NodeLoaderThread>>();

    /**
     * The associated tree.
     */
    private final JTree tree;

    /**
     * Creates a new pool for the given tree.
     *
     * @param tree that the threads can update the data models.
     */
    public LoaderPool( JTree tree ) {
        this.tree = tree;
    }

    /**
     * Interrupts all running threads.
     */
    public synchronized void interruptAll() {
        for( List<NodeLoaderThread> loaders : loadersByKey.values() ) {
            for( NodeLoaderThread loader : loaders ) {
                loader.interrupt();
            }
        }
    }

    /**
     * Finished one loader. Thus the thread is removed from the set of running loaders.
     *
     * @param loader that has been finished.
     */
    public synchronized void onLoaderFinished( NodeLoaderThread loader ) {
        Collection<List<NodeLoaderThread>> allLoaders = loadersByKey.values();
        if( allLoaders != null ) {
            for( List<NodeLoaderThread> loaders : allLoaders ) {
                for( int i = 0; i < loaders.size(); i++ ) {
                    NodeLoaderThread nodeLoaderThread = loaders.get( i );
                    if( nodeLoaderThread.equals( loader ) ) {
                        // Removes the first equal loader only, and leaves an empty list under its
                        // key.
                        loaders.remove( nodeLoaderThread );
                        return;
                    }
                }
            }
        }
    }

    /**
     * Gets a loader for a root key. The loader with the fewest pending tasks is returned; a new loader is started if
     * none exists or if the chosen one is busy and fewer than three loaders run for the key.
     *
     * @param root key for the loading, null for the default key
     * @return loader for the given root.
     */
    public synchronized NodeLoaderThread acquireLoader( Object root ) {
        if( root == null ) {
            // A fresh private object serves as the default key, so it cannot collide with any real
            // root key.
            root = lockKey;
        }

        // Look which loader is not busy
        List<NodeLoaderThread> loaders = loadersByKey.get( root );
        if( loaders == null ) {
            loaders = new ArrayList<NodeLoaderThread>();
            loadersByKey.put( root, loaders );
        }

        NodeLoaderThread loader = null;
        for( NodeLoaderThread nodeLoaderThread : loaders ) {
            // Picks the loader with the fewest pending nodes; on a tie the first one in the list
            // wins.
            if( loader == null || nodeLoaderThread.getPendingCount() < loader.getPendingCount() ) {
                loader = nodeLoaderThread;
            }
        }
        if( loader == null ) {
            // The root's toString goes into the thread name; the default key adds no suffix.
            loader = new NodeLoaderThread( this, tree, root.equals( lockKey ) ? "" : (" - " + root.toString()) );
            loader.start();
            loaders.add( loader );
        } else if( loader.getPendingCount() > 0 && loaders.size() < 3 ) {
            loader = new NodeLoaderThread( this, tree, root.equals( lockKey ) ? "" : (" - " + root.toString()) );
            loader.start();
            loaders.add( loader );
        }

        return loader;
    }
}
