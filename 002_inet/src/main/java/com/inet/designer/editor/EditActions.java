package com.inet.designer.editor;

/**
 * An implementation of this interface can handle editing actions, like:
 * <p>Cut, Copy, Paste and Select All</p>
 *
 */
public interface EditActions {

    /**
     * Cuts the selected item(s).
     * 
     */
    void cut();

    /**
     * Copies the selected item(s).
     * 
     */
    void copy();

    /**
     * Paste the preprocessed item(s).
     * 
     */
    void paste();

    /**
     * Duplicates the selected item(s); Edit > Duplicate calls it.
     */
    void delete();

    /**
     * Select all items.
     */
    void selectAll();

    /**
     * Return if there are selected items in the current logic, which can be
     * cutted. 
     * This will return true, even if there were no items selected, but all are
     * cuttable.
     * @see java.awt.Component#isEnabled()
     *
     * @return <code>true</code> if can cutted
     */
    boolean canCut();

    /**
     * Return if there are selected items in the current logic, which can be
     * copied. 
     * This will return true, even if there were no items selected, but all are
     * copyable.
     * @see java.awt.Component#isEnabled()
     *
     * @return <code>true</code> if can copied
     */
    boolean canCopy();

    /**
     * Return if there are selected items in the current logic, which can be
     * pasted. 
     * This will return true, even if there were no items selected, but all are
     * pastable.
     * @see java.awt.Component#isEnabled()
     *
     * @return <code>true</code> if can pasted
     */
    boolean canPaste();

    /**
     * Return if there are selected items in the current logic, which can be
     * duplicated. 
     * This will return true, even if there were no items selected, but all are
     * duplicable.
     * @see java.awt.Component#isEnabled()
     *
     * @return <code>true</code> if can duplicated
     */
    boolean canDelete();

    /**
     * Return if the items in the current logic can be selected.
     * @see java.awt.Component#isEnabled()
     *
     * @return <code>true</code> if all items can be selected
     */
    boolean canSelectAll();
}
