package com.inet.config.structure.model;

import com.inet.annotations.JsonData;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A condition or operator used to calculate dependencies between properties.
 */
@JsonData
public class ConfigCondition
{
    /**
     * Supported operators.
     */
    public enum Operation
    {
        /** values are equal */
        Equals,
        /** string contains substring, case insensitive */
        Contains,
        /** real numbers, greater than */
        GT,
        /** real numbers, less than */
        LT,
        /** true if one of the parameters evaluates to true, less than 2 parameters will be true */
        Or,
        /** true if all of the parameters are true, less than 2 parameters will be true */
        And,
        /** logical negation, can only be applied to a single parameter */
        Not,
        /** keyword, returns true */
        True,
        /** keyword, returns false */
        False,
        /**
         * the first element is the selected value, second element is list with possible values of which the selected value is checked to be one
         * of that value
         */
        IsIn
    }

    /**
     * Shared instance with no parameters; any change made through the array returned by getParams
     * affects every user of it.
     */
    @Nonnull
    public final static ConfigCondition TRUE = new ConfigCondition( ConfigCondition.Operation.True );

    @Nonnull
    public final static ConfigCondition FALSE = new ConfigCondition( ConfigCondition.Operation.False );

    private Operation op;

    private Object[] params;

    /**
     * @param op the operation
     * @param params the parameters of the operation
     */
    public ConfigCondition( Operation op, Object... params )
    {
        super();
        this.op = op;
        // The varargs array is kept as passed, so a caller that hands in an explicit array and
        // changes it later also changes this condition. A call with no parameters gives an empty
        // array.
        this.params = params;
    }

    /**
     * @param op the operation
     * @param params the parameters of the operation
     */
    public ConfigCondition( Operation op, List params )
    {
        super();
        this.op = op;
        // The list is turned into an array once; later changes to the list are not seen. A null
        // list throws NullPointerException.
        this.params = params.toArray();
    }

    /**
     * @return the op
     */
    public Operation getOp()
    {
        return op;
    }

    /**
     * @return the params
     */
    public Object[] getParams()
    {
        return params;
    }
}
