package com.inet.cache.image;

import com.inet.annotations.InternalApi;
import com.inet.cache.InetSerializable;
import com.inet.cache.MemorySize;
import com.inet.cache.PersistenceKey;
import com.inet.classloader.ObjectStreams;
import com.inet.lib.io.FastByteArrayInputStream;
import com.inet.lib.io.FastByteArrayOutputStream;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.TileObserver;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.JPanel;

/**
 * Cacheable image. Note: Most methods in this class do not create a memory copy of the image but delegate to
 * the contained buffered image. If the SerializableImage is transferred to the client as image input
 * for a method then modification should be performed in a copy of that image (see. #getPaintableInstance()),
 * to avoid corruption of the SerializableImage buffered by the server (e.g. cache).
 * Important methods: getRGB, setRGB, getImage, getRawData
 */
@InternalApi
public class SerializableImage extends DummyIntermediateImage implements InetSerializable<SerializableImage,ImageSerializer>, MemorySize, Serializable
{

    /** For serialization. */
    private static final long serialVersionUID = 8672966296149643075L;

    /** The maximum size an image should have for writing with the simple algorithm */
    private static final int UNCOMPRESSED_WRITE_LIMIT = 1000_000;

    /**
     * Shared by all instances; getSerializer() converts the image before handing it out so the
     * serializer can always write it.
     */
    private static final ImageSerializer serializer = new ImageSerializer();

    /**
     * MediaTracker requires a component; this panel is only used as the tracker's observer and is
     * never shown.
     */
    private static final JPanel observerPanel = new JPanel();

    /**
     * Null until getImage() decodes rawData; later calls may replace it with a BufferedImage
     * conversion, so callers must not hold on to an earlier reference.
     */
    private transient Image image;

    /**
     * Encoded image bytes (PNG, JPEG or whatever the caller supplied); created lazily by
     * getRawData() and never cleared once set.
     */
    private transient byte[] rawData;

    /**
     * Memoized result of getSizeInMemory(); 0 means it must be recalculated, so every place that
     * swaps image or rawData resets it to 0.
     */
    private transient int cachedSize;

    /** true, if the image can not be serialized directly and there is no raw data. This means, we have to create
     * a copy to make it persistent.
     */
    private transient boolean needsCopy = false;

    /** The key that can identify the content. */
    private PersistenceKey persistenceKey;

    /** The type of the image, used with getBufferedImage. -1 default value */
    private int imageType = -1;

    /**
     * the original format, this is not reliable, it is just informative.
     */
    private transient String originalFormat;

    /**
     * Create a cacheable image with specific image data
     *
     * @param image the image.
     * @param rawData The image as RAW data. Needs to be the same data as the image returns.
     * @throws IllegalArgumentException if the image is again a SerializableImage or if image and rawData are missing.
     */
    public SerializableImage( Image image, byte[] rawData ) throws IllegalArgumentException
    {
        // Delegates with an unknown original format, so the same validation applies.
        this( image, rawData, null );
    }

    /**
     * Create a cacheable image with specific image data
     *
     * @param image the image.
     * @param rawData The image as RAW data. Needs to be the same data as the image returns.
     * @param originalFormat the original format, maybe null.
     * @throws IllegalArgumentException if the image is again a SerializableImage or if image and rawData are missing.
     */
    public SerializableImage( Image image, byte[] rawData, @Nullable String originalFormat )
        throws IllegalArgumentException
    {
        // Wrapping a SerializableImage would make every delegating call and writeObject() work on
        // a wrapper instead of pixels.
        if( image instanceof SerializableImage )
        {
            throw new IllegalArgumentException( "Do not cascadate SerializableImage" );
        }
        // At least one source of pixels is required; an empty byte array counts as missing.
        if( image == null && (rawData == null || rawData.length == 0) )
        {
            throw new IllegalArgumentException( "image or rawData must not be null." );
        }
        this.image = image;
        this.rawData = rawData;
        this.originalFormat = originalFormat;
        // A copy is only needed when nothing can be written directly: no raw bytes and an image
        // the raster and color model serializers cannot handle.
        needsCopy = rawData == null && !isDirectlySerializable( image );
    }

