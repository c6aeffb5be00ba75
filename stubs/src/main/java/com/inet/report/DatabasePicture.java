/*
 * Stand-in for the report engine's picture element whose image comes from a field; reads no data.
 */
package com.inet.report;

import java.awt.Image;

/**
 * A picture element whose image is the value of a field.
 */
public class DatabasePicture extends AbstractPictureElement
{
    /**
     * Creates the element.
     */
    DatabasePicture()
    {
        super( 48 );
    }

    @Override
    byte[] getImageData()
    {
        return null;
    }

    /**
     * Returns the image of the current record; the stand-in reads no records.
     * @param record the record or null
     * @param preview whether the image is for a preview
     * @return null
     */
    public Image getImage( Object record, boolean preview )
    {
        return null;
    }
}
