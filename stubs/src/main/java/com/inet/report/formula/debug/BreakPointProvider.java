// Stand-in for the report engine's formula debugger: keeps break points and references; evaluates only constants and known field references.
package com.inet.report.formula.debug;

import java.util.List;

import com.inet.report.FormulaField;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.userfunctions.UserFunction;

/**
 * Keeps the break points of the formulas of a report.
 */
public interface BreakPointProvider
{
    /**
     * Gets told about changed break points.
     */
    public interface ChangeListener
    {
        /**
         * A break point was set or removed.
         * @param formula the formula
         * @param line the zero based line
         * @param add true if set, false if removed
         */
        void breakPointChanged( IFormulaData formula, int line, boolean add );

        /**
         * The break on exception setting changed.
         * @param breakOnException the new setting
         */
        void exceptionBreakChanged( boolean breakOnException );
    }

    /**
     * Sets or removes a break point.
     * @param formula the formula
     * @param line the zero based line
     * @param set true to set, false to remove
     */
    void toggleBreakPoint( IFormulaData formula, int line, boolean set );

    /**
     * Returns whether a line has a break point.
     * @param formula the formula, null for none
     * @param line the zero based line
     * @return true if the line has a break point
     */
    boolean isBreakPoint( IFormulaData formula, int line );

    /**
     * Returns whether a formula has any break point.
     * @param formula the formula
     * @return true if it has one
     */
    boolean hasBreakPoint( IFormulaData formula );

    /**
     * Returns the lines of the break points of a formula.
     * @param formula the formula
     * @return the lines in ascending order
     */
    List<Integer> getBreakPoints( IFormulaData formula );

    /**
     * Returns the formula fields that have break points.
     * @return the fields
     */
    List<FormulaField> getFormulasWithBreakPoints();

    /**
     * Returns the user functions that have break points.
     * @return the functions
     */
    List<UserFunction> getFunctionsWithBreakPoints();

    /**
     * Returns whether the evaluation stops on an exception.
     * @return true if it stops
     */
    boolean isBreakOnException();

    /**
     * Sets whether the evaluation stops on an exception.
     * @param breakOnException true to stop
     */
    void setBreakOnException( boolean breakOnException );

    /**
     * Returns whether this provider holds a break point or stops on exceptions.
     * @return true if formulas must be debugged
     */
    boolean isActive();

    /**
     * Adds a listener.
     * @param listener the listener
     */
    void addChangeListener( ChangeListener listener );

    /**
     * Removes a listener.
     * @param listener the listener
     */
    void removeChangeListener( ChangeListener listener );
}
