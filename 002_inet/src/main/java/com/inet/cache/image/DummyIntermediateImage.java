package com.inet.cache.image;

import java.awt.image.BufferedImage;

/**
 * A BufferedImage of 1x1 pixel as the base of image classes that delegate all methods to an image
 * they hold, so that they can be used wherever a BufferedImage is expected.
 */
public class DummyIntermediateImage extends BufferedImage
{

    /**
     * Creates the 1x1 base image.
     */
    protected DummyIntermediateImage()
    {
        // One pixel keeps the unused base buffer small, since subclasses delegate to the image
        // they hold.
        super( 1, 1, BufferedImage.TYPE_INT_ARGB );
    }
}
