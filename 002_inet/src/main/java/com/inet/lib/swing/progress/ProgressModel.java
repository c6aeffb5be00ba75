package com.inet.lib.swing.progress;

import javax.swing.BoundedRangeModel;

/**
 * The model describes an operation in progress: a progress value and a status message.
 */
public interface ProgressModel extends BoundedRangeModel {

    /**
     * Get the current status message.
     * 
     * @return the status message of the operation
     */
    String getMessage();

    /**
     * Update the status message.
     * 
     * @param s message to show to the user
     */
    void setMessage( String s );

}
