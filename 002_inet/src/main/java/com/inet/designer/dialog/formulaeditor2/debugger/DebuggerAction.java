/*
 * Breakpoint toggle for the formula shown in a FormulaEditor, bound to the menu shortcut mask plus
 * Shift and B. The target line comes from a popup click point if one was set, or else from the
 * selection start; it is turned into a zero-based row index and checked against the editor's
 * breakpoint provider for the current field. The menu text, the selected state and the toggle all
 * use this same lookup, so they agree.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.i18n.Messages;
import com.inet.report.formula.IFormulaData;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * An action with icon, setting or removing a breakpoint
 *
 */
public class DebuggerAction extends DesignerAction.ToggleAction
{

    private static final Icon breakpointIcon = DesignerIcons.getIcon( "debug/breakpoint.gif" );

    private FormulaEditor editor;

    /**
     * Stays set until replaced; null means the selection start is used.
     */
    private Point clickPoint;

    /**
     * Create a breakpoint action.
     *
     * @param edit the editor containing the formula
     */
    public DebuggerAction( FormulaEditor edit )
    {
        super( "FormulaEditor.toggleBreakpointAdd", //$NON-NLS-1$
            breakpointIcon, "FormulaEditor.toggleBreakpointAdd", //$NON-NLS-1$
            KeyStroke.getKeyStroke( KeyEvent.VK_B, DesignerAction.getMenuShortcutMask() + InputEvent.SHIFT_DOWN_MASK ), null );
        editor = edit;
        putValue( SMALL_ICON, breakpointIcon );
    }

    /**
     * Set a new click point in the editor. This is used by the formula editor popup menu to make the popup based on
     * another position.
     *
     * @param aPoint position to select break point.
     */
    public void setClickPoint( Point aPoint )
    {
        clickPoint = aPoint;
    }

    /**
     * The name is worked out on every request, using a 1-based line number: row index 0 is shown
     * as 1, with the add or remove wording chosen by the current state.
     */
    @Override
    public Object getValue( String key )
    {
        if( "Name".equals( key ) )
        {
            int lineIndex = getLineIndex();
            if( editor.getBreakPointProvider().isBreakPoint( getCurrentField(), lineIndex ) )
            {
                return Messages.getMessage1( "FormulaEditor.toggleBreakpointRem", Integer.toString( lineIndex + 1 ) ); //$NON-NLS-1$
            }
            else
            {
                return Messages.getMessage1( "FormulaEditor.toggleBreakpointAdd", Integer.toString( lineIndex + 1 ) ); //$NON-NLS-1$
            }
        }
        return super.getValue( key );
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public boolean isSelected()
    {
        return editor.getBreakPointProvider().isBreakPoint( getCurrentField(), getLineIndex() );
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        int lineIndex = getLineIndex();
        boolean isBreakPoint = editor.getBreakPointProvider().isBreakPoint( getCurrentField(), lineIndex );
        // Passes the negated state, so an existing breakpoint is removed and a missing one is
        // added.
        editor.getBreakPointProvider().toggleBreakPoint( getCurrentField(), lineIndex, !isBreakPoint );
    }

    /**
     * Counts rows by walking backwards: getRowStart minus one jumps to the end of the previous row
     * until the position drops below 0. For a position in the third row, the loop runs three times
     * and the result is 3 - 1 = 2. The rows are the text pane's displayed rows.
     */
    private int getLineIndex()
    {
        FormulaEditorPane textPane = editor.getTextPane();
        int pos;
        if( clickPoint != null )
        {
            pos = textPane.getUI().viewToModel( textPane, clickPoint );
        }
        else
        {
            pos = textPane.getSelectionStart();
        }
        int lineIndex = 0;
        try
        {
            int start = pos;
            while( start >= 0 )
            {
                start = Utilities.getRowStart( textPane, start ) - 1;
                lineIndex++;
            }
            lineIndex = Math.max( lineIndex - 1, 0 );
        }
        catch( BadLocationException e )
        {
            //ignore
        }
        return lineIndex;
    }

    @Override
    public boolean isEnabled()
    {
        // Breakpoints cannot be set on SQL expressions.
        return editor.getFormula().getKind() != EditorItem.Kind.SQLEXPRESSION;
    }

    /**
     * Returns null when the editor's item is not formula data.
     */
    private IFormulaData getCurrentField()
    {
        Serializable currentItem = editor.getFormula().getModel();
        if( currentItem instanceof IFormulaData )
        {
            return ((IFormulaData)currentItem);
        }
        return null;
    }
}