    /**
     * Constructor to create a paintable instance of the image.
     * 
     * @param image the image
     * @param rawData the raw data
     * @param key the persistence key
     * @param originalFormat the original format, maybe null.
     */
    SerializableImage( Image image, byte[] rawData, PersistenceKey key, @Nullable String originalFormat )
    {
        // No validation and needsCopy stays false, so the new instance returns itself from
        // getPaintableInstance().
        this.image = image;
        this.rawData = rawData;
        this.persistenceKey = key;
        this.originalFormat = originalFormat ;
    }

    /**
     * The paintable instance.
     * 
     * @return a new instance if a copy is needed, else this instance.
     */
    public SerializableImage getPaintableInstance()
    {
        // The copy shares image and rawData references; only this instance's mutable state (image
        // replacement in makeBuffered) is kept apart.
        return needsCopy ? new SerializableImage( image, rawData, persistenceKey, originalFormat ) : this;
    }

    @Override
    public String toString()
    {
        if( image != null )
        {
            // Width and height go through getWidth(null), which converts to a BufferedImage and
            // may decode raw data.
            return "Image(" + image.getWidth( null ) + "x" + image.getHeight( null ) + ")";
        }
        // Only reached when image is null, so the first operand always prints "No image".
        return (image != null ? image.toString() : "No image") + " | "
            + (rawData != null ? "Has data" : "No raw data");
    }

    @Override
    public void addTileObserver( TileObserver to )
    {
        getBufferedImage().addTileObserver( to );
    }

    @Override
    public void coerceData( boolean isAlphaPremultiplied )
    {
        getBufferedImage().coerceData( isAlphaPremultiplied );
    }

    @Override
    public WritableRaster copyData( WritableRaster outRaster )
    {
        return getBufferedImage().copyData( outRaster );
    }

    @Override
    public Graphics2D createGraphics()
    {
        return getBufferedImage().createGraphics();
    }

    @Override
    public WritableRaster getAlphaRaster()
    {
        return getBufferedImage().getAlphaRaster();
    }

    @Override
    public ColorModel getColorModel()
    {
        return getBufferedImage().getColorModel();
    }

    @Override
    public Raster getData()
    {
        return getBufferedImage().getData();
    }

    @Override
    public Raster getData( Rectangle rect )
    {
        return getBufferedImage().getData( rect );
    }

    @Override
    public int getHeight()
    {
        return getBufferedImage().getHeight();
    }

    @Override
    public int getMinTileX()
    {
        return getBufferedImage().getMinTileX();
    }

    @Override
    public int getMinTileY()
    {
        return getBufferedImage().getMinTileY();
    }

    @Override
    public int getMinX()
    {
        return getBufferedImage().getMinX();
    }

    @Override
    public int getMinY()
    {
        return getBufferedImage().getMinY();
    }

    @Override
    public int getNumXTiles()
    {
        return getBufferedImage().getNumXTiles();
    }

    @Override
    public int getNumYTiles()
    {
        return getBufferedImage().getNumYTiles();
    }

    @Override
    public Object getProperty( String name )
    {
        return getBufferedImage().getProperty( name );
    }

    @Override
    public String[] getPropertyNames()
    {
        return getBufferedImage().getPropertyNames();
    }

    @Override
    public int[] getRGB( int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize )
    {
        return getBufferedImage().getRGB( startX, startY, w, h, rgbArray, offset, scansize );
    }

    @Override
    public int getRGB( int x, int y )
    {
        return getBufferedImage().getRGB( x, y );
    }

    @Override
    public WritableRaster getRaster()
    {
        return getBufferedImage().getRaster();
    }

