package com.inet.http;

/**
 * An error whose message is meant for the user of the client. It is shown to the user without a stack trace and is not
 * logged as error.
 */
public class ClientMessageException extends RuntimeException
{
    /**
     * Fixed at construction. The one-argument constructor sets it to false.
     */
    private final boolean html;

    /**
     * @param message the message for the user, plain text
     */
    public ClientMessageException( String message )
    {
        this( message, false );
    }

    /**
     * @param message the message for the user
     * @param html true if the message is HTML
     */
    public ClientMessageException( String message, boolean html )
    {
        super( message );
        this.html = html;
    }

    /**
     * @return true if the message is HTML, false for plain text
     */
    public boolean isHtml()
    {
        return html;
    }
}
