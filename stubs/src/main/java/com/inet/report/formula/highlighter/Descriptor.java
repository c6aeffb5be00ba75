// Stand-in for the report engine's formula syntax highlighter: splits formula text into highlighted tokens.
package com.inet.report.formula.highlighter;

/**
 * A highlighted token of a formula text.
 */
public class Descriptor
{
    /**
     * The kind of a token.
     */
    public enum TYPE
    {
        /** A comment. */
        comment,
        /** A named constant. */
        constant,
        /** A function. */
        function,
        /** A variable. */
        variable,
        /** A reserved word. */
        reservedWord,
        /** A Java function of the user. */
        userJavaFunction,
        /** A user defined function. */
        userFunction,
        /** A reference to a field. */
        fieldReference,
        /** The return variable of a user function. */
        returnVariable,
        /** An operator. */
        operator,
        /** A number. */
        number,
        /** A string. */
        string,
        /** Anything else. */
        unknown
    }

    private final int  start;

    private final int  length;

    private final int  line;

    private final TYPE type;

    /**
     * Creates a token.
     * @param start the offset in the text
     * @param length the length
     * @param line the zero based line
     * @param type the kind
     */
    public Descriptor( int start, int length, int line, TYPE type )
    {
        this.start = start;
        this.length = length;
        this.line = line;
        this.type = type;
    }

    /**
     * Returns the offset in the text.
     * @return the offset
     */
    public int getStart()
    {
        return start;
    }

    /**
     * Returns the length.
     * @return the length
     */
    public int getLength()
    {
        return length;
    }

    /**
     * Returns the zero based line.
     * @return the line
     */
    public int getLine()
    {
        return line;
    }

    /**
     * Returns the kind.
     * @return the kind
     */
    public TYPE getType()
    {
        return type;
    }
}
