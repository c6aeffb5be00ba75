package com.inet.cache.image;

import java.awt.RenderingHints;

/**
 * Rendering hint for images that are drawn smaller than their size: the value 1 lowers them with
 * interpolation, 0 without.
 */
public class RenderingHintLowerImage extends RenderingHints.Key
{

    /**
     * The key of the hint; its values are Integers.
     */
    public static final RenderingHints.Key KEY = new RenderingHintLowerImage();

    private RenderingHintLowerImage()
    {
        // Private key 1 identifies this key within its class; the private constructor keeps KEY
        // the only instance.
        super( 1 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCompatibleValue( Object val )
    {
        // Only Integers are accepted, so RenderingHints refuses any other value for this key.
        return val instanceof Integer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "Lower image rendering hint";
    }
}
