/*
 * Records Java2D drawing calls as commands in a BufferedGraphicsProvider instead of drawing them,
 * tagging each command with the id of the graphics object that issued it. For most state changes
 * (paint, font, stroke, clip) the GraphicsBase superclass state is updated as well, so queries
 * answer as a live graphics would; several setters skip recording when the value is unchanged.
 * Transforms handed out by getTransform and clips handed out by getClip are registered in the
 * provider's maps, and later setTransform or setClip calls refer to them by id. The primary
 * graphics (id 0) can replay the list onto another Graphics2D with drawTo, or write it to a
 * stream. While the drawing flag set through setDrawing is true, several methods record without
 * deduplicating or touching the superclass state.
 */
package com.inet.graphics.buffered;

import com.inet.annotations.InternalApi;
import com.inet.graphics.GraphicsBase;
import com.inet.logging.LogManager;
import com.inet.shared.utils.BlendComposite;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implementing Externalizable means the public no-argument constructor is the one Java
 * serialization invokes before readExternal fills the command list.
 */
@InternalApi
public class BufferedGraphics2D extends GraphicsBase implements Externalizable {

    /**
     * The provider to store the graphic methods.
     */
    private BufferedGraphicsProvider graphicsProvider;

    /**
     * The ID of this graphics. The primary graphics element has the ID "0".
     */
    private int graphicsId = 0;

    /**
     * May be null. getFontMetrics asks it first and falls back to the superclass when it is null
     * or returns null.
     */
    private final FontMetricsProvider fontMetricsProvider;

    /**
     * Id under which the current clip is stored in the provider's clip map, or null once any
     * clip-changing call has made that stored clip stale. It is only trusted together with
     * clipTransform.
     */
    private Integer clipId = null;

    /**
     * Transform in effect when clipId was assigned. getClip and setClip reuse clipId only while
     * the current internal transform still equals this value.
     */
    private AffineTransform clipTransform = null;

    /**
     * When true, clip, setPaint, setRenderingHint and setClip record commands without comparing
     * against or updating the superclass state, and getClip refuses to run.
     */
    private boolean drawing = false;

    /**
     * The constructor for the {@link BufferedGraphics2D}-Object...
     */
    public BufferedGraphics2D() {
        // Passing null leaves font metrics entirely to the superclass.
        this((FontMetricsProvider)null);
    }

    /**
     * The constructor for the {@link BufferedGraphics2D}-Object.
     *
     * @param fontMetricsProvider FontMetricsProvider. Can be null
     */
    public BufferedGraphics2D(FontMetricsProvider fontMetricsProvider) {
        // Each instance built this way owns a fresh, empty provider.
        this.graphicsProvider = new BufferedGraphicsProvider();
        this.fontMetricsProvider = fontMetricsProvider;
    }

    /**
     * Constructor to use a predefined {@link BufferedGraphicsProvider}.
     *
     * @param bgp the BufferedGraphicsProvider needed to get informations and wrappers for the graphic methods
     */
    public BufferedGraphics2D(BufferedGraphicsProvider bgp) {
        // With this constructor the font metrics come from the default AWT toolkit. The superclass
        // is consulted only if the toolkit returns null.
        this.fontMetricsProvider = new FontMetricsProvider() {

            @Override
            public FontMetrics getFontMetrics(Font font) {
                return Toolkit.getDefaultToolkit().getFontMetrics(font);
            }
        };
        this.graphicsProvider = bgp;
    }

