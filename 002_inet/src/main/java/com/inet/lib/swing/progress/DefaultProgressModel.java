/*
 * Adds a status message to Swing's bounded range model, so one object holds both the progress
 * value and its text.
 */
package com.inet.lib.swing.progress;

import javax.swing.DefaultBoundedRangeModel;

/**
 * The default implementation for an {@code ProgressModel}.
 */
class DefaultProgressModel extends DefaultBoundedRangeModel implements ProgressModel {

    private String message;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage( String s ) {
        message = s;
    }

}
