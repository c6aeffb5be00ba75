// Stand-in for the drive plugin's thumbnail feature: preview images of a file in a few sizes.
package com.inet.drive.api.feature;

import java.io.IOException;
import java.io.InputStream;

/**
 * The feature of the preview images of a file.
 */
public interface Thumbnail
{
    /**
     * The sizes of the preview images.
     */
    enum Size
    {
        /** 512 pixels. */
        px512
    }

    /**
     * Returns a preview image.
     *
     * @param size the size
     * @return the image, or null if it is not made yet
     * @throws IOException if it can not be read
     */
    InputStream getThumbnail( Size size ) throws IOException;
}
