package com.inet.designer.editor;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the selected editors of a design view. Every change of the selection marks the editors as selected or not
 * and is reported to the registered change listeners, e.g. the rulers.
 */
public class SelectionManager
{

    /**
     * The selected editors in the order of their selection. The first one is the primary editor.
     */
    private ArrayList<DesignElement> elements = new ArrayList<DesignElement>();

    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

    /**
     * The bounding box of the selection in twips, null if it has to be computed again.
     */
    private Rectangle bounds;

    /**
     * Where the last move put the bounding box in twips, null if nothing was moved since the bounds were computed.
     */
    private Rectangle moved;

    /**
     * Adds a listener that is called after every change of the selection.
     * 
     * @param listener the listener
     */
    public void addChangeListener( ChangeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Removes a listener.
     * 
     * @param listener the listener
     */
    public void removeChangeListener( ChangeListener listener )
    {
        listeners.remove( listener );
    }

    /**
     * Returns the selected editors.
     * 
     * @return the editors, never null
     */
    public DesignElement[] getElements()
    {
        return elements.toArray( new DesignElement[elements.size()] );
    }

    /**
     * Returns the first selected editor.
     * 
     * @return the editor or null if nothing is selected
     */
    public DesignElement getFirst()
    {
        return elements.isEmpty() ? null : elements.get( 0 );
    }

    /**
     * Returns whether the editor is selected.
     * 
     * @param editor the editor
     * @return true if selected
     */
    public boolean contains( DesignElement editor )
    {
        return elements.contains( editor );
    }

    /**
     * Returns whether nothing is selected.
     * 
     * @return true if the selection is empty
     */
    public boolean isEmpty()
    {
        return elements.isEmpty();
    }

    /**
     * Returns whether exactly one editor is selected.
     * 
     * @return true for a single selection
     */
    public boolean isSingle()
    {
        return elements.size() == 1;
    }

    /**
     * Returns whether more than one editor is selected.
     * 
     * @return true for a multiple selection
     */
    public boolean isMultiple()
    {
        return elements.size() > 1;
    }

    /**
     * Replaces the selection with the given editors.
     * 
     * @param editors the editors to select
     */
    public void setSelection( DesignElement... editors )
    {
        for( DesignElement editor : elements ) {
            // an editor that stays selected is not deselected, so a Text being edited keeps its editing
            if( !Arrays.asList( editors ).contains( editor ) ) {
                editor.setSelected( false );
            }
        }
        elements.clear();
        for( DesignElement editor : editors ) {
            // Nulls are skipped and duplicates dropped, so an editor listed twice is selected
            // once.
            if( editor != null && !elements.contains( editor ) ) {
                elements.add( editor );
                editor.setSelected( true );
            }
        }
        bounds = null;
        fireChanged();
    }

    /**
     * Adds an editor to the selection.
     * 
     * @param editor the editor
     */
    public void addElement( DesignElement editor )
    {
        // Adding an editor that is already selected fires no event.
        if( !elements.contains( editor ) ) {
            elements.add( editor );
            editor.setSelected( true );
            bounds = null;
            fireChanged();
        }
    }

    /**
     * Adds editors to the selection.
     * 
     * @param editors the editors
     */
    public void addAllElements( List<DesignElement> editors )
    {
        for( DesignElement editor : editors ) {
            if( !elements.contains( editor ) ) {
                elements.add( editor );
                editor.setSelected( true );
            }
        }
        // This fires once for the whole list, even when every editor was already selected.
        bounds = null;
        fireChanged();
    }

    /**
     * Removes an editor from the selection.
     * 
     * @param editor the editor
     */
    public void removeElement( DesignElement editor )
    {
        if( elements.remove( editor ) ) {
            editor.setSelected( false );
            bounds = null;
            fireChanged();
        }
    }

    /**
     * Adds the editor if it is not selected, otherwise removes it.
     * 
     * @param editor the editor
     */
    public void toggle( DesignElement editor )
    {
        if( elements.contains( editor ) ) {
            removeElement( editor );
        } else {
            addElement( editor );
        }
    }

    /**
     * Deselects all editors.
     */
    public void clearSelection()
    {
        // An empty selection stays silent and fires no event.
        if( elements.isEmpty() ) {
            return;
        }
        for( DesignElement editor : elements ) {
            editor.setSelected( false );
        }
        elements.clear();
        bounds = null;
        fireChanged();
    }

    /**
     * Returns the bounding box of the selected editors.
     * 
     * @return the bounds in twips, an empty rectangle if nothing is selected
     */
    public Rectangle getBounds()
    {
        if( bounds == null ) {
            recomputeBounds();
        }
        // A copy is returned, so callers may change it without altering the cached bounds.
        return new Rectangle( bounds );
    }

    /**
     * Computes the bounding box of the selected editors again.
     */
    public void recomputeBounds()
    {
        Rectangle r = null;
        for( DesignElement editor : elements ) {
            if( r == null ) {
                r = editor.getEditBounds();
            } else {
                r = r.union( editor.getEditBounds() );
            }
        }
        // With nothing selected the bounds are an empty rectangle at 0,0, never null.
        bounds = r == null ? new Rectangle() : r;
        if( moved != null ) {
            // the listeners learn the place where the moves put the selection
            moved = null;
            fireChanged();
        }
    }

    /**
     * Moves all selected editors, which allow a layout change, so that the bounding box of the selection lies at the
     * given bounds. The bounds of the selection stay those before the move, e.g. at the start of a drag, until they
     * are computed again.
     * 
     * @param newBounds the new bounding box in twips
     */
    public void moveBy( Rectangle newBounds )
    {
        // A move is measured from where the previous move put the box, not from the cached bounds.
        // For example, with bounds at x=100, moving to 150 shifts by 50; a following move to 170
        // shifts by 20, not 70.
        Rectangle old = moved != null ? moved : getBounds();
        int dx = newBounds.x - old.x;
        int dy = newBounds.y - old.y;
        for( DesignElement editor : elements ) {
            // Editors that do not allow a layout change stay in place, yet moved still records the
            // new box.
            if( editor.isLayoutEnabled() ) {
                Rectangle r = editor.getEditBounds();
                r.translate( dx, dy );
                editor.updateBounds( r );
            }
        }
        moved = new Rectangle( newBounds );
        fireChanged();
    }

    /**
     * Sets the bounds that the last resize computed for an editor of the selection.
     * 
     * @param r the bounds in twips
     */
    public void setLastBounds( Rectangle r )
    {
        // a single editor gives the bounding box directly, otherwise it is computed on the next request
        bounds = isSingle() ? new Rectangle( r ) : null;
        fireChanged();
    }

    private void fireChanged()
    {
        ChangeEvent event = new ChangeEvent( this );
        // Iterating over a copy lets a listener add or remove listeners while being notified
        // without a ConcurrentModificationException.
        for( ChangeListener listener : new ArrayList<ChangeListener>( listeners ) ) {
            listener.stateChanged( event );
        }
    }
}
