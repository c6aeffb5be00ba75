// Stand-in for the maker's .ico support (com.inet.lib.ico): reads the images of a Windows icon file
// (PNG entries and uncompressed 1, 4, 8, 24 and 32 bit bitmaps with their transparency mask) and sets
// them as the icon images of a window.
package com.inet.lib.ico;

import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Sets the images of an .ico file as window icon.
 */
public class WindowIcon
{
    private WindowIcon()
    {
        // static only
    }

    /**
     * Sets the images of the icon file as icon images of the window. Nothing happens if the file can not be read.
     *
     * @param window the window
     * @param icoUrl the URL of the .ico file, may be null
     */
    public static void setApplicationIcon( Window window, URL icoUrl )
    {
        if( window == null || icoUrl == null )
        {
            return;
        }
        try( InputStream in = icoUrl.openStream() )
        {
            List<BufferedImage> images = read( in );
            if( !images.isEmpty() )
            {
                window.setIconImages( new ArrayList<Image>( images ) );
            }
        }
        catch( IOException | RuntimeException e )
        {
            // the window keeps its default icon
        }
    }

    /**
     * Reads all images of an .ico file.
     *
     * @param in the file content
     * @return the images, in the order of the file
     * @throws IOException if the file can not be read or is not an icon file
     */
    public static List<BufferedImage> read( InputStream in ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for( int n; (n = in.read( buf )) > 0; )
        {
            out.write( buf, 0, n );
        }
        byte[] data = out.toByteArray();
        ByteBuffer bb = ByteBuffer.wrap( data ).order( ByteOrder.LITTLE_ENDIAN );
        if( data.length < 6 || bb.getShort( 0 ) != 0 || bb.getShort( 2 ) != 1 )
        {
            throw new IOException( "not an icon file" );
        }
        int count = bb.getShort( 4 ) & 0xFFFF;
        List<BufferedImage> images = new ArrayList<>();
        for( int i = 0; i < count; i++ )
        {
            int entry = 6 + 16 * i;
            if( entry + 16 > data.length )
            {
                break;
            }
            int size = bb.getInt( entry + 8 );
            int offset = bb.getInt( entry + 12 );
            if( offset < 0 || size <= 0 || offset + size > data.length )
            {
                continue;
            }
            BufferedImage image;
            if( size >= 8 && (data[offset] & 0xFF) == 0x89 && data[offset + 1] == 'P' && data[offset + 2] == 'N' && data[offset + 3] == 'G' )
            {
                image = ImageIO.read( new ByteArrayInputStream( data, offset, size ) );
            }
            else
            {
                image = readBitmap( bb, offset, size );
            }
            if( image != null )
            {
                images.add( image );
            }
        }
        return images;
    }

    /**
     * Decodes a device independent bitmap of an icon: the height counts the color image and the AND mask.
     *
     * @param bb the file
     * @param offset the start of the bitmap header
     * @param size the size of the bitmap
     * @return the image or null if the format is not supported
     */
    private static BufferedImage readBitmap( ByteBuffer bb, int offset, int size )
    {
        int headerSize = bb.getInt( offset );
        int width = bb.getInt( offset + 4 );
        int height = Math.abs( bb.getInt( offset + 8 ) ) / 2;
        int bpp = bb.getShort( offset + 14 );
        int compression = bb.getInt( offset + 16 );
        int colorsUsed = bb.getInt( offset + 32 );
        if( compression != 0 || width <= 0 || height <= 0 )
        {
            return null;
        }
        int paletteSize = bpp <= 8 ? (colorsUsed != 0 ? colorsUsed : 1 << bpp) : 0;
        int palette = offset + headerSize;
        int pixels = palette + 4 * paletteSize;
        int stride = ((width * bpp + 31) / 32) * 4;
        int maskStride = ((width + 31) / 32) * 4;
        int mask = pixels + stride * height;
        boolean hasMask = mask + maskStride * height <= offset + size;
        BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        boolean anyAlpha = false;
        int[] argb = new int[width * height];
        for( int y = 0; y < height; y++ )
        {
            int row = pixels + (height - 1 - y) * stride;
            for( int x = 0; x < width; x++ )
            {
                int color;
                switch( bpp )
                {
                    case 32:
                        color = bb.getInt( row + 4 * x );
                        anyAlpha |= (color >>> 24) != 0;
                        break;
                    case 24:
                        color = 0xFF000000 | (bb.get( row + 3 * x + 2 ) & 0xFF) << 16 | (bb.get( row + 3 * x + 1 ) & 0xFF) << 8 | (bb.get( row + 3 * x ) & 0xFF);
                        break;
                    case 8:
                    case 4:
                    case 1:
                        int bit = x * bpp;
                        int value = ((bb.get( row + bit / 8 ) & 0xFF) >> (8 - bpp - bit % 8)) & ((1 << bpp) - 1);
                        color = 0xFF000000 | (value < paletteSize ? bb.getInt( palette + 4 * value ) & 0xFFFFFF : 0);
                        break;
                    default:
                        return null;
                }
                argb[y * width + x] = color;
            }
        }
        for( int y = 0; y < height; y++ )
        {
            int row = mask + (height - 1 - y) * maskStride;
            for( int x = 0; x < width; x++ )
            {
                int i = y * width + x;
                if( bpp == 32 && anyAlpha )
                {
                    continue;
                }
                boolean transparent = hasMask && ((bb.get( row + x / 8 ) >> (7 - x % 8)) & 1) != 0;
                argb[i] = transparent ? 0 : argb[i] | 0xFF000000;
            }
        }
        image.setRGB( 0, 0, width, height, argb, 0, width );
        return image;
    }
}