    @Override
    public SampleModel getSampleModel()
    {
        return getBufferedImage().getSampleModel();
    }

    @Override
    public Vector<RenderedImage> getSources()
    {
        return getBufferedImage().getSources();
    }

    @Override
    public BufferedImage getSubimage( int x, int y, int w, int h )
    {
        return getBufferedImage().getSubimage( x, y, w, h );
    }

    @Override
    public Raster getTile( int tileX, int tileY )
    {
        return getBufferedImage().getTile( tileX, tileY );
    }

    @Override
    public int getTileGridXOffset()
    {
        return getBufferedImage().getTileGridXOffset();
    }

    @Override
    public int getTileGridYOffset()
    {
        return getBufferedImage().getTileGridYOffset();
    }

    @Override
    public int getTileHeight()
    {
        return getBufferedImage().getTileHeight();
    }

    @Override
    public int getTileWidth()
    {
        return getBufferedImage().getTileWidth();
    }

    @Override
    public int getTransparency()
    {
        return getBufferedImage().getTransparency();
    }

    @Override
    public int getType()
    {
        return getBufferedImage().getType();
    }

    @Override
    public int getWidth()
    {
        return getBufferedImage().getWidth();
    }

    @Override
    public WritableRaster getWritableTile( int tileX, int tileY )
    {
        return getBufferedImage().getWritableTile( tileX, tileY );
    }

    @Override
    public Point[] getWritableTileIndices()
    {
        return getBufferedImage().getWritableTileIndices();
    }

    @Override
    public boolean hasTileWriters()
    {
        return getBufferedImage().hasTileWriters();
    }

    @Override
    public boolean isAlphaPremultiplied()
    {
        return getBufferedImage().isAlphaPremultiplied();
    }

    @Override
    public boolean isTileWritable( int tileX, int tileY )
    {
        return getBufferedImage().isTileWritable( tileX, tileY );
    }

    @Override
    public void releaseWritableTile( int tileX, int tileY )
    {
        getBufferedImage().releaseWritableTile( tileX, tileY );
    }

    @Override
    public void removeTileObserver( TileObserver to )
    {
        getBufferedImage().removeTileObserver( to );
    }

    @Override
    public void setData( Raster r )
    {
        getBufferedImage().setData( r );
    }

    @Override
    public void setRGB( int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize )
    {
        getBufferedImage().setRGB( startX, startY, w, h, rgbArray, offset, scansize );
    }

    @Override
    public synchronized void setRGB( int x, int y, int rgb )
    {
        getBufferedImage().setRGB( x, y, rgb );
    }

    @Override
    public void flush()
    {
        getBufferedImage().flush();
    }

    @Override
    public float getAccelerationPriority()
    {
        return getBufferedImage().getAccelerationPriority();
    }

    @Override
    public ImageCapabilities getCapabilities( GraphicsConfiguration gc )
    {
        return getBufferedImage().getCapabilities( gc );
    }

    @Override
    public Image getScaledInstance( int width, int height, int hints )
    {
        return getBufferedImage().getScaledInstance( width, height, hints );
    }

    @Override
    public void setAccelerationPriority( float priority )
    {
        getBufferedImage().setAccelerationPriority( priority );
    }

    /**
     * Replaces the image with an ARGB or RGB BufferedImage when it cannot be serialized directly
     * and no raw data exist. Width and height are read before the replacement.
     */
    private void makeBuffered()
    {
        BufferedImage buffered;
        Image img = image;
        // With raw data present, writeObject() writes the bytes instead, so no conversion is
        // needed.
        if( rawData == null && img != null && !isDirectlySerializable( img ) )
        {
            // make a buffered image out of this image
            int type = BufferedImage.TYPE_INT_ARGB;
            // An opaque BufferedImage is drawn into an RGB target through a Toolkit image from its
            // producer, so alpha is not introduced.
            if( img instanceof BufferedImage && !((BufferedImage)img).getColorModel().hasAlpha() )
            {
                type = BufferedImage.TYPE_INT_RGB;
                img = Toolkit.getDefaultToolkit().createImage( ((BufferedImage)img).getSource() );
            }
            buffered = new BufferedImage( getWidth(), getHeight(), type );
            Graphics g = buffered.getGraphics();
            g.drawImage( img, 0, 0, null );
            g.dispose();

            // After conversion the image is directly serializable, so no paintable copy is needed
            // anymore.
            needsCopy = false;
            image = buffered;
            cachedSize = 0;

        }
    }

