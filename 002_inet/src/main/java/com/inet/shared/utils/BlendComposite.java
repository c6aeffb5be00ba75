package com.inet.shared.utils;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A composite with the blend modes of PDF: the drawn color is mixed with the color below by the
 * blend mode, then drawn with the constant alpha and the alpha of an optional mask image.
 */
public class BlendComposite implements Composite {

    /**
     * The blend modes, with the ids used to write them.
     */
    public enum BlendingMode {
        /** The drawn color. */
        NORMAL,
        /** The product of the colors. */
        MULTIPLY,
        /** The inverse of the product of the inverted colors. */
        SCREEN,
        /** Multiply or screen, depending on the color below. */
        OVERLAY,
        /** The darker color. */
        DARKEN,
        /** The lighter color. */
        LIGHTEN,
        /** The color below brightened to reflect the drawn color. */
        COLOR_DODGE,
        /** The color below darkened to reflect the drawn color. */
        COLOR_BURN,
        /** Multiply or screen, depending on the drawn color. */
        HARD_LIGHT,
        /** Darken or lighten softly, depending on the drawn color. */
        SOFT_LIGHT,
        /** The difference of the colors. */
        DIFFERENCE,
        /** Like difference with lower contrast. */
        EXCLUSION,
        /** The hue of the drawn color. */
        HUE,
        /** The saturation of the drawn color. */
        SATURATION,
        /** The hue and saturation of the drawn color. */
        COLOR,
        /** The luminosity of the drawn color. */
        LUMINOSITY;

        /**
         * Returns the id of the mode.
         *
         * @return the id
         */
        public byte getId() {
            // The id is the ordinal. Reordering or inserting constants changes the ids already
            // written, so new modes must go at the end.
            return (byte)ordinal();
        }

        /**
         * Returns the mode of an id.
         *
         * @param id the id
         * @return the mode
         * @throws IllegalArgumentException for an unknown id
         */
        @Nonnull
        public static BlendingMode getBlendingMode( byte id ) {
            BlendingMode[] modes = values();
            // Negative bytes are rejected here.
            if( id < 0 || id >= modes.length ) {
                throw new IllegalArgumentException( "Unknown blending mode: " + id );
            }
            return modes[id];
        }
    }

    @Nonnull
    private final BlendingMode mode;

    private final float alpha;

    @Nullable
    private final BufferedImage mask;

    @Nullable
    private BufferedImage backdrop;

    /**
     * Creates the composite.
     *
     * @param mode the blend mode
     * @param alpha the constant alpha from 0 to 1
     * @param mask an image whose alpha further limits the alpha at each pixel, in device pixels; may be null
     */
    public BlendComposite( @Nonnull BlendingMode mode, float alpha, @Nullable BufferedImage mask ) {
        this.mode = mode;
        // The alpha is clamped, so 1.5 becomes 1 and -0.2 becomes 0.
        this.alpha = Math.max( 0, Math.min( 1, alpha ) );
        this.mask = mask;
    }

    /**
     * Returns the blend mode.
     *
     * @return the mode
     */
    @Nonnull
    public BlendingMode getMode() {
        return mode;
    }

    /**
     * Returns the constant alpha.
     *
     * @return the alpha from 0 to 1
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the mask.
     *
     * @return the mask or null
     */
    @Nullable
    public BufferedImage getMask() {
        return mask;
    }

    /**
     * Returns the image that the layer is blended with.
     *
     * @return the backdrop or null
     */
    @Nullable
    public BufferedImage getBackdrop() {
        return backdrop;
    }

    /**
     * Sets the image that the layer is blended with.
     *
     * @param backdrop the backdrop or null
     */
    public void setBackdrop( @Nullable BufferedImage backdrop ) {
        this.backdrop = backdrop;
    }

    @Override
    public CompositeContext createContext( ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints ) {
        return new Context( srcColorModel, dstColorModel );
    }

    /**
     * Mixes the pixels.
     */
    private class Context implements CompositeContext {

        private final ColorModel srcModel;

        private final ColorModel dstModel;

        Context( ColorModel srcModel, ColorModel dstModel ) {
            this.srcModel = srcModel;
            this.dstModel = dstModel;
        }

