package com.inet.cache.image;

import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Writes the color model of an image and reads it back. Direct, index and component color models in
 * the sRGB, linear RGB or gray color space are supported.
 */
class ColorModelSerializer
{
    /**
     * These tags are written first and select the branch in read; changing their values makes
     * stored data unreadable.
     */
    private static final int DIRECT = 1;

    private static final int INDEX = 2;

    private static final int COMPONENT = 3;

    /**
     * Only standard spaces are allowed, because read restores a space from its id with
     * ColorSpace.getInstance.
     */
    private static final int[] COLOR_SPACES = { ColorSpace.CS_sRGB, ColorSpace.CS_LINEAR_RGB, ColorSpace.CS_GRAY };

    private ColorModelSerializer()
    {
        // static helpers only
    }

    /**
     * Checks whether the color model can be written.
     *
     * @param model the color model
     * @return true if supported
     */
    static boolean canWrite( ColorModel model )
    {
        // && binds tighter than ||, so an index model passes without a color space check. A
        // subclass of ComponentColorModel is refused because read would recreate only the base
        // class.
        return model instanceof IndexColorModel || ( model instanceof DirectColorModel || model.getClass() == ComponentColorModel.class )
                        && colorSpaceId( model.getColorSpace() ) >= 0;
    }

    /**
     * Writes the color model.
     *
     * @param model a color model for which {@link #canWrite(ColorModel)} is true
     * @param out the target
     * @throws IOException if writing fails or the color model is not supported
     */
    static void write( ColorModel model, ObjectOutput out ) throws IOException
    {
        if( !canWrite( model ) )
        {
            throw new IOException( "Color model not supported: " + model );
        }
        if( model instanceof IndexColorModel )
        {
            IndexColorModel icm = (IndexColorModel)model;
            // The array is sized to the map, so read takes the map size from its length.
            int[] rgbs = new int[icm.getMapSize()];
            icm.getRGBs( rgbs );
            out.writeInt( INDEX );
            out.writeInt( icm.getPixelSize() );
            out.writeInt( icm.getTransferType() );
            out.writeInt( icm.getTransparentPixel() );
            out.writeBoolean( icm.hasAlpha() );
            out.writeObject( rgbs );
        }
        else if( model instanceof DirectColorModel )
        {
            DirectColorModel dcm = (DirectColorModel)model;
            out.writeInt( DIRECT );
            out.writeInt( colorSpaceId( model.getColorSpace() ) );
            out.writeInt( dcm.getPixelSize() );
            out.writeInt( dcm.getRedMask() );
            out.writeInt( dcm.getGreenMask() );
            out.writeInt( dcm.getBlueMask() );
            out.writeInt( dcm.getAlphaMask() );
            out.writeBoolean( dcm.isAlphaPremultiplied() );
            out.writeInt( dcm.getTransferType() );
        }
        else
        {
            out.writeInt( COMPONENT );
            out.writeInt( colorSpaceId( model.getColorSpace() ) );
            // The component sizes are an int[] and go out as one object, matching the cast in
            // read.
            out.writeObject( model.getComponentSize() );
            out.writeBoolean( model.hasAlpha() );
            out.writeBoolean( model.isAlphaPremultiplied() );
            out.writeInt( model.getTransparency() );
            out.writeInt( model.getTransferType() );
        }
    }

    /**
     * Reads a color model written by {@link #write(ColorModel, ObjectOutput)}.
     *
     * @param in the source
     * @return the color model
     * @throws IOException if reading fails or the data is invalid
     */
    static ColorModel read( ObjectInput in ) throws IOException
    {
        try
        {
            // Fields are read in exactly the order write put them; arguments evaluate left to
            // right, so a readInt inside a constructor call comes last.
            switch( in.readInt() )
            {
                case INDEX:
                    int bits = in.readInt();
                    int transferType = in.readInt();
                    int transparent = in.readInt();
                    boolean hasAlpha = in.readBoolean();
                    int[] rgbs = (int[])in.readObject();
                    return new IndexColorModel( bits, rgbs.length, rgbs, 0, hasAlpha, transparent, transferType );
                case DIRECT:
                    // An unknown id makes getInstance throw IllegalArgumentException, which is
                    // turned into an IOException below.
                    ColorSpace space = ColorSpace.getInstance( in.readInt() );
                    int pixelBits = in.readInt();
                    int red = in.readInt();
                    int green = in.readInt();
                    int blue = in.readInt();
                    int alpha = in.readInt();
                    boolean premultiplied = in.readBoolean();
                    // The final readInt is the transfer type, written last by write.
                    return new DirectColorModel( space, pixelBits, red, green, blue, alpha, premultiplied, in.readInt() );
                case COMPONENT:
                    ColorSpace cs = ColorSpace.getInstance( in.readInt() );
                    int[] sizes = (int[])in.readObject();
                    boolean alphaChannel = in.readBoolean();
                    boolean isPremultiplied = in.readBoolean();
                    int transparency = in.readInt();
                    return new ComponentColorModel( cs, sizes, alphaChannel, isPremultiplied, transparency, in.readInt() );
                default:
                    throw new IOException( "Invalid color model data" );
            }
        }
        catch( ClassNotFoundException | ClassCastException | IllegalArgumentException e )
        {
            // Bad casts or arguments from corrupt data all surface as IOException.
            throw new IOException( "Invalid color model data", e );
        }
    }

    private static int colorSpaceId( ColorSpace space )
    {
        for( int id : COLOR_SPACES )
        {
            // Identity comparison works because getInstance returns one shared instance per
            // standard id.
            if( space == ColorSpace.getInstance( id ) )
            {
                return id;
            }
        }
        // -1 marks a space that can not be written; canWrite refuses it.
        return -1;
    }
}
