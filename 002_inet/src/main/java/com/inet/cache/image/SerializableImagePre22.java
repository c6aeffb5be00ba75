package com.inet.cache.image;

import com.inet.annotations.InternalApi;
import com.inet.cache.PersistenceKey;
import com.inet.classloader.ObjectStreams;
import com.inet.lib.util.StringFunctions;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipInputStream;

import javax.annotation.Nullable;

/**
 * Old version of the image, only used to read serialized data of older versions.
 *
 */
@InternalApi
public class SerializableImagePre22 extends DummyIntermediateImage implements Serializable
{

    /**
     * Note: Do never add serialVersionUID! This "fake" class must be able to read old versions of raw image data of
     * the "correct" class.
     */
    private transient Image image;

    /**
     * Filled only by readObject(); this class never encodes images itself.
     */
    private transient byte[] rawData;

    /** The key that can identify the content. */
    private PersistenceKey persistenceKey;

    /** The name of the original format, maybe null */
    private transient String originalFormat;

    /**
     * Follows the same stream layout as SerializableImage.writeObject(), so that data can be read
     * back.
     */
    @SuppressWarnings("unused")
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        boolean isImage = in.readBoolean();
        if( isImage )
        {
            WritableRaster raster;
            ColorModel colorModel;
            boolean isCompressed = in.readBoolean(); // is compressed flag
            if( isCompressed )
            {
                // From here on, in reads through the zip stream, including the trailing format
                // check.
                ZipInputStream zin = new ZipInputStream( in );
                zin.getNextEntry();
                in = new ObjectStreams.CacheObjectInputStream( zin );
                raster = RasterSerializer.read( in );

                zin.getNextEntry();
                colorModel = ColorModelSerializer.read( in );
            }
            else
            {
                raster = RasterSerializer.read( in );
                colorModel = ColorModelSerializer.read( in );
            }
            image = new BufferedImage( colorModel, raster, colorModel.isAlphaPremultiplied(), null );
        }
        else
        {
            // A negative value is a type hint; this class drops it and reads the real length next.
            int size = in.readInt();
            if( size < 0 )
            {
                // we wrote the image type as hint, skip it
                size = in.readInt();
            }
            rawData = new byte[size];
            in.readFully( rawData );
        }
        // Older data may end without the format string.
        if( in.available() > 0 )
        {
            String format = in.readUTF();
            originalFormat = StringFunctions.isEmpty( format ) ? null : format;
        }
    }

    /**
     * Returns the image content as byte array.
     *
     * @return the raw data or null
     * @throws IllegalStateException declared for compatibility
     */
    public byte[] getRawData() throws IllegalStateException
    {
        return rawData;
    }

    /**
     * Return the read image.
     *
     * @return the image or null
     * @throws IllegalStateException declared for compatibility
     */
    public Image getImage() throws IllegalStateException
    {
        return image;
    }

    /**
     * Get the unique id that can identify the content independent of the version of the CachePersistence.
     *
     * @return the key or null if unknown.
     */
    @Nullable
    public PersistenceKey getPersistenceKey()
    {
        return persistenceKey;
    }

    /**
     * Set the unique id that can identify the content independent of the version of the CachePersistence.
     *
     * @param persistenceKey the content key to set, or null.
     */
    public void setPersistenceKey( @Nullable PersistenceKey persistenceKey )
    {
        this.persistenceKey = persistenceKey;
    }

    /**
     * Get a format of the original image, if known.
     * <p>
     * <b>Warning:</b> This is not reliable! It is just informative.
     *
     * @return the original image format or null.
     */
    @Nullable
    public String getOriginalFormat()
    {
        return originalFormat;
    }

    /**
     * Write support is blocked so that data in this old layout are never produced again.
     */
    @SuppressWarnings("unused")
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        throw new IllegalStateException(
            "This class must never be serialized! Convert it to a SerializableImage first." );
    }

}