    /**
     * Returns the provider that stores the graphic methods.
     *
     * @return the provider
     */
    public BufferedGraphicsProvider getGraphicsProvider() {
        return graphicsProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addRenderingHints(Map hints) {
        // A null map fails here with IllegalArgumentException before anything is recorded.
        if (hints == null) {
            throw new IllegalArgumentException("Map ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.ADD_RENDERING_HINTS, hints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clip(Shape shape) {
        // Outside drawing the superclass clip is intersected first. The cached clip id is then
        // dropped because the intersection changes the clip, even when the shape turns out to be
        // null.
        if (!drawing) {
            super.clip(shape);
        }
        clipId = null;
        clipTransform = null;

        if (shape == null) {
            throw new IllegalArgumentException("Shape ist null");
        }
        // A copy is recorded so that later changes to the caller's shape cannot alter the command.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.CLIP, copyShape(shape));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void draw(Shape shape) {
        if (shape == null) {
            throw new IllegalArgumentException("Shape ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW, copyShape(shape));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        if (g == null) {
            throw new IllegalArgumentException("GlyphVector ist null");
        }

        // The glyphs are turned into their outline at (x, y) and recorded as an ordinary FILL.
        // Replay therefore needs neither the font nor the glyph vector.
        fill(g.getOutline(x, y));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        if (xform == null) {
            throw new IllegalArgumentException("AffineTransform ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_XFORM, img, xform, obs);
        // Nothing is drawn or loaded yet, so the method reports completion unconditionally.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_BUFF_IMG, img, op, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        if (xform == null) {
            throw new IllegalArgumentException("AffineTransform ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_RENDERABLE_IMAGE, img, xform);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        if (xform == null) {
            throw new IllegalArgumentException("AffineTransform ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_RENDERED_IMAGE, img, xform);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawString(String str, int x, int y) {
        if (str == null) {
            throw new IllegalArgumentException("String ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_STRING_WITH_INT, str, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawString(String string, float x, float y) {
        if (string == null) {
            throw new IllegalArgumentException("String ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_STRING_WITH_FLOAT, string, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        // Attributed text is not recorded at all; the call goes to the base class's notSupported
        // handler.
        notSupported("drawString with AttributedCharacterIterator");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        notSupported("drawString with AttributedCharacterIterator");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fill(Shape shape) {
        if (shape == null) {
            throw new IllegalArgumentException("Shape ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL, copyShape(shape));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
        if (rect == null || shape == null) {
            throw new IllegalArgumentException("null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.HIT, rect, shape, onStroke);
        // No hit test is performed; the request is only recorded and true is returned regardless
        // of geometry.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground(Color color) {
        // Updating the superclass first keeps getBackground consistent with what was recorded.
        super.setBackground(color);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_BACKGROUND, color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setComposite(Composite composite) {
        // Only AlphaComposite and BlendComposite are recorded. The change check compares
        // references, so an equal but distinct instance is still recorded, and during drawing
        // every call records. A null composite reaches the else branch, where composite.getClass()
        // throws NullPointerException.
        if (composite instanceof AlphaComposite || composite instanceof BlendComposite) {
            if (composite != getComposite() || drawing) {
                super.setComposite(composite);
                graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_COMPOSITE, composite);
            }
        } else {
            notSupported("Composite class:" + composite.getClass().getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPaint(Paint paint) {
        if (paint == null) {
            throw new IllegalArgumentException("Paint ist null");
        } else {
            // During drawing the paint is recorded without touching or comparing the superclass
            // paint.
            if (drawing) {
                recordPaint(paint);
                return;
            }
            // A paint equal to the current one records nothing. For example, setPaint(Color.RED)
            // twice in a row yields a single command.
            if (Objects.equals(paint, getPaint())) {
                return;
            }
            super.setPaint(paint);
            recordPaint(paint);
        }
    }

    /**
     * Picks the command kind from the paint's runtime type. The gradient and texture types are
     * checked before Color. Any other paint is recorded as a custom paint only if it implements
     * Serializable; otherwise it goes to notSupported.
     */
    private void recordPaint(Paint paint) {
        if (paint instanceof GradientPaint) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_GRADIENT_PAINT, paint);
        } else if (paint instanceof RadialGradientPaint) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_RADIAL_GRADIENT_PAINT, paint);
        } else if (paint instanceof LinearGradientPaint) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_LINEAR_GRADIENT_PAINT, paint);
        } else if (paint instanceof TexturePaint) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_TEXTURE_PAINT, paint);
        } else if (paint instanceof Color) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SETPAINT, paint);
        } else if (paint instanceof Serializable) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_PAINT_CUSTOM, paint);
        } else {
            notSupported("setPaint(" + paint.getClass().getName() + ")");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        // A null key or a value the key rejects fails before any state is changed.
        if (hintKey == null || !hintKey.isCompatibleValue(hintValue)) {
            throw new IllegalArgumentException("Value is not compatible, Key: " + hintKey + " Value: " + hintValue);
        }
        if (!drawing) {
            // The identity comparison suits the usual singleton hint values. An equal but distinct
            // value object is still recorded.
            if (getRenderingHint(hintKey) == hintValue) {
                return;
            }
            super.setRenderingHint(hintKey, hintValue);
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_RENDERING_HINT, hintKey, hintValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        // The superclass hints are replaced before the map is recorded.
        super.setRenderingHints(hints);
        if (hints == null) {
            throw new IllegalArgumentException("Map ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_RENDERING_HINTS, hints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStroke(Stroke stroke) {
        if (stroke == null) {
            throw new IllegalArgumentException("Stroke ist null");
        }
        // The superclass takes the stroke whatever its type, but only a BasicStroke is recorded.
        // Other strokes go to notSupported after the superclass has already been updated.
        super.setStroke(stroke);
        if (stroke instanceof BasicStroke) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_STROKE, stroke);
        } else {
            notSupported("setStroke(" + stroke.getClass().getName() + ")");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransformImpl(AffineTransform Tx) {
        // Only a transform found in the provider's transform map is accepted, and that map is
        // filled by getTransform and addLayer. Any other matrix is rejected, because the command
        // refers to the transform by its registered id rather than by its values.
        if (Tx == null) {
            throw new IllegalArgumentException("AffineTransform ist null");
        }
        GraphicsObjectID goid = graphicsProvider.getFromTransformMap(Tx);
        if (goid == null) {
            throw new IllegalArgumentException(
                    "Only transformation matrices are accepted which were returned by getTransform()");
        }
        // Outside drawing, transform commands at the tail of the list are pointless because an
        // absolute transform follows. The loop walks backwards removing them and stops at the
        // first other command by setting i to -1. For example, [FILL, TRANSLATE, SCALE] shrinks to
        // [FILL] before SET_TRANSFORM is appended.
        if (!drawing) {
            // remove the transformation commands at the end of the list
            List list = graphicsProvider.getList();
            if (!list.isEmpty()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    BufferedGraphicsCommand bgc = (BufferedGraphicsCommand)list.get(i);
                    switch (bgc.getName()) {
                        case TRANSFORM:
                        case SET_TRANSFORM:
                        case SCALE:
                        case SHEAR:
                        case TRANSLATE_WITH_DOUBLE:
                        case TRANSLATE_WITH_INT:
                            list.remove(i);
                            break;
                        default:
                            i = -1;
                    }
                }
            }
        }
        goid.markReleased();
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_TRANSFORM, goid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AffineTransform getTransform() {
        // If the current transform object is already registered, it is returned as is and nothing
        // is recorded.
        AffineTransform tr = super.getTransform();
        GraphicsObjectID id = graphicsProvider.getFromTransformMap(tr);
        if (id != null) {
            return tr;
        }
        // A new transform is registered and a GET_TRANSFORM command is recorded with its id. The
        // caller gets a copy rather than the registered instance.
        id = graphicsProvider.addToTransformMap(tr);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.GET_TRANSFORM, id);

        return new AffineTransform(tr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transformImpl(AffineTransform tx) {
        if (tx == null) {
            throw new IllegalArgumentException("AffineTransform ist null");
        }
        // An identity transform changes nothing, so nothing is recorded.
        if (tx.isIdentity()) {
            return;
        }
        // The recorded transform is a clone, so the caller may keep mutating its own instance.
        tx = (AffineTransform)tx.clone();
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.TRANSFORM, tx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearRect(int x, int y, int width, int height) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.CLEAR_RECT, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clipRect(int x, int y, int width, int height) {
        // The rectangle intersection changes the clip, which makes the cached clip id stale.
        super.clipRect(x, y, width, height);
        clipId = null;
        clipTransform = null;
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.CLIP_RECT, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.COPY_AREA, x, y, width, height, dx, dy);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Graphics create() {
        try {
            // The clip cache is cleared before cloning, so neither the parent nor the copy trusts
            // a stale clip id.
            clipId = null;
            clipTransform = null;
            BufferedGraphics2D bg = (BufferedGraphics2D)clone();
            // The copy gets the provider's next id, and CREATE is recorded under the parent's id
            // before the copy records anything.
            bg.setGraphicsId(graphicsProvider.getNextGraphicsId());
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.CREATE);
            return bg;
        } catch (CloneNotSupportedException e) {
            // no copy available
        }
        // Returned only when clone throws CloneNotSupportedException.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Only records DISPOSE; this object stays usable and keeps its state.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DISPOSE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_ARC, x, y, width, height, startAngle,
                arcAngle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        // As with the other drawImage overloads, the image is just recorded, so true is always
        // returned.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_OBS, img, x, y, observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        // A null background colour is rejected here, while the overloads without a colour accept
        // any arguments.
        if (bgcolor == null) {
            throw new IllegalArgumentException("Color ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_BG, img, x, y, bgcolor,
                observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        // Width and height are recorded as given and are not checked.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_SIZE, img, x, y, width,
                height, observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if (bgcolor == null) {
            throw new IllegalArgumentException("Color ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_SIZE_AND_BG, img, x, y,
                width, height, bgcolor, observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        // The destination and source corners are recorded as given and are not checked or
        // normalised.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_CORNER, img, dx1, dy1, dx2,
                dy2, sx1, sy1, sx2, sy2, observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        if (bgcolor == null) {
            throw new IllegalArgumentException("Color ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_IMAGE_WITH_CORNER_AND_BG, img, dx1, dy1,
                dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_LINE, x1, y1, x2, y2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawOval(int x, int y, int width, int height) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_OVAL, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        // The arrays and point count are passed to the provider as given, without any length check
        // here.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_POLYGON, xPoints, yPoints, nPoints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_POLYLINE, xPoints, yPoints, nPoints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAW_ROUND_RECT, x, y, width, height,
                arcWidth, arcHeight);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL_ARC, x, y, width, height, startAngle,
                arcAngle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillOval(int x, int y, int width, int height) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL_OVAL, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL_POLYGON, xPoints, yPoints, nPoints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillRect(int x, int y, int width, int height) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL_RECT, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.FILL_ROUND_RECT, x, y, width, height,
                arcWidth, arcHeight);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BGClip getClip() {
        // getClip throws IllegalStateException while the drawing flag is set.
        if (drawing) {
            throw new IllegalStateException(
                    "The method getClip() must only be used while drawing to a BufferedGrephics");
        }
        // The cached id is reused only if three things hold: the transform has not changed since
        // it was assigned, the provider still holds that clip, and the stored shape is wrapped or
        // returned directly.
        if (clipId != null && Objects.equals(getInternalTransform(), clipTransform)
                && graphicsProvider.hasClipInMap(clipId)) {
            Shape clip = graphicsProvider.getClipFromMap(clipId);
            if (clip instanceof BGClip) {
                return (BGClip)clip;
            }
            return new BGClip(clip, clipId);
        }
        // Without a usable cache, the superclass clip is used. A clip that is already a BGClip is
        // returned without registering anything.
        Shape clip = super.getClip();
        if (clip instanceof BGClip) {
            return (BGClip)clip;
        }
        // A new clip is registered and GET_CLIP is recorded with its id. getTransform may itself
        // register the current transform and record GET_TRANSFORM.
        clipId = graphicsProvider.addToClipMap(clip);
        clipTransform = getTransform();
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.GET_CLIP, clipId);
        return new BGClip(clip, clipId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClip(Shape clip) {
        // During drawing the clip is recorded only: a BGClip by its id (flag TRUE), any other
        // shape as a copy (flag FALSE). The cached clip fields are left untouched.
        if (drawing) {
            Integer storedClipId;
            if (clip instanceof BGClip) {
                storedClipId = ((BGClip)clip).getId();
                graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_CLIP_WITH_SHAPE, Boolean.TRUE,
                        storedClipId);
            } else {
                graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_CLIP_WITH_SHAPE, Boolean.FALSE,
                        copyShape(clip));
            }
            return;
        }
        if (clip instanceof BGClip) {
            Integer storedClipId = ((BGClip)clip).getId();
            // Re-setting the clip that getClip handed out, under the same transform, changes
            // nothing and records nothing.
            if (Objects.equals(storedClipId, clipId) && Objects.equals(getInternalTransform(), clipTransform)) {
                return;
            }
            // A BGClip wrapping no shape clears the superclass clip.
            if (((BGClip)clip).isNullShape()) {
                clip = null;
            }
            clipTransform = getTransform();
            clipId = storedClipId;
        } else {
            // A plain shape has no registered id, so it is recorded as a copied shape; a null clip
            // is recorded as null.
            clipId = null;
        }
        super.setClip(clip);
        if (clipId != null) {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_CLIP_WITH_SHAPE, Boolean.TRUE,
                    clipId);
        } else {
            graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_CLIP_WITH_SHAPE, Boolean.FALSE,
                    copyShape(clip));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClip(int x, int y, int width, int height) {
        // Any rectangle clip invalidates the cached clip id and transform.
        super.setClip(x, y, width, height);
        clipId = null;
        clipTransform = null;
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_CLIP, x, y, width, height);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColor(Color color) {
        // Unlike setFont and setPaint, this method does not skip repeated values; every call is
        // recorded.
        super.setColor(color);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_COLOR, color);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFont(Font font) {
        // A null font is rejected, and a font equal to the current one records nothing.
        if (font == null) {
            throw new IllegalArgumentException("Font ist null");
        }
        if (Objects.equals(font, getFont())) {
            return;
        }

        super.setFont(font);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_FONT, font);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPaintMode() {
        // Only recorded; the superclass paint mode is not changed here.
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_PAINT_MODE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setXORMode(Color c1) {
        // Only recorded after the null check; the superclass state is not changed.
        if (c1 == null) {
            throw new IllegalArgumentException("Color ist null");
        }
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.SET_XOR_MODE, c1);
    }

    @Override
    public void setInitialInformation(Rectangle2D imgBound, AffineTransform initialTransformation) {
        // Both the image bounds and the initial transform are required, and they are recorded
        // together as one INITIALIZE command.
        if (imgBound == null || initialTransformation == null) {
            throw new IllegalArgumentException(
                    "imgBound is null or initialTransformation" + " is null");
        }

        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.INITIALIZE, imgBound, initialTransformation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addLayer(boolean knockout, boolean isolate, BlendComposite composite) {
        if (composite == null) {
            throw new IllegalArgumentException("composite is null");
        }

        // The superclass layer is added first, then ADDLAYER is recorded.
        super.addLayer(knockout, isolate, composite);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.ADDLAYER, knockout, isolate,
                composite);

        // register the identity transformation in the transform map
        AffineTransform tr = new AffineTransform();
        GraphicsObjectID id = graphicsProvider.getFromTransformMap(tr);
        if (id != null) {
            return;
        }
        id = graphicsProvider.addToTransformMap(tr);
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.GET_TRANSFORM, id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintLastLayer() throws IllegalStateException {
        // If the superclass throws IllegalStateException, DRAWLAYER is not recorded.
        super.paintLastLayer();
        graphicsProvider.add(getId(), BufferedGraphicsCommand.MethodNames.DRAWLAYER);
    }

    /**
     * Draws the list to an other {@link Graphics2D} object.
     *
     * @param g
     *            the {@link Graphics2D} to draw to.
     */

    public void drawTo(Graphics2D g) {
        // Equivalent to replaying without a filter.
        drawTo(g, null);
    }

    /**
     * Draws the list to an other {@link Graphics2D} object.
     *
     * @param g
     *            the {@link Graphics2D} to draw to.
     * @param fid
     *            the {@link GraphicsFilter} used to filter the graphics.
     */
    public void drawTo(Graphics2D g, GraphicsFilter fid) {
        if (g == null) {
            throw new IllegalArgumentException("graphics == null");
        }
        // Only the primary graphics may replay. Copies from create() have nonzero ids and throw
        // IllegalStateException.
        if (graphicsId != 0) {
            throw new IllegalStateException();
        }
        graphicsProvider.drawTo(g, fid);
    }

    /**
     * Writes the list in byte format to a {@link DataOutput}.
     *
     * @param stream
     *            the {@link DataOutput} to write to.
     * @throws IOException
     *             if an I/O error occurs
     */
    public void writeTo(final DataOutput stream) throws IOException {
        // As in drawTo, a copy from create() cannot write the list.
        if (graphicsId != 0) {
            throw new IllegalStateException();
        }
        graphicsProvider.writeTo(stream);
    }

    /**
     * Reads the list from a {@link DataInput}.
     *
     * @param stream The {@link DataInput} to read the data from.
     */
    public void readFrom(final DataInput stream) {
        // The provider receives this instance along with the stream, so reading depends on this
        // graphics object, not only on the provider.
        graphicsProvider.readFrom(stream, this);
    }

    /** {@inheritDoc} */
    @Override
    public void writeExternal(ObjectOutput oos) throws IOException {
        // ObjectOutput is a DataOutput, so externalization reuses writeTo and inherits its id-0
        // requirement.
        writeTo(oos);
    }

    /** {@inheritDoc} */
    @Override
    public void readExternal(ObjectInput ois) throws IOException {
        try {
        // The ObjectInput must be an ObjectInputStream, or the cast throws ClassCastException. Any
        // runtime exception, including that one, is logged and rethrown.
        readFrom(new DataInputStream((ObjectInputStream)ois));
        } catch (RuntimeException ex) {
            LogManager.getApplicationLogger().error(ex);
            throw ex;
        }
    }

    /**
     * Sets the Graphics ID.
     *
     * @param id
     *            the ID.
     */
    private void setGraphicsId(int id) {
        // Called only from create to give the copy its own id.
        this.graphicsId = id;
    }

    /**
     * Returns the Graphics ID.
     *
     * @return the ID.
     */
    public int getId() {
        return graphicsId;
    }

    /**
     * Indicates whether the {@link Graphics2D} supports local coordinates transformations.
     *
     * @return true if the {@link Graphics2D} supports local coordinates transformations else false.
     */
    @Override
    public boolean isSupportLocalCoordinates() {
        // Always reports support for local coordinate transformations.
        return true;
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        // The provider's answer wins. The superclass is used when the provider is absent or
        // returns null.
        FontMetrics fm = fontMetricsProvider != null ? fontMetricsProvider.getFontMetrics(font) : null;
        if (fm != null) {
            return fm;
        }
        return super.getFontMetrics(font);
    }

    /**
     * Snapshots a shape so recorded commands are immune to later mutation. Lines, rectangular
     * shapes and GeneralPath are cloned, keeping their type. Any other shape, such as a Polygon,
     * becomes a Path2D.Double with the same outline. Null stays null.
     */
    private Shape copyShape(Shape x) {
        if (x == null) {
            return null;
        }
        if (x instanceof Line2D) {
            return (Line2D)((Line2D)x).clone();
        } else if (x instanceof RectangularShape) {
            return (RectangularShape)((RectangularShape)x).clone();
        } else if (x instanceof GeneralPath) {
            return (GeneralPath)((GeneralPath)x).clone();
        }
        return new Path2D.Double(x);
    }

    /**
     * Dumps the recorded commands to the given stream.
     *
     * @param ps the stream to write to
     */
    public void dump(PrintStream ps) {
        // The text layout of the dump is decided by the provider.
        graphicsProvider.dump(ps);
    }

    /**
     * Marks if this Graphics2D is currently drawing.
     */
    void setDrawing(boolean state) {
        // Package-private; the flag changes how clip, paint, hint and transform calls behave until
        // it is reset.
        this.drawing = state;
    }
}
