/*
 * Records one drawing call as a method tag plus a positional argument array, then either replays
 * it on a LayerGraphics2D through run or writes it as a binary record through writeTo. run casts
 * each argument back to its type in recorded order and calls the matching graphics method. The
 * caller passes two maps that link commands to each other: GET_TRANSFORM and GET_CLIP store the
 * current value under a recorded key, and later SET_TRANSFORM and SET_CLIP_WITH_SHAPE commands
 * fetch it, so commands must run in recorded order. When the lower-image hint is 1, image draws
 * are first shrunk by repeated bilinear halving. writeTo emits the method ordinal followed by a
 * fixed per-method layout that a reader must consume in exactly the same order.
 */
package com.inet.graphics.buffered;

import com.inet.annotations.InternalApi;
import com.inet.cache.image.RenderingHintLowerImage;
import com.inet.graphics.encode.PNGEncoder;
import com.inet.shared.utils.BlendComposite;
import com.inet.shared.utils.LayerGraphics2D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.RenderingHints.Key;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A recorded command that can be replayed on a {@link LayerGraphics2D}.
 */
@InternalApi
public class BufferedGraphicsCommand {

    /**
     * All known methods of {@link LayerGraphics2D}.
     */
    @InternalApi
    public enum MethodNames {
        /**
         * writeTo writes each constant's ordinal as the record tag, so the order of these
         * constants is part of the binary format; inserting, removing or reordering one changes
         * the tag of every constant after it.
         */
        ADD_RENDERING_HINTS,
        CLIP,
        DRAW,
        DRAW_GLYPH_VECTOR,
        DRAW_IMAGE_WITH_XFORM,
        DRAW_IMAGE_WITH_BUFF_IMG,
        DRAW_RENDERABLE_IMAGE,
        DRAW_RENDERED_IMAGE,
        DRAW_STRING_WITH_INT,
        DRAW_STRING_WITH_FLOAT,
        DRAW_STRING_WITH_ACI_AND_INT,
        DRAW_STRING_WITH_ACI_AND_FLOAT,
        FILL,
        GET_BACKGROUND,
        GET_COMPOSITE,
        GET_DEVICE_CONFIGURATION,
        GET_FONT_RENDER_CONTEXT,
        GET_PAINT,
        GET_RENDERING_HINT,
        GET_RENDERING_HINTS,
        GET_STROKE,
        GET_TRANSFORM,
        HIT,
        ROTATE,
        ROTATE_WITH_COORDS,
        SCALE,
        SET_BACKGROUND,
        SET_COMPOSITE,
        SETPAINT,
        SET_RENDERING_HINT,
        SET_RENDERING_HINTS,
        SET_STROKE,
        SET_TRANSFORM,
        SHEAR,
        TRANSFORM,
        TRANSLATE_WITH_INT,
        TRANSLATE_WITH_DOUBLE,
        CLEAR_RECT,
        CLIP_RECT,
        COPY_AREA,
        CREATE,
        DISPOSE,
        DRAW_ARC,
        DRAW_IMAGE_WITH_OBS,
        DRAW_IMAGE_WITH_BG,
        DRAW_IMAGE_WITH_SIZE,
        DRAW_IMAGE_WITH_SIZE_AND_BG,
        DRAW_IMAGE_WITH_CORNER,
        DRAW_IMAGE_WITH_CORNER_AND_BG,
        DRAW_LINE,
        DRAW_OVAL,
        DRAW_POLYGON,
        DRAW_POLYLINE,
        DRAW_ROUND_RECT,
        FILL_ARC,
        FILL_OVAL,
        FILL_POLYGON,
        FILL_RECT,
        FILL_ROUND_RECT,
        GET_CLIP,
        GET_CLIP_BOUNDS,
        GET_COLOR,
        GET_FONT,
        GET_FONT_METRICS,
        SET_CLIP,
        SET_CLIP_WITH_SHAPE,
        SET_COLOR,
        SET_FONT,
        SET_PAINT_MODE,
        SET_XOR_MODE,
        SET_GRADIENT_PAINT,
        /**
         * run has no case for CREATE, GRAPHICS_SWITCH or END_FLAG, and writeTo has none for
         * GRAPHICS_SWITCH or END_FLAG, so those calls reach the default branch and throw
         * IllegalStateException.
         */
        GRAPHICS_SWITCH,
        END_FLAG,
        SET_RADIAL_GRADIENT_PAINT,
        SET_LINEAR_GRADIENT_PAINT,
        SET_PAINT_CUSTOM,
        SET_TEXTURE_PAINT,
        ADDLAYER,
        INITIALIZE,
        DRAWLAYER
    }


    /**
     * Selects both the replay branch in run and the binary layout in writeTo; the constructor
     * never leaves it null, but setMethod can.
     */
    private MethodNames method = null;
    /**
     * Positional arguments whose count, order and types are fixed per method; the array is held by
     * reference, so setParameter and callers of getParameters change what run and writeTo later
     * read.
     */
    private Object[] parameters = null;
    /**
     * Only stored here and reported by getId and toString; run and writeTo do not read it.
     */
    private int graphicsId;

    /**
     * Create a new {@link BufferedGraphicsCommand} with the given methodname and the given parameters for the given graphics device
     * identified by the id.
     * 
     * @param graphicsID
     *            id of the graphics
     * @param name
     *            method unique
     * @param params
     *            the parameters given from {@link LayerGraphics2D} to the method {@link MethodNames}
     */
    public BufferedGraphicsCommand( int graphicsID, MethodNames name, Object[] params ) {
        // Only the name is validated; a params array that is too short or holds wrong types is not
        // noticed until run, which reports it as IllegalStateException.
        if( name != null ) {
            this.method = name;
            this.parameters = params;
            this.graphicsId = graphicsID;
        } else {
            throw new IllegalArgumentException( "Keine Methode mit diesem Namen vorhanden:" + name );
        }
    }

