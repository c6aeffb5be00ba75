package com.inet.plugin.image;

import com.inet.id.GUID;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.usersandgroups.api.user.BinaryDataKey;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Util methods for the user avatar.
 *
 */
public class UserAvatar {

    public final static BinaryDataKey BINARYKEY_USERAVATAR = new BinaryDataKey( "useravatar", true );

    public static final AvatarProviderField FIELD_AVATAR_PROVIDER = new AvatarProviderField();

    public static final AvatarMetadataField FIELD_AVATAR_METADATA = new AvatarMetadataField();

    /**
     * Get the avatar image in default size.
     *
     * @param userGuid the user to find the avatar.
     * @return a byte array with the image.
     */
    public static byte[] getAvatar( GUID userGuid )
    {
        // 300 is the same pixel size that createScaledUserImage stores.
        return getAvatar( userGuid, 300, false );
    }

    /**
     * Get a cutting image in default size.
     *
     * @param userGuid the user to find the avatar.
     * @return a byte array with the circle image.
     * @see #getCircleAvatar(GUID, int)
     */
    public static byte[] getCircleAvatar( GUID userGuid )
    {
        return getCircleAvatar( userGuid, 300 );
    }

    /**
     * Get a cutting image.
     *
     * @param userGuid the user to find the avatar.
     * @param size the size of the image to create.
     * @return a byte array with the cutting image.
     */
    public static byte[] getCircleAvatar( GUID userGuid, int size )
    {
        return getCircleAvatar( userGuid, size, UserManager.getInstance() );
    }

    /**
     * Get a cutting image.
     *
     * @param userGuid the user to find the avatar.
     * @param size the size of the image to create.
     * @param userManager an user manager to use.
     * @return a byte array with the cutting image.
     */
    public static byte[] getCircleAvatar( GUID userGuid, int size, UserManager userManager )
    {
        byte[] data = getAvatar( userGuid, size, false, userManager );
        // If there is no data, it is returned as null. On a read error the unclipped bytes are
        // returned, so the result may be square.
        if( data == null ) {
            return data;
        }
        try {
            BufferedImage avatar = ImageIO.read( new ByteArrayInputStream( data ) );
            BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );

            Graphics2D graphics2 = (Graphics2D)image.getGraphics();
            graphics2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
            graphics2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
            graphics2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            graphics2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );

