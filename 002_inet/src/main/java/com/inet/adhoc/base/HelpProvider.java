package com.inet.adhoc.base;

import java.io.Serializable;
import java.net.URL;

/**
 * Shows the help of the ad hoc wizard pages. The host of the wizard supplies the implementation.
 */
public interface HelpProvider {

    /**
     * Resolves the location of a help page.
     *
     * @param page the help page
     * @return the URL of the page, or null if it can not be resolved
     */
    URL resolvePage( HelpPage2 page );

    /**
     * Sets the page that the help shows for the current wizard page.
     *
     * @param url the URL of the page, can be null
     */
    void setDocsUrl( URL url );

    /**
     * Shows the help page at the given URL.
     *
     * @param url the URL of the page
     */
    void setBaseUrl( URL url );

    /**
     * Hides the help.
     */
    void reset();

    /**
     * A page of the ad hoc help, named by its file.
     */
    public static class HelpPage2 implements Serializable {

        /**
         * HelpPage2 defines no equals or hashCode, so two pages with the same file name are still
         * different keys in a map or set.
         */
        private final String fileName;

        /**
         * @param fileName the file name of the page
         */
        public HelpPage2( String fileName ) {
            // The file name is not checked, so null is kept as it is and returned by getFileName.
            this.fileName = fileName;
        }

        /**
         * @return the file name of the page
         */
        public String getFileName() {
            return fileName;
        }
    }
}
