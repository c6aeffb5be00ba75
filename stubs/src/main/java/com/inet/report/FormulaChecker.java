/*
 * Part of the stand-in for the report engine's formula field: reads a formula and finds the value type of its result,
 * or the place of its first syntax or type error; evaluates nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.inet.report.formula.parser.FormulaParserException;

/**
 * Reads a formula of syntax 1001, or of syntax 1002 that assigns its result with "formula = ...": literals, field
 * references, operators, comparisons, boolean operators, "if ... then ... else" and statements separated by ";". What
 * it does not know, like a function or a variable, it reads over; the formula is then reported as one whose type is
 * not known, with a warning.
 */
final class FormulaChecker
{
    private static final int NUMBER = 6, CURRENCY = 7, BOOLEAN = 8, STRING = 11, DATETIME = 15, UNTYPED = -1;

    private static final String COMMON = "\\s+|//[^\\n]*|\"(?:[^\"]|\"\")*\"|\\{[^{}]*\\}|#[^#\\n]*#|\\d+(?:\\.\\d*)?|\\.\\d+|\\w+"
                    + "|<>|<=|>=|:=|[-+*/\\\\^%&=<>(),;\\[\\]]|.";

    private static final Pattern TOKENS = Pattern.compile( "'(?:[^']|'')*'|" + COMMON );

    private static final Pattern BASIC_TOKENS = Pattern.compile( "'[^\\n]*|" + COMMON );

    /**
     * The operators from the weakest to the strongest; the levels 3 ("not") and 8 (the signs) are prefix operators, the
     * others binary.
     */
    private static final List<List<String>> LEVELS = Arrays.asList(
                    Arrays.asList( ":=" ),
                    Arrays.asList( "or", "xor", "eqv", "imp" ),
                    Arrays.asList( "and" ),
                    Arrays.asList( "not" ),
                    Arrays.asList( "=", "<>", "<", ">", "<=", ">=", "in", "like", "startswith", "to" ),
                    Arrays.asList( "&" ),
                    Arrays.asList( "+", "-" ),
                    Arrays.asList( "*", "/", "\\", "mod", "%" ),
                    Arrays.asList( "-", "+" ),
                    Arrays.asList( "^" ) );

    /** The words that can not start a value. */
    private static final List<String> RESERVED = Arrays.asList( "then", "else", "to", "and", "or", "xor", "eqv", "imp", "mod", "in",
                    "like", "not" );

    private static final List<String> DECLARATIONS = Arrays.asList( "local", "global", "shared", "dim", "numbervar", "currencyvar",
                    "booleanvar", "stringvar", "datevar", "timevar", "datetimevar" );

    private final String text;

    private final boolean basic;

    private final Fields fields;

    private final String name;

    private final List<int[]> tokens = new ArrayList<>();

    private int pos;

    /** The first token whose type is not known, or null. */
    private int[] untyped;

    private FormulaChecker( String text, boolean basic, Fields fields, String name )
    {
        this.text = text;
        this.basic = basic;
        this.fields = fields;
        this.name = name;
    }

    /**
     * Reads a formula and finds the value type of its result.
     * @param text the formula text
     * @param basic true for syntax 1002
     * @param fields the fields of the report that field references name, or null
     * @param name the name of the formula for the messages
     * @return the value type, or -1 for a formula that holds nothing but white space and comments
     * @throws FormulaParserException at the first syntax or type error; with a negative error code if the formula
     *             holds something whose type is not known
     */
    static int check( String text, boolean basic, Fields fields, String name ) throws FormulaParserException
    {
        FormulaChecker checker = new FormulaChecker( text == null ? "" : text, basic, fields, name );
        return checker.formula();
    }

