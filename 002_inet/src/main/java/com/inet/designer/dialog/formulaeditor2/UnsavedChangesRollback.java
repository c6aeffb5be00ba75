package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.HelpControl;
import com.inet.designer.i18n.Messages;

import javax.swing.JOptionPane;

/**
 * Rollback operator that informs the user if there are some unsaved changes in the formula editor.
 * If any, the rollback is only done if the user approves it in a dialog.
 */

public class UnsavedChangesRollback extends HelpControl
{
    private EditorContext editor;

    /**
     * Constructor
     * 
     * @param editor
     *            the {@link EditorContext}
     */
    public UnsavedChangesRollback( EditorContext editor )
    {
        super( editor, null );
        this.editor = editor;
    }

    @Override
    public boolean rollback()
    {
        // Without modifications the rollback runs without asking. With them, only a YES answer
        // lets it run, and closing the dialog counts as no.
        if( editor.isModified() )
        {
            if( JOptionPane.showConfirmDialog( editor, Messages.getMessage( "FormulaEditor.question.saving.msg" ), Messages.getMessage( "FormulaEditor.question.saving.title" ), JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
            {
                return super.rollback();
            }
            else
            {
                // Returning false tells the caller that no rollback took place.
                return false;
            }
        }
        return super.rollback();
    }

}
