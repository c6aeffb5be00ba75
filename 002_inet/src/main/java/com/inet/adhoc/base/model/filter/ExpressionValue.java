package com.inet.adhoc.base.model.filter;

import java.util.Date;

/**
 * A filter's right hand side with one or two operands depending on the
 * {@link FilterOperator#getOperandCount()}.
 *
 */
public class ExpressionValue
{

    /**
     * Null means absent: countOperands depends on null marking a missing operand.
     */
    private Object first;

    private Object second;

    /**
     * Create an expression with zero operands
     */
    public ExpressionValue()
    {
        this( null, null );
    }

    /**
     * Create an expression value with one or two operands
     *
     * @param first first operand
     * @param second second operand or null for unary operators
     */
    public ExpressionValue( Object first, Object second )
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Return the first operand or null, if no operands.
     *
     * @return operand
     */
    public Object getFirst()
    {
        return first;
    }

    /**
     * Set the first operand or null, to remove it.
     *
     * @param value new operand
     */
    public void setFirst( Object value )
    {
        first = value;
    }

    /**
     * Return the second operand or null, if unary or no operand.
     *
     * @return operand
     */
    public Object getSecond()
    {
        return second;
    }

    /**
     * Set the second operand or null, to remove it.
     *
     * @param value new operand
     */
    public void setSecond( Object value )
    {
        second = value;
    }

    /**
     * Return the number of operand this expression value has.
     * <ul>
     * <li>2, if two operands (binary expression)</li>
     * <li>1, if one operand (unary expression)</li>
     * <li>0, if no operands (NULL, TRUE, etc.)</li>
     * </ul>
     *
     * @return operand count
     */
    public int countOperands()
    {
        // The operands fill in order; a second operand without a first counts as 0.
        return first == null ? 0 : second == null ? 1 : 2;
    }

    /**
     * Returns a copy of this value; date operands are cloned.
     *
     * @return a copy.
     */
    public ExpressionValue copy()
    {
        // Dates are cloned because Date is mutable; other operands are shared as they are.
        Object f = first instanceof Date ? ( (Date)first ).clone() : first;
        Object s = second instanceof Date ? ( (Date)second ).clone() : second;
        return new ExpressionValue( f, s );
    }
}
