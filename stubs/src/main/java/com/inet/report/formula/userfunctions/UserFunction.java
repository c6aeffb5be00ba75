// Stand-in for the report engine's user defined formula functions: keeps name, text, syntax and description; reads the parameters and a constant result type from the text.
package com.inet.report.formula.userfunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.inet.report.ReportException;
import com.inet.report.formula.IFormulaData;
import com.inet.report.formula.parser.FormulaParserException;

/**
 * A function that the user defines in formula text: a header line "Function ( numbervar a, stringvar b )" (or "a As Number" in basic syntax) followed by the body; the last line of the body gives the result.
 */
public class UserFunction implements IFormulaData, Serializable
{
    /**
     * The name and value type of a parameter.
     */
    public static class ParameterDescription implements Serializable
    {
        private final String name;

        private final int    valueType;

        private ParameterDescription( String name, int valueType )
        {
            this.name = name;
            this.valueType = valueType;
        }

        /**
         * Returns the name.
         * @return the name
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the value type code, with 256 added for an array.
         * @return the value type, 0 if unknown
         */
        public int getValueType()
        {
            return valueType;
        }
    }

    private final transient List<UserFunction> owner;

    private String                             name;

    private String                             formula;

    private int                                syntax;

    private String                             description;

    /**
     * Creates a function; the report's fields create it and keep it in their list of functions.
     * @param owner the list of functions of the report that holds this function
     * @param name the name
     * @param formula the text
     * @param syntax 1001 for crystal syntax, 1002 for basic syntax
     */
    public UserFunction( List<UserFunction> owner, String name, String formula, int syntax )
    {
        this.owner = owner;
        this.name = name;
        this.formula = formula;
        this.syntax = syntax;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /**
     * Renames this function.
     * @param newName the new name
     * @throws IllegalArgumentException if the name is empty or another function of the report has it
     */
    public void rename( String newName )
    {
        if( newName == null || newName.trim().isEmpty() )
        {
            throw new IllegalArgumentException( "The name of a function must not be empty." );
        }
        for( UserFunction other : owner )
        {
            if( other != this && other.getName().equalsIgnoreCase( newName ) )
            {
                throw new IllegalArgumentException( "A function with the name " + newName + " exists." );
            }
        }
        name = newName;
    }

    /**
     * Removes this function from its report.
     */
    public void remove()
    {
        owner.remove( this );
    }

    @Override
    public String getFormula()
    {
        return formula;
    }

    /**
     * Sets the text.
     * @param formula the text
     */
    public void setFormula( String formula )
    {
        this.formula = formula;
    }

    /**
     * Returns the syntax.
     * @return 1001 for crystal syntax, 1002 for basic syntax
     */
    public int getSyntax()
    {
        return syntax;
    }

    /**
     * Sets the syntax.
     * @param syntax 1001 for crystal syntax, 1002 for basic syntax
     */
    public void setSyntax( int syntax )
    {
        this.syntax = syntax;
    }

    /**
     * Returns the description.
     * @return the description or null
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets the description.
     * @param description the description
     */
    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * Returns the type of the result: the type of a constant on the last line of the body (number,
     * string in quotes, true or false); the stand-in does not evaluate other results and gives 0.
     * @return the value type code, 0 if not evaluated
     */
    public int getValueType()
    {
        String last = "";
        String[] lines = lines();
        for( int i = headerLine( lines ) + 1; i < lines.length; i++ )
        {
            String line = stripComment( lines[i] ).trim();
            if( !line.isEmpty() )
            {
                last = line;
            }
        }
        if( last.endsWith( ";" ) )
        {
            last = last.substring( 0, last.length() - 1 ).trim();
        }
        if( last.matches( "[-+]?\\d+(\\.\\d+)?" ) )
        {
            return 6;
        }
        if( last.matches( "'[^']*'|\"[^\"]*\"" ) )
        {
            return 11;
        }
        if( last.equalsIgnoreCase( "true" ) || last.equalsIgnoreCase( "false" ) )
        {
            return 8;
        }
        return 0;
    }

    /**
     * Returns the parameters declared in the header line.
     * @return the parameters, empty if the header has none or is missing
     */
    public List<ParameterDescription> getParameterDescriptions()
    {
        List<ParameterDescription> result = new ArrayList<>();
        String[] lines = lines();
        int header = headerLine( lines );
        if( header < 0 )
        {
            return result;
        }
        String line = stripComment( lines[header] );
        int open = line.indexOf( '(' );
        int close = line.lastIndexOf( ')' );
        if( open < 0 || close < open )
        {
            return result;
        }
        for( String parameter : line.substring( open + 1, close ).split( "," ) )
        {
            String[] words = parameter.replace( ":=", " := " ).trim().split( "\\s+" );
            int type = 0;
            String parameterName = null;
            for( int i = 0; i < words.length && !words[i].equals( ":=" ); i++ )
            {
                String word = words[i].toLowerCase( Locale.ROOT );
                if( word.endsWith( "var" ) || ( i > 0 && words[i - 1].equalsIgnoreCase( "as" ) ) )
                {
                    type |= typeOf( word.endsWith( "var" ) ? word.substring( 0, word.length() - 3 ) : word );
                }
                else if( word.equals( "array" ) || word.equals( "()" ) )
                {
                    type |= 256;
                }
                else if( !word.equals( "as" ) && !word.equals( "optional" ) && !word.equals( "byval" ) && parameterName == null )
                {
                    parameterName = words[i];
                }
            }
            if( parameterName != null )
            {
                result.add( new ParameterDescription( parameterName, type ) );
            }
        }
        return result;
    }

    /**
     * Checks that the text has a header line with a parameter list.
     * @throws ReportException if the header is missing or has no parameter list
     */
    public void verify() throws ReportException
    {
        String[] lines = lines();
        int header = headerLine( lines );
        if( header < 0 )
        {
            throw new FormulaParserException( "The function " + name + " has no line that starts with Function.", 1, null, name, 0, 0, 0 );
        }
        String line = stripComment( lines[header] );
        int open = line.indexOf( '(' );
        if( open < 0 || line.lastIndexOf( ')' ) < open )
        {
            int start = 0;
            for( int i = 0; i < header; i++ )
            {
                start += lines[i].length() + 1;
            }
            throw new FormulaParserException( "The header of the function " + name + " needs a parameter list in parentheses.", 1, line.trim(),
                                              name, header, start, lines[header].length() );
        }
    }

    private String[] lines()
    {
        return formula == null ? new String[0] : formula.split( "\n", -1 );
    }

    private static int headerLine( String[] lines )
    {
        for( int i = 0; i < lines.length; i++ )
        {
            if( stripComment( lines[i] ).trim().toLowerCase( Locale.ROOT ).startsWith( "function" ) )
            {
                return i;
            }
        }
        return -1;
    }

    private static String stripComment( String line )
    {
        int comment = line.indexOf( "//" );
        return comment < 0 ? line : line.substring( 0, comment );
    }

    private static int typeOf( String word )
    {
        switch( word )
        {
            case "number":
                return 6;
            case "currency":
                return 7;
            case "boolean":
                return 8;
            case "date":
                return 9;
            case "time":
                return 10;
            case "string":
                return 11;
            case "datetime":
                return 15;
            default:
                return 0;
        }
    }
}
