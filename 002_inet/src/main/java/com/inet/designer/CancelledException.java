package com.inet.designer;

/**
 * Thrown when the user cancels a dialog or a question, e.g. the connection to a data source.
 */
public final class CancelledException extends Exception {

    /**
     * Creates the exception.
     */
    public CancelledException() {
        super( "Cancelled by the user" );
    }
}
