package com.inet.designer.editor;

/**
 * A change that can be undone and redone.
 */
public interface Undoable
{

    /**
     * Undoes the change.
     */
    void undo();

    /**
     * Redoes the change.
     */
    void redo();

    /**
     * Can this modification be undone.
     * 
     * @return true if the "undo" can be performed, false otherwise.
     */
    boolean canUndo();

    /**
     * Can this modification be redone.
     * 
     * @return true if the "redo" can be performed, false otherwise.
     */
    boolean canRedo();

    /**
     * Returns true if this undoable has some changes saved.
     * 
     * @return true if this undoable has some changes saved.
     */
    boolean hasChanges();

    /**
     * Removes the saved history.
     */
    void clearHistory();
}
