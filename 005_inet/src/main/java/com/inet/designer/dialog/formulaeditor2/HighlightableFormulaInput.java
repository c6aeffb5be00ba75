package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.ActiveEditorManager;
import com.inet.designer.dialog.formulaeditor2.EditorMode.QueryLanguage;
import com.inet.designer.dialog.formulaeditor2.FormulaItem.FormulaKind;
import com.inet.designer.editor.EditorWindow;
import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.formula.userfunctions.UserFunction;

import java.io.Serializable;

/**
 * This is a formula editor wrapper for user functions.
 */
public class HighlightableFormulaInput extends AbstractFormulaItem {

    private UserFunction function;

    /**
     * Creates a new instance of <code>HighlightableFormulaInput</code>.
     * 
     * @param function the user function to edit
     */
    public HighlightableFormulaInput( UserFunction function ) {
        this.function = function;
    }

    /**
     * @return always returns a {@link UserFunction} instance
     */
    @Override
    public Serializable getSource() {
        return function;
    }

    /**
     * @return the name of the wrapped function
     */
    @Override
    protected String readName() {
        return function.getName();
    }

    /**
     * Sets the formula text
     * 
     * @param text the new formula
     */
    @Override
    public void setFormula( String text ) {
        // The old text is read before the change so the "formula" event carries both values. The
        // new value is read back from the function, not taken from the argument.
        String old = function.getFormula();
        function.setFormula( text );
        firePropertyChange( "formula", old, function.getFormula() );
    }

    /**
     * @return the function to edit
     */
    public UserFunction getFunction() {
        return function;
    }

    /**
     * @return {@link QueryLanguage#CRYSTAL} or {@link QueryLanguage#BASIC} depending on the syntax of the function
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#getSyntax()
     */
    @Override
    public QueryLanguage getSyntax() {
        // 1001 is the Crystal syntax, 1002 the Basic syntax
        if( function.getSyntax() == 1001 ) {
            return QueryLanguage.CRYSTAL;
        }
        // Every syntax code other than 1001 is reported as Basic.
        return QueryLanguage.BASIC;
    }

    /**
     * Sets the syntax. This does not alter the formula text and fires a "syntax" property change.
     * 
     * @param language the new syntax {@link QueryLanguage#CRYSTAL} or {@link QueryLanguage#BASIC}
     */
    public void setSyntax( QueryLanguage language ) {
        // This is read before the write so the event reports the previous syntax.
        QueryLanguage old = getSyntax();
        // Any language other than CRYSTAL, including SQL or null, is stored as code 1002.
        function.setSyntax( language == QueryLanguage.CRYSTAL ? 1001 : 1002 );
        firePropertyChange( "syntax", old, language );
    }

    /**
     * @return the formula text of the function
     */
    @Override
    public String getFormula() {
        return function.getFormula();
    }

    /**
     * @return always returns {@link FormulaKind#FUNCTION}
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#getKind()
     */
    @Override
    public FormulaKind getKind() {
        return FormulaKind.FUNCTION;
    }

    /**
     * @return always returns false
     */
    @Override
    public boolean isRecordSelection() {
        return false;
    }

    /**
     * @return always returns false
     */
    @Override
    public boolean isGroupSelection() {
        return false;
    }

    /**
     * Applies the current name to the UserFunction. The function is renamed if the name differs (ignoring case).
     * 
     * @return false if the function rejected the name, else true
     */
    @Override
    public boolean applyName() {
        try {
            // The comparison ignores case, so a name that differs only in case is not applied and
            // still counts as success. A null pending name leaves the function unchanged.
            if( getName() != null && !getName().equalsIgnoreCase( function.getName() ) )
            {
                function.rename( getName() );
                // The pending name is cleared once the function holds it.
                setName( null );
            }
            return true;
        } catch( IllegalArgumentException e ) {

            // Reset the name that throws the exception.
            setName( null );
            setName( getName() );
            // The function keeps its previous name when rename rejects the new one.
            return false;
        }
    }

    /**
     * @return the return type of this item
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#getValue()
     */
    @Override
    public int getValue() {
        return function.getValueType();
    }

    /**
     * Compares the wrapped functions.
     * 
     * @param obj the object to test
     * @return true if the wrapped objects are equal
     */
    @Override
    public boolean equals( Object obj ) {
        if( obj instanceof HighlightableFormulaInput ) {
            HighlightableFormulaInput other = (HighlightableFormulaInput)obj;
            return function.equals( other.function );
        }
        return false;
    }

    /**
     * Sets and verifies the formula and fires a change event.
     * 
     * @param script the script to apply
     * @param engine the engine
     * @return the found type
     * @throws ReportException if the verification fails
     */
    @Override
    public int checkFormula( String script, Engine engine ) throws ReportException {
        // This is captured before setFormula so the final event spans from the text before this
        // call to the verified text, even though setFormula already fired its own event.
        String currentFormula = getFormula();
        setFormula( script );
        EditorWindow activeEditor = ActiveEditorManager.getActiveDesignEditor( false );
        if( activeEditor != null ) {
            // Tracking is registered before verify runs. Without an active design editor nothing
            // is tracked.
            activeEditor.getValidityMonitor().track( function );
        }
        // verify
        function.verify();
        // fire events
        firePropertyChange( "formula", currentFormula, function.getFormula() );
        // If verify throws, the new script stays set and neither the second event nor setValue
        // happens.
        int nType = getValue();
        setValue( nType );
        return nType;
    }

    /**
     * @return always returns true
     * @see com.inet.designer.dialog.formulaeditor2.FormulaItem#isEditable()
     */
    @Override
    public boolean isEditable() {
        return true;
    }
}
