package com.inet.designer.dialog.formulaeditor2.editor;

import com.inet.report.Validity;

/**
 * This class is used to transfer information about the validity of the formula in the FormulaEditor to the point where it can
 * be used to highlight the errors.
 */
public class FormulaValidity {

    /**
     * Immutable value. Only code in this package can create it.
     */
    private final int line;
    private final int length;
    private final int startIndex;
    private final Validity.States state;
    private final String message;
    private final String hint;

    /**
     * Creates a new FormulaValidity.
     * 
     * @param startIndex the start position of the marked range
     * @param length the length of the marked range
     * @param line the line of the marked range
     * @param state a State.
     * @param message a string containing a more detailed description (e.g. an error message) or null
     * @param hint an additional hint
     */
    FormulaValidity( int startIndex, int length, int line, Validity.States state, String message, String hint ) {
        // The parameter order (startIndex, length, line) differs from the field order, so callers
        // must watch the order.
        this.startIndex = startIndex;
        this.length = length;
        this.line = line;
        this.state = state;
        this.message = message;
        this.hint = hint;
    }

    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return Returns the length.
     */
    public int getLength() {
        return length;
    }

    /**
     * @return Returns the line.
     */
    public int getLine() {
        return line;
    }

    /**
     * @return Returns the startIndex.
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @return Returns the state.
     */
    public Validity.States getState() {
        return state;
    }

    /**
     * @return the hint
     */
    public String getHint() {
        return hint;
    }
}
