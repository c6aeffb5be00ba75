package com.inet.designer.editor;

import com.inet.designer.DesignerApp;
import com.inet.designer.util.AppUtil;

import java.io.Externalizable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

/**
 * Undo manager for the changes of a document.
 */
public class DocumentUndoManager implements Undoable {

    /** The command history */
    private transient AppUtil history;

    private AbstractEditorPanel editor;

    /**
     * Weak keys let a listener be collected once nothing else refers to it. The map serves as a
     * synchronized weak set, and marker is only the stored value.
     */
    private Map<EngineChangeListener, Object> listeners = Collections.synchronizedMap( new WeakHashMap<EngineChangeListener, Object>() );
    private final Object marker = new Object();

    /**
     * Creates a new undo manager for the given editor.
     * 
     * @param editor the editor
     */
    public DocumentUndoManager( AbstractEditorPanel editor ) {
        this.editor = editor;
        history = AppUtil.create( editor );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearHistory() {
        history.markSavePoint();
    }

    /** {@inheritDoc} */
    @Override
    public boolean canRedo() {
        // The history is null after dispose, and then this reports false.
        if( history == null ) {
            return false;
        }
        return history.getRedoCount() > 0;
    }

    /**
     * Add EditorChangeListener for change action
     * 
     * @param listener The EngineChangeListener
     */
    public void addListener( EngineChangeListener listener ) {
        listeners.put( listener, marker );
    }

    /**
     * Remove the EditorChangeListener
     * 
     * @param listener The EngineChangeListener
     */
    public void removeListener( EngineChangeListener listener ) {
        listeners.remove( listener );
    }

    /**
     * Undo and restore notify onModified, a new history entry notifies onStart, and redo notifies
     * onEnd.
     */
    private void notifyUndone() {
        // The keys are copied before iterating, so a listener that registers or removes listeners
        // inside its callback cannot break the loop. The copy also holds the listeners strongly
        // for the duration of the notification.
        Iterator<EngineChangeListener> iterator = new HashSet<EngineChangeListener>( listeners.keySet() ).iterator();
        while( iterator.hasNext() ) {
            try {
                EngineChangeListener listener = iterator.next();
                if( listener != null ) {
                    listener.onModified();
                }
            } catch( NoSuchElementException error ) {
                // skip this listener
            }
        }
    }

    private void notifyChanged() {
        Iterator<EngineChangeListener> iterator = new HashSet<EngineChangeListener>( listeners.keySet() ).iterator();
        while( iterator.hasNext() ) {
            try {
                EngineChangeListener listener = iterator.next();
                if( listener != null ) {
                    listener.onStart();
                }
            } catch( NoSuchElementException e ) {
                // skip this listener
            }
        }
    }

    private void notifyRedone() {
        Iterator<EngineChangeListener> iterator = new HashSet<EngineChangeListener>( listeners.keySet() ).iterator();
        while( iterator.hasNext() ) {
            try {
                EngineChangeListener listener = iterator.next();
                if( listener != null ) {
                    listener.onEnd();
                }
            } catch( NoSuchElementException error ) {
                // skip this listener
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean canUndo() {
        if( history == null ) {
            return false;
        }
        return history.getUndoCount() > 0;
    }

    /** {@inheritDoc} */
    @Override
    public void redo() {
        redoSteps( 1 );
    }

    /**
     * Redo one or more steps of changes.
     * 
     * @param step the count of steps
     */
    public void redoSteps( int step ) {
        // Data sources of the engine are closed before the history is applied to the editor. The
        // report is then relocated before listeners are notified, so they see the final state.
        DesignerApp.closeDatasources( editor.getEngine() );
        history.undo( editor, step );
        editor.relocateReport();
        notifyRedone();
    }

    /** {@inheritDoc} */
    @Override
    public void undo() {
        undoSteps( 1 );
    }

    /**
     * Undo one or more steps of changes.
     * 
     * @param step the count of steps
     */
    public void undoSteps( int step ) {
        DesignerApp.closeDatasources( editor.getEngine() );
        history.redo( editor, step );
        editor.relocateReport();
        notifyUndone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChanges() {
        if( history == null ) {
            return false;
        }
        return history.isModified();
    }

    /**
     * Reset the state of the history.
     */
    public void reset() {
        history.pop();
    }

    /**
     * Returns the undo name of the history.
     * 
     * @return the name
     */
    public String getUndoName() {
        return history.getUndoName();
    }

    /**
     * Returns the redo name of the history.
     * 
     * @return the name
     */
    public String getRedoName() {
        return history.getRedoName();
    }

    /**
     * Restores the editor from the history and notifies the listeners.
     */
    public void restore() {
        history.restore( (Externalizable)editor );
        editor.relocateReport();
        notifyUndone();
    }

    /**
     * Pushes a new entry to the history and notifies the listeners.
     * 
     * @param description the name of the entry
     * @param undoable the undoable flag
     */
    public void push( String description, boolean undoable ) {
        history.push( editor, description, undoable );
        notifyChanged();
    }

    /**
     * Removes all resources used by the instance
     */
    public void dispose() {
        // The history is disposed only once. Afterwards canUndo, canRedo and hasChanges return
        // false.
        if( history != null ) {
            history.dispose();
            history = null;
        }
    }

}
