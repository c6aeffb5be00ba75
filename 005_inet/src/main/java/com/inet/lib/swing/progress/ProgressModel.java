/*
 * A bounded range model that also carries a status message.
 */
package com.inet.lib.swing.progress;

import javax.swing.BoundedRangeModel;

public interface ProgressModel extends BoundedRangeModel
{
    String getMessage();

    void setMessage( String text );
}
