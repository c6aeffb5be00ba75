// Stand-in for the JNLP (Java Web Start) API's access point of a JNLP client: the client installs
// it in the ServiceManager to offer its services.
package javax.jnlp;

/**
 * The services of a JNLP client.
 */
public interface ServiceManagerStub
{
    /**
     * Returns a service.
     *
     * @param name the name of the service, for example "javax.jnlp.DownloadService"
     * @return the service
     * @throws UnavailableServiceException if the client does not offer it
     */
    Object lookup( String name ) throws UnavailableServiceException;
}
