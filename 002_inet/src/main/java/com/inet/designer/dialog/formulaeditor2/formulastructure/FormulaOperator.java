package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;

import java.util.ArrayList;

/**
 * An operator of the formula languages, for example + or Mod. Like a function it has one or more variants with
 * their tokens, one for each language or overload.
 */
public class FormulaOperator extends FormulaGroup
{
    /**
     * Creates an operator as read from the formula description.
     * @param name the name or the key of the localized name
     * @param localized "true" if the name is a key of the messages
     * @param description the help key
     * @param type the type of the result
     * @param kind the cardinality of the result
     */
    public FormulaOperator( String name, String localized, String description, FormulaRole type, Cardinality kind )
    {
        // The last argument is always the text "false" here. Only the copy constructors take a
        // hidden state.
        super( name, localized, description, type, kind, Boolean.toString( false ) );
    }

    /**
     * Copies the operator with other variants.
     * @param operator the operator to copy
     * @param variants the variants of the copy
     */
    public FormulaOperator( FormulaOperator operator, ArrayList<FormulaFunction2> variants )
    {
        // The copy keeps the hidden state of the copied operator; only the variants differ.
        super( operator, variants, operator.isHidden() );
    }

    /**
     * Copies the operator with one variant.
     * @param operator the operator to copy
     * @param variant the only variant of the copy
     */
    public FormulaOperator( FormulaOperator operator, FormulaFunction2 variant )
    {
        // As above, with a single variant.
        super( operator, variant, operator.isHidden() );
    }
}
