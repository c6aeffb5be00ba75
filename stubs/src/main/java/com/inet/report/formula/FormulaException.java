// Stand-in for the report engine's formula support: keeps what the designer sets; evaluates nothing.
package com.inet.report.formula;

import com.inet.report.ReportException;

/**
 * An error in a formula, with its place in the formula text.
 */
public class FormulaException extends ReportException
{
    private String    formulaName;

    private final int row;

    private final int startIndex;

    private final int length;

    /**
     * Creates an exception for a place in a formula.
     * @param message the message
     * @param errorCode the error code, negative for a warning
     * @param formulaName the name of the formula that caused the error, or null
     * @param row the zero based row of the error
     * @param startIndex the offset of the error in the formula text
     * @param length the length of the erroneous text
     */
    public FormulaException( String message, int errorCode, String formulaName, int row, int startIndex, int length )
    {
        super( message, errorCode );
        this.formulaName = formulaName;
        this.row = row;
        this.startIndex = startIndex;
        this.length = length;
    }

    /**
     * Returns the name of the formula that caused the error.
     * @return the name or null
     */
    public String getCausingFormulaName()
    {
        return formulaName;
    }

    /**
     * Sets the name of the formula that caused the error, e.g. after the formula was renamed.
     * @param formulaName the name
     */
    public void setFormulaName( String formulaName )
    {
        this.formulaName = formulaName;
    }

    /**
     * Returns the zero based row of the error.
     * @return the row
     */
    public int getRow()
    {
        return row;
    }

    /**
     * Returns the offset of the error in the formula text.
     * @return the offset
     */
    public int getStartIndex()
    {
        return startIndex;
    }

    /**
     * Returns the length of the erroneous text.
     * @return the length
     */
    public int getLength()
    {
        return length;
    }
}
