package com.inet.shared.loader;

import java.net.URL;

import javax.jnlp.DownloadServiceListener;

/**
 * Interface which is notified while trying to download remote resources.
 */
public interface LoadProgressListener extends DownloadServiceListener {

    /**
     * Set the max value to load.
     * 
     * @param max the max value
     */
    void setProgressMax( int max );

    /**
     * A new URL is downloaded.
     * 
     * @param url the downloading url.
     */
    void onRetrieving( URL url );

    /**
     * A URL is loaded completely.
     * 
     * @param url the loaded url.
     */
    void onFinished( URL url );

    /**
     * All url are loaded. No more messages will be posted.
     */
    void onAllPreloaded();
}
