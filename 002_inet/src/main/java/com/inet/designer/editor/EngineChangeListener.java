package com.inet.designer.editor;

/**
 * Listener for the changes of the report of an editor. The undo manager of the editor calls it when a change is
 * recorded, undone or redone.
 */
public interface EngineChangeListener
{

    /**
     * Called after a new change of the report was recorded.
     */
    void onStart();

    /**
     * Called after a change of the report was undone or the report was restored.
     */
    void onModified();

    /**
     * Called after a change of the report was redone.
     */
    void onEnd();
}
