package com.inet.designer.dialog.factur;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * General model for the factur trees. Holds not much more than a {@link EventListenerList TreeModelListener } and the
 * root node.
 */
public abstract class AbstractFacturModel implements FacturTreeModel
{

    protected Object root;

    /**
     * One listener list per model, shared with the rows that the model hands out for its cells. A
     * listener added to a model receives the events fired by that model and its rows only.
     */
    protected EventListenerList listeners = new EventListenerList();

    /**
     * Create the model with the given root node.
     * 
     * @param root the root node for the {@link FacturTree} or {@link FacturTable} bound to this model.
     */
    public AbstractFacturModel( @Nullable Object root )
    {
        super();
        this.root = root;
    }

    @Override
    public @Nullable Object getRoot()
    {
        return root;
    }

    @Override
    public boolean isLeaf( @Nullable Object node )
    {
        // A node counts as a leaf exactly when the subclass reports no children for it.
        return getChildCount( node ) == 0;
    }

    @Override
    public void valueForPathChanged( @Nullable TreePath path, @Nullable Object newValue )
    {
        // no implementation
    }

    @Override
    public int getIndexOfChild( @Nullable Object parent, @Nullable Object child )
    {
        return 0;
    }

    /**
     * Add a {@link TreeModelListener} to the listeners of this model.
     * 
     * @param l the new listener
     */
    @Override
    public void addTreeModelListener( @Nonnull TreeModelListener l )
    {
        listeners.add( TreeModelListener.class, l );
    }

    /**
     * Remove a {@link TreeModelListener} from the listeners of this model.
     * 
     * @param l the listener to remove
     */
    @Override
    public void removeTreeModelListener( @Nonnull TreeModelListener l )
    {
        listeners.remove( TreeModelListener.class, l );
    }

    /**
     * Reads all known {@link TreeModelListener} to this model.
     * 
     * @return not null array of listeners
     */
    public @Nonnull TreeModelListener[] getTreeModelListeners()
    {
        return listeners.getListeners( TreeModelListener.class );
    }

    /**
     * Tell all {@link TreeModelListener} of this model, that some nodes were removed.
     * 
     * @param source the node which removed the child
     * @param path the path of the node removing the child
     * @param childIndexes the index of the removed child
     * @param children the removed child
     */
    protected void fireTreeNodesRemoved( @Nullable Object source, @Nullable TreePath path, int[] childIndexes,
                                         Object[] children )
    {
        // getListeners returns a new array, so listeners may deregister during dispatch without
        // affecting this loop. One event object is shared by all listeners.
        TreeModelEvent event = new TreeModelEvent( source, path, childIndexes, children );
        TreeModelListener[] treeNodeListeners = getTreeModelListeners();
        for( TreeModelListener listener : treeNodeListeners )
        {
            listener.treeNodesRemoved( event );
        }
    }

    /**
     * Tell all {@link TreeModelListener} of this model, that some nodes were inserted.
     * 
     * @param source the node which inserted the child
     * @param path the path of the node adding the child
     * @param childIndexes the index of the new child
     * @param children the new child
     */
    protected void fireTreeNodesInserted( @Nullable Object source, @Nullable TreePath path, int[] childIndexes,
                                          Object[] children )
    {
        // Same dispatch as for removals: one shared event, delivered to a snapshot of the
        // listeners.
        TreeModelEvent event = new TreeModelEvent( source, path, childIndexes, children );
        TreeModelListener[] treeNodeListeners = getTreeModelListeners();
        for( TreeModelListener listener : treeNodeListeners )
        {
            listener.treeNodesInserted( event );
        }
    }

    /**
     * Tell all {@link TreeModelListener} of this model, that some nodes changed.
     * 
     * @param source the modified nodes parent
     * @param path current path to the parent of the modified node
     * @param childIndexes the index of the modified child
     * @param children the modified child
     */
    protected void fireTreeNodesChanged( @Nullable Object source, @Nullable TreePath path, int[] childIndexes,
                                         Object[] children )
    {
        // Same dispatch as for removals: one shared event, delivered to a snapshot of the
        // listeners.
        TreeModelEvent event = new TreeModelEvent( source, path, childIndexes, children );
        TreeModelListener[] treeNodeListeners = getTreeModelListeners();
        for( TreeModelListener listener : treeNodeListeners )
        {
            listener.treeNodesChanged( event );
        }
    }
}
