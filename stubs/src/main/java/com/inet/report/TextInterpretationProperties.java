/*
 * Stand-in for the report engine's interface of elements whose text can be interpreted, e.g. as HTML.
 */
package com.inet.report;

/**
 * How the text of an element is interpreted.
 */
public interface TextInterpretationProperties
{
    /**
     * Returns the interpretation of the text, e.g. 0 plain text, 2 HTML, 3 advanced HTML.
     * @return the text interpretation
     */
    int getTextInterpretation();

    /**
     * Returns the formula of the text interpretation.
     * @return the formula or null
     */
    FormulaField getTextInterpretationFormula();
}
