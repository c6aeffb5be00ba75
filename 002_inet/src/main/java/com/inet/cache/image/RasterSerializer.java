/*
 * Turns a Raster into a flat sequence on an ObjectOutput and rebuilds an equivalent WritableRaster
 * from it. write stores a header (data type, width, height), a kind tag with the fields of that
 * sample model, then the buffer size, bank offsets and all bank arrays. read consumes exactly that
 * sequence in the same order and picks constructors by the tag and the data type. canWrite gates
 * write, so read only meets the buffer classes and sample model kinds listed here.
 */
package com.inet.cache.image;

import java.awt.Point;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Writes the raster of an image with its sample model and its data, and reads it back. Rasters with
 * byte, short or int data and the sample models of the standard image types are supported.
 */
class RasterSerializer
{
    /**
     * Kind tags written after the header and switched on in read; stored data holds these numbers,
     * so changing one makes earlier streams unreadable.
     */
    private static final int SINGLE_PIXEL_PACKED = 1;

    private static final int MULTI_PIXEL_PACKED = 2;

    private static final int PIXEL_INTERLEAVED = 3;

    private static final int COMPONENT = 4;

    private RasterSerializer()
    {
        // static helpers only
    }

    /**
     * Checks whether the raster can be written.
     *
     * @param raster the raster
     * @return true if supported
     */
    static boolean canWrite( Raster raster )
    {
        DataBuffer buffer = raster.getDataBuffer();
        SampleModel model = raster.getSampleModel();
        // A parent or a nonzero translation means the raster views only part of its buffer or is
        // shifted; write stores the whole buffer and read always builds a parentless raster at
        // (0,0), so such rasters are refused, for example a child made by createChild.
        return raster.getParent() == null && raster.getSampleModelTranslateX() == 0 && raster.getSampleModelTranslateY() == 0
                        && ( buffer instanceof DataBufferByte || buffer instanceof DataBufferUShort || buffer instanceof DataBufferInt )
                        && ( model instanceof SinglePixelPackedSampleModel || model instanceof MultiPixelPackedSampleModel
                                        || model instanceof ComponentSampleModel );
    }

    /**
     * Writes the raster.
     *
     * @param raster a raster for which {@link #canWrite(Raster)} is true
     * @param out the target
     * @throws IOException if writing fails or the raster is not supported
     */
    static void write( Raster raster, ObjectOutput out ) throws IOException
    {
        if( !canWrite( raster ) )
        {
            throw new IOException( "Raster not supported: " + raster );
        }
        SampleModel model = raster.getSampleModel();
        // Header first: read takes these three ints before the tag, and the data type later also
        // picks the DataBuffer class.
        out.writeInt( model.getDataType() );
        out.writeInt( model.getWidth() );
        out.writeInt( model.getHeight() );
        if( model instanceof SinglePixelPackedSampleModel )
        {
            SinglePixelPackedSampleModel sppsm = (SinglePixelPackedSampleModel)model;
            out.writeInt( SINGLE_PIXEL_PACKED );
            out.writeInt( sppsm.getScanlineStride() );
            out.writeObject( sppsm.getBitMasks() );
        }
        else if( model instanceof MultiPixelPackedSampleModel )
        {
            MultiPixelPackedSampleModel mppsm = (MultiPixelPackedSampleModel)model;
            out.writeInt( MULTI_PIXEL_PACKED );
            out.writeInt( mppsm.getPixelBitStride() );
            out.writeInt( mppsm.getScanlineStride() );
            // The data bit offset is written last because read passes its final readInt directly
            // as the last constructor argument.
            out.writeInt( mppsm.getDataBitOffset() );
        }
        else
        {
            ComponentSampleModel csm = (ComponentSampleModel)model;
            // PixelInterleavedSampleModel extends ComponentSampleModel, so one branch serves both
            // and the tag records which constructor read must use.
            out.writeInt( model instanceof PixelInterleavedSampleModel ? PIXEL_INTERLEAVED : COMPONENT );
            out.writeInt( csm.getPixelStride() );
            out.writeInt( csm.getScanlineStride() );
            // Bank indices are written for both kinds to keep one layout; read reads and drops
            // them for pixel interleaved models, whose constructor takes none.
            out.writeObject( csm.getBankIndices() );
            out.writeObject( csm.getBandOffsets() );
        }
        DataBuffer buffer = raster.getDataBuffer();
        out.writeInt( buffer.getSize() );
        out.writeObject( buffer.getOffsets() );
        Object[] banks = new Object[buffer.getNumBanks()];
        for( int i = 0; i < banks.length; i++ )
        {
            // getData(i) returns the bank's own array; canWrite leaves only these three buffer
            // classes, so the final cast can only meet a DataBufferInt.
            banks[i] = buffer instanceof DataBufferByte ? ( (DataBufferByte)buffer ).getData( i )
                            : buffer instanceof DataBufferUShort ? ( (DataBufferUShort)buffer ).getData( i ) : ( (DataBufferInt)buffer ).getData( i );
        }
        out.writeObject( banks );
    }

