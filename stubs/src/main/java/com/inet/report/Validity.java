/*
 * Stand-in for the report engine's result of a validation: a state and the data of the error.
 */
package com.inet.report;

/**
 * The result of validating a field or another validatable object.
 */
public class Validity
{
    /**
     * The states of a validation.
     */
    public enum States
    {
        /** Not validated yet or not known. */
        UNKNOWN,
        /** Valid. */
        VALID,
        /** Valid with a warning. */
        WARNING,
        /** Not valid. */
        ERROR,
        /** Not valid because something it depends on is not valid. */
        DEPENDING_ERROR
    }

    private final States state;

    private final Object errorData;

    /**
     * Creates a validity.
     * @param state the state
     * @param errorData the data of the error or warning, e.g. an exception; may be null
     */
    public Validity( States state, Object errorData )
    {
        this.state = state;
        this.errorData = errorData;
    }

    /**
     * Returns the state.
     * @return the state
     */
    public States getState()
    {
        return state;
    }

    /**
     * Returns the data of the error or warning.
     * @return the error data or null
     */
    public Object getErrorData()
    {
        return errorData;
    }
}
