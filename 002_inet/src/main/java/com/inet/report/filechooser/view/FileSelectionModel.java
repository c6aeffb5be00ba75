package com.inet.report.filechooser.view;

import com.inet.report.filechooser.view.FileBrowserView.FileItemPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Model responsible to handle the file and folder selection.
 */
public class FileSelectionModel {

    private final int mode;

    private List<FileItemPanel> selected = new ArrayList<FileItemPanel>();
    private List<ListSelectionListener> listeners = new ArrayList<ListSelectionListener>();

    /**
     * Creates a new Selection Model
     * 
     * @param mode the mode
     */
    public FileSelectionModel( int mode ) {
        this.mode = mode;
    }

    /**
     * @return the selection-mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * Selects the file
     * 
     * @param file the file-panel
     */
    public void select( FileItemPanel file ) {
        // A panel that is already selected is ignored and fires no event.
        if( !selected.contains( file ) ) {
            if( mode == ListSelectionModel.SINGLE_SELECTION ) {
                // The copy lets the loop remove items from selected while it iterates, without a
                // ConcurrentModificationException.
                List<FileItemPanel> clone = new ArrayList<FileItemPanel>();
                clone.addAll( selected );
                for( FileItemPanel itemPanel : clone ) {
                    itemPanel.setSelected( false );
                    selected.remove( itemPanel );
                }
            }
            file.setSelected( true );
            selected.add( file );
            fireSelectionChanged();
        }
    }

    /**
     * Deselects the file
     * 
     * @param file the file-panel
     */
    public void deselect( FileItemPanel file ) {
        file.setSelected( false );
        selected.remove( file );
        // Fires even when the panel was not selected.
        fireSelectionChanged();
    }

    /**
     * Clear the actual selection.
     *
     * @param fireEvent true, if a selection changed event should be fired when something was deselected
     */
    public void clearSelection( boolean fireEvent ) {
        boolean remove = false;
        List<FileItemPanel> clone = new ArrayList<FileItemPanel>();
        clone.addAll( selected );
        for( FileItemPanel itemPanel : clone ) {
            remove = true;
            itemPanel.setSelected( false );
            selected.remove( itemPanel );
        }
        // No event is fired for an already empty selection, even when fireEvent is true.
        if( remove && fireEvent ) {
            fireSelectionChanged();
        }
    }

    /**
     * @return gets the whole selection
     */
    public List<FileItemPanel> getSelected() {
        // Returns a copy, so callers can change the list without touching the model.
        List<FileItemPanel> clone = new ArrayList<FileItemPanel>();
        if( selected != null ) {
            clone.addAll( selected );
        }
        return clone;
    }

    /**
     * @return the number of selected elements
     */
    public int getSelectionCount() {
        return selected.size();
    }

    private void fireSelectionChanged() {
        for( ListSelectionListener l : listeners ) {
            // The indices are always 0, so listeners must call getSelected to learn what changed.
            l.valueChanged( new ListSelectionEvent( this, 0, 0, false ) );
        }
    }

    public void addSelectionListener( ListSelectionListener listener ) {
        listeners.add( listener );
    }

}
