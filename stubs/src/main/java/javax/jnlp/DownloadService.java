// Stand-in for the JNLP (Java Web Start) API's download service: the Web Start client implements it
// and loads resources into its cache.
package javax.jnlp;

import java.io.IOException;
import java.net.URL;

/**
 * The download service of the JNLP client.
 */
public interface DownloadService
{
    /**
     * Loads a resource into the cache of the client.
     *
     * @param url the resource
     * @param version its version or null
     * @param progress the listener of the progress
     * @throws IOException if the download fails
     */
    void loadResource( URL url, String version, DownloadServiceListener progress ) throws IOException;

    /**
     * Returns the progress window of the client.
     *
     * @return the listener that shows the progress
     */
    DownloadServiceListener getDefaultProgressWindow();
}