    private int formula() throws FormulaParserException
    {
        Matcher matcher = ( basic ? BASIC_TOKENS : TOKENS ).matcher( text );
        while( matcher.find() )
        {
            String token = matcher.group();
            if( !token.isBlank() && !token.startsWith( "//" ) && !( basic && token.startsWith( "'" ) ) )
            {
                tokens.add( new int[] { matcher.start(), matcher.end() } );
            }
        }
        if( tokens.isEmpty() )
        {
            return UNTYPED;
        }
        int type;
        if( basic && !( is( "formula" ) && tokens.size() > 1 && token( tokens.get( 1 ) ).equals( "=" ) ) )
        {
            notTyped( tokens.get( 0 ) );
            type = UNTYPED;
        }
        else
        {
            pos = basic ? 2 : 0;
            type = basic ? expression() : statements();
            if( pos < tokens.size() && untyped == null && !basic )
            {
                throw error( tokens.get( pos ), "An operator or the end of the formula is expected here.", 1 );
            }
            notTyped( pos < tokens.size() ? tokens.get( pos ) : null );
        }
        if( untyped != null )
        {
            throw error( untyped, "The formula check of the stand-in does not know " + token( untyped )
                            + ", so the type of the formula is not known.", -1 );
        }
        return type;
    }

    private int statements() throws FormulaParserException
    {
        int type = expression();
        while( accept( ";" ) && pos < tokens.size() && !is( ")" ) )
        {
            type = expression();
        }
        return type;
    }

    private int expression() throws FormulaParserException
    {
        if( !accept( "if" ) )
        {
            return operation( 0 );
        }
        int[] condition = current();
        int type = expression();
        if( type != BOOLEAN && type != UNTYPED )
        {
            throw error( condition, "The condition is a " + typeName( type ) + ", not a Boolean.", 1 );
        }
        expect( "then" );
        int[] branch = current();
        type = expression();
        if( accept( "else" ) )
        {
            int other = expression();
            if( type != UNTYPED && other != UNTYPED && kind( type ) != kind( other ) )
            {
                throw error( branch, "The two branches give a " + typeName( type ) + " and a " + typeName( other ) + ".", 1 );
            }
            type = other == UNTYPED ? UNTYPED : type;
        }
        return type;
    }

    private int operation( int level ) throws FormulaParserException
    {
        if( level == LEVELS.size() )
        {
            return primary();
        }
        int[] op = current();
        if( level == 3 || level == 8 )
        {
            if( op == null || !LEVELS.get( level ).contains( lower( op ) ) )
            {
                return operation( level + 1 );
            }
            pos++;
            int type = operation( level );
            if( type != UNTYPED && kind( type ) != ( level == 3 ? 'b' : 'n' ) )
            {
                throw error( op, "The operator " + token( op ) + " can not be used with a " + typeName( type ) + ".", 1 );
            }
            return type;
        }
        int type = operation( level + 1 );
        for( op = current(); op != null && LEVELS.get( level ).contains( lower( op ) ); op = current() )
        {
            pos++;
            type = result( op, type, operation( level + 1 ) );
        }
        return type;
    }

    /**
     * Returns the type of the result of a binary operator.
     */
    private int result( int[] op, int left, int right ) throws FormulaParserException
    {
        if( lower( op ).equals( "to" ) )
        {
            notTyped( op );
        }
        if( left == UNTYPED || right == UNTYPED || lower( op ).equals( ":=" ) || lower( op ).equals( "to" ) )
        {
            return UNTYPED;
        }
        char l = kind( left );
        char r = kind( right );
        int number = left == CURRENCY || right == CURRENCY ? CURRENCY : NUMBER;
        int type;
        switch( lower( op ) )
        {
            case "or": case "xor": case "eqv": case "imp": case "and":
                type = l == 'b' && r == 'b' ? BOOLEAN : 0;
                break;
            case "&":
                type = STRING;
                break;
            case "+":
                type = l == 'n' && r == 'n' ? number : l == 's' && r == 's' ? STRING : l == 'd' && r == 'n' ? left : 0;
                break;
            case "-":
                type = l == 'n' && r == 'n' ? number : l == 'd' && r == 'n' ? left : l == 'd' && r == 'd' ? NUMBER : 0;
                break;
            case "*": case "/":
                type = l == 'n' && r == 'n' ? number : 0;
                break;
            case "\\": case "mod": case "%": case "^":
                type = l == 'n' && r == 'n' ? NUMBER : 0;
                break;
            default:
                type = l == r && l != 'x' ? BOOLEAN : 0;
        }
        if( type == 0 )
        {
            throw error( op, "The operator " + token( op ) + " can not be used with a " + typeName( left ) + " and a "
                            + typeName( right ) + ".", 1 );
        }
        return type;
    }

