package com.inet.report.filechooser.transferable;

/**
 * Simple implementation of CopySource representing a file.
 * 
 */
public class FileSource implements CopySource
{
    /**
     * Any object is accepted as it is, null included.
     */
    private final Object data;

    /**
     * Initialize the FileSource with the file data
     * 
     * @param data the Data of the file
     */
    public FileSource( Object data )
    {
        this.data = data;
    }

    /**
     * Getter.
     * {@inheritDoc}
     */
    @Override
    public Object getData()
    {
        return data;
    }
}
