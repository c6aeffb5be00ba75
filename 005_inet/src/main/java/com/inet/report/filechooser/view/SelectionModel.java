/*
 * Keeps the list of selected thumbnail items, sets each item's own selected flag to match, and
 * informs the registered ListSelectionListeners of changes. In single-selection mode, select first
 * deselects every item already chosen. Events carry the fixed range 0 to 0, so listeners have to
 * read getSelectedItems to learn what changed.
 */
package com.inet.report.filechooser.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Manages the selection state of thumbnail items.
 */
public class SelectionModel
{

    private final int selectionMode;

    private List<ThumbnailView.ThumbnailItem> selected = new ArrayList<ThumbnailView.ThumbnailItem>();

    private List<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();

    /**
     * Create new instance.
     *
     * @param mode of selection
     */
    public SelectionModel( int mode )
    {
        this.selectionMode = mode;
    }

    public int getSelectionMode()
    {
        return selectionMode;
    }

    public void select( ThumbnailView.ThumbnailItem file )
    {
        // An item that is already selected is ignored, and no event is fired for it.
        if( !selected.contains( file ) )
        {
            if( selectionMode == ListSelectionModel.SINGLE_SELECTION )
            {
                // The loop walks over a copy because it removes items from selected, which would
                // otherwise throw a ConcurrentModificationException.
                List<ThumbnailView.ThumbnailItem> list = new ArrayList<ThumbnailView.ThumbnailItem>();
                list.addAll( selected );
                for( ThumbnailView.ThumbnailItem f : list )
                {
                    f.setSelected( false );
                    selected.remove( f );
                }
            }
            file.setSelected( true );
            selected.add( file );

            fireSelectionChanged();
        }
    }

    /**
     * Listeners are notified even if the item was not selected.
     */
    public void deselect( ThumbnailView.ThumbnailItem file )
    {
        file.setSelected( false );
        selected.remove( file );

        fireSelectionChanged();
    }

    public void clearSelection( boolean notifyListener )
    {
        boolean modified = false;
        List<ThumbnailView.ThumbnailItem> list = new ArrayList<ThumbnailView.ThumbnailItem>();
        list.addAll( selected );
        for( ThumbnailView.ThumbnailItem f : list )
        {
            modified = true;
            f.setSelected( false );
            selected.remove( f );
        }
        // An event is fired only when at least one item was removed and notifyListener is true.
        if( modified && notifyListener )
        {
            fireSelectionChanged();
        }
    }

    /**
     * A copy is returned, so callers cannot change the internal list.
     */
    public List<ThumbnailView.ThumbnailItem> getSelectedItems()
    {
        List<ThumbnailView.ThumbnailItem> list = new ArrayList<ThumbnailView.ThumbnailItem>();
        if( selected != null )
        {
            list.addAll( selected );
        }
        return list;
    }

    public int getSelectionCount()
    {
        return selected.size();
    }

    private void fireSelectionChanged()
    {
        for( ListSelectionListener l : listeners )
        {
            l.valueChanged( new ListSelectionEvent( this, 0, 0, false ) );
        }
    }

    /**
     * Adds a new listener.
     *
     * @param l listener to inform
     */
    public void addSelectionListener( ListSelectionListener l )
    {
        listeners.add( l );
    }

}
