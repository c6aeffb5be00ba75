package com.inet.usersandgroups.api;

import com.inet.annotations.InternalApi;

/**
 * Thrown if a value is not valid for a field.
 */
@InternalApi
public class FieldValidationException extends RuntimeException
{
    /**
     * Fixed, as RuntimeException is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the reason, shown to the user
     */
    public FieldValidationException( String message )
    {
        super( message );
    }
}
