package com.inet.designer.editor;

/**
 * Defines methods called by the designer actions which can also skipped.
 */
public interface EditActions {

    void undo();

    void redo();

    void cut();

    void copy();

    void selectAll();

    /**
     * Each can method reports whether the matching action may run now.
     */
    boolean canUndo();

    boolean canRedo();

    boolean canCut();

    boolean canCopy();

    boolean canPaste();

}
