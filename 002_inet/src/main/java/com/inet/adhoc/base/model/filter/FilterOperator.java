package com.inet.adhoc.base.model.filter;

/**
 * The operator for a filter expression.
 *
 */
public class FilterOperator implements FilterNode
{

    /**
     * The OR operator to add expressions to an expression list
     */
    public static final FilterOperator OR = new FilterOperator( 0 );

    /**
     * The AND operator to add expressions to an expression list
     */
    public static final FilterOperator AND = new FilterOperator( 1 );

    /**
     * The "equal" expression operator
     */
    public static final FilterOperator EQUAL = new FilterOperator( 2 );

    /**
     * The "not equal" expression operator
     */
    public static final FilterOperator NOT_EQUAL = new FilterOperator( 3 );

    /**
     * The "greater than" expression operator
     */
    public static final FilterOperator GREATER = new FilterOperator( 4 );

    /**
     * The "greater or equal" expression operator
     */
    public static final FilterOperator GREATER_EQUAL = new FilterOperator( 5 );

    /**
     * The "less than" expression operator
     */
    public static final FilterOperator LESS = new FilterOperator( 6 );

    /**
     * The "less or equal" expression operator
     */
    public static final FilterOperator LESS_EQUAL = new FilterOperator( 7 );

    /**
     * The "contains string" expression operator
     */
    public static final FilterOperator CONTAINS = new FilterOperator( 8 );

    /**
     * The expression operator to test for strings not containing each other
     */
    public static final FilterOperator NOT_CONTAINS = new FilterOperator( 9 );

    /**
     * The "in" expression operator
     */
    public static final FilterOperator IN = new FilterOperator( 10 );

    /**
     * The "is null" expression operator
     */
    public static final FilterOperator IS_NULL = new FilterOperator( 11 );

    /**
     * The "is not null" expression operator
     */
    public static final FilterOperator NOT_NULL = new FilterOperator( 12 );

    /**
     * The "starts with" expression operator
     */
    public static final FilterOperator STARTS_WITH = new FilterOperator( 13 );

    /**
     * The "not starts with" expression operator
     */
    public static final FilterOperator NOT_STARTS_WITH = new FilterOperator( 14 );

    /**
     * The "endswith" expression operator
     */
    public static final FilterOperator ENDS_WITH = new FilterOperator( 15 );

    /**
     * The expression operator to test for strings not ending with other strings.
     */
    public static final FilterOperator NOT_ENDS_WITH = new FilterOperator( 16 );

    /**
     * The operator to be used as filter on boolean fields when the field value should be true.
     */
    public static final FilterOperator TRUE = new FilterOperator( 17 );

    /**
     * The operator to be used as filter on boolean fields when the field value should be false.
     */
    public static final FilterOperator FALSE = new FilterOperator( 18 );

    /**
     * A list of all field operators
     */
    public static final FilterOperator[] FIELD_OPERATORS = { EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS,
        LESS_EQUAL, CONTAINS, NOT_CONTAINS, STARTS_WITH, NOT_STARTS_WITH, ENDS_WITH, NOT_ENDS_WITH, IS_NULL, NOT_NULL };

    /**
     * A list of only op(field) operators and not op(field, value) operators
     */
    public static final FilterOperator[] NULL_OPERATORS = { IS_NULL, NOT_NULL };

    /**
     * A list of all available operators for boolean values
     */
    public static final FilterOperator[] BOOLEAN_OPERATORS = { TRUE, FALSE, IS_NULL, NOT_NULL };

    /**
     * A list with the default operators.
     */
    public static final FilterOperator[] DEFAULT_OPERATORS = { FilterOperator.EQUAL, FilterOperator.NOT_EQUAL,
        FilterOperator.GREATER, FilterOperator.GREATER_EQUAL, FilterOperator.LESS, FilterOperator.LESS_EQUAL,
        FilterOperator.IN, FilterOperator.IS_NULL, FilterOperator.NOT_NULL };

    /**
     * This code is what is written to XML and used for equality and hashing, so the values of
     * existing constants must not change.
     */
    private final int code;

    private FilterOperator( int code )
    {
        this.code = code;
    }

    /**
     * Return the internal code for this operator!
     *
     * @return code
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Return the symbol to be used in expressions.
     *
     * @return symbol
     */
    public String getSymbol()
    {
        switch( code )
        {
            case 0:
                return "OR";
            case 1:
                return "AND";
            case 2:
                return "=";
            case 3:
                return "<>";
            case 4:
                return ">";
            case 5:
                return ">=";
            case 6:
                return "<";
            case 7:
                return "<=";
            case 8:
            case 9:
            case 13:
            case 14:
                // The contains and starts-with operators, including their negations, share INSTR;
                // FilterExpression adds the position comparison that tells them apart.
                return "INSTR";
            case 10:
                return "IN";
            case 11:
                return "ISNULL";
            case 12:
                return "NOT ISNULL";
            case 15:
            case 16:
                return "INSTRREV";
            case 17:
                return "TRUE";
            case 18:
                return "FALSE";
        }
        // Each code from 0 to 18 has a symbol; any other code can only come from a change to this
        // class.
        throw new IllegalArgumentException( "unknown Op id: " + code );
    }

    /**
     * Return the operator for the given code!
     *
     * @param code the operator code
     * @return the operator
     * @throws IllegalArgumentException if the code is unknown
     * @see #getCode()
     */
    public static FilterOperator fromCode( int code )
    {
        switch( code )
        {
            case 0:
                return OR;
            case 1:
                return AND;
            case 2:
                return EQUAL;
            case 3:
                return NOT_EQUAL;
            case 4:
                return GREATER;
            case 5:
                return GREATER_EQUAL;
            case 6:
                return LESS;
            case 7:
                return LESS_EQUAL;
            case 8:
                return CONTAINS;
            case 9:
                return NOT_CONTAINS;
            case 10:
                return IN;
            case 11:
                return IS_NULL;
            case 12:
                return NOT_NULL;
            case 13:
                return STARTS_WITH;
            case 14:
                return NOT_STARTS_WITH;
            case 15:
                return ENDS_WITH;
            case 16:
                return NOT_ENDS_WITH;
            case 17:
                return TRUE;
            case 18:
                return FALSE;
        }
        // Codes read from XML that are outside 0 to 18 make this throw.
        throw new IllegalArgumentException( "unknown Op id: " + code );
    }

    /**
     * A constant array for the different operators that are valid per datatype.
     *
     * @param dataType the value type of the field
     * @return array of applicable filter operators.
     */
    public static FilterOperator[] operatorsForType( int dataType )
    {
        switch( dataType )
        {
            case 8:
                return FilterOperator.BOOLEAN_OPERATORS;
            case 11:
                return FilterOperator.FIELD_OPERATORS;
            // Type 14 fields only offer the null checks.
            case 14:
                return FilterOperator.NULL_OPERATORS;
            default:
                return FilterOperator.DEFAULT_OPERATORS;
        }
    }

    /**
     * Return the number of operands required to use this operator
     *
     * @return 2, if IN. 0, if IS_NULL, NOT_NULL, TRUE or FALSE, 1 otherwise
     */
    public int getOperandCount()
    {
        switch( code )
        {
            // IN takes exactly two operands, which FilterExpression renders as a range.
            case 10:
                return 2;
            case 11:
            case 12:
            case 17: // TRUE
            case 18: // FALSE
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof FilterOperator
               && ( (FilterOperator)obj ).getCode() == code;
    }

    @Override
    public int hashCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        return getSymbol();
    }
}
