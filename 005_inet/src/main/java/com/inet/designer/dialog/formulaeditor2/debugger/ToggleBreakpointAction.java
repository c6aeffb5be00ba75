/*
 * Adds or removes a breakpoint on one line of the formula editor's text, bound to Shift plus the
 * platform shortcut modifier and B. The line comes from the last click point when one is set,
 * otherwise from the selection start. Breakpoints are stored in the editor's breakpoint panel,
 * keyed by the formula data and a zero-based line. The displayed name is recomputed on each NAME
 * lookup to say add or remove with the one-based line number.
 */
package com.inet.designer.dialog.formulaeditor2.debugger;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.ShortcutKeys;
import com.inet.designer.actions.ShortcutKeys.BaseAction;
import com.inet.designer.dialog.formulaeditor2.FormulaItem;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaTextArea;
import com.inet.report.formula.IFormulaData;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * this action toggle a BreakPoint at the selected line.
 */
public class ToggleBreakpointAction extends BaseAction {

	private static final Icon icon = DesignerIcons.loadIcon("debug/breakpoint.gif");

	private FormulaEditor formulaEditor;

	/**
	 * When null, getLineIndex falls back to the selection start; nothing in this class resets it.
	 */
	private Point clickPoint;

	/**
	 * Create the ToggleBreakpointAction instance.
	 *
	 * @param editor editor to apply to.
	 */
	public ToggleBreakpointAction( FormulaEditor editor ) {
		super( "FormulaEditor.toggleBreakpointAdd", icon, "FormulaEditor.toggleBreakpointAdd",
			KeyStroke.getKeyStroke( KeyEvent.VK_B, ShortcutKeys.getShortcutModifier() + InputEvent.SHIFT_DOWN_MASK ), null );
		this.formulaEditor = editor;

		putValue( Action.SMALL_ICON, icon );
	}

	/**
	 * sets the click position used to determine the line.
	 *
	 * @param clickPoint the point belonging to the last click.
	 */
	public void setClickPoint( Point clickPoint ) {
		this.clickPoint = clickPoint;
	}

	@Override
	public Object getValue( String key ) {
		if (Action.NAME.equals( key )) {
			int selectedLine = getLineIndex();
			if (formulaEditor.getBreakPointPanel().isBreakPoint( getCurrentData(), selectedLine )) {
				return com.inet.designer.i18n.LanguageMessages.format( "FormulaEditor.toggleBreakpointRem", Integer.toString( selectedLine + 1 ) );
			} else {
				return com.inet.designer.i18n.LanguageMessages.format( "FormulaEditor.toggleBreakpointAdd", Integer.toString( selectedLine + 1 ) );
			}
		}
		return super.getValue( key );
	}

	@Override
	public boolean isToggle() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return formulaEditor.getBreakPointPanel().isBreakPoint( getCurrentData(), getLineIndex() );
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		int line = getLineIndex();
		boolean selected = formulaEditor.getBreakPointPanel().isBreakPoint( getCurrentData(), line );
		formulaEditor.getBreakPointPanel().toggleBreakPoint( getCurrentData(), line, !selected );
	}

	/**
	 * Get the line where the breakpoint should be inserted or removed.
	 *
	 * @return line number.
	 */
	private int getLineIndex() {
		FormulaTextArea textArea = formulaEditor.getTextArea();
		int offset = clickPoint != null
				? textArea.getUI().viewToModel( textArea, clickPoint )
				: textArea.getSelectionStart();
		int line = 0;
		try {
			int tmpPos = offset;
			// Counts rows by jumping to each row start and stepping one character before it until
			// the position drops below zero. For an offset in the third row this takes three
			// steps, giving 3 and then index 2. Rows are visual rows, so wrapped lines count
			// separately.
			for (; tmpPos >= 0; line++) {
				tmpPos = Utilities.getRowStart( textArea, tmpPos ) - 1;
			}
			line = Math.max( line - 1, 0 );
		} catch (BadLocationException e) {
			// keep the number of rows counted so far
		}
		return line;
	}

	@Override
	public boolean isEnabled() {
		// Breakpoints are offered for every formula kind except SQL expressions.
		return formulaEditor.getFormulaItem().getKind() != FormulaItem.FormulaKind.SQLEXPRESSION;
	}

	/**
	 * Returns null when the editor's source is not an IFormulaData, and that null is then used as
	 * the breakpoint key.
	 */
	private IFormulaData getCurrentData() {
		Serializable source = formulaEditor.getFormulaItem().getSource();
		if (source instanceof IFormulaData) {
			return (IFormulaData) source;
		}
		return null;
	}
}