    /**
     * Reads a raster written by {@link #write(Raster, ObjectOutput)}.
     *
     * @param in the source
     * @return the raster
     * @throws IOException if reading fails or the data is invalid
     */
    static WritableRaster read( ObjectInput in ) throws IOException
    {
        try
        {
            int dataType = in.readInt();
            int width = in.readInt();
            int height = in.readInt();
            int kind = in.readInt();
            SampleModel model;
            switch( kind )
            {
                case SINGLE_PIXEL_PACKED:
                    int stride = in.readInt();
                    model = new SinglePixelPackedSampleModel( dataType, width, height, stride, (int[])in.readObject() );
                    break;
                case MULTI_PIXEL_PACKED:
                    int bits = in.readInt();
                    int scanline = in.readInt();
                    model = new MultiPixelPackedSampleModel( dataType, width, height, bits, scanline, in.readInt() );
                    break;
                case PIXEL_INTERLEAVED:
                case COMPONENT:
                    int pixelStride = in.readInt();
                    int scanlineStride = in.readInt();
                    // Read even when unused so the stream stays aligned with the bank offsets that
                    // follow.
                    int[] bankIndices = (int[])in.readObject();
                    int[] bandOffsets = (int[])in.readObject();
                    model = kind == PIXEL_INTERLEAVED ? new PixelInterleavedSampleModel( dataType, width, height, pixelStride, scanlineStride, bandOffsets )
                                    : new ComponentSampleModel( dataType, width, height, pixelStride, scanlineStride, bankIndices, bandOffsets );
                    break;
                default:
                    throw new IOException( "Invalid raster data" );
            }
            int size = in.readInt();
            int[] offsets = (int[])in.readObject();
            // Deserialized as Object[] whose elements are the typed bank arrays; the data type
            // from the header decides which typed array they are copied into.
            Object[] banks = (Object[])in.readObject();
            DataBuffer buffer;
            switch( dataType )
            {
                case DataBuffer.TYPE_BYTE:
                    // Example: a single byte bank yields a byte[1][] holding that array, with size
                    // and offsets as stored.
                    buffer = new DataBufferByte( (byte[][])copy( banks, new byte[banks.length][] ), size, offsets );
                    break;
                case DataBuffer.TYPE_USHORT:
                    buffer = new DataBufferUShort( (short[][])copy( banks, new short[banks.length][] ), size, offsets );
                    break;
                case DataBuffer.TYPE_INT:
                    buffer = new DataBufferInt( (int[][])copy( banks, new int[banks.length][] ), size, offsets );
                    break;
                default:
                    throw new IOException( "Invalid raster data type: " + dataType );
            }
            // Origin (0,0) matches the zero translation that canWrite required when writing.
            return Raster.createWritableRaster( model, buffer, new Point( 0, 0 ) );
        }
        catch( ClassNotFoundException | ClassCastException | IllegalArgumentException e )
        {
            // Wrong casts, unknown classes and arguments the AWT constructors reject all surface
            // as one IOException for corrupt data.
            throw new IOException( "Invalid raster data", e );
        }
    }

    private static Object[] copy( Object[] source, Object[] target )
    {
        // Copies the element references into the typed array so the caller can cast it to
        // byte[][], short[][] or int[][], which the Object[] itself cannot be cast to.
        System.arraycopy( source, 0, target, 0, source.length );
        return target;
    }
}
