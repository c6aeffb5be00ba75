package com.inet.lib.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * Helper functions for colors. A report color is an int of the form 0xTTBBGGRR: blue, green and red,
 * and in the highest byte the transparency (0 is opaque, 255 fully transparent). The value -1 means
 * "no color".
 */
@InternalApi
public class ColorUtils {

    /** The "no color" value of a report color. */
    private static final int NO_COLOR = -1;

    /** The most colors in the palette of the user. */
    private static final int MAX_USER_COLORS = 16;

    private static final Color[] DEFAULT_PALETTE = { Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
                    new Color( 128, 0, 0 ), Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, new Color( 128, 128, 0 ),
                    new Color( 0, 128, 0 ), Color.GREEN, new Color( 0, 128, 128 ), Color.CYAN, new Color( 0, 0, 128 ), Color.BLUE,
                    new Color( 128, 0, 128 ), Color.MAGENTA };

    private static final List<Color> USER_PALETTE = new ArrayList<>();

    private ColorUtils() {
        // static helpers only
    }

    /**
     * Converts a report color to a Java color.
     * @param color the report color
     * @return the Java color, null for "no color"
     */
    @Nullable
    public static Color toJavaColor( int color ) {
        // -1 is 0xFFFFFFFF, the same bits as a fully transparent white, so that color also comes
        // back as null.
        if( color == NO_COLOR ) {
            return null;
        }
        // The report stores transparency, while Java alpha is opacity, so the value is inverted:
        // 0x00 gives 255 (opaque) and 0xFF gives 0. The unsigned shift and the mask keep it in
        // 0..255 for negative ints.
        int alpha = 255 - ( ( color >>> 24 ) & 0xFF );
        // The lowest byte is red, so 0x000000FF is opaque red.
        return new Color( color & 0xFF, ( color >> 8 ) & 0xFF, ( color >> 16 ) & 0xFF, alpha );
    }

    /**
     * Converts a Java color to a report color.
     * @param color the Java color, null for "no color"
     * @return the report color
     */
    public static int toCcColor( @Nullable Color color ) {
        if( color == null ) {
            return NO_COLOR;
        }
        int transparency = 255 - color.getAlpha();
        // A transparency of 255 sets the sign bit, so every fully transparent color is a negative
        // int.
        return ( transparency << 24 ) | ( color.getBlue() << 16 ) | ( color.getGreen() << 8 ) | color.getRed();
    }

    /**
     * Adds a color that the user chose to the front of the user palette.
     * @param color the color, null is ignored
     */
    public static void addUserColor( @Nullable Color color ) {
        if( color == null ) {
            return;
        }
        // The palette is shared by all callers, so every access holds this lock.
        synchronized( USER_PALETTE ) {
            // Removing first moves a color chosen again to the front instead of listing it twice.
            // Color equality compares the RGBA value.
            USER_PALETTE.remove( color );
            USER_PALETTE.add( 0, color );
            // Drops the oldest colors from the end, keeping at most 16.
            while( USER_PALETTE.size() > MAX_USER_COLORS ) {
                USER_PALETTE.remove( USER_PALETTE.size() - 1 );
            }
        }
    }

    /**
     * Returns the colors that the user chose last, the newest first.
     * @return the user palette
     */
    @Nonnull
    public static Color[] getUserPalette() {
        synchronized( USER_PALETTE ) {
            // Copies under the lock, so the caller gets a snapshot that later changes do not
            // touch.
            return USER_PALETTE.toArray( new Color[USER_PALETTE.size()] );
        }
    }

    /**
     * Returns the default colors to choose from.
     * @return the default palette
     */
    @Nonnull
    public static Color[] getDefaultPalette() {
        // A copy, so callers cannot change the shared palette.
        return DEFAULT_PALETTE.clone();
    }

    /**
     * Returns the perceived brightness of the color.
     * @param color the color
     * @return the brightness from 0 (black) to 255 (white)
     */
    public static int getLumiosity( @Nonnull Color color ) {
        // The weights add up to 1.0, so white gives 255 and black 0. Pure green gives 150, pure
        // blue 29. Alpha is ignored.
        return (int)Math.round( 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() );
    }

    /**
     * Returns the distance of two colors in the RGB space.
     * @param c1 first color
     * @param c2 second color
     * @return the distance from 0 (same) to 441 (black and white)
     */
    public static int getColorDistance( @Nonnull Color c1, @Nonnull Color c2 ) {
        int r = c1.getRed() - c2.getRed();
        int g = c1.getGreen() - c2.getGreen();
        int b = c1.getBlue() - c2.getBlue();
        // Alpha is ignored. Red against black gives 255.
        return (int)Math.round( Math.sqrt( r * r + g * g + b * b ) );
    }

    /**
     * Returns the inverted color with the same alpha.
     * @param color the color
     * @return the inverted color
     */
    @Nonnull
    public static Color getInvertedColor( @Nonnull Color color ) {
        // Only the RGB channels are inverted: (255, 0, 0, 128) becomes (0, 255, 255, 128).
        return new Color( 255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue(), color.getAlpha() );
    }

    /**
     * Returns the color with the given alpha.
     * @param color the color
     * @param alpha the alpha from 0 (transparent) to 255 (opaque)
     * @return the color with the alpha
     */
    @Nonnull
    public static Color addTransparency( @Nonnull Color color, int alpha ) {
        return new Color( color.getRed(), color.getGreen(), color.getBlue(), alpha );
    }

    /**
     * Returns a checker pattern of white and light gray as it shows transparent areas.
     * @param rect the anchor of the pattern; its width and height are the size of the pattern tile
     * @return the paint
     */
    @Nonnull
    public static Paint getDefaultCheckesPaint( @Nonnull Rectangle rect ) {
        // Width and height must be positive or BufferedImage throws. An RGB image has no alpha, so
        // the pattern is opaque.
        BufferedImage image = new BufferedImage( rect.width, rect.height, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = image.createGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, rect.width, rect.height );
        g.setColor( Color.LIGHT_GRAY );
        int halfW = rect.width / 2, halfH = rect.height / 2;
        g.fillRect( 0, 0, halfW, halfH );
        // For odd sizes the second square takes the remainder: a width of 9 gives 4 and 5, so the
        // tile stays fully covered.
        g.fillRect( halfW, halfH, rect.width - halfW, rect.height - halfH );
        g.dispose();
        return new TexturePaint( image, rect );
    }

    /**
     * Returns a pattern of diagonal stripes in two colors.
     * @param rect the anchor of the pattern; its width and height are the size of the pattern tile
     * @param color1 the color of the stripes
     * @param color2 the color between the stripes
     * @return the paint
     */
    @Nonnull
    public static Paint getStripesPaint( @Nonnull Rectangle rect, @Nonnull Color color1, @Nonnull Color color2 ) {
        int w = rect.width, h = rect.height;
        BufferedImage image = new BufferedImage( w, h, BufferedImage.TYPE_INT_ARGB );
        for( int y = 0; y < h; y++ ) {
            for( int x = 0; x < w; x++ ) {
                // Splits the diagonal into bands about a quarter of the width: with a width of 8,
                // x + y of 0 to 1 uses color1 and 2 to 3 uses color2.
                boolean stripe = ( ( x + y ) * 4 / Math.max( 1, w ) ) % 2 == 0;
                image.setRGB( x, y, ( stripe ? color1 : color2 ).getRGB() );
            }
        }
        // The tile starts at the rectangle's position and repeats every width and height.
        return new TexturePaint( image, rect );
    }
}