        @Override
        public void compose( Raster src, Raster dstIn, WritableRaster dstOut ) {
            // Only the area that both rasters share is processed. Pixels of dstOut beyond it are
            // not written.
            int width = Math.min( src.getWidth(), dstIn.getWidth() );
            int height = Math.min( src.getHeight(), dstIn.getHeight() );
            // The pixel objects and arrays are reused for every pixel to avoid creating them per
            // pixel.
            Object srcPixel = null;
            Object dstPixel = null;
            float[] cs = new float[3];
            float[] cb = new float[3];
            float[] b = new float[3];
            for( int y = 0; y < height; y++ ) {
                for( int x = 0; x < width; x++ ) {
                    srcPixel = src.getDataElements( src.getMinX() + x, src.getMinY() + y, srcPixel );
                    dstPixel = dstIn.getDataElements( dstIn.getMinX() + x, dstIn.getMinY() + y, dstPixel );
                    int s = srcModel.getRGB( srcPixel );
                    int d = dstModel.getRGB( dstPixel );
                    // The source alpha is the pixel alpha times the constant alpha times the mask
                    // alpha. The mask is read at dstOut coordinates, which are device pixels.
                    float as = ( s >>> 24 ) / 255f * alpha * maskAlpha( dstOut.getMinX() + x, dstOut.getMinY() + y );
                    float ab = ( d >>> 24 ) / 255f;
                    // The union of both alphas: 0.5 over 0.5 gives 0.75.
                    float ar = as + ab - as * ab;
                    int result = 0;
                    // If both pixels are fully transparent, the result stays 0, which is
                    // transparent black.
                    if( ar > 0 ) {
                        toFloats( s, cs );
                        toFloats( d, cb );
                        blend( cb, cs, b );
                        int rgb = 0;
                        for( int i = 0; i < 3; i++ ) {
                            // The blend result counts as much as the backdrop is opaque. Over a
                            // transparent backdrop (ab 0, so ar equals as) the drawn color comes
                            // out unchanged.
                            float c = ( 1 - as / ar ) * cb[i] + as / ar * ( ( 1 - ab ) * cs[i] + ab * b[i] );
                            // Channels are clamped before rounding so that a value outside 0 to 1
                            // cannot spill into the next channel's byte.
                            rgb = ( rgb << 8 ) | Math.round( Math.max( 0, Math.min( 1, c ) ) * 255 );
                        }
                        // The colors are not premultiplied, as ColorModel.getRGB returns them and
                        // getDataElements(int, Object) expects them.
                        result = ( Math.round( ar * 255 ) << 24 ) | rgb;
                    }
                    dstPixel = dstModel.getDataElements( result, dstPixel );
                    dstOut.setDataElements( dstOut.getMinX() + x, dstOut.getMinY() + y, dstPixel );
                }
            }
        }

        private float maskAlpha( int x, int y ) {
            BufferedImage m = mask;
            if( m == null ) {
                return 1;
            }
            // Outside the mask the alpha is 0, so nothing is drawn there.
            if( x < 0 || y < 0 || x >= m.getWidth() || y >= m.getHeight() ) {
                return 0;
            }
            return ( m.getRGB( x, y ) >>> 24 ) / 255f;
        }

        @Override
        public void dispose() {
            // nothing to release
        }
    }

    private static void toFloats( int argb, float[] target ) {
        // The alpha byte is ignored here; the alpha is handled in compose().
        target[0] = ( ( argb >> 16 ) & 0xFF ) / 255f;
        target[1] = ( ( argb >> 8 ) & 0xFF ) / 255f;
        target[2] = ( argb & 0xFF ) / 255f;
    }

    /**
     * Applies the blend function to the color below and the drawn color.
     */
    private void blend( float[] cb, float[] cs, float[] result ) {
        switch( mode ) {
            case HUE:
                // The drawn hue with the saturation and luminosity of the color below.
                setLum( setSat( cs, sat( cb ) ), lum( cb ), result );
                return;
            case SATURATION:
                setLum( setSat( cb, sat( cs ) ), lum( cb ), result );
                return;
            case COLOR:
                setLum( cs, lum( cb ), result );
                return;
            case LUMINOSITY:
                setLum( cb, lum( cs ), result );
                return;
            // NORMAL also ends up here and yields the drawn color.
            default:
                for( int i = 0; i < 3; i++ ) {
                    result[i] = separable( cb[i], cs[i] );
                }
        }
    }

