/*
 * Edit action handler whose copy, cut, delete, paste and select-all calls do nothing, and whose
 * can-checks all return false, so none of the edit actions is offered through it.
 */
package com.inet.designer.editor.dataview;

import com.inet.designer.editor.EditActionHandler;

/**
 * Edit action handler for the data view that supports none of the edit actions.
 */
public class EmptyDataViewListener implements EditActionHandler {

    @Override
    public void copy() {
    }

    @Override
    public void cut() {
    }

    @Override
    public void delete() {
    }

    @Override
    public void paste() {
    }

    @Override
    public void selectAll() {
    }

    /**
     * Each can-check returns false regardless of state, which matches the empty operations above.
     */
    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public boolean canCut() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean canPaste() {
        return false;
    }

    @Override
    public boolean canSelectAll() {
        return false;
    }

}