            // Clipping to an ellipse leaves the corners transparent in the ARGB PNG.
            graphics2.setClip( new Ellipse2D.Float( 0, 0, size, size ) );
            graphics2.drawImage( avatar, 0, 0, size, size, null );

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write( image, "PNG", os );
            data = os.toByteArray();
        } catch( IOException e ) {
            LogManager.getApplicationLogger().error( e );
        }
        return data;
    }

    /**
     * If no logo is set, create an named image, where the chars are taken from the user name.
     *
     * @param userName name of the user
     * @param size the size of the image to create.
     * @return an image
     */
    public static byte[] getGeneratedCircleAvatar( String userName, int size )
    {
        return getGeneratedCircleAvatar( null, userName, size );
    }

    /**
     * If no logo is set, create an named image, where the chars are taken from the user name.
     *
     * @param guid the user to generate the color, can be null
     * @param userName name of the user
     * @param size the size of the image to create.
     * @return an image
     */
    public static byte[] getGeneratedCircleAvatar( GUID guid, String userName, int size )
    {
        byte[] data = null;
        try {
            BufferedImage image = createNamedImage( guid, userName, size );
            if( image != null ) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ImageIO.write( image, "PNG", os );
                data = os.toByteArray();
            }
        } catch( Throwable e ) {
            LogManager.getApplicationLogger().error( e );
        }
        if( data != null ) {
            try {
                // The generated square PNG is decoded again and clipped to a circle, just as in
                // getCircleAvatar.
                BufferedImage avatar = ImageIO.read( new ByteArrayInputStream( data ) );
                BufferedImage image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );

                Graphics2D graphics2 = (Graphics2D)image.getGraphics();
                graphics2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
                graphics2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
                graphics2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                graphics2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );

                graphics2.setClip( new Ellipse2D.Float( 0, 0, size, size ) );
                graphics2.drawImage( avatar, 0, 0, size, size, null );

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ImageIO.write( image, "PNG", os );
                data = os.toByteArray();
            } catch( IOException e ) {
                LogManager.getApplicationLogger().error( e );
            }
        }
        return data;
    }

    /**
     * Get the avatar under a given size.
     *
     * @param userGuid the user to find the avatar.
     * @param size size the size of the image to create.
     * @param userManager an user manager to use.
     * @return a byte array with the image.
     */
    public static byte[] getAvatar( GUID userGuid, int size, boolean onlyGenerated, UserManager userManager )
    {
        try {
            if( userGuid == null ) {
                return IOFunctions.getFileBuffer( UserAvatar.class.getResource( "noimage.png" ) );
            }
            UserAccount account = userManager.getUserAccount( userGuid );
            if( account == null ) {
                return IOFunctions.getFileBuffer( UserAvatar.class.getResource( "noimage.png" ) );
            }

            if( !onlyGenerated ) {
                // try to find a set avatar
                try (InputStream data = userManager.getBinaryData( userGuid, BINARYKEY_USERAVATAR );) {
                    if( data != null )
                        return IOFunctions.readBytes( data );
                }
            }

            // guests get the default image
            if( !account.getLoginSettingsFor( "guest" ).isEmpty() ) {
                return IOFunctions.getFileBuffer( UserAvatar.class.getResource( "noimage.png" ) );
            }

            // if no logo is set, create an named image, where the chars are taken from the user display name
            BufferedImage image = createNamedImage( userGuid, account.getDisplayName(), size );
            if( image != null ) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ImageIO.write( image, "PNG", os );
                return os.toByteArray();
            }
        } catch( IOException e ) {
            LogManager.getApplicationLogger().error( e );
        }
        try {
            // This is the final fallback when generation fails. It returns null only if the
            // bundled default image itself cannot be read.
            return IOFunctions.getFileBuffer( UserAvatar.class.getResource( "noimage.png" ) );
        } catch( IOException e ) {
            LogManager.getApplicationLogger().error( e );
            return null;
        }
    }


    /**
     * Get the avatar under a given size.
     *
     * @param userGuid the user to find the avatar.
     * @param size size the size of the image to create.
     * @return a byte array with the image.
     */
    public static byte[] getAvatar( GUID userGuid, int size, boolean onlyGenerated )
    {
        return getAvatar( userGuid, size, onlyGenerated, UserManager.getInstance() );
    }

    /**
     * Creates a image with letters in it. Currently 5 letters max captured.
     *
     * @param userGuid  the user
     * @param name      the username
     * @param size      the size of the resulting image
     * @return an image
     */
    private static BufferedImage createNamedImage( GUID userGuid, String name, int size )
    {
        String userNameNormal = name.replace( '/', '\\' );
        int index = userNameNormal.lastIndexOf( '\\' );
        if( index >= 0 ) {
            // Take only the local user name if a full user name was used at login.
            String userNameLocal = userNameNormal.substring( index + 1 );
            if( userNameLocal.length() == 0 ) {
                // Last part of full user name is empty. 
                // Take first part without slashes.
                name = userNameNormal.substring( 0, index ).replace( "/", "" ).replace( "\\", "" );
            } else {
                name = userNameLocal;
            }
        }
        return createInitialsImage( userGuid, name, size );
    }

    /**
     * Creates a image with letters in it. Currently 5 letters max captured. The first letters
     * of words separated by space or hyphen (-) and all uppercase letters A-Z are captured as initials.
     * If nothing was captured yet, the next character is taken. Characters which the font
     * can not display ( font.canDisplay( char ) ) are skipped.
     *
     * @param guid the user to generate color, can be null
     * @param name the name to take the letters from
     * @param size the size of the resulting image
     * @return an image
     */
    private static BufferedImage createInitialsImage( GUID guid, String name, int size )
    {
        BufferedImage bi = new BufferedImage( size, size, BufferedImage.TYPE_3BYTE_BGR );
        Graphics g = bi.getGraphics();
        Font font = g.getFont();
        String[] split = name.split( " |-" );
        StringBuilder sb = new StringBuilder( split.length );
        for( String part : split ) {
            if( part.isEmpty() ) {
                continue;
            }
            for( int j = 0; j < part.length(); j++ ) {
                char c = part.charAt( j );
                if( font.canDisplay( c ) ) {
                    // Takes the first displayable char of each word, every A-Z capital, and, while
                    // nothing has been taken yet, the first displayable char even if it is
                    // mid-word.
                    if( sb.length() == 0 || j == 0 || (c >= 'A' && c <= 'Z') ) {
                        sb.append( c );
                    }
                }
            }
        }
        String initials = sb.toString().toUpperCase();
        Color c = null;
        if( guid != null ) {
            c = colorForGuid( guid );
        } else {
            // TODO This is a special case for image names without user guids. Is this case still used?
            c = colorForString( name );
        }

        g.setColor( c );
        g.fillRect( 0, 0, bi.getWidth(), bi.getHeight() );
        if( !initials.isEmpty() ) {
            // The output is capped at 5 chars.
            if( initials.length() > 5 ) {
                initials = initials.substring( 0, 5 );
            }
            ((Graphics2D)g).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
            double boundW = size;
            double boundH = size;
            TextLayout layout = null;
            float fontSize = size;
            double widthRatio = initials.length() == 1 ? 0.6 : 0.75; // try to keep the font the same if only 1 char
            // The loop always runs at least once, because the bounds start at the full size, so
            // layout is set before it is used. The font shrinks by 1pt per step until the text is
            // below 75% width (60% for one char) and 60% height.
            while( boundW >= bi.getWidth( null ) * widthRatio || boundH >= bi.getHeight( null ) * 0.6 ) {
                font = font.deriveFont( --fontSize );
                layout = new TextLayout( initials, font, ((Graphics2D)g).getFontRenderContext() );
                boundW = layout.getBounds().getWidth();
                boundH = layout.getBounds().getHeight();
            }
            g.setFont( font );
            // The layout bounds x offset is subtracted so that the glyphs, and not the pen origin,
            // are centered horizontally.
            int imageCenterX = (int)((bi.getWidth( null ) - boundW) / 2 - (layout == null ? 0 : layout.getBounds().getX()));
            // drawString takes the baseline, so adding half the height to the center puts the text
            // roughly in the vertical middle.
            int imageCenterY = (int)((bi.getHeight( null ) + boundH) / 2);
            g.setColor( Color.WHITE );
            g.drawString( initials, imageCenterX, imageCenterY );
        }
        return bi;
    }

    /**
     * Maps '0'-'9' to 0-9 and 'a'-'z' to 10-35. Any other char is returned unchanged, so upper
     * case or '-' yields its raw char code, e.g. 'A' gives 65.
     */
    private static char base36Value( char c )
    {
        if( c >= '0' && c <= '9' ) {
            c -= '0';
        }
        if( c >= 'a' && c <= 'z' ) {
            c -= 'a' - 10;
        }
        return c;
    }

    /**
     * Create a Color which bases on the GUID.
     *
     * @param guid the GUID
     * @return a {@link Color}
     */
    private static Color colorForGuid( GUID guid )
    {
        // The master account always gets the same fixed reddish color.
        if( UserManager.MASTER_ACCOUNT_ID.equals( guid ) ) {
            return Color.getHSBColor( 0.0f, 0.8f, 0.8f );
        }

        String id = guid.toString();
        // With a base-36 char each component is in 0..1, e.g. 'z' gives 35/35 = 1.0.
        float h = base36Value( id.charAt( 1 ) ) / (float)35;
        float s = base36Value( id.charAt( 9 ) ) / (float)35;
        float b = base36Value( id.charAt( 17 ) ) / (float)35;
        // Checks whether the first nine chars are all digits; only then are the positions below
        // used instead.
        boolean hasLegacy = true;
        for( int i = 0; i < 9; i++ ) {
            char c = id.charAt( i );
            if( c < '0' || c > '9' ) {
                hasLegacy = false;
                break;
            }
        }
        if( hasLegacy ) {
            boolean hasGuid = true;
            // Checks whether chars 9..24 are at most 'f'.
            for( int i = 9; i < 25; i++ ) {
                char c = id.charAt( i );
                if( c > 'f' ) {
                    hasGuid = false;
                    break;
                }
            }
            if( hasGuid ) {
                // The two-digit pair runs from 0 to 165 when both chars are at most 'f'; times
                // this factor and rounded, it runs from 0 to 36. For example "ff" gives 165 *
                // 0.2182 = 36, and 36/35 is about 1.03, slightly above 1.
                float max = 0.21818182f;
                h = Math.round( (base36Value( id.charAt( 12 ) ) * 10 + base36Value( id.charAt( 13 ) )) * max ) / (float)35;
                s = Math.round( (base36Value( id.charAt( 17 ) ) * 10 + base36Value( id.charAt( 18 ) )) * max ) / (float)35;
                b = Math.round( (base36Value( id.charAt( 23 ) ) * 10 + base36Value( id.charAt( 24 ) )) * max ) / (float)35;
            } else {
                h = base36Value( id.charAt( 10 ) ) / (float)35;
                s = base36Value( id.charAt( 17 ) ) / (float)35;
                b = base36Value( id.charAt( 24 ) ) / (float)35;
            }
        }
        // avoid white an light greens
        h = h * 0.98f + 0.01f;
        // give color more choice (green and brighter)
        s = s * 0.6f + 0.3f;
        // Brightness is at least 0.5, and at most 0.5 + 0.5 * 0.9 = 0.95 for b = 1.
        b = 0.5f + b / 2 * s;

        return Color.getHSBColor( h, s, b );
    }

    /**
     * Create a Color which bases on the string.
     *
     * @param string the string
     * @return a {@link Color}
     */
    private static Color colorForString( String string )
    {
        int mi = 60;
        int ma = 160;
        ma -= mi;
        // colorX is in 0..599 when mi is 60 and ma is 100. Each block of 100 picks one edge of an
        // RGB hue cycle, with every channel kept between 60 and 160. For example, colorX 250 gives
        // switcher 2, which gives (60, 110, 160).
        int colorX = Math.abs( string.hashCode() % (6 * ma) );
        int switcher = colorX / ma;
        Color c = null;
        switch( switcher ) {
            case 0:
                c = new Color( mi + ma, mi, mi + colorX );
                break;
            case 1:
                c = new Color( mi + ma - (colorX - ma), mi, mi + ma );
                break;
            case 2:
                c = new Color( mi, mi + (colorX - 2 * ma), mi + ma );
                break;
            case 3:
                c = new Color( mi, mi + ma, mi + ma - (colorX - 3 * ma) );
                break;
            case 4:
                c = new Color( mi + (colorX - 4 * ma), mi + ma, mi );
                break;
            case 5:
                c = new Color( mi + ma, mi + ma - (colorX - 5 * ma), mi );
                break;
        }
        return c;
    }

    /**
     * Create a scaled image.
     *
     * @param input image input stream
     * @param width scale width
     * @param height scale height
     * @param left start position x
     * @param top start position y
     * @return the scaled image
     * @throws Exception if scale is not possible 
     */
    public static byte[] createScaledUserImage( InputStream input, int width, int height, int left, int top ) throws Exception
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        BufferedImage orgImage = null;
        if( input != null ) {
            int orientation = -1;
            try (ImageInputStream iis = ImageIO.createImageInputStream( input );) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders( iis );
                if( readers != null && readers.hasNext() ) {
                    ImageReader reader = readers.next();
                    if( reader != null ) {
                        reader.setInput( iis );
                        if( reader.getNumImages( true ) > 0 ) {
                            orgImage = reader.read( 0 );
                        }
                        try {
                            IIOMetadata imageMetaData = reader.getImageMetadata( 0 );
                            if( imageMetaData.isStandardMetadataFormatSupported() ) {
                                List<String> metadataNames = Arrays.asList( imageMetaData.getMetadataFormatNames() );
                                if( metadataNames.contains( "javax_imageio_jpeg_image_1.0" ) ) {
                                    Node tree = imageMetaData.getAsTree( "javax_imageio_jpeg_image_1.0" );
                                    NodeList childNodes = tree.getChildNodes();
                                    for( int i = 0; i < childNodes.getLength(); i++ ) {
                                        if( "markerSequence".equals( childNodes.item( i ).getNodeName() ) ) {
                                            NodeList childNodes2 = childNodes.item( i ).getChildNodes();
                                            for( int m = 0; m < childNodes2.getLength(); m++ ) {
                                                // read EXIF meta data if available and set image orientation
                                                IIOMetadataNode soureMetadata = (IIOMetadataNode)childNodes2.item( m );
                                                byte[] data = (byte[])soureMetadata.getUserObject();
                                                if( data != null ) {
                                                    // Data shorter than 4 bytes throws here, and the
                                                    // outer catch treats that as no metadata.
                                                    byte[] buffer = new byte[4];
                                                    ByteBuffer.wrap( data ).get( buffer );
                                                    // Only APP1 segments starting with "Exif" are
                                                    // parsed. The search stops at the first segment that
                                                    // yields an orientation.
                                                    if( "Exif".equals( new String( buffer ) ) ) {
                                                        orientation = readExifOrientation( data );
                                                    }
                                                    if( orientation != -1 ) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if( orientation != -1 ) {
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch( Throwable t ) {
                            // ignore if meta data is not available
                            LogManager.getApplicationLogger().debug( "Error reading user image meta data" );
                            LogManager.getApplicationLogger().debug( t );
                        }

                    }
                }
                // Returns null, not an empty array, when no reader exists or the stream holds no
                // image.
                if( orgImage == null ) {
                    return null;
                }
                int orgWidth = orgImage.getWidth();
                int orgHeight = orgImage.getHeight();
                if( orientation != -1 ) {
                    AffineTransform xform = new AffineTransform();
                    switch( orientation ) {
                        case 8: // rotate left 90 degrees 
                            // A translation is applied before each rotation so that the rotated
                            // image lands in positive coordinates. For 90-degree turns the output
                            // width and height swap, which is why the size is read again
                            // afterwards.
                            xform.translate( 0, orgWidth );
                            xform.rotate( 3 * Math.PI / 2 );
                            break;
                        case 6: // rotate right 90 degrees
                            xform.translate( orgHeight, 0 );
                            xform.rotate( Math.PI / 2 );
                            break;
                        case 3: // turn 180
                            xform.translate( orgWidth, orgHeight );
                            xform.rotate( Math.PI );
                            break;
                        case 4: // vertical
                            xform.scale( 1, -1 );
                            xform.translate( 0, -orgHeight );
                            break;
                        case 5: // rotate 90 degrees CCW
                            xform.rotate( -Math.PI / 2 );
                            xform.scale( -1, 1 );
                            break;
                        case 7: // horizontal flip and rotate left 90 degrees
                            xform.scale( -1, 1 );
                            xform.translate( -orgHeight, 0 );
                            xform.translate( 0, orgWidth );
                            xform.rotate( 3 * Math.PI / 2 );
                            break;
                        case 2: // horizontal flip
                            xform.scale( -1, 1 );
                            xform.translate( -orgWidth, 0 );
                            break;
                    }

                    AffineTransformOp op = new java.awt.image.AffineTransformOp( xform, AffineTransformOp.TYPE_BICUBIC );
                    // A null color model lets the op pick a default. Grayscale keeps its own model
                    // so the result stays gray.
                    BufferedImage dest = op.createCompatibleDestImage( orgImage, (orgImage.getType() == BufferedImage.TYPE_BYTE_GRAY) ? orgImage.getColorModel() : null );
                    Graphics2D g = (Graphics2D)dest.getGraphics();
                    g.setTransform( xform );
                    g.drawImage( orgImage, 0, 0, null );
                    g.dispose();
                    orgImage = dest;
                    orgWidth = orgImage.getWidth();
                    orgHeight = orgImage.getHeight();
                }
                double KoffH = orgWidth / (double)width;
                double koffY = orgHeight / (double)height;
                BufferedImage image;
                // KoffH is original width over display width. Below 1 the source is smaller than
                // shown, so it is drawn straight into 300x300. Otherwise the crop is taken at full
                // source resolution and then smooth-scaled to 300x300.
                if( KoffH < 1.0 ) {
                    image = new BufferedImage( 300, 300, BufferedImage.TYPE_INT_ARGB );
                    Graphics2D graphics2 = (Graphics2D)image.getGraphics();
                    graphics2.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
                    graphics2.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY );
                    graphics2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                    graphics2.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
                    // left and top are negative offsets of the displayed image. Negating them and
                    // scaling by the factor gives the source crop origin, and 300 display pixels
                    // equal 300 * factor source pixels.
                    graphics2.drawImage( orgImage, 0, 0, 300, 300, (int)Math.round( -left * KoffH ),
                        (int)Math.round( -top * koffY ),
                        (int)Math.round( -left * KoffH ) + (int)Math.round( 300 * KoffH ),
                        (int)Math.round( -top * koffY ) + (int)Math.round( 300 * koffY ),
                        null );
                    graphics2.dispose();
                } else {
                    BufferedImage tmp = new BufferedImage( (int)Math.round( 300 * KoffH ), (int)Math.round( 300 * koffY ), BufferedImage.TYPE_INT_ARGB );
                    Graphics2D graphic = (Graphics2D)tmp.getGraphics();
                    graphic.drawImage( orgImage, 0, 0, (int)Math.round( 300 * KoffH ),
                        (int)Math.round( 300 * koffY ), (int)Math.round( -left * KoffH ),
                        (int)Math.round( -top * koffY ),
                        (int)Math.round( -left * KoffH ) + (int)Math.round( 300 * KoffH ),
                        (int)Math.round( -top * koffY ) + (int)Math.round( 300 * koffY ),
                        null );
                    graphic.dispose();
                    java.awt.Image newTmp = tmp.getScaledInstance( 300, 300, java.awt.Image.SCALE_SMOOTH );
                    image = new BufferedImage( 300, 300, BufferedImage.TYPE_INT_ARGB );
                    Graphics g = image.getGraphics();
                    g.drawImage( newTmp, 0, 0, null );
                    g.dispose();
                }
                ImageIO.write( image, "PNG", output );
            }
        }
        return output.toByteArray();
    }

    /**
     * Reads the orientation tag from the EXIF data of an image.
     *
     * @param data the EXIF data
     * @return the orientation or -1 if not available
     */
    private static int readExifOrientation( byte[] data )
    {
        if( data == null || data.length == 0 ) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap( data );
        int intHeader = buffer.getInt();
        // The first four bytes must read "Exif" as a big-endian int, followed by two zero bytes;
        // any other header throws, and the caller's catch only logs it at debug level.
        if( intHeader != 0x45786966 ) {
            throw new IllegalArgumentException( "Invalid EXIF Header!" );
        }
        short zeros = buffer.getShort();
        if( zeros != 0 ) {
            throw new IllegalArgumentException( "Invalid EXIF Header!" );
        }
        // Slicing makes position 0 the start of the TIFF header, so the IFD offset read below is
        // relative to it, as TIFF offsets are.
        buffer = buffer.slice(); // TIFF

        {// read byte
            // Two equal bytes give the same short value in either order, so this can be read
            // before the buffer order is set; every read after it uses the order chosen here.
            short byteOrder = buffer.getShort();
            switch( byteOrder ) {
                case 0x4949:
                    buffer.order( ByteOrder.LITTLE_ENDIAN );
                    break;
                case 0x4D4D:
                    buffer.order( ByteOrder.BIG_ENDIAN );
                    break;
                default:
                    throw new IllegalArgumentException( "Invalid byte order!" );
            }
        }

        {// test TIFF header
            short shortValue = buffer.getShort();
            if( shortValue != 42 ) {
                throw new IllegalArgumentException( "Invalid TIFF Header!" );
            }
        }
        // load IFD
        int offset = buffer.getInt();

        // An offset past the data makes position() or the reads below throw, which is caught by
        // the caller as missing metadata.
        buffer.position( offset );
        // The entry count and tag are unsigned 16-bit values, so they are masked to avoid negative
        // numbers.
        int numDirs = 0xffff & buffer.getShort();
        for( int i = 0; i < numDirs; i++ ) {
            // Each IFD entry is 12 bytes: tag (2), type (2), count (4), value (4). A matching tag
            // skips 6 bytes to the value field; other entries skip the remaining 10.
            int tagPrefix = 0xffff & buffer.getShort();
            if( 0x0112 == tagPrefix ) {
                // file offset 6 (3. int position * 2 bytes)
                buffer.position( buffer.position() + 6 );
                // The value is read as a short in the file's byte order and masked to its low
                // byte, so orientation values 1 to 8 come out unchanged.
                return buffer.getShort() & 0xff;
            }
            buffer.position( buffer.position() + 10 );
        }
        return -1;
    }

}
