/*
 * Keeps a fixed root object and its own listener list, and gives subclasses helpers that deliver
 * tree events. Each helper wraps a path, child indices and children in one TreeModelEvent and
 * passes it to each registered listener in turn. Whether a node is a leaf comes from the
 * subclass's getChildCount, and edits through valueForPathChanged are ignored.
 */
package com.inet.designer.dialog.factur;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base tree model that manages the tree model listeners.
 */
public abstract class BaseTreeModel implements FacturTreeModel
{

    protected Object root;
    /**
     * Each instance has its own list, so a listener added on an instance receives only events
     * fired by that instance.
     */
    private EventListenerList listeners = new EventListenerList ();


    public BaseTreeModel (Object root)
    {
        this.root = root;
    }


    /**
     * {@inheritDoc}
     */
    public Object getRoot ()
    {
        return root;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isLeaf (Object node)
    {
        // Any node with zero children counts as a leaf, so an empty container node is shown as a
        // leaf.
        return getChildCount (node) == 0;
    }


    /**
     * {@inheritDoc}
     */
    public void valueForPathChanged (TreePath path, Object newValue)
    {
    }


    /**
     * {@inheritDoc}
     */
    public int getIndexOfChild (Object parent, Object child)
    {
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    public void addTreeModelListener (TreeModelListener l)
    {
        listeners.add (TreeModelListener.class, l);
    }


    /**
     * {@inheritDoc}
     */
    public void removeTreeModelListener (TreeModelListener l)
    {
        listeners.remove (TreeModelListener.class, l);
    }


    public TreeModelListener[] getTreeModelListeners ()
    {
        // EventListenerList returns a new array, so listeners added or removed while an event is
        // being delivered do not change the current loop.
        return listeners.getListeners (TreeModelListener.class);
    }


    protected void fireTreeNodesRemoved (Object source, TreePath path, int[] childIndices, Object[] children)
    {
        // One event object is built and shared by all listeners notified in this call.
        TreeModelEvent e = new TreeModelEvent (source, path, childIndices, children);
        for( TreeModelListener l : getTreeModelListeners () )
        {
            l.treeNodesRemoved (e);
        }
    }


    protected void fireTreeNodesInserted (Object source, TreePath path, int[] childIndices, Object[] children)
    {
        TreeModelEvent e = new TreeModelEvent (source, path, childIndices, children);
        for( TreeModelListener l : getTreeModelListeners () )
        {
            l.treeNodesInserted (e);
        }
    }


    protected void fireTreeNodesChanged (Object source, TreePath path, int[] childIndices, Object[] children)
    {
        TreeModelEvent e = new TreeModelEvent (source, path, childIndices, children);
        for( TreeModelListener l : getTreeModelListeners () )
        {
            l.treeNodesChanged (e);
        }
    }

}
