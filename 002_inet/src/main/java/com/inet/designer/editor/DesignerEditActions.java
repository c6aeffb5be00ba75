package com.inet.designer.editor;

import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.datatransfer.ClipboardTransfer;
import com.inet.designer.i18n.Messages;

/**
 * Class handles the actions that are linked to the EditActions interface to support the clipboard actions. All
 * clipboard requests are forwarded to the currently selected document.
 */
public class DesignerEditActions implements EditActions
{

    /**
     * Every action works on the owner's selected tab and does nothing when no tab is selected.
     */
    private EditorComponent owner;

    /**
     * Creates a new DesignerEditActions bound to the specified window.
     * 
     * @param owner the window owing the actions
     */
    public DesignerEditActions( EditorComponent owner )
    {
        this.owner = owner;
    }

    /**
     * @see com.inet.designer.editor.EditActions#copy()
     */
    @Override
    public void copy()
    {
        DesignerDocument document = owner.getSelectedTab();
        if( document != null )
        {
            ClipboardTransfer.copySelection( document.getPage() );
        }
    }

    /**
     * @see com.inet.designer.editor.EditActions#cut()
     */
    @Override
    public void cut()
    {
        DesignerDocument document = owner.getSelectedTab();
        if( document != null )
        {
            ClipboardTransfer.cutSelection( document.getPage() );
            // The undo step is added only after a cut on a selected tab.
            document.getHost().addUndoStep( Messages.getMessage( "EditActions.Cut" ), true );
        }
    }

    /**
     * Duplicates the selection by copying and pasting it.
     * 
     * @see com.inet.designer.editor.EditActions#delete()
     */
    @Override
    public void delete()
    {
        DesignerDocument document = owner.getSelectedTab();
        if( document != null )
        {
            DesignView designView = document.getPage();
            // The duplicate is the copied selection pasted back into the same view.
            ClipboardTransfer.copySelection( designView );
            ClipboardTransfer.ExceptionHolder exceptionHolder = new ClipboardTransfer.ExceptionHolder();
            // A failed paste shows no message. It is logged only when it carries an exception.
            if( !ClipboardTransfer.pasteFromClipboard( designView, exceptionHolder ) )
            {
                if( exceptionHolder.getException() != null )
                {
                    DesignerMessages.logException( Messages.getMessage( "copypaste.incompatible" ),
                                                   exceptionHolder.getException() );
                }
                return;
            }
            // The undo step goes through the host of the editor view, while the other actions use
            // the document's host.
            designView.getEditorView().getHost().addUndoStep( Messages.getMessage( "EditActions.Duplicate" ), true );
        }
    }

    /**
     * @see com.inet.designer.editor.EditActions#paste()
     */
    @Override
    public void paste()
    {
        DesignerDocument document = owner.getSelectedTab();
        if( document != null )
        {
            ClipboardTransfer.ExceptionHolder exceptionHolder = new ClipboardTransfer.ExceptionHolder();
            if( !ClipboardTransfer.pasteFromClipboard( document.getPage(), exceptionHolder ) )
            {
                if( exceptionHolder.getException() != null )
                {
                    DesignerMessages.logException( Messages.getMessage( "copypaste.incompatible" ),
                                                   exceptionHolder.getException() );
                }
                return;
            }
            document.getHost().addUndoStep( Messages.getMessage( "EditActions.Paste" ), true );
        }
    }

    /**
     * @see com.inet.designer.editor.EditActions#selectAll()
     */
    @Override
    public void selectAll()
    {
        DesignerDocument document = owner.getSelectedTab();
        if( document != null )
        {
            document.getPage().selectAll();
        }
    }

    /**
     * Checks if elements are selected in the selected tab of the owner.
     * 
     * @return <code>true</code> if elements are selected
     */
    private boolean hasSelection()
    {
        return owner.hasSelection();
    }

    /**
     * Checks if the document is available for actions.
     * 
     * @return <code>true</code> the document is available
     */
    private boolean hasDocument()
    {
        DesignerDocument document = owner.getSelectedTab();
        return document != null;
    }

    /**
     * Returns <code>true</code> if the copy action could be executed.
     * 
     * @return <code>true</code> if the copy action could be executed
     */
    @Override
    public boolean canCopy()
    {
        // Copy, cut and delete need both checks.
        return hasSelection() && hasDocument();
    }

    /**
     * Returns <code>true</code> if the cut action could be executed.
     * 
     * @return <code>true</code> if the cut action could be executed
     */
    @Override
    public boolean canCut()
    {
        return hasSelection() && hasDocument();
    }

    /**
     * Returns <code>true</code> if the delete action could be executed.
     * 
     * @return <code>true</code> if the delete action could be executed
     */
    @Override
    public boolean canDelete()
    {
        return hasSelection() && hasDocument();
    }

    /**
     * Returns <code>true</code> if the paste action could be executed.
     * 
     * @return <code>true</code> if the paste action could be executed
     */
    @Override
    public boolean canPaste()
    {
        // Paste ignores hasSelection and depends only on a selected tab and on what the clipboard
        // holds.
        return hasDocument() && ClipboardTransfer.canPaste();
    }

    /**
     * Returns <code>true</code> if the select all action could be executed.
     * 
     * @return <code>true</code> if the select all action could be executed
     */
    @Override
    public boolean canSelectAll()
    {
        // Select all is offered whenever a tab is selected.
        return hasDocument();
    }

}
