// Stand-in for the report engine's formula parser: keeps the place of a syntax error.
package com.inet.report.formula.parser;

import com.inet.report.formula.FormulaException;

/**
 * A syntax error in a formula, with the token where it was found.
 */
public class FormulaParserException extends FormulaException
{
    private final String token;

    /**
     * Creates a syntax error.
     * @param message the message
     * @param errorCode the error code, negative for a warning
     * @param token the token where the error was found, null if the error is in another formula
     * @param formulaName the name of the formula that caused the error, or null
     * @param row the zero based row of the error
     * @param startIndex the offset of the error in the formula text
     * @param length the length of the erroneous text
     */
    public FormulaParserException( String message, int errorCode, String token, String formulaName, int row, int startIndex, int length )
    {
        super( message, errorCode, formulaName, row, startIndex, length );
        this.token = token;
    }

    /**
     * Returns the token where the error was found.
     * @return the token, null if the error is in another formula
     */
    public String getToken()
    {
        return token;
    }
}
