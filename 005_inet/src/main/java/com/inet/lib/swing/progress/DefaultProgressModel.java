/*
 * Progress model that takes range, value and change events from DefaultBoundedRangeModel and adds
 * one message string.
 */
package com.inet.lib.swing.progress;

import javax.swing.DefaultBoundedRangeModel;

class DefaultProgressModel extends DefaultBoundedRangeModel implements ProgressModel
{
    private String text;

    @Override
    public String getMessage()
    {
        return text;
    }

    @Override
    public void setMessage( String text )
    {
        this.text = text;
    }
}
