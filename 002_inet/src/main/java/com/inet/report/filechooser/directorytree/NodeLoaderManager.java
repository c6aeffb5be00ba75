package com.inet.report.filechooser.directorytree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTree;

public class NodeLoaderManager {

    // key used for loaders that have no root item
    private Object lock = new Object();

    /**
     * Loaders per root key. The lists are changed only inside the synchronized methods, which
     * keeps getLoader and removeLoader from interleaving.
     */
    private Map<Object, List<NodeLoader>> loadersByKey = new ConcurrentHashMap<Object, List<NodeLoader>>();

    /**
     * the tree that the loaders update
     */
    private final JTree tree;

    /**
     * @param tree to be update after nodes loaded
     */
    public NodeLoaderManager( JTree tree )
    {
        this.tree = tree;
    }

    /**
     * stop all loaders
     */
    public synchronized void stop()
    {
        // stop all async loading threads that are queued in all pools
        Collection<List<NodeLoader>> loaderLists = loadersByKey.values();
        // Only interrupts. A loader busy loading stops at its next sleep and deregisters itself
        // when its run loop exits.
        for( List<NodeLoader> list : loaderLists )
        {
            for( NodeLoader nodeLoader : list )
            {
                nodeLoader.interrupt();
            }
        }
    }

    /**
     * discard outdated loaders
     * 
     * @param oldLoader
     *            the outdated loader
     */
    public synchronized void removeLoader( NodeLoader oldLoader )
    {
        Collection<List<NodeLoader>> loaderLists = loadersByKey.values();
        if( loaderLists != null )
        {
            for( List<NodeLoader> list : loaderLists )
            {
                for( int i = 0; i < list.size(); i++ )
                {
                    NodeLoader loader = list.get( i );
                    // Only the first match is removed; emptied lists stay in the map.
                    if( loader.equals( oldLoader ) )
                    {
                        list.remove( loader );
                        return;
                    }
                }
            }
        }
    }

    /**
     * try to share nodes into loading threads by the rootItem
     * 
     * @param rootItem
     *            the loaders root item
     * @return the loading thread
     */
    public synchronized NodeLoader getLoader( Object rootItem )
    {
        if( rootItem == null )
        {
            // Null root items share one key, and those loaders get no name suffix.
            rootItem = lock;
        }

        List<NodeLoader> loaders = loadersByKey.get( rootItem );
        if( loaders == null )
        {
            loaders = new ArrayList<NodeLoader>();
            loadersByKey.put( rootItem, loaders );
        }

        NodeLoader smallestLoader = null;
        // Picks the loader with the smallest queue; on a tie the earlier one is kept.
        for( NodeLoader loader : loaders )
        {
            if( smallestLoader != null && loader.getQueueSize() >= smallestLoader.getQueueSize() )
            {
                continue;
            }
            smallestLoader = loader;
        }

        if( smallestLoader == null )
        {
            smallestLoader = new NodeLoader( this, tree, rootItem.equals( lock ) ? "" : " - " + rootItem.toString() );
            smallestLoader.start();
            loaders.add( smallestLoader );
        }
        else if( smallestLoader.getQueueSize() > 0 && loaders.size() < 3 )
        {
            smallestLoader = new NodeLoader( this, tree, rootItem.equals( lock ) ? "" : " - " + rootItem.toString() );
            smallestLoader.start();
            loaders.add( smallestLoader );
        }

        return smallestLoader;
    }

}
