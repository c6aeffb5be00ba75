package com.inet.designer.editor;

import javax.swing.undo.UndoManager;

/**
 * Undo and redo of the edits in the text of a text element while it is being edited. It is set as the overlay of
 * the editor, so the undo and redo of the designer act on the text.
 */
public class TextUndoManager implements Undoable
{

    private final UndoManager undoManager = new UndoManager();

    /**
     * Returns the undo manager that collects the edits of the text.
     * 
     * @return the undo manager
     */
    public UndoManager getUndoManager()
    {
        return undoManager;
    }

    /**
     * Returns whether the text was edited since the last discard of the edits.
     * 
     * @return true if there are edits
     */
    public boolean hasEdits()
    {
        // Redo counts as well, so this stays true after every edit has been undone; hasChanges
        // counts only undo.
        return undoManager.canUndo() || undoManager.canRedo();
    }

    @Override
    public void undo()
    {
        // The check avoids the CannotUndoException that UndoManager throws when there is nothing
        // to undo; the same holds for redo.
        if( undoManager.canUndo() ) {
            undoManager.undo();
        }
    }

    @Override
    public void redo()
    {
        if( undoManager.canRedo() ) {
            undoManager.redo();
        }
    }

    @Override
    public boolean canUndo()
    {
        return undoManager.canUndo();
    }

    @Override
    public boolean canRedo()
    {
        return undoManager.canRedo();
    }

    @Override
    public boolean hasChanges()
    {
        return undoManager.canUndo();
    }

    @Override
    public void clearHistory()
    {
        // Discarding empties both undo and redo, so hasEdits and hasChanges are false afterwards.
        undoManager.discardAllEdits();
    }
}