    /**
     * Stream layout after the default fields: boolean isImage; then either a compressed flag
     * followed by raster and color model, or an optional negative type hint, a length and the
     * bytes; finally the original format as UTF. readObject() here and in SerializableImagePre22
     * depend on this order.
     */
    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        out.defaultWriteObject();
        if( rawData == null )
        {
            // make a buffered image out of this image
            makeBuffered();
            BufferedImage buffered = ((BufferedImage)image);

            // then write it
            out.writeBoolean( true ); // is image flag
            // Example: 1001x1000 = 1,001,000 pixels, above 1,000,000, so the data are zipped.
            // 1000x1000 is written plain. The int product overflows for very large images.
            boolean writeCompressed = buffered.getWidth() * buffered.getHeight() > UNCOMPRESSED_WRITE_LIMIT;
            out.writeBoolean( writeCompressed ); // is compressed flag
            if( writeCompressed )
            {
                // The raster and the color model go in separate zip entries; readObject() calls
                // getNextEntry() once before each part.
                ZipOutputStream zout = new ZipOutputStream( out, StandardCharsets.UTF_8 );

                zout.putNextEntry( new ZipEntry( "raster" ) );
                // A single ObjectOutputStream is used for both entries and is flushed before each
                // closeEntry() so its buffered bytes land in the right entry.
                ObjectOutputStream oout = new ObjectOutputStream( zout );
                RasterSerializer.write( buffered.getRaster(), oout );
                oout.flush();
                zout.closeEntry();

                zout.putNextEntry( new ZipEntry( "colormodel" ) );
                ColorModelSerializer.write( buffered.getColorModel(), oout );
                oout.flush();
                zout.closeEntry();
            }
            else
            {
                RasterSerializer.write( buffered.getRaster(), out );
                ColorModelSerializer.write( buffered.getColorModel(), out );
            }
        }
        else
        {
            out.writeBoolean( false ); // is image flag
            // Fills rawData when it is still missing, so rawData.length below is never null.
            getRawData(); // make sure the raw data are there
            if( image instanceof BufferedImage )
            {
                BufferedImage buffered = (BufferedImage)image;
                // Negative hints -2 and -1 go before the length. readObject() stores their
                // absolute value in imageType, which getBufferedImage() then passes as the
                // BufferedImage type.
                if( buffered.getColorModel().hasAlpha() )
                {
                    out.writeInt( -2 );
                }
                else
                {
                    int components = buffered.getColorModel().getNumComponents();
                    out.writeInt( -(components == 4 ? 2 : 1) ); // negative value as hint for the image type
                }
            }
            // Without a BufferedImage no hint is written, and the length is the first int.
            out.writeInt( rawData.length );
            out.write( rawData );
        }
        // Null is written as "" because writeUTF rejects null; readObject() turns "" back into
        // null.
        out.writeUTF( originalFormat == null ? "" : originalFormat );
    }

    /**
     * Check if the passed image is serialized directly without conversion to a buffered image.
     * 
     * @param image the image to check.
     * @return true, if it is directly serialized.
     */
    private boolean isDirectlySerializable( Image image )
    {
        // True only for a BufferedImage whose raster and color model both have a serializer;
        // everything else is redrawn first.
        return image instanceof BufferedImage
            && RasterSerializer.canWrite( ((BufferedImage)image).getRaster() )
            && ColorModelSerializer.canWrite( (((BufferedImage)image).getColorModel()) );
    }

    /**
     * Reads the layout written by writeObject(); the type-hint detection relies on a real length
     * never being negative.
     */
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
                // The image serializers then read from a new object stream over the zip data.
                // Reassigning in also makes the available() check at the end look at the zip
                // stream.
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
            // The premultiplied flag comes from the color model so the raster's sample meaning is
            // kept.
            image = new BufferedImage( colorModel, raster, colorModel.isAlphaPremultiplied(), null );
        }
        else
        {
            int size = in.readInt();
            if( size < 0 )
            {
                // we wrote the image type as hint
                imageType = Math.abs( size );
                size = in.readInt();
            }
            rawData = new byte[size];
            in.readFully( rawData );
        }
        // Data written without a trailing format string still load; originalFormat then stays
        // null.
        if( in.available() > 0 )
        {
            String format = in.readUTF();
            originalFormat = StringFunctions.isEmpty( format ) ? null : format;
        }
    }

    /**
     * Returns the image content as byte array. If there is no raw data yet, the image is encoded as PNG or JPEG.
     *
     * @return the raw data
     * @throws IllegalStateException thrown if the image can not be written.
     */
    public byte[] getRawData() throws IllegalStateException
    {
        // Encodes only once; the result is cached in rawData.
        if( rawData == null )
        {
            RenderedImage img;
            if( image instanceof RenderedImage )
            {
                // A non-rendered Image is first drawn onto an ARGB buffer so ImageIO can encode
                // it.
                img = (RenderedImage)image;
            }
            else
            {
                BufferedImage buffered = new BufferedImage( image.getWidth( null ), image.getHeight( null ),
                                         BufferedImage.TYPE_INT_ARGB );
                Graphics g = buffered.getGraphics();
                g.drawImage( image, 0, 0, null );
                g.dispose();
                img = buffered;
            }

            // prefer jpeg or png as format
            // determine the format by number of bands
            boolean written = true;

            FastByteArrayOutputStream fout = new FastByteArrayOutputStream();
            int numBands = img.getSampleModel().getNumBands();
            try
            {
                // Images with alpha or four bands go to PNG because JPEG has no alpha; other
                // images go to JPEG at quality 0.9.
                if( numBands == 4 || img.getColorModel().hasAlpha() )
                {
                    written = ImageIO.write( img, "png", new MemoryCacheImageOutputStream( fout ) );
                }
                else
                {
                    writeJpeg( img, fout );
                }
            }
            catch( IOException e )
            {
                // jpeg or png cannot write, we will fall back to RGB
                written = false;
            }
            // ImageIO returns false when no writer fits the sample layout; redrawing into a
            // standard INT type gives the writers a format they support.
            if( !written )
            {
                // draw into a new buffered image and try again
                BufferedImage buffered =
                    new BufferedImage( img.getWidth(), img.getHeight(),
                                       numBands == 4 ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB );
                Graphics g = buffered.getGraphics();
                g.drawImage( (Image)img, 0, 0, null );
                g.dispose();

                written = true;
                try
                {
                    if( numBands == 4 )
                    {
                        written = ImageIO.write( buffered, "png", new MemoryCacheImageOutputStream( fout ) );
                    }
                    else
                    {
                        writeJpeg( buffered, fout );
                    }
                }
                catch( IOException e )
                {
                    // internal error should never happen with memory streams
                    throw new IllegalStateException( e );
                }
            }
            // Still false here means PNG could not be written even for TYPE_INT_ARGB.
            if( !written )
            {
                throw new IllegalStateException( "Unable to write image '" + img
                    + "', most likely an approriate writer SPI is missing." );
            }
            rawData = fout.toByteArray();
            // A reset forces getSizeInMemory() to count the new bytes.
            cachedSize = 0; // raw data changed, to update calculation of memory size
        }
        return rawData;
    }

    /**
     * If the image has raw data, true is returned.
     * @return true, if the raw image data are available.
     */
    public boolean hasRawData()
    {
        return rawData != null;
    }

    /**
     * Get a content based hashCode. If raw data are available, the hashCode is based on them. Else the image is
     * written with RasterSerializer.write() and ColorModelSerializer.write() and the hashCode is created from these
     * bytes. Raw data are not created by this method.
     *
     * @return the content based hashCode, or null if it can not be calculated.
     */
    public Long getContentHashCode()
    {
        // Hashes of raw bytes and of serialized rasters are different for the same picture, so the
        // same image may hash differently depending on whether raw data exist.
        if( rawData != null )
        {
            return Long.valueOf( Arrays.hashCode( rawData ) );
        }
        else if( image == null )
        {
            // this is a SerializableImage with no relevant content for our hashCode. Return null.
            return null;
        }
        // Returns null for images above the uncompressed limit, which keeps the in-memory
        // serialization small. Uses the same pixel count as writeObject().
        if( image.getWidth( null ) * image.getHeight( null ) > UNCOMPRESSED_WRITE_LIMIT )
        {
            // calculation is not possible
            return null;
        }
        Image img = image;
        if( !isDirectlySerializable( img ) )
        {
            // Non-BufferedImage sources are treated as possibly transparent and drawn into ARGB.
            boolean isAlphaSensitive = true;
            if( img instanceof BufferedImage )
            {
                isAlphaSensitive = ((BufferedImage)img).getColorModel().hasAlpha();
            }
            // make a buffered image out of this image
            BufferedImage buffered =
                new BufferedImage( getWidth(), getHeight(), isAlphaSensitive ? BufferedImage.TYPE_INT_ARGB
                                : BufferedImage.TYPE_INT_RGB );
            Graphics g = buffered.getGraphics();
            g.drawImage( getImage(), 0, 0, null );
            g.dispose();
            img = buffered;
        }
        // The object stream is flushed before toByteArray(), so all written bytes are hashed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream os = new ObjectOutputStream( out );
            BufferedImage buffered = (BufferedImage)img;
            RasterSerializer.write( buffered.getRaster(), os );
            ColorModelSerializer.write( buffered.getColorModel(), os );
            os.flush();
        }
        catch( IOException e )
        {
            // we got no image at all, return null
            return null;
        }
        return Long.valueOf( Arrays.hashCode( out.toByteArray() ) );
    }

    /**
     * Write an image as Jpeg.
     *
     * @param img image to write
     * @param fout output
     * @throws IOException if the writer has some problems.
     */
    private void writeJpeg( RenderedImage img, OutputStream fout ) throws IOException
    {
        // Takes the first registered JPEG writer; with none registered, next() throws
        // NoSuchElementException instead of IOException.
        ImageWriter writer = ImageIO.getImageWritersByFormatName( "jpg" ).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode( ImageWriteParam.MODE_EXPLICIT );
        param.setCompressionQuality( 0.9f );
        writer.setOutput( new MemoryCacheImageOutputStream( fout ) );
        writer.write( null, new IIOImage( img, null, null ), param );
        writer.dispose();
    }

    /**
     * Return an image representation.
     *
     * Note: This method doesn't create a memory copy of the buffer!
     * If the SerializableImage is transferred to the client as image input
     * for a method then modification should be performed in a copy of that image, to avoid corruption of the
     * SerializableImage buffered by the server (e.g. cache)!!!
     * 
     * @return the image.
     * @throws IllegalStateException if the raw data can not be read as image.
     */
    public Image getImage() throws IllegalStateException
    {
        // Check outside the lock, then again inside the lock, so concurrent callers decode rawData
        // only once.
        if( image == null )
        {
            // create the image using the raw data and wait for its ready state
            synchronized( this )
            {
                if( image != null )
                {
                    // someone else has finished our job already, let's return it
                    return image;
                }

                // A Toolkit image is created from a URL whose handler streams rawData from memory;
                // host, port and path are never contacted.
                try
                {
                    // the URL only serves the raw data from memory
                    final Image newImage =
                        Toolkit.getDefaultToolkit()
                            .createImage( new URL( "http", "localhost", 9900, "/someImage", new URLStreamHandler()
                            {

                                @Override
                                protected URLConnection openConnection( URL u ) throws IOException
                                {
                                    return new URLConnection( u )
                                    {
                                        @Override
                                        public void connect() throws IOException
                                        {
                                            // do nothing
                                        }

                                        @Override
                                        public InputStream getInputStream() throws IOException
                                        {
                                            return new ByteArrayInputStream( rawData );
                                        }
                                    };
                                }
                            } ) );

                    // MediaTracker requires an observer component
                    final MediaTracker tracker = new MediaTracker( observerPanel );

                    // add this image for tracking
                    tracker.addImage( newImage, 0 );

                    // blocking call to force the image be loaded and return when we are done
                    long tm = System.currentTimeMillis();
                    // Waits at most 5000 ms. A timeout without an error keeps the image as it is,
                    // which may be only partly loaded.
                    tracker.waitForAll( 5000 );

                    // When Toolkit decoding fails, ImageIO gets a second try before giving up.
                    if( tracker.isErrorAny() )
                    {
                        try
                        {
                            //fallback on error
                            this.image = ImageIO.read( new FastByteArrayInputStream( rawData ) );
                        }
                        catch( IOException ex )
                        {
                            long tm2 = System.currentTimeMillis();
                            this.image = null; // image can not be red.
                            String sb = "";
                            // For debugging, up to the first 16 bytes are added to the message as
                            // hex and char.
                            if( rawData.length > 0 && LogManager.getApplicationLogger().isDebug() )
                            {
                                final StringBuilder sBuilder = new StringBuilder();
                                for( int i = 0; i < Math.min( 16, rawData.length ); i++ )
                                {
                                    sBuilder.append( Integer.toHexString( rawData[i] ) + "(" + (char)rawData[i]
                                        + ") " );
                                }
                                sb = sBuilder.toString();
                            }
                            throw new IllegalStateException( "Image data can not be read. Read time was "
                                + (tm2 - tm) + "ms, " + rawData.length + " bytes in buffer"
                                + (sb.length() > 0 ? ": " + sb : "" ) );
                        }
                    }
                    else
                    {
                        this.image = newImage;
                    }
                }
                catch( MalformedURLException ex )
                {
                    throw new IllegalStateException( ex );
                }
                catch( InterruptedException ex )
                {
                    throw new IllegalStateException( ex );
                }
                cachedSize = 0; // image data changed, needs update of calculation of memory size
            }
        }
        return image;
    }

    /**
     * Return an image representation. The contained image is replaced by it.
     * This may be an expensive operation since there is no BufferedImage in the default case.
     *
     * @return the image. Never null.
     */
    public BufferedImage getBufferedImage()
    {
        // Fast path without locking when the image is already buffered.
        if( image instanceof BufferedImage )
        {
            return (BufferedImage)image;
        }
        // Thrown as an NPE, with this message, when there is nothing to convert.
        if( image == null && rawData == null )
        {
            throw new NullPointerException( "There is no image data" );
        }

        // convert into a buffered image
        getImage();

        synchronized( this )
        {
            // Checked again under the lock because another thread may have converted the image
            // already.
            if( image instanceof BufferedImage )
            {
                return (BufferedImage)image;
            }

            int type = BufferedImage.TYPE_INT_ARGB;
            // imageType stays -1 unless readObject() read a type hint.
            if( imageType >= 0 )
            {
                type = imageType;
            }

            // draw the image into a buffered image which replaces it
            BufferedImage buffered = new BufferedImage( image.getWidth( null ), image.getHeight( null ), type );
            Graphics g = buffered.getGraphics();
            g.drawImage( image, 0, 0, null );
            g.dispose();

            image = buffered;
            cachedSize = 0; // image data changed, needs update of calculation of memory size
        }
        return (BufferedImage)image;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getSizeInMemory()
    {
        // A cached value of 0 means "not computed"; the total is always at least 1492, so a
        // computed value is never 0.
        if( cachedSize > 0 )
        {
            return cachedSize;
        }
        // Fixed allowances for the object and its image; the constants are estimates, not
        // measurements.
        int size = 628;
        size += 864;
    
        if( image != null )
        {
            size += 187;
            if( image instanceof BufferedImage )
            {
                WritableRaster raster = ((BufferedImage)image).getRaster();
                DataBuffer buffer = raster.getDataBuffer();
                int dataSize = 1;
                switch( buffer.getDataType() )
                {
                    case DataBuffer.TYPE_BYTE:
                        dataSize = 1;
                        break;
                    case DataBuffer.TYPE_SHORT:
                        dataSize = 2;
                        break;
                    case DataBuffer.TYPE_INT:
                        dataSize = 4;
                        break;
                    case DataBuffer.TYPE_FLOAT:
                        dataSize = 4;
                        break;
                    case DataBuffer.TYPE_DOUBLE:
                        dataSize = 8;
                        break;
                }
                // add raster size and the size of the contained int,float,byte arrays
                size += raster.getNumDataElements() * dataSize + buffer.getSize() * dataSize;
                // add ColorModel size
                size += 408;
            }
            else
            {
                // Calls getWidth()/getHeight(), which convert to a BufferedImage. The image field
                // is replaced, but this size stays based on the old branch until the next reset.
                size += getWidth() * getHeight() * getColorModel().getNumComponents();
            }
        }
        if( rawData != null )
        {
            // The extra 24 bytes are an allowance for the array header.
            size += (rawData.length + 24);
        }

        cachedSize = size;
        return size;
    }

    /**
     * Returns the width of this {@code SerializableImage}.
     *
     * @param observer the image observer to be notified later or null if the caller
     * is not interested in this details
     * @return the width
     */
    @Override
    public int getWidth( ImageObserver observer )
    {
        return getBufferedImage().getWidth( observer );
    }

    /**
     * Returns the height of this {@code SerializableImage}.
     *
     * @param observer the image observer to be notified later or null if the caller
     * is not interested in this details
     * @return the height
     */
    @Override
    public int getHeight( ImageObserver observer )
    {
        return getBufferedImage().getHeight( observer );
    }

    /**
     * Returns the {@code ImageProducer} of the contained buffered image.
     *
     * @return the {@code ImageProducer} that will reproduce this image
     * @see java.awt.image.ImageProducer
     */
    @Override
    public ImageProducer getSource()
    {
        return getBufferedImage().getSource();
    }

    /**
     * Not supported, this image is immutable.
     *
     * @return never returns
     * @throws IllegalStateException always
     */
    @Override
    public Graphics getGraphics()
    {
        // Graphics from a shared cached image would change it for every user, so drawing must go
        // through getPaintableInstance() or a copy.
        throw new IllegalStateException( "Not supported call for this immutable image" );
    }

    /**
     * Returns a property of the contained buffered image.
     *
     * @param name the unique name of the property
     * @param observer the image observer to be notified later or null if the caller
     * is not interested in this details
     * @return the value of property associated with this image
     * @see java.awt.Image#getProperty
     */
    @Override
    public Object getProperty( String name, ImageObserver observer )
    {
        return getBufferedImage().getProperty( name, observer );
    }

    /**
     * Get the unique id that can identify the content independent of the version of the CachePersistence.
     *
     * @return the key or null.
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

    @Override
    public ImageSerializer getSerializer()
    {
        // Converts the image first, so the shared serializer receives an instance it can write
        // without conversion.
        makeBuffered(); // ensures that we can serialize the image
        return serializer;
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

}
