package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerControlManager;
import com.inet.designer.i18n.LanguageMessages;

import javax.swing.JOptionPane;

/**
 * This is a {@link DesignerControlManager} that asks for confirmation before discarding changes.
 */
public class SaveConfirmTransaction extends DesignerControlManager {

    private EditorMode formulaEditor;

    /**
     * Created a new ControlManager with the given formula editor
     * @param formulaEditor the current editor
     */
    public SaveConfirmTransaction( EditorMode formulaEditor ) {
        super( formulaEditor, null );
        this.formulaEditor = formulaEditor;
    }

    /**
     * <p>
     * Request transaction rollback. Called before a transaction is rejected and its content is discarded.
     * </p>
     * <p>
     * If the editor has modifications, the user is asked whether to discard them; otherwise the rollback is refused.
     * </p>
     * @return whether to allow the rollback
     */
    @Override
    public boolean rollback() {
        // An unmodified editor skips the question and goes straight to super.
        if( formulaEditor.isModified() ) {
            // Any answer other than Yes, including closing the dialog, refuses the rollback and
            // keeps the edits.
            if( JOptionPane.showConfirmDialog( formulaEditor, LanguageMessages.getMessage(
                "FormulaEditor.question.saving.msg" ),
                LanguageMessages.getMessage( "FormulaEditor.question.saving.title" ), JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
                return false;
            }
        }
        return super.rollback();
    }
}
