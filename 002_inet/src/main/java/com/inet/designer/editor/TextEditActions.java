package com.inet.designer.editor;

import java.awt.Toolkit;

import javax.swing.text.JTextComponent;

/**
 * The edit actions (cut, copy, paste, duplicate, select all) of the designer for a text component that is being edited.
 */
public class TextEditActions implements EditActions
{

    private final JTextComponent component;

    /**
     * Creates the actions for the given text component.
     * 
     * @param component the text component
     */
    public TextEditActions( JTextComponent component )
    {
        this.component = component;
    }

    private boolean hasSelection()
    {
        return component.getSelectionStart() != component.getSelectionEnd();
    }

    @Override
    public void cut()
    {
        component.cut();
    }

    @Override
    public void copy()
    {
        component.copy();
    }

    @Override
    public void paste()
    {
        component.paste();
    }

    /**
     * Duplicates the selected text by copying it and pasting it after the selection, as Edit > Duplicate does with
     * elements.
     */
    @Override
    public void delete()
    {
        component.copy();
        component.setCaretPosition( component.getSelectionEnd() );
        component.paste();
    }

    @Override
    public void selectAll()
    {
        component.selectAll();
    }

    @Override
    public boolean canCut()
    {
        return component.isEditable() && component.isEnabled() && hasSelection();
    }

    @Override
    public boolean canCopy()
    {
        return hasSelection();
    }

    @Override
    public boolean canPaste()
    {
        try {
            return component.isEditable() && component.isEnabled()
                && component.getTransferHandler().canImport( component, Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors() );
        } catch( IllegalStateException e ) {
            // the clipboard is not available at the moment
            return false;
        }
    }

    @Override
    public boolean canDelete()
    {
        return component.isEditable() && component.isEnabled() && hasSelection();
    }

    /**
     * The text can be selected if it is not empty.
     * 
     * @return true if the text is not empty
     */
    @Override
    public boolean canSelectAll()
    {
        return component.getDocument().getLength() > 0;
    }
}
