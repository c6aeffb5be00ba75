package com.inet.lib.json;

/**
 * Thrown if a JSON text is malformed or does not fit the type it is read into.
 */
public class JsonException extends RuntimeException
{

    /**
     * Creates an exception with a message.
     *
     * @param message the message
     */
    public JsonException( String message )
    {
        super( message );
    }

    /**
     * Creates an exception with a message and a cause.
     *
     * @param message the message
     * @param cause the cause
     */
    public JsonException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
