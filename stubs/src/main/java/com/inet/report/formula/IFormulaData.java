// Stand-in for the report engine's formula support: keeps what the designer sets; evaluates nothing.
package com.inet.report.formula;

/**
 * A formula that can be debugged: a formula field or a user function.
 */
public interface IFormulaData
{
    /**
     * Returns the name.
     * @return the name
     */
    String getName();

    /**
     * Returns the formula text.
     * @return the text
     */
    String getFormula();
}