    /**
     * Aktiviere das Aufgezeichnete Zeichen Kommando mit den mitgespeicherten Parametern auf das übergebene {@link LayerGraphics2D}. Hier
     * werden ebenfalls mehrere globale <code>Reference-Maps</code> übergeben, diese sollten die benötigten Referenzen Typsicher
     * enthalten.
     * 
     * @param graphics
     *            Ausführungsgerät
     * @param transformMap
     *            Wird bei Methoden gefüllt die z.B. getTransform aufrufen indem ein Wert über die Id gespeichert wird
     * @param clipShapeMap
     *            Wird bei Methoden gefüllt die z.B. getClip aufrufen indem ein Wert über die Id gespeichert wird
     */
    public void run( LayerGraphics2D graphics, Map<GraphicsObjectID, AffineTransform> transformMap,
                     Map<Integer, Shape> clipShapeMap ) {
        // A null graphics makes run do nothing at all, including no map updates.
        if( graphics != null ) {
            // Taken before the command runs so the image cases can restore it, because scaleImage
            // multiplies the graphics transform by 2 for each halving step.
            AffineTransform trans = graphics.getTransform();
            boolean lowerWithInterpolation = false;
            // The hint value is cast to an Integer and only 1 enables lowering; this cast sits
            // before the try, so a non-Integer hint value escapes as a plain ClassCastException.
            if( graphics.getRenderingHint( RenderingHintLowerImage.KEY ) != null ) {
                lowerWithInterpolation = (int)graphics.getRenderingHint( RenderingHintLowerImage.KEY ) == 1;
            }
            // The local shadows the field with the same array object.
            Object[] parameters = getParameters();
            // Read cursor into the argument array; Java evaluates call arguments left to right, so
            // each i++ inside one call consumes the arguments in recorded order.
            int i = 0;
            // Too-short arrays and wrong argument types become IllegalStateException with the
            // original as cause; a null where a boxed number is unboxed raises
            // NullPointerException, which is not caught here.
            try {
                switch( method ) {
                    case ADD_RENDERING_HINTS:
                        graphics.addRenderingHints( (Map<?, ?>)parameters[i] );
                        break;
                    case CLIP:
                        graphics.clip( (Shape)parameters[i] );
                        break;
                    case DRAW:
                        graphics.draw( (Shape)parameters[i] );
                        break;
                    // Coordinates are stored as Float objects and unboxed by the call.
                    case DRAW_GLYPH_VECTOR:
                        graphics.drawGlyphVector( (GlyphVector)parameters[i++], (Float)parameters[i++], (Float)parameters[i] );
                        break;
                    // With lowering on, the image is halved and the graphics scaled up by the same
                    // factor, so it covers the same area; for a current scale of 0.2 two halvings
                    // give 0.4 then 0.8, a quarter-size image drawn under a graphics scaled by 4.
                    // Unlike the x/y variants, this case does not check the root graphics type.
                    case DRAW_IMAGE_WITH_XFORM:
                        Image imgXF = (Image)parameters[i++];
                        if( lowerWithInterpolation && trans != null ) {
                            imgXF = scaleImage( graphics, trans, imgXF );
                        }
                        graphics.drawImage( imgXF, (AffineTransform)parameters[i++], (ImageObserver)parameters[i] );
                        // Undoes the extra scale(2, 2) calls from scaleImage so later commands see
                        // the transform that was current before this draw.
                        if( lowerWithInterpolation && trans != null ) {
                            graphics.setTransform( trans );
                        }
                        break;
                    // Arguments are image, BufferedImageOp, then x and y as Integer objects.
                    case DRAW_IMAGE_WITH_BUFF_IMG:
                        graphics.drawImage( (BufferedImage)parameters[i++], (BufferedImageOp)parameters[i++],
                                ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i]).intValue() );
                        break;
                    case DRAW_RENDERABLE_IMAGE:
                        graphics.drawRenderableImage( (RenderableImage)parameters[i++], (AffineTransform)parameters[i] );
                        break;
                    case DRAW_RENDERED_IMAGE:
                        graphics.drawRenderedImage( (RenderedImage)parameters[i++], (AffineTransform)parameters[i] );
                        break;
                    case DRAW_STRING_WITH_ACI_AND_FLOAT:
                        graphics.drawString( (AttributedCharacterIterator)parameters[i++],
                                ((Float)parameters[i++]).floatValue(),
                                ((Float)parameters[i]).floatValue() );
                        break;
                    case DRAW_STRING_WITH_ACI_AND_INT:
                        graphics.drawString( (AttributedCharacterIterator)parameters[i++],
                                ((Integer)parameters[i++]).intValue(),
                                ((Integer)parameters[i]).intValue() );
                        break;
                    // Background is filled first so the text lands on top of it, and the
                    // strikethrough is drawn last so it lies over the text.
                    case DRAW_STRING_WITH_FLOAT:
                        String str0 = (String)parameters[i++];
                        float x = ((Float)parameters[i++]).floatValue();
                        float y = ((Float)parameters[i]).floatValue();
                        paintTextBackground( graphics, str0, x, y );
                        drawStringAtFloat( graphics, str0, x, y );
                        drawStrikethrough( graphics, str0, x, y );
                        break;
                    // The int coordinates widen to float for the background and strikethrough
                    // helpers, while plain text still goes through the int overload of drawString.
                    case DRAW_STRING_WITH_INT:
                        String str1 = (String)parameters[i++];
                        int xInt = ((Integer)parameters[i++]).intValue();
                        int yInt = ((Integer)parameters[i]).intValue();
                        paintTextBackground( graphics, str1, xInt, yInt );
                        drawStringAtInt( graphics, str1, xInt, yInt );
                        drawStrikethrough( graphics, str1, xInt, yInt );
                        break;
                    case FILL:
                        graphics.fill( (Shape)parameters[i] );
                        break;
                    // For these getter commands the result is discarded; the call is only repeated
                    // on the target graphics.
                    case GET_BACKGROUND:
                        graphics.getBackground();
                        break;
                    case GET_COMPOSITE:
                        graphics.getComposite();
                        break;
                    case GET_DEVICE_CONFIGURATION:
                        graphics.getDeviceConfiguration();
                        break;
                    case GET_FONT_RENDER_CONTEXT:
                        // TODO pruefen ob korrekt übertragen
                        graphics.getFontRenderContext();
                        break;
                    case GET_PAINT:
                        graphics.getPaint();
                        break;
                    case GET_RENDERING_HINT:
                        graphics.getRenderingHint( (Key)parameters[i] );
                        break;
                    case GET_RENDERING_HINTS:
                        graphics.getRenderingHints();
                        break;
                    case GET_STROKE:
                        graphics.getStroke();
                        break;
                    // Stores the transform current at this point under the recorded id;
                    // transformMap must not be null when such a command is replayed.
                    case GET_TRANSFORM:
                        transformMap.put( (GraphicsObjectID)parameters[i], graphics.getTransform() );
                        break;
                    // The hit test result is discarded.
                    case HIT:
                        graphics.hit( (Rectangle)parameters[i++], (Shape)parameters[i++], ((Boolean)parameters[i]).booleanValue() );
                        break;
                    case ROTATE:
                        graphics.rotate( ((Double)parameters[i]).doubleValue() );
                        break;
                    case ROTATE_WITH_COORDS:
                        graphics.rotate( ((Double)parameters[i++]).doubleValue(),
                                ((Double)parameters[i++]).doubleValue(),
                                ((Double)parameters[i]).doubleValue() );
                        break;
                    case SCALE:
                        graphics.scale( ((Double)parameters[i++]).doubleValue(),
                                ((Double)parameters[i]).doubleValue() );
                        break;
                    case SET_BACKGROUND:
                        graphics.setBackground( (Color)parameters[i] );
                        break;
                    // A BlendComposite is replaced by a new instance built from its mode, alpha
                    // and mask, so the graphics does not hold the recorded object; the mask
                    // reference itself is passed on unchanged.
                    case SET_COMPOSITE:
                        Composite comp = (Composite)parameters[i];
                        if( comp instanceof BlendComposite ) {
                            BlendComposite origComp = (BlendComposite)parameters[i];
                            comp = new BlendComposite( origComp.getMode(), origComp.getAlpha(), origComp.getMask() );
                        }
                        graphics.setComposite( comp );
                        break;
                    // All paint variants replay the same way; the distinct names only choose the
                    // layout used by writeTo.
                    case SETPAINT:
                    case SET_GRADIENT_PAINT:
                    case SET_LINEAR_GRADIENT_PAINT:
                    case SET_PAINT_CUSTOM:
                    case SET_RADIAL_GRADIENT_PAINT:
                    case SET_TEXTURE_PAINT:
                        graphics.setPaint( (Paint)parameters[i] );
                        break;
                    // The pre-increment moves the cursor to index 1 after the key at index 0 has
                    // been read.
                    case SET_RENDERING_HINT:
                        graphics.setRenderingHint( (Key)parameters[i], parameters[++i] );
                        break;
                    case SET_RENDERING_HINTS:
                        graphics.setRenderingHints( (Map<?, ?>)parameters[i] );
                        break;
                    case SET_STROKE:
                        graphics.setStroke( (Stroke)parameters[i] );
                        break;
                    // The recorded id is looked up by equals and hashCode; if no earlier
                    // GET_TRANSFORM stored it, get returns null and null is passed to
                    // setTransform.
                    case SET_TRANSFORM:
                        graphics.setTransform( transformMap.get( parameters[i] ) );
                        break;
                    case SHEAR:
                        graphics.shear( ((Double)parameters[i++]).doubleValue(), ((Double)parameters[i]).doubleValue() );
                        break;
                    case TRANSFORM:
                        graphics.transform( (AffineTransform)parameters[i] );
                        break;
                    case TRANSLATE_WITH_INT:
                        graphics.translate( ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i]).intValue() );
                        break;
                    case TRANSLATE_WITH_DOUBLE:
                        graphics.translate( ((Double)parameters[i++]).doubleValue(), ((Double)parameters[i]).doubleValue() );
                        break;
                    case CLEAR_RECT:
                        graphics.clearRect( ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i++]).intValue(),
                                ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i]).intValue() );
                        break;
                    case CLIP_RECT:
                        graphics.clipRect( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case COPY_AREA:
                        graphics.copyArea( (Integer)parameters[i++], (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case DISPOSE:
                        graphics.dispose();
                        break;
                    case DRAW_ARC:
                        graphics.drawArc( (Integer)parameters[i++], (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    // Lowering applies only when the root graphics is exactly
                    // sun.java2d.SunGraphics2D; for other roots the image is drawn as recorded.
                    case DRAW_IMAGE_WITH_OBS:
                        Image imgObs = (Image)parameters[i++];
                        // Checked once and reused for both the shrink and the restore, so the
                        // transform is restored exactly when it was scaled.
                        boolean imgObsIsSun = isSunRootGraphics( graphics );
                        if( lowerWithInterpolation && trans != null && imgObsIsSun ) {
                            imgObs = scaleImage( graphics, trans, imgObs );
                        }
                        graphics.drawImage( imgObs, ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i++]).intValue(),
                                (ImageObserver)parameters[i++] );
                        if( lowerWithInterpolation && trans != null && imgObsIsSun ) {
                            graphics.setTransform( trans );
                        }
                        break;
                    case DRAW_IMAGE_WITH_BG:
                        Image imgBG = (Image)parameters[i++];
                        boolean imgBGIsSun = isSunRootGraphics( graphics );
                        if( lowerWithInterpolation && trans != null && imgBGIsSun ) {
                            imgBG = scaleImage( graphics, trans, imgBG );
                        }
                        graphics.drawImage( imgBG, ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i++]).intValue(),
                                (Color)parameters[i++], (ImageObserver)parameters[i++] );
                        if( lowerWithInterpolation && trans != null && imgBGIsSun ) {
                            graphics.setTransform( trans );
                        }
                        break;
                    // Width and height are read before the draw because they are also the target
                    // for scaleInternImage; the graphics is not rescaled, so no transform restore
                    // is needed and the current transform is not consulted.
                    case DRAW_IMAGE_WITH_SIZE:
                        Image imgSize = (Image)parameters[i++];
                        int xSize = ((Integer)parameters[i++]).intValue();
                        int ySize = ((Integer)parameters[i++]).intValue();
                        int widthSize = (Integer)parameters[i++];
                        int heightSize = (Integer)parameters[i++];
                        // Example: a 1000x800 image drawn at 200x150 halves to 500x400, then to
                        // 250x200, and stops since 250 <= 400 and 200 <= 300.
                        boolean imgSizeIsSun = isSunRootGraphics( graphics );
                        if( lowerWithInterpolation && imgSizeIsSun ) {
                            imgSize = scaleInternImage( widthSize, heightSize, imgSize );
                        }
                        graphics.drawImage( imgSize, xSize, ySize, widthSize, heightSize, (ImageObserver)parameters[i] );
                        break;
                    case DRAW_IMAGE_WITH_SIZE_AND_BG:
                        Image imgSizeBG = (Image)parameters[i++];
                        int xSizeBG = ((Integer)parameters[i++]).intValue();
                        int ySizeBG = ((Integer)parameters[i++]).intValue();
                        int widthSizeBG = (Integer)parameters[i++];
                        int heightSizeBG = (Integer)parameters[i++];
                        boolean imgSizeBGIsSun = isSunRootGraphics( graphics );
                        if( lowerWithInterpolation && imgSizeBGIsSun ) {
                            imgSizeBG = scaleInternImage( widthSizeBG, heightSizeBG, imgSizeBG );
                        }
                        graphics.drawImage( imgSizeBG, xSizeBG, ySizeBG, widthSizeBG, heightSizeBG, (Color)parameters[i++],
                                (ImageObserver)parameters[i] );
                        break;
                    // Reads the image and eight Integer corners; after these nine reads the cursor
                    // stands at 9, the index of the observer.
                    case DRAW_IMAGE_WITH_CORNER:
                        Image imgCorner = (Image)parameters[i++];
                        int sx1 = (Integer)parameters[i++];
                        int sy1 = (Integer)parameters[i++];
                        int sx2 = (Integer)parameters[i++];
                        int sy2 = (Integer)parameters[i++];
                        int dx1 = (Integer)parameters[i++];
                        int dy1 = (Integer)parameters[i++];
                        int dx2 = (Integer)parameters[i++];
                        int dy2 = (Integer)parameters[i++];
                        // The corners are recorded in the order of Graphics.drawImage: sx/sy hold
                        // the destination, dx/dy the source. The target for the downscaling is the
                        // size at which the whole image is drawn. abs allows corners given in
                        // either order.
                        int width = (int)Math.max( 1, Math.abs( sx1 - sx2 ) * (long)imgCorner.getWidth( null ) / Math.max( 1, Math.abs( dx1 - dx2 ) ) );
                        int heigt = (int)Math.max( 1, Math.abs( sy1 - sy2 ) * (long)imgCorner.getHeight( null ) / Math.max( 1, Math.abs( dy1 - dy2 ) ) );
                        boolean imgCornerIsSun = isSunRootGraphics( graphics );
                        // Continuing the example, scaleInternImage(200, ...) halves 1000 to 500 to
                        // 250 and stops at 250 <= 400.
                        if( lowerWithInterpolation && imgCornerIsSun ) {
                            Image tmpImg = scaleInternImage( width, heigt, imgCorner );
                            // The source corners are mapped onto the real size of the halved
                            // image, so the destination rectangle keeps its recorded size.
                            double factorX = tmpImg.getWidth( null ) / (double)imgCorner.getWidth( null );
                            double factorY = tmpImg.getHeight( null ) / (double)imgCorner.getHeight( null );
                            // With 250 / 1000 = 0.25, source corners 0 and 500 become 0 and 125,
                            // the same region of the smaller image.
                            dx1 = (int)Math.round( dx1 * factorX );
                            dx2 = (int)Math.round( dx2 * factorX );
                            dy1 = (int)Math.round( dy1 * factorY );
                            dy2 = (int)Math.round( dy2 * factorY );
                            imgCorner = tmpImg;
                        }
                        // The observer is read at the fixed index 9, which matches the cursor
                        // after the nine earlier reads.
                        graphics.drawImage( imgCorner, sx1, sy1, sx2, sy2, dx1, dy1, dx2, dy2,
                                (ImageObserver)parameters[9] );
                        break;
                    // Same procedure as the corner case without background, with the background
                    // color at index 9 and the observer at index 10.
                    case DRAW_IMAGE_WITH_CORNER_AND_BG:
                        Image imgCornerBG = (Image)parameters[i++];
                        int sx1BG = (Integer)parameters[i++];
                        int sy1BG = (Integer)parameters[i++];
                        int sx2BG = (Integer)parameters[i++];
                        int sy2BG = (Integer)parameters[i++];
                        int dx1BG = (Integer)parameters[i++];
                        int dy1BG = (Integer)parameters[i++];
                        int dx2BG = (Integer)parameters[i++];
                        int dy2BG = (Integer)parameters[i++];
                        // Same derivation of the target size as in the corner case without
                        // background, including the long cast and the guards against zero.
                        int widthBG = (int)Math.max( 1, Math.abs( sx1BG - sx2BG ) * (long)imgCornerBG.getWidth( null ) / Math.max( 1, Math.abs( dx1BG - dx2BG ) ) );
                        int heigtBG = (int)Math.max( 1, Math.abs( sy1BG - sy2BG ) * (long)imgCornerBG.getHeight( null ) / Math.max( 1, Math.abs( dy1BG - dy2BG ) ) );
                        boolean imgCornerBGIsSun = isSunRootGraphics( graphics );
                        if( lowerWithInterpolation && imgCornerBGIsSun ) {
                            Image tmpImg = scaleInternImage( widthBG, heigtBG, imgCornerBG );
                            double factorX = tmpImg.getWidth( null ) / (double)imgCornerBG.getWidth( null );
                            double factorY = tmpImg.getHeight( null ) / (double)imgCornerBG.getHeight( null );
                            dx1BG = (int)Math.round( dx1BG * factorX );
                            dx2BG = (int)Math.round( dx2BG * factorX );
                            dy1BG = (int)Math.round( dy1BG * factorY );
                            dy2BG = (int)Math.round( dy2BG * factorY );
                            imgCornerBG = tmpImg;
                        }
                        graphics.drawImage( imgCornerBG, sx1BG, sy1BG, sx2BG, sy2BG, dx1BG, dy1BG, dx2BG, dy2BG,
                                (Color)parameters[9], (ImageObserver)parameters[10] );
                        break;
                    case DRAW_LINE:
                        graphics.drawLine( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case DRAW_OVAL:
                        graphics.drawOval( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    // The two coordinate arrays are followed by the point count, which the
                    // graphics uses instead of the array lengths.
                    case DRAW_POLYGON:
                        graphics.drawPolygon( (int[])parameters[i++], (int[])parameters[i++],
                                ((Integer)parameters[i]).intValue() );
                        break;
                    case DRAW_POLYLINE:
                        graphics.drawPolyline( (int[])parameters[i++], (int[])parameters[i++],
                                (Integer)parameters[i] );
                        break;
                    case DRAW_ROUND_RECT:
                        graphics.drawRoundRect( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case FILL_ARC:
                        graphics.fillArc( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case FILL_OVAL:
                        graphics.fillOval( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case FILL_POLYGON:
                        graphics.fillPolygon( (int[])parameters[i++], (int[])parameters[i++],
                                ((Integer)parameters[i]).intValue() );
                        break;
                    case FILL_RECT:
                        graphics.fillRect( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    case FILL_ROUND_RECT:
                        graphics.fillRoundRect( (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i++],
                                (Integer)parameters[i++], (Integer)parameters[i] );
                        break;
                    // Stores the current clip under the recorded Integer key so a later
                    // SET_CLIP_WITH_SHAPE with fromMap true can restore it.
                    case GET_CLIP:
                        clipShapeMap.put( (Integer)parameters[i], graphics.getClip() );
                        break;
                    case GET_CLIP_BOUNDS:
                        graphics.getClipBounds();
                        break;
                    case GET_COLOR:
                        graphics.getColor();
                        break;
                    case GET_FONT:
                        graphics.getFont();
                        break;
                    case GET_FONT_METRICS:
                        // TODO pruefen ob korrekt übertragen
                        graphics.getFontMetrics( (Font)parameters[i] );
                        break;
                    case SET_CLIP:
                        graphics.setClip( ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i++]).intValue(),
                                ((Integer)parameters[i++]).intValue(), ((Integer)parameters[i]).intValue() );
                        break;
                    // Index 0 is a Boolean flag; index 1 is either a clipShapeMap key (flag true)
                    // or the Shape itself (flag false).
                    case SET_CLIP_WITH_SHAPE:
                        boolean fromMap = ((Boolean)parameters[i]).booleanValue();
                        if( fromMap ) {
                            // A key that no earlier GET_CLIP stored yields null, and that null is
                            // passed to setClip.
                            graphics.setClip( clipShapeMap.get( parameters[++i] ) );
                        } else {
                            graphics.setClip( (Shape)parameters[++i] );
                        }
                        break;
                    case SET_COLOR:
                        graphics.setColor( (Color)parameters[i] );
                        break;
                    case SET_FONT:
                        graphics.setFont( (Font)parameters[i] );
                        break;
                    case SET_PAINT_MODE:
                        graphics.setPaintMode();
                        break;
                    case SET_XOR_MODE:
                        graphics.setXORMode( (Color)parameters[i] );
                        break;
                    // Arguments are two Booleans at 0 and 1 and a BlendComposite at 2; any other
                    // composite type fails the cast and is reported as IllegalStateException.
                    case ADDLAYER:
                        // The composite is read by fixed index before the cursor-based reads; like
                        // SET_COMPOSITE, a new BlendComposite is passed instead of the recorded
                        // one.
                        BlendComposite orgComposite = (BlendComposite)parameters[2];
                        BlendComposite newComposite = new BlendComposite( orgComposite.getMode(), orgComposite.getAlpha(),
                                orgComposite.getMask() );
                        graphics.addLayer( (Boolean)parameters[i++], (Boolean)parameters[i++], newComposite );
                        break;
                    // Arguments are the bounds and the transform handed to setInitialInformation.
                    case INITIALIZE:
                        graphics.setInitialInformation( (Rectangle2D)parameters[i++], (AffineTransform)parameters[i] );
                        break;
                    // Takes no arguments.
                    case DRAWLAYER:
                        graphics.paintLastLayer();
                        break;
                    // Reached by constants without a case here, such as CREATE.
                    default:
                        throw new IllegalStateException( "Kein Methodenname gefunden:" + method.toString() );
                }
            } catch( ArrayIndexOutOfBoundsException ex ) {
                throw new IllegalStateException( "Nicht genügend Parameter übergeben", ex );
            } catch( ClassCastException ex ) {
                throw new IllegalStateException( "Falsche Parameter-Typen übergeben für " + method, ex );
            }
        }

    }

    /**
     * The fill color comes from the font's TextAttribute.BACKGROUND; without a font or that
     * attribute nothing is painted. A value that is not a Paint throws ClassCastException, which
     * run reports as IllegalStateException.
     */
    private void paintTextBackground( LayerGraphics2D graphics, String str0, float x, float y ) {
        Font font = graphics.getFont();
        if( font == null ) {
            return;
        }
        @SuppressWarnings("unchecked")
        Paint paint = (Paint)font.getAttributes().get( TextAttribute.BACKGROUND );
        if( paint == null ) {
            return;
        }
        FontMetrics metrics = graphics.getFontMetrics();
        // Example: x = 10.3 and text width 50.2 give xInt = 10 and width ceil(60.5) - 10 = 51, so
        // the fill covers both fractional edges of the text.
        int xInt = Double.valueOf( Math.floor( x ) ).intValue();
        int yInt = Double.valueOf( Math.floor( y ) ).intValue();
        int width = Double.valueOf( Math.ceil( x + metrics.getStringBounds( str0, graphics ).getWidth() ) ).intValue() - xInt;
        int height = metrics.getHeight();
        Paint origPaint = graphics.getPaint();
        graphics.setPaint( paint );
        // The top edge is the baseline minus the ascent and the height is the full line height of
        // the current font, which stays the full-size font even when the text is then drawn as
        // superscript.
        graphics.fillRect( xInt, yInt - metrics.getAscent(), width, height );
        // Restores the paint so the text itself is drawn with the paint that was current before.
        graphics.setPaint( origPaint );
    }

    /**
     * drawSuperscript takes the int coordinates widened to float; only when it draws nothing does
     * the int overload of drawString run.
     */
    private void drawStringAtInt( LayerGraphics2D graphics, String str0, int xInt, int yInt ) {
        if( !drawSuperscript( graphics, str0, xInt, yInt ) ) {
            graphics.drawString( str0, xInt, yInt );
        }
    }

    /**
     * Same as drawStringAtInt, with the float overload of drawString as fallback.
     */
    private void drawStringAtFloat( LayerGraphics2D graphics, String str0, float x, float y ) {
        if( !drawSuperscript( graphics, str0, x, y ) ) {
            graphics.drawString( str0, x, y );
        }
    }

    /**
     * Returns true only when it has drawn the text itself; the callers then skip their normal
     * drawString.
     */
    private boolean drawSuperscript( LayerGraphics2D graphics, String str0, float x, float y ) {
        Font font = graphics.getFont();
        if( font == null ) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Integer superscript = (Integer)font.getAttributes().get( TextAttribute.SUPERSCRIPT );
        // Zero or a missing attribute means normal text; a positive value raises the text and a
        // negative one lowers it.
        if( superscript == null || superscript.intValue() == 0 ) {
            return false;
        }
        // Example: a 12 pt font gives 12 * 0.666 = 7.992 pt.
        float fontSize = font.getSize() * 0.666f;

        Map<TextAttribute, Object> attributes = new HashMap<>( font.getAttributes() );
        attributes.put( TextAttribute.SIZE, Float.valueOf( fontSize ) );
        // The derived font carries superscript 0, so only the baseline shift computed below moves
        // the text.
        attributes.put( TextAttribute.SUPERSCRIPT, Integer.valueOf( 0 ) );
        Font superFont = font.deriveFont( attributes );

        FontMetrics metrics = graphics.getFontMetrics( superFont );
        float yNew;
        // The shift uses the line height of the smaller font: up by 0.4 of it when positive, down
        // by 0.141 of it when negative.
        if( superscript.intValue() > 0 ) {
            yNew = y - metrics.getHeight() * 0.4f;
        } else {
            yNew = y + metrics.getHeight() * 0.141f;
        }
        graphics.setFont( superFont );
        graphics.drawString( str0, x, yNew );
        // Puts the original font back so later commands and drawStrikethrough see the recorded
        // font.
        graphics.setFont( font );

        return true;
    }

    /**
     * Draws only when the STRIKETHROUGH attribute is the same object as
     * TextAttribute.STRIKETHROUGH_ON, since the test compares references.
     */
    private void drawStrikethrough( LayerGraphics2D graphics, String str0, float x, float y ) {
        Font font = graphics.getFont();
        if( font == null || font.getAttributes().get( TextAttribute.STRIKETHROUGH ) != TextAttribute.STRIKETHROUGH_ON ) {
            return;
        }
        FontMetrics metrics = graphics.getFontMetrics();
        // Measured with the current full-size font, so for superscript text the line is as wide as
        // the text at normal size.
        int width = Double.valueOf( Math.ceil( metrics.getStringBounds( str0, graphics ).getWidth() ) ).intValue();
        int xInt = Double.valueOf( Math.floor( x ) ).intValue();
        int xMax = xInt + width;
        // Example: font size 15 gives 15 * 20 = 300, then 300 / 20.078432 / 15, about 0.996 as the
        // line width; the multiplication is int and the divisions are float.
        float stroke = font.getSize() * 20 / 20.078432f / 15.0f; // Calculate appropriate strike stroke width 
        // Example: y = 100, ascent 12, descent 3 and stroke 0.996 give 100 - 6 + 1 + 1 = 96;
        // ascent and descent are halved with integer division.
        int yNew = Double.valueOf( Math.floor( y ) ).intValue() - metrics.getAscent() / 2 + metrics.getDescent() / 2
                + Math.round( stroke );
        Stroke origStroke = graphics.getStroke();
        // The stroke is set only for this one line and restored right after, so later draw
        // commands keep the recorded stroke.
        graphics.setStroke( new BasicStroke( stroke ) );
        graphics.drawLine( xInt, yNew, xMax, yNew );
        graphics.setStroke( origStroke );
    }

    /**
     * Bilder in Theorie nur für deutliches verkleinern benötigt (min Faktor 0.5)
     * 
     * @param image
     *            Bild
     * @param trans
     *            berechnete Transformation
     * @return verarbeitetes bild
     */
    protected Image scaleImage( Graphics2D renderer, AffineTransform trans, Image image ) {
        // The entry test compares the signed scale factors, the loop their absolute values; a
        // mirrored axis with scale -1 enters the if but causes no halving unless the other axis is
        // below 0.5.
        if( trans.getScaleX() < 0.5 || trans.getScaleY() < 0.5 ) {
            AffineTransform tx = new AffineTransform( trans );
            // halve the image step by step until the remaining scale is at least 0.5
            while( Math.abs( tx.getScaleX() ) < 0.5 || Math.abs( tx.getScaleY() ) < 0.5 ) {
                // Halving stops once either side is at most 1 pixel; the image is returned at that
                // size even though the remaining scale may still be below 0.5.
                if( image.getWidth( null ) > 1 && image.getHeight( null ) > 1 ) {
                    try {
                        // A non-buffered image is copied as TYPE_INT_ARGB; BufferedImage types at
                        // or above TYPE_BYTE_BINARY, the binary and indexed ones, are copied as
                        // TYPE_INT_RGB, which has no alpha channel.
                        int imgType = image instanceof BufferedImage ? ((BufferedImage)image).getType() : BufferedImage.TYPE_INT_ARGB;
                        if( imgType >= BufferedImage.TYPE_BYTE_BINARY ) {
                            imgType = BufferedImage.TYPE_INT_RGB;
                        }
                        // The three-argument BufferedImage constructor does not accept
                        // TYPE_CUSTOM, so such images are copied as TYPE_INT_ARGB.
                        if( imgType == BufferedImage.TYPE_CUSTOM ) {
                            imgType = BufferedImage.TYPE_INT_ARGB;
                        }
                        // Integer division rounds odd sizes down, so 1001 pixels become 500.
                        BufferedImage bimg = new BufferedImage( image.getWidth( null ) / 2, image.getHeight( null ) / 2,
                                imgType );
                        Graphics2D  bimgGraphics = (Graphics2D)bimg.getGraphics();
                        bimgGraphics.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
                        bimgGraphics.drawImage( image, 0, 0, bimg.getWidth(), bimg.getHeight(), null );
                        image = bimg;
                    } catch( OutOfMemoryError e ) {
                        // on an OutOfMemoryError fall back to the scaled instance
                        image = image.getScaledInstance( image.getWidth( null ) / 2, image.getHeight( null ) / 2,
                                BufferedImage.SCALE_SMOOTH );
                    }
                    // Doubling tx tracks the scale that is still left to apply; example: 0.1
                    // becomes 0.2, 0.4, then 0.8, three halvings for an image one eighth the size.
                    tx.scale( 2.0, 2.0 );
                    // The renderer is scaled by the same factor so the smaller image covers the
                    // original area; the caller must restore the renderer's transform after
                    // drawing.
                    renderer.scale( 2.0, 2.0 );
                } else {
                    return image;
                }
            }
            return image;
        }
        return image;
    }

    /**
     * Bilder in Theorie nur für deutliches verkleinern benötigt (min Faktor 0.5)
     * 
     * @param imgSize
     *            Bild
     * @param w
     *            berechnete Breite auf Zielgraphic
     * @param h
     *            berechnete Höhe auf Zielgraphic
     * @return verarbeitetes bild
     */
    protected Image scaleInternImage( int w, int h, Image imgSize ) {
        // Each pass halves both sides until each side is at most twice its target; with a target
        // of 0 or less the halving reaches a zero-size BufferedImage, which the constructor
        // rejects with IllegalArgumentException.
        while( imgSize.getWidth( null ) > w * 2 || imgSize.getHeight( null ) > h * 2 ) {
            try {
                // A non-buffered image or a custom-type BufferedImage is copied as TYPE_INT_ARGB.
                // Any other BufferedImage keeps its own type.
                int imgType = imgSize instanceof BufferedImage ? ((BufferedImage)imgSize).getType() : BufferedImage.TYPE_INT_ARGB;
                if( imgType == BufferedImage.TYPE_CUSTOM ) {
                    imgType = BufferedImage.TYPE_INT_ARGB;
                }
                // Integer division rounds odd sizes down, as in scaleImage.
                BufferedImage bimg = new BufferedImage( imgSize.getWidth( null ) / 2, imgSize.getHeight( null ) / 2,
                        imgType );
                Graphics2D  bimgGraphics = (Graphics2D)bimg.getGraphics();
                bimgGraphics.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
                bimgGraphics.drawImage( imgSize, 0, 0, bimg.getWidth(), bimg.getHeight(), null );
                imgSize = bimg;
            } catch( OutOfMemoryError e ) {
                // on an OutOfMemoryError fall back to the scaled instance
                imgSize = imgSize.getScaledInstance( imgSize.getWidth( null ) / 2, imgSize.getHeight( null ) / 2,
                        BufferedImage.SCALE_SMOOTH );
            }
        }
        return imgSize;
    }

    /**
     * Diese Methode schreibt dieses Kommando mit allen Parametern in einen Bytestream. Jedes Kommando hat eine Methode an Parametern
     * (und deren Typen) die man auslesen muss um es wiederherstellen zu können. Hier wird das geregelt.
     * 
     * @param out
     *            Schreiberaum
     * @throws IOException
     *             Fehle beim Schreiben
     */
    public void writeTo( DataOutput out ) throws IOException {
        // A null output writes nothing, not even the ordinal.
        if( out == null ) {
            return;
        }
        // A SET_TRANSFORM whose GraphicsObjectID does not report isReleased produces no record at
        // all, so the ordinal is skipped as well.
        if( method == MethodNames.SET_TRANSFORM ) {
            if( !((GraphicsObjectID)parameters[0]).isReleased() ) {
                return;
            }
        }
        // The tag comes first so a reader can choose the layout; this is the enum ordinal, which
        // is why the constant order matters.
        out.writeInt( method.ordinal() );
        switch( method ) {
            // Layout: hint count, then a key id and a value id for each entry.
            case ADD_RENDERING_HINTS:
                writeRenderingHints( out, (Map<?, ?>)parameters[0] );
                break;
            // Layout: winding rule, segments and a -1 terminator as produced by writeShape.
            case CLIP:
            case DRAW:
            case FILL:
                writeShape( out, (Shape)parameters[0] );
                break;
            // Layout: length-prefixed PNG image, then six transform doubles; the ImageObserver is
            // not written.
            case DRAW_IMAGE_WITH_XFORM:
            case DRAW_RENDERABLE_IMAGE:
            case DRAW_RENDERED_IMAGE:
                writeImage( out, (Image)parameters[0] );
                writeTransform( out, (AffineTransform)parameters[1] );
                break;
            // Writes the image and the Integers at indexes 2 and 3; the BufferedImageOp at index 1
            // is not written.
            case DRAW_IMAGE_WITH_BUFF_IMG:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 2, 2, parameters, out );
                break;
            // writeUTF rejects strings whose modified UTF-8 form exceeds 65535 bytes with
            // UTFDataFormatException.
            case DRAW_STRING_WITH_FLOAT:
                out.writeUTF( (String)parameters[0] );
                out.writeFloat( ((Float)parameters[1]).floatValue() );
                out.writeFloat( ((Float)parameters[2]).floatValue() );
                break;
            // The two Integers at indexes 1 and 2 follow the string.
            case DRAW_STRING_WITH_INT:
                out.writeUTF( (String)parameters[0] );
                writeIntParams( 2, 1, parameters, out );
                break;
            case DRAW_ARC:
                writeIntParams( 6, 0, parameters, out );
                break;
            // Writes the x and y at indexes 1 and 2; the observer at index 3 is not written.
            case DRAW_IMAGE_WITH_OBS:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 2, 1, parameters, out );
                break;
            // Color at index 3 is written after the coordinates as a packed ARGB int.
            case DRAW_IMAGE_WITH_BG:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 2, 1, parameters, out );
                writeColor( out, (Color)parameters[3] );
                break;
            // Writes x, y, width and height from indexes 1 to 4.
            case DRAW_IMAGE_WITH_SIZE:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 4, 1, parameters, out );
                break;
            // Background color sits at index 5, after the four size values.
            case DRAW_IMAGE_WITH_SIZE_AND_BG:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 4, 1, parameters, out );
                writeColor( out, (Color)parameters[5] );
                break;
            // Writes the eight corner values from indexes 1 to 8.
            case DRAW_IMAGE_WITH_CORNER:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 8, 1, parameters, out );
                break;
            // Background color sits at index 9, after the eight corners.
            case DRAW_IMAGE_WITH_CORNER_AND_BG:
                writeImage( out, (Image)parameters[0] );
                writeIntParams( 8, 1, parameters, out );
                writeColor( out, (Color)parameters[9] );
                break;
            case DRAW_LINE:
                writeIntParams( 4, 0, parameters, out );
                break;
            case DRAW_OVAL:
                writeIntParams( 4, 0, parameters, out );
                break;
            case DRAW_ROUND_RECT:
                writeIntParams( 6, 0, parameters, out );
                break;
            case FILL_ARC:
                writeIntParams( 6, 0, parameters, out );
                break;
            case FILL_OVAL:
                writeIntParams( 4, 0, parameters, out );
                break;
            case FILL_ROUND_RECT:
                writeIntParams( 6, 0, parameters, out );
                break;
            // Each array is written with its own length first, and the point count is written
            // separately, so a count smaller than the arrays survives the round trip.
            case DRAW_POLYGON:
            case DRAW_POLYLINE:
            case FILL_POLYGON:
                int[] xPoints = (int[])parameters[0];
                out.writeInt( xPoints.length );
                for( int i : xPoints ) {
                    out.writeInt( i );
                }
                int[] yPoints = (int[])parameters[1];
                out.writeInt( yPoints.length );
                for( int i : yPoints ) {
                    out.writeInt( i );
                }
                out.writeInt( ((Integer)parameters[2]).intValue() );
                break;
            case ROTATE:
                out.writeDouble( ((Double)parameters[0]).doubleValue() );
                break;
            case ROTATE_WITH_COORDS:
                out.writeDouble( ((Double)parameters[0]).doubleValue() );
                out.writeDouble( ((Double)parameters[1]).doubleValue() );
                out.writeDouble( ((Double)parameters[2]).doubleValue() );
                break;
            case SCALE:
                out.writeDouble( ((Double)parameters[0]).doubleValue() );
                out.writeDouble( ((Double)parameters[1]).doubleValue() );
                break;
            case SHEAR:
                out.writeDouble( ((Double)parameters[0]).doubleValue() );
                out.writeDouble( ((Double)parameters[1]).doubleValue() );
                break;
            case TRANSFORM:
                writeTransform( out, (AffineTransform)parameters[0] );
                break;
            case TRANSLATE_WITH_INT:
                writeIntParams( 2, 0, parameters, out );
                break;
            case TRANSLATE_WITH_DOUBLE:
                out.writeDouble( ((Double)parameters[0]).doubleValue() );
                out.writeDouble( ((Double)parameters[1]).doubleValue() );
                break;
            case CLEAR_RECT:
                writeIntParams( 4, 0, parameters, out );
                break;
            case CLIP_RECT:
                writeIntParams( 4, 0, parameters, out );
                break;
            case COPY_AREA:
                writeIntParams( 6, 0, parameters, out );
                break;
            case FILL_RECT:
                writeIntParams( 4, 0, parameters, out );
                break;
            case SET_CLIP:
                writeIntParams( 4, 0, parameters, out );
                break;
            // Only the key is written; the clip is not sent, so the reading side stores its own
            // current clip under this key.
            case GET_CLIP:
                out.writeInt( ((Integer)parameters[0]).intValue() );
                break;
            // Layout: Boolean flag, then either an int key when true or a shape when false,
            // matching the two replay branches in run.
            case SET_CLIP_WITH_SHAPE:
                boolean readFromMap = ((Boolean)parameters[0]).booleanValue();
                out.writeBoolean( readFromMap );
                if( readFromMap ) {
                    out.writeInt( ((Integer)parameters[1]).intValue() );
                } else {
                    writeShape( out, (Shape)parameters[1] );
                }
                break;
            case SET_BACKGROUND:
                writeColor( out, (Color)parameters[0] );
                break;
            case SET_COLOR:
                writeColor( out, (Color)parameters[0] );
                break;
            // writeComposite writes bytes only for AlphaComposite and BlendComposite; any other
            // composite leaves just the ordinal.
            case SET_COMPOSITE:
                writeComposite( out, (Composite)parameters[0] );
                break;
            case DISPOSE:
                // Nichts weiter zu tun
                break;
            case SET_XOR_MODE:
                writeColor( out, (Color)parameters[0] );
                break;
            case SET_PAINT_MODE:
                // Nichts weiter zu tun
                break;
            // Only name, style and integer size are written, so font attributes such as
            // background, superscript or strikethrough that run's text drawing reads are not part
            // of the record.
            case SET_FONT:
                writeFont( out, (Font)parameters[0] );
                break;
            // The plain paint variant is cast to Color and written as one packed ARGB int.
            case SETPAINT:
                out.writeInt( ((Color)parameters[0]).getRGB() );
                break;
            // Any other paint goes through Java serialization, prefixed by its byte length.
            case SET_PAINT_CUSTOM:
                writeSerialized( out, parameters[0] );
                break;
            // Points are narrowed from double to float and colors written as ARGB ints, followed
            // by the cyclic flag.
            case SET_GRADIENT_PAINT:
                GradientPaint gPaint = (GradientPaint)parameters[0];
                Point2D p1 = gPaint.getPoint1();
                out.writeFloat( (float)p1.getX() );
                out.writeFloat( (float)p1.getY() );
                out.writeInt( gPaint.getColor1().getRGB() );
                Point2D p2 = gPaint.getPoint2();
                out.writeFloat( (float)p2.getX() );
                out.writeFloat( (float)p2.getY() );
                out.writeInt( gPaint.getColor2().getRGB() );
                out.writeBoolean( gPaint.isCyclic() );
                break;
            case SET_LINEAR_GRADIENT_PAINT:
                LinearGradientPaint lgPaint = (LinearGradientPaint)parameters[0];
                Point2D start = lgPaint.getStartPoint();
                out.writeFloat( (float)start.getX() );
                out.writeFloat( (float)start.getY() );

                Point2D end = lgPaint.getEndPoint();
                out.writeFloat( (float)end.getX() );
                out.writeFloat( (float)end.getY() );

                writeFloatArray( out, lgPaint.getFractions() );
                writeColorArray( out, lgPaint.getColors() );

                // Cycle method and color space are written as enum ordinals, so their library
                // order is part of this format.
                out.writeInt( lgPaint.getCycleMethod().ordinal() );
                out.writeInt( lgPaint.getColorSpace().ordinal() );

                AffineTransform lgPaintTrans = lgPaint.getTransform();
                writeTransform( out, lgPaintTrans );
                break;
            // The radial layout writes no color space and no gradient transform, unlike the linear
            // layout above.
            case SET_RADIAL_GRADIENT_PAINT:
                RadialGradientPaint rgPaint = (RadialGradientPaint)parameters[0];

                Point2D center = rgPaint.getCenterPoint();
                out.writeFloat( (float)center.getX() );
                out.writeFloat( (float)center.getY() );

                float r = rgPaint.getRadius();
                out.writeFloat( r );

                Point2D focus = rgPaint.getFocusPoint();
                out.writeFloat( (float)focus.getX() );
                out.writeFloat( (float)focus.getY() );

                writeFloatArray( out, rgPaint.getFractions() );
                writeColorArray( out, rgPaint.getColors() );

                out.writeInt( rgPaint.getCycleMethod().ordinal() );
                break;
            // Writes the texture image as PNG, then the anchor rectangle as four floats.
            case SET_TEXTURE_PAINT:
                TexturePaint tPaint = (TexturePaint)parameters[0];
                BufferedImage tImg = tPaint.getImage();
                writeImage( out, tImg );
                Rectangle2D anchor = tPaint.getAnchorRect();
                out.writeFloat( (float)anchor.getX() );
                out.writeFloat( (float)anchor.getY() );
                out.writeFloat( (float)anchor.getWidth() );
                out.writeFloat( (float)anchor.getHeight() );
                break;
            // A single hint uses the same layout as a map with one entry, so the reader handles
            // both the same way.
            case SET_RENDERING_HINT:
                writeRenderingHint( out );
                break;
            case SET_RENDERING_HINTS:
                writeRenderingHints( out, (Map<?, ?>)parameters[0] );
                break;
            // Only the numeric id is written; the reader resolves it against transforms it stored
            // earlier.
            case SET_TRANSFORM:
                out.writeInt( ((GraphicsObjectID)parameters[0]).intValue() );
                break;
            case CREATE:
                // Nichts weiter zu tun
                break;
            case GET_TRANSFORM:
                // Nichts weiter zu tun
                break;
            // Requires a BasicStroke; another Stroke type throws ClassCastException here.
            case SET_STROKE:
                BasicStroke s = (BasicStroke)parameters[0];
                out.writeFloat( s.getLineWidth() );
                out.writeInt( s.getEndCap() );
                out.writeInt( s.getLineJoin() );
                out.writeFloat( s.getMiterLimit() );
                float[] dashArray = s.getDashArray();

                // -1 marks a solid stroke without dash array, so the reader can tell it apart from
                // an empty array; with -1 the loop writes nothing. Example: dashes {4, 2} write 2,
                // 4.0, 2.0.
                int dashLength = (dashArray == null) ? -1 : dashArray.length;
                out.writeInt( dashLength );
                for( int i = 0; i < dashLength; i++ ) {
                    out.writeFloat( dashArray[i] );
                }
                out.writeFloat( s.getDashPhase() );
                break;
            // The rectangle is written as four ints, then the shape and the onStroke flag.
            case HIT:
                Rectangle rect = (Rectangle)parameters[0];
                out.writeInt( rect.x );
                out.writeInt( rect.y );
                out.writeInt( rect.width );
                out.writeInt( rect.height );
                writeShape( out, (Shape)parameters[1] );
                out.writeBoolean( ((Boolean)parameters[2]).booleanValue() );
                break;
            // Matches run's argument order: two Booleans, then the composite at index 2.
            case ADDLAYER:
                out.writeBoolean( ((Boolean)parameters[0]).booleanValue() );
                out.writeBoolean( ((Boolean)parameters[1]).booleanValue() );
                writeComposite( out, (Composite)parameters[2] );
                break;
            case INITIALIZE:
                // Bounds are written as four doubles, then the transform as six doubles.
                Rectangle2D bounds = (Rectangle2D)parameters[0];
                AffineTransform transform = (AffineTransform)parameters[1];
                out.writeDouble( bounds.getX() );
                out.writeDouble( bounds.getY() );
                out.writeDouble( bounds.getWidth() );
                out.writeDouble( bounds.getHeight() );
                writeTransform( out, transform );
                break;
            case DRAWLAYER:
                // Nichts weiter zu tun
                break;
            // The ordinal has already been written when this throws, so the output holds an
            // incomplete record.
            default:
                throw new IllegalStateException( "Kein Methodenname gefunden:" + method.toString() );
        }

    }

    /**
     * The object is serialized into memory first so its byte count can be written before the bytes
     * themselves.
     */
    private void writeSerialized( DataOutput out, Object obj ) {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutputStream dout = new ObjectOutputStream( bs );
            dout.writeObject( obj );
            // Closing flushes the object stream's buffered data into bs; reading size() before
            // that would give a short count.
            dout.close();
            out.writeInt( bs.size() );
            out.write( bs.toByteArray() );
        } catch( IOException e ) {
            // Both serialization failures, such as a non-serializable paint, and write failures on
            // out end up here as IllegalArgumentException naming the class.
            throw new IllegalArgumentException( "Kann nicht serialisieren:" + obj.getClass().getName(), e );
        }
    }

    /**
     * Both known types share a leading layout of tag byte, int and float; other composite types
     * write no bytes at all.
     */
    protected void writeComposite( DataOutput out, Composite c ) throws IOException {
        if( c instanceof AlphaComposite ) {
            AlphaComposite comp = (AlphaComposite)c;
            int compositeType = 0; // 0 für normales AlphaComposite
            out.writeByte( compositeType );
            out.writeInt( comp.getRule() );
            out.writeFloat( comp.getAlpha() );
        } else if( c instanceof BlendComposite ) {
            BlendComposite bComp = (BlendComposite)c;
            int compositeType = 1; // 1 für BlendComposite
            out.writeByte( compositeType );
            // Fills the slot where AlphaComposite has its rule, so the first three fields line up
            // for both types.
            out.writeInt( 0 ); // int default 0
            out.writeFloat( bComp.getAlpha() );
            out.writeByte( bComp.getMode().getId() );
            // The flag tells the reader whether a PNG mask follows.
            boolean maskAvailable = bComp.getMask() != null;
            out.writeBoolean( maskAvailable );
            if( maskAvailable ) {
                BufferedImage mask = bComp.getMask();
                writeImage( out, mask );
            }
        }
    }

    /**
     * Length-prefixed so the reader knows how many floats follow.
     */
    private void writeFloatArray( DataOutput out, float[] floatArray ) throws IOException {
        out.writeInt( floatArray.length );
        for( int i = 0; i < floatArray.length; i++ ) {
            out.writeFloat( floatArray[i] );
        }
    }

    /**
     * Length-prefixed, then each color as a packed ARGB int.
     */
    private void writeColorArray( DataOutput out, Color[] colors ) throws IOException {
        out.writeInt( colors.length );
        for( int i = 0; i < colors.length; i++ ) {
            out.writeInt( colors[i].getRGB() );
        }
    }

    /**
     * Reads key and value from indexes 0 and 1 of the field directly and wraps them as a one-entry
     * map.
     */
    private void writeRenderingHint( DataOutput out ) throws IOException {
        Map<Key, Object> map = Collections.singletonMap( (Key)parameters[0], parameters[1] );
        writeRenderingHints( out, map );
    }

    private void writeRenderingHints( DataOutput out, Map<?, ?> map ) throws IOException {
        // Layout: entry count, then exactly two ints per entry, a key id and a value id, with -1
        // for anything unknown, so a reader can always skip an entry by reading two ints. The ids
        // are fixed numbers that readers depend on.
        Set<?> keys = map.keySet();
        out.writeInt( keys.size() );
        for( Object key : keys ) {
            Object value = map.get( key );
            if( key instanceof Key ) {
                if( RenderingHints.KEY_ANTIALIASING.equals( key ) ) {
                    out.writeInt( 0 ); // Id für KEY_ANTIALIASING 
                    if( RenderingHints.VALUE_ANTIALIAS_ON.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_ANTIALIAS_ON
                    } else if( RenderingHints.VALUE_ANTIALIAS_OFF.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_ANTIALIAS_OFF
                    } else if( RenderingHints.VALUE_ANTIALIAS_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_ANTIALIAS_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_RENDERING.equals( key ) ) {
                    out.writeInt( 1 ); // Id für KEY_RENDERING
                    if( RenderingHints.VALUE_RENDER_SPEED.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_RENDER_SPEED
                    } else if( RenderingHints.VALUE_RENDER_QUALITY.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_RENDER_QUALITY
                    } else if( RenderingHints.VALUE_RENDER_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_RENDER_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_DITHERING.equals( key ) ) {
                    out.writeInt( 2 ); // Id für KEY_DITHERING
                    if( RenderingHints.VALUE_DITHER_DISABLE.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_DITHER_DISABLE
                    } else if( RenderingHints.VALUE_DITHER_ENABLE.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_DITHER_ENABLE
                    } else if( RenderingHints.VALUE_DITHER_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_DITHER_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_TEXT_ANTIALIASING.equals( key ) ) {
                    out.writeInt( 3 ); // Id für KEY_TEXT_ANTIALIASING
                    if( RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_TEXT_ANTIALIAS_ON
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_OFF.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_TEXT_ANTIALIAS_OFF
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_TEXT_ANTIALIAS_DEFAULT
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_GASP.equals( value ) ) {
                        out.writeInt( 3 ); // Id für VALUE_TEXT_ANTIALIAS_GASP
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB.equals( value ) ) {
                        out.writeInt( 4 ); // Id für VALUE_TEXT_ANTIALIAS_LCD_HRGB
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HBGR.equals( value ) ) {
                        out.writeInt( 5 ); // Id für VALUE_TEXT_ANTIALIAS_LCD_HBGR
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VRGB.equals( value ) ) {
                        out.writeInt( 6 ); // Id für VALUE_TEXT_ANTIALIAS_LCD_VRGB
                    } else if( RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_VBGR.equals( value ) ) {
                        out.writeInt( 7 ); // Id für VALUE_TEXT_ANTIALIAS_LCD_VBGR
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_TEXT_LCD_CONTRAST.equals( key ) ) {
                    // For this key the second int is the raw contrast value rather than a value
                    // id.
                    out.writeInt( 4 ); // Id für KEY_TEXT_LCD_CONTRAST
                    if( value instanceof Integer ) {
                        out.writeInt( ((Integer)value).intValue() ); // Value sollte > 100 und < 250 sein
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_FRACTIONALMETRICS.equals( key ) ) {
                    out.writeInt( 5 ); // Id für KEY_FRACTIONALMETRICS
                    if( RenderingHints.VALUE_FRACTIONALMETRICS_OFF.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_FRACTIONALMETRICS_OFF
                    } else if( RenderingHints.VALUE_FRACTIONALMETRICS_ON.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_FRACTIONALMETRICS_ON
                    } else if( RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_FRACTIONALMETRICS_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_INTERPOLATION.equals( key ) ) {
                    out.writeInt( 6 ); // Id für KEY_INTERPOLATION
                    if( RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                    } else if( RenderingHints.VALUE_INTERPOLATION_BILINEAR.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_INTERPOLATION_BILINEAR
                    } else if( RenderingHints.VALUE_INTERPOLATION_BICUBIC.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_INTERPOLATION_BICUBIC
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_ALPHA_INTERPOLATION.equals( key ) ) {
                    out.writeInt( 7 ); // Id für KEY_ALPHA_INTERPOLATION
                    if( RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_ALPHA_INTERPOLATION_SPEED
                    } else if( RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_ALPHA_INTERPOLATION_QUALITY
                    } else if( RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_ALPHA_INTERPOLATION_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_COLOR_RENDERING.equals( key ) ) {
                    out.writeInt( 8 ); // Id für KEY_COLOR_RENDERING
                    if( RenderingHints.VALUE_COLOR_RENDER_SPEED.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_COLOR_RENDER_SPEED
                    } else if( RenderingHints.VALUE_COLOR_RENDER_QUALITY.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_COLOR_RENDER_QUALITY
                    } else if( RenderingHints.VALUE_COLOR_RENDER_DEFAULT.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_COLOR_RENDER_DEFAULT
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHints.KEY_STROKE_CONTROL.equals( key ) ) {
                    out.writeInt( 9 ); // Id für KEY_STROKE_CONTROL
                    if( RenderingHints.VALUE_STROKE_DEFAULT.equals( value ) ) {
                        out.writeInt( 0 ); // Id für VALUE_STROKE_DEFAULT
                    } else if( RenderingHints.VALUE_STROKE_NORMALIZE.equals( value ) ) {
                        out.writeInt( 1 ); // Id für VALUE_STROKE_NORMALIZE
                    } else if( RenderingHints.VALUE_STROKE_PURE.equals( value ) ) {
                        out.writeInt( 2 ); // Id für VALUE_STROKE_PURE
                    } else {
                        out.writeInt( -1 ); // Id für unbekannten Wert
                    }
                } else if( RenderingHintLowerImage.KEY.equals( key ) ) {
                    // The value must be an Integer; another type throws ClassCastException here.
                    out.writeInt( 10 ); // Id für RenderingHintLowerImage.KEY
                    out.writeInt( ((Integer)value).intValue() ); // 1 = true, 0 false
                } else {
                    out.writeInt( -1 ); // Id für unbekannten Wert
                    out.writeInt( -1 ); // Id für unbekannten Wert
                }
            } else {
                out.writeInt( -1 ); // Id für unbekannten Wert
                out.writeInt( -1 ); // Id für unbekannten Wert
            }
        }
    }

    /**
     * Writes count Integers starting at index start; example: (4, 1) writes indexes 1, 2, 3 and 4.
     */
    private static void writeIntParams( int count, int start, Object[] parameters, DataOutput out ) throws IOException {
        for( int i = 0; i < count; i++ ) {
            out.writeInt( ((Integer)parameters[i + start]).intValue() );
        }
    }

    /**
     * getRGB packs alpha into the top byte, so transparency is kept.
     */
    private final void writeColor( DataOutput out, Color c ) throws IOException {
        out.writeInt( c.getRGB() );
    }

    /**
     * Order is m00, m10, m01, m11, m02, m12, the same order the six-argument AffineTransform
     * constructor takes.
     */
    private void writeTransform( DataOutput out, AffineTransform trans ) throws IOException {
        out.writeDouble( trans.getScaleX() );
        out.writeDouble( trans.getShearY() );
        out.writeDouble( trans.getShearX() );
        out.writeDouble( trans.getScaleY() );
        out.writeDouble( trans.getTranslateX() );
        out.writeDouble( trans.getTranslateY() );
    }

    /**
     * Only name, style and integer size are written; fractional sizes are truncated by getSize.
     */
    protected void writeFont( DataOutput out, Font font ) throws IOException {
        out.writeUTF( font.getName() );
        out.writeInt( font.getStyle() );
        out.writeInt( font.getSize() );
    }

    /**
     * A null shape writes a single -1 where the winding rule would go; since winding rules are 0
     * or 1, a reader can tell the two apart.
     */
    private final void writeShape( DataOutput out, Shape s ) throws IOException {
        if( s == null ) {
            out.writeInt( -1 );
        } else {
            // Iterates the untransformed path and writes coordinates as floats.
            PathIterator it = s.getPathIterator( null );
            out.writeInt( it.getWindingRule() );
            float coords[] = new float[6];
            while( !it.isDone() ) {
                int type = it.currentSegment( coords );
                out.writeInt( type );
                // Each segment writes its type and then 0, 2, 4 or 6 floats. Example: a line from
                // (0, 0) to (10, 5) writes winding rule, MOVETO 0 0, LINETO 10 5, then -1.
                switch( type ) {
                    case PathIterator.SEG_CLOSE:
                        break;
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        out.writeFloat( coords[0] );
                        out.writeFloat( coords[1] );
                        break;
                    case PathIterator.SEG_QUADTO:
                        out.writeFloat( coords[0] );
                        out.writeFloat( coords[1] );
                        out.writeFloat( coords[2] );
                        out.writeFloat( coords[3] );
                        break;
                    case PathIterator.SEG_CUBICTO:
                        out.writeFloat( coords[0] );
                        out.writeFloat( coords[1] );
                        out.writeFloat( coords[2] );
                        out.writeFloat( coords[3] );
                        out.writeFloat( coords[4] );
                        out.writeFloat( coords[5] );
                        break;
                    default:
                        throw new RuntimeException( "Unknown Shape Segment type:" + type );
                }
                it.next();
            }
            // Segment types are never negative, so -1 marks the end of the path.
            out.writeInt( -1 );
        }
    }

    /**
     * Achtung, die Orginalgröße des Bildes wird komprimiert!
     * 
     * @param out
     * @param img
     * @throws IOException
     */
    protected void writeImage( DataOutput out, Image img ) throws IOException {
        // The encoder's bytes are written with their length first so the reader knows where the
        // image ends.
        byte[] png;
        png = PNGEncoder.getPNGImageData( img );
        out.writeInt( png.length );
        out.write( png );
    }

    /**
     * ID des Grafikobjektes
     * 
     * @return ID
     */
    public int getId() {
        return this.graphicsId;
    }


    /**
     * Methodenname der Methode von {@link LayerGraphics2D} von der die Parameter übertragen wurden.
     * 
     * @return MethodenName (siehe API)
     */
    public MethodNames getName() {
        return method;
    }

    @Override
    public String toString() {
        // Format is [id]NAME( arguments ) with a space after each argument; a null array shows a
        // marker instead of the arguments.
        StringBuilder buffer = new StringBuilder();
        buffer.append( "[" );
        buffer.append( this.graphicsId );
        buffer.append( "]" );
        buffer.append( method.name() );
        buffer.append( "( " );
        if( parameters == null ) {
            buffer.append( "***NULL PARAMS***" );
        } else {
            for( Object obj : parameters ) {
                if( obj instanceof String ) {
                    buffer.append( "\"" + obj.toString() + "\"" );
                } else if( obj instanceof GeneralPath ) {
                    GeneralPath path = (GeneralPath)obj;
                    PathIterator path_it = path.getPathIterator( null );
                    buffer.append( "windingRule=" + path_it.getWindingRule() );
                    buffer.append( "(" );
                    float[] points = new float[6];
                    while( !path_it.isDone() ) {
                        int type = path_it.currentSegment( points );
                        buffer.append( "type=" + type + "  " );
                        buffer.append( Arrays.toString( points ) );
                        buffer.append( "," );
                        path_it.next();
                    }
                    buffer.append( ")" );
                } else if( obj instanceof Number || obj instanceof Double || obj instanceof Paint || obj instanceof Shape
                        || obj instanceof AffineTransform ) {
                    buffer.append( obj.toString() );
                } else {
                    buffer.append( obj == null ? "null" : obj.getClass().getSimpleName() + ":" + obj.toString() );
                }
                buffer.append( " " );
            }
        }
        buffer.append( ")" );
        return buffer.toString();
    }

    /**
     * Ändere den gespeicherten Methdonnamen.
     * 
     * @param name
     *            Name der dann ausgeführt wird
     */
    public void setMethod( MethodNames name ) {
        // Unlike the constructor this accepts null, and the new method must match the layout of
        // the existing argument array, since run and writeTo read that array according to the
        // name.
        method = name;
    }

    /**
     * Setze einen Paramter individuell
     * 
     * @param idx
     *            index des Parameters
     * @param param
     *            Parameter
     */
    public void setParameter( int idx, Object param ) {
        // Writes into the shared array in place; an index outside it throws
        // ArrayIndexOutOfBoundsException.
        parameters[idx] = param;
    }

    /**
     * Hole die gespeicherten Parameter dieses Objektes
     * 
     * @return Parameter
     */
    public Object[] getParameters() {
        // Returns the stored array itself, so changes by the caller affect later run and writeTo
        // calls.
        return parameters;
    }

    /**
     * A null root graphics counts as false; otherwise the exact class name is compared as a
     * string, so subclasses of that class do not match.
     */
    private static boolean isSunRootGraphics(@Nonnull LayerGraphics2D graphics) {
        if( graphics.getRootGraphics() == null ) {
            return false;
        }
        return graphics.getRootGraphics().getClass().getName().equals( "sun.java2d.SunGraphics2D" );
    }

}
