// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;

/**
 * A point where the formula debugger stopped, and the control of how it goes on.
 */
public interface DebugPointControl
{
    /**
     * How the evaluation goes on.
     */
    public enum StepType
    {
        /** Stop at once. */
        INTERRUPT,
        /** Run to the next break point. */
        RUN,
        /** Run the whole report as in the designer. */
        RUN_DESIGN,
        /** Stop at the next term. */
        STEP,
        /** Stop at the next line. */
        LINE
    }

    /**
     * Sets how the evaluation goes on when it resumes.
     * @param stepping the step type
     */
    void setStepping( StepType stepping );

    /**
     * Evaluates the current term.
     * @return the value
     * @throws ReportException if the term cannot be evaluated
     */
    Object inspectCurrentTerm() throws ReportException;

    /**
     * Returns the offset where the current term starts.
     * @return the offset in the formula text
     */
    int getStartIndex();

    /**
     * Returns the offset where the current term ends.
     * @return the offset in the formula text
     */
    int getEndIndex();

    /**
     * Returns the zero based line of the current term.
     * @return the line
     */
    int getLine();

    /**
     * Returns the number of the current record.
     * @return the record number
     */
    int getRecordNumber();

    /**
     * Returns the formula being evaluated.
     * @return the formula
     */
    IFormulaData getCurrentField();

    /**
     * Returns the report of the formula being evaluated.
     * @return the report
     */
    Engine getCurrentEngine();
}
