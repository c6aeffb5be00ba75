package com.inet.plugin.image;

import java.awt.image.BufferedImage;

import javax.annotation.Nullable;

/**
 * Extension that renders the logo of a product instead of the default rendering of {@link ProductLogoGenerator}.
 */
public interface ProductLogoProvider
{
    /**
     * Render the logo.
     *
     * @param title the product name that the logo shows
     * @param height the height of the image in pixel
     * @param iconOnly true for the icon without the text
     * @param inverseTextColor true if the text is drawn on a dark background
     * @return the image or null to use the default rendering
     */
    @Nullable
    public BufferedImage provideLogo( String title, int height, boolean iconOnly, boolean inverseTextColor );
}
