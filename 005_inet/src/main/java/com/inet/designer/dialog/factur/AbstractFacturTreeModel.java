package com.inet.designer.dialog.factur;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * A abstract class for the Factur table tree model.
 */
public abstract class AbstractFacturTreeModel implements FacturTreeTableModel
{
    protected Object root;

    /**
     * Each model instance keeps its own set of listeners. An event fired by an instance reaches
     * only the listeners registered on that instance.
     */
    private EventListenerList listenerList = new EventListenerList();

    public AbstractFacturTreeModel( Object root )
    {
        this.root = root;
    }

    @Override
    public Object getRoot()
    {
        return root;
    }

    @Override
    public boolean isLeaf( Object node )
    {
        return getChildCount( node ) == 0;
    }

    @Override
    public void valueForPathChanged( TreePath path, Object newValue )
    {
        // Nothing to do
    }

    /**
     * Always returns 0, whatever child is passed.
     */
    @Override
    public int getIndexOfChild( Object parent, Object child )
    {
        return 0;
    }

    @Override
    public void addTreeModelListener( TreeModelListener l )
    {
        listenerList.add( TreeModelListener.class, l );
    }

    @Override
    public void removeTreeModelListener( TreeModelListener l )
    {
        listenerList.remove( TreeModelListener.class, l );
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type. The event instance
     * is created from the parameters passed into
     * the fire method.
     *
     * @see EventListenerList
     */
    private void fireTreeEvent( int type, Object source, Object[] path, int[] childIndices, Object[] children )
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        TreeModelEvent e = new TreeModelEvent( source, path, childIndices, children );
        // The listener array stores class and listener in pairs, so the loop steps by two from the
        // last pair backwards. The listener sits at i + 1.
        for( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if( listeners[i] == TreeModelListener.class )
            {
                // The type codes are 0 changed, 1 inserted, 2 removed and 3 structure changed. Any
                // other code notifies nobody.
                switch( type )
                {
                    case 0 :
                        ((TreeModelListener)listeners[i + 1]).treeNodesChanged( e );
                        break;
                    case 1 :
                        ((TreeModelListener)listeners[i + 1]).treeNodesInserted( e );
                        break;
                    case 2 :
                        ((TreeModelListener)listeners[i + 1]).treeNodesRemoved( e );
                        break;
                    case 3 :
                        ((TreeModelListener)listeners[i + 1]).treeStructureChanged( e );
                        break;
                }
            }
        }
    }

    protected void fireNodesChanged( Object source, Object[] path, int[] childIndices, Object[] children )
    {
        fireTreeEvent( 0, source, path, childIndices, children );
    }

    protected void fireNodesInserted( Object source, Object[] path, int[] childIndices, Object[] children )
    {
        fireTreeEvent( 1, source, path, childIndices, children );
    }

    protected void fireNodesRemoved( Object source, Object[] path, int[] childIndices, Object[] children )
    {
        fireTreeEvent( 2, source, path, childIndices, children );
    }

}
