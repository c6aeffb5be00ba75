// Stand-in for the JNLP (Java Web Start) API's listener of a download: the Web Start client calls
// it while it loads the resources of an application.
package javax.jnlp;

import java.net.URL;

/**
 * Receives the progress of the downloads of the JNLP client.
 */
public interface DownloadServiceListener
{
    /**
     * Reports the progress of a download.
     *
     * @param url the resource
     * @param version its version or null
     * @param readSoFar the bytes read so far
     * @param total the total bytes or -1
     * @param overallPercent the overall percentage
     */
    void progress( URL url, String version, long readSoFar, long total, int overallPercent );

    /**
     * Reports the validation of a downloaded resource.
     *
     * @param url the resource
     * @param version its version or null
     * @param entry the entries validated so far
     * @param total the total entries
     * @param overallPercent the overall percentage
     */
    void validating( URL url, String version, long entry, long total, int overallPercent );

    /**
     * Reports the patching of an archive.
     *
     * @param url the resource
     * @param version its version or null
     * @param patchPercent the percentage of this patch
     * @param overallPercent the overall percentage
     */
    void upgradingArchive( URL url, String version, int patchPercent, int overallPercent );

    /**
     * Reports a failed download.
     *
     * @param url the resource
     * @param version its version or null
     */
    void downloadFailed( URL url, String version );
}