    private int primary() throws FormulaParserException
    {
        int[] token = current();
        if( token == null )
        {
            int[] last = tokens.get( tokens.size() - 1 );
            throw error( last, "A value is expected after " + token( last ) + ".", 1 );
        }
        String value = token( token );
        char c = value.charAt( 0 );
        pos++;
        if( c == '(' )
        {
            int type = statements();
            expect( ")" );
            return type;
        }
        boolean closed = value.length() > 1;
        if( ( c == '"' || c == '\'' ) && closed )
        {
            return STRING;
        }
        if( c == '{' && closed )
        {
            Field field = fields == null ? null : fields.findByRefName( value.substring( 1, value.length() - 1 ).trim() );
            if( field == null )
            {
                throw error( token, "The field " + value + " is not known.", 1 );
            }
            return field.getValueType();
        }
        if( c == '#' && closed )
        {
            return DATETIME;
        }
        if( Character.isDigit( c ) || c == '.' && closed )
        {
            return NUMBER;
        }
        if( value.equalsIgnoreCase( "true" ) || value.equalsIgnoreCase( "false" ) )
        {
            return BOOLEAN;
        }
        boolean word = Character.isLetter( c ) || c == '_';
        if( word && !RESERVED.contains( lower( token ) ) || c == '[' )
        {
            // Function calls, variables, declarations and names in brackets stop the checker here,
            // while the real formula engine knows its functions and the declared variable types
            // and gives such a formula's result type.
            notTyped( token );
            if( DECLARATIONS.contains( lower( token ) ) )
            {
                while( pos < tokens.size() && !is( ";" ) )
                {
                    pos++;
                }
            }
            else if( c == '[' || accept( "(" ) )
            {
                String close = c == '[' ? "]" : ")";
                if( !accept( close ) )
                {
                    do
                    {
                        expression();
                    }
                    while( accept( "," ) );
                    expect( close );
                }
            }
            return UNTYPED;
        }
        throw error( token, "\"'{#".indexOf( c ) >= 0 ? "The " + c + " here is not closed." : "A value is expected here.", 1 );
    }

    /**
     * Remembers the first token whose type is not known.
     */
    private void notTyped( int[] token )
    {
        untyped = untyped == null ? token : untyped;
    }

    private static char kind( int type )
    {
        switch( type )
        {
            case NUMBER: case CURRENCY:
                return 'n';
            case BOOLEAN:
                return 'b';
            case STRING:
                return 's';
            case 9: case DATETIME:
                return 'd';
            case 10:
                return 't';
            default:
                return 'x';
        }
    }

    private static String typeName( int type )
    {
        switch( type )
        {
            case NUMBER:
                return "Number";
            case CURRENCY:
                return "Currency";
            case BOOLEAN:
                return "Boolean";
            case STRING:
                return "String";
            case 9:
                return "Date";
            case 10:
                return "Time";
            case DATETIME:
                return "DateTime";
            default:
                return "value of type " + type;
        }
    }

    private int[] current()
    {
        return pos < tokens.size() ? tokens.get( pos ) : null;
    }

    private String token( int[] token )
    {
        return text.substring( token[0], token[1] );
    }

    private String lower( int[] token )
    {
        return token( token ).toLowerCase();
    }

    private boolean is( String word )
    {
        return pos < tokens.size() && lower( tokens.get( pos ) ).equals( word );
    }

    private boolean accept( String word )
    {
        if( is( word ) )
        {
            pos++;
            return true;
        }
        return false;
    }

    private void expect( String word ) throws FormulaParserException
    {
        if( !accept( word ) )
        {
            int[] at = pos < tokens.size() ? tokens.get( pos ) : tokens.get( tokens.size() - 1 );
            throw error( at, "\"" + word + "\" is expected " + ( pos < tokens.size() ? "here." : "after " + token( at ) + "." ), 1 );
        }
    }

    private FormulaParserException error( int[] token, String message, int errorCode )
    {
        int row = (int)text.substring( 0, token[0] ).chars().filter( c -> c == '\n' ).count();
        return new FormulaParserException( message, errorCode, token( token ), name, row, token[0], token[1] - token[0] );
    }
}