    private float separable( float b, float s ) {
        switch( mode ) {
            case MULTIPLY:
                return b * s;
            case SCREEN:
                return b + s - b * s;
            case OVERLAY:
                // Overlay is hard light with the two colors swapped.
                return hardLight( s, b );
            case DARKEN:
                return Math.min( b, s );
            case LIGHTEN:
                return Math.max( b, s );
            case COLOR_DODGE:
                // The edge cases come first so that s = 1 never divides by zero: b 0 gives 0, and
                // s 1 gives 1.
                return b == 0 ? 0 : s >= 1 ? 1 : Math.min( 1, b / ( 1 - s ) );
            case COLOR_BURN:
                // The same for burn: b 1 gives 1, and s 0 gives 0 before the division.
                return b >= 1 ? 1 : s <= 0 ? 0 : 1 - Math.min( 1, ( 1 - b ) / s );
            case HARD_LIGHT:
                return hardLight( b, s );
            case SOFT_LIGHT:
                if( s <= 0.5f ) {
                    return b - ( 1 - 2 * s ) * b * ( 1 - b );
                }
                // A polynomial for dark colors below and the square root above 0.25.
                float d = b <= 0.25f ? ( ( 16 * b - 12 ) * b + 4 ) * b : (float)Math.sqrt( b );
                return b + ( 2 * s - 1 ) * ( d - b );
            case DIFFERENCE:
                return Math.abs( b - s );
            case EXCLUSION:
                return b + s - 2 * b * s;
            default:
                return s;
        }
    }

    private static float hardLight( float b, float s ) {
        // Multiply with 2s up to 0.5, screen with 2s - 1 above. With b 0.5 and s 0.75 the result
        // is 0.5 + 0.5 - 0.25 = 0.75.
        return s <= 0.5f ? b * 2 * s : b + ( 2 * s - 1 ) - b * ( 2 * s - 1 );
    }

    private static float lum( float[] c ) {
        // The weights add up to 1, so white has luminosity 1.
        return 0.3f * c[0] + 0.59f * c[1] + 0.11f * c[2];
    }

    private static float sat( float[] c ) {
        return Math.max( c[0], Math.max( c[1], c[2] ) ) - Math.min( c[0], Math.min( c[1], c[2] ) );
    }

    private static void setLum( float[] c, float l, float[] result ) {
        float d = l - lum( c );
        for( int i = 0; i < 3; i++ ) {
            result[i] = c[i] + d;
        }
        float lr = lum( result );
        float n = Math.min( result[0], Math.min( result[1], result[2] ) );
        float x = Math.max( result[0], Math.max( result[1], result[2] ) );
        for( int i = 0; i < 3; i++ ) {
            // Channels out of range are pulled toward the luminosity, which keeps it unchanged.
            // The inequality checks avoid a division by zero.
            if( n < 0 && lr != n ) {
                result[i] = lr + ( result[i] - lr ) * lr / ( lr - n );
            }
            if( x > 1 && x != lr ) {
                result[i] = lr + ( result[i] - lr ) * ( 1 - lr ) / ( x - lr );
            }
        }
    }

    private static float[] setSat( float[] c, float s ) {
        float max = Math.max( c[0], Math.max( c[1], c[2] ) );
        float min = Math.min( c[0], Math.min( c[1], c[2] ) );
        float[] result = new float[3];
        // A gray color has no hue, so it stays all zeros, and setLum then restores the luminosity.
        if( max > min ) {
            for( int i = 0; i < 3; i++ ) {
                // The smallest channel becomes 0 and the largest becomes s, with the middle one
                // scaled between them. (0.2, 0.5, 0.8) with s 0.3 gives (0, 0.15, 0.3).
                result[i] = ( c[i] - min ) * s / ( max - min );
            }
        }
        return result;
    }
}
