package com.inet.report.filechooser.transferable;

/**
 * Interface to allow copy and paste.
 */
public interface CopySource
{
    /**
     * Get the data to which this Source represents.
     * 
     * @return data the data
     */
    public Object getData();
}
