// Stand-in for the JNLP (Java Web Start) API's service manager: hands out the services of the JNLP
// client that installed itself; without a client every service is unavailable.
package javax.jnlp;

/**
 * Finds the services of the JNLP client.
 */
public final class ServiceManager
{
    /**
     * Unlike the JNLP API, this stub has no getServiceNames method.
     */
    private static ServiceManagerStub stub;

    private ServiceManager()
    {
    }

    /**
     * Returns a service of the JNLP client.
     *
     * @param name the name of the service
     * @return the service
     * @throws UnavailableServiceException if no JNLP client runs or it does not offer the service
     */
    public static Object lookup( String name ) throws UnavailableServiceException
    {
        if( stub == null )
        {
            throw new UnavailableServiceException( "No JNLP client: " + name );
        }
        return stub.lookup( name );
    }

    /**
     * Installs the JNLP client; done once by the client.
     *
     * @param clientStub the services of the client
     */
    public static synchronized void setServiceManagerStub( ServiceManagerStub clientStub )
    {
        if( stub == null )
        {
            stub = clientStub;
        }
    }
}
