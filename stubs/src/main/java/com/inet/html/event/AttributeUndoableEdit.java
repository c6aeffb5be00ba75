/*
 * Stand-in for the HTML library's undoable attribute change: the undo step of a change of the attributes of an
 * element. Subclasses apply and restore the change in redo and undo.
 */
package com.inet.html.event;

import javax.swing.text.AbstractDocument;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable change of the attributes of an element.
 */
public class AttributeUndoableEdit extends AbstractUndoableEdit
{
    private final AbstractDocument.AbstractElement element;

    /**
     * Creates the edit.
     * @param element the changed element
     */
    public AttributeUndoableEdit( AbstractDocument.AbstractElement element )
    {
        this.element = element;
    }

    /**
     * Returns the changed element.
     * @return the element
     */
    public AbstractDocument.AbstractElement getElement()
    {
        return element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName()
    {
        return "attribute change";
    }
}
