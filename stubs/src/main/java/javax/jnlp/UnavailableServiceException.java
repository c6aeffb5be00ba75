// Stand-in for the JNLP (Java Web Start) API's exception for a service that the JNLP client does
// not offer (or when no JNLP client runs).
package javax.jnlp;

/**
 * Thrown if a service is not available.
 */
public class UnavailableServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public UnavailableServiceException( String message )
    {
        // Unlike the JNLP API, this stub has no constructor without a message.
        super( message );
    }
}
