package com.inet.graphics;

import com.inet.logging.LogManager;
import com.inet.shared.utils.BlendComposite;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * Base of the {@link Graphics2D} implementations that record or forward drawing commands instead of painting pixels.
 * It keeps the graphics state: transformation, clip, color, paint, font, stroke, composite, background, rendering
 * hints and the number of open layers. Every change of the transformation ends in {@link #transformImpl(AffineTransform)}
 * or {@link #setTransformImpl(AffineTransform)}, so a subclass sees one kind of command for translate, rotate, scale,
 * shear and transform.
 */
public abstract class GraphicsBase extends Graphics2D implements Cloneable {

    /** Graphics that measures fonts for {@link #getFontMetrics(Font)}. */
    private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    /**
     * Maps user space to device space. It is changed in place by concatenate, so clone copies it
     * and getTransform hands out copies.
     */
    private AffineTransform transform = new AffineTransform();

    /** The clip in device space, null for no clip. */
    private Shape deviceClip;

    /**
     * Kept in step with paint: setColor sets both, and setPaint sets this only when the paint is a
     * Color.
     */
    private Color color = Color.BLACK;

    private Paint paint = Color.BLACK;

    private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);

    private Stroke stroke = new BasicStroke();

    private Composite composite = AlphaComposite.SrcOver;

    private Color background = Color.WHITE;

    /**
     * Starts empty. RenderingHints(null) creates an empty map, so getRenderingHint returns null
     * for every key until one is set.
     */
    private RenderingHints hints = new RenderingHints(null);

    /**
     * Layers opened by addLayer and not yet closed. It never goes below zero because
     * paintLastLayer checks it.
     */
    private int layerCount;

    /**
     * Sets the bounds of the drawing and the transformation that every layer starts with.
     *
     * @param imgBound the bounds of the drawing, e.g. the page
     * @param initialTransformation the transformation of the layers
     */
    public abstract void setInitialInformation(Rectangle2D imgBound, AffineTransform initialTransformation);

    /**
     * Called after the transformation was concatenated with a transformation.
     *
     * @param tx the concatenated transformation
     */
    public abstract void transformImpl(AffineTransform tx);

    /**
     * Called before the transformation is replaced.
     *
     * @param tx the new transformation
     */
    public abstract void setTransformImpl(AffineTransform tx);

    /**
     * Indicates whether the graphics supports local coordinate transformations.
     *
     * @return false; subclasses that support them return true
     */
    public boolean isSupportLocalCoordinates() {
        return false;
    }

    /**
     * Opens a layer. Its content is blended with the composite when {@link #paintLastLayer()} closes it.
     *
     * @param knockout whether the content of the layer is a knockout group
     * @param isolate whether the layer starts with a transparent backdrop
     * @param composite the blending of the layer
     */
    public void addLayer(boolean knockout, boolean isolate, BlendComposite composite) {
        // Only counts here. A subclass that overrides this must call super, or the next
        // paintLastLayer finds no open layer and throws.
        layerCount++;
    }

    /**
     * Closes the last opened layer.
     *
     * @throws IllegalStateException if no layer is open
     */
    public void paintLastLayer() throws IllegalStateException {
        // Closing more layers than were opened throws instead of letting the count go negative.
        if (layerCount == 0) {
            throw new IllegalStateException("No more layer exist!");
        }
        layerCount--;
    }

    /**
     * Reports a drawing command that this graphics cannot handle; it is logged as warning and otherwise ignored.
     *
     * @param command a description of the command
     */
    protected void notSupported(String command) {
        LogManager.getApplicationLogger().warn(getClass().getSimpleName() + " does not support " + command);
    }

    /**
     * Returns the transformation itself, not a copy; callers must not change it.
     *
     * @return the current transformation
     */
    protected AffineTransform getInternalTransform() {
        return transform;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone is shallow. The transform and hints are changed in place, so they get their
        // own copies. deviceClip is only ever replaced, never changed, so the copies can share it.
        GraphicsBase copy = (GraphicsBase)super.clone();
        copy.transform = new AffineTransform(transform);
        copy.hints = (RenderingHints)hints.clone();
        return copy;
    }

    // ---------------------------------------------------------------- transformation

    private void concatenate(AffineTransform tx) {
        // The state is updated first, so transformImpl can already read the concatenated
        // transformation through getInternalTransform.
        transform.concatenate(tx);
        transformImpl(tx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void translate(int x, int y) {
        concatenate(AffineTransform.getTranslateInstance(x, y));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void translate(double tx, double ty) {
        concatenate(AffineTransform.getTranslateInstance(tx, ty));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rotate(double theta) {
        concatenate(AffineTransform.getRotateInstance(theta));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rotate(double theta, double x, double y) {
        concatenate(AffineTransform.getRotateInstance(theta, x, y));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void scale(double sx, double sy) {
        concatenate(AffineTransform.getScaleInstance(sx, sy));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shear(double shx, double shy) {
        concatenate(AffineTransform.getShearInstance(shx, shy));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transform(AffineTransform tx) {
        // The copy keeps a later change to the caller's object out of what transformImpl receives.
        concatenate(new AffineTransform(tx));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTransform(AffineTransform tx) {
        // Called before the field is replaced, so the subclass can still read the old
        // transformation through getInternalTransform.
        setTransformImpl(tx);
        transform = new AffineTransform(tx);
    }

    /**
     * {@inheritDoc} The result is a copy.
     */
    @Override
    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    // ---------------------------------------------------------------- clip

    private Shape toUser(Shape deviceShape) {
        // For a transformation that cannot be inverted, such as a scale of 0, this gives null, and
        // getClip then reports no clip even though deviceClip is set.
        try {
            return transform.createInverse().createTransformedShape(deviceShape);
        } catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Shape getClip() {
        // The clip is kept in device space so it stays in place when the transformation changes
        // later. Example: setClip(0,0,10,10) under scale(2,2) stores 0,0,20,20. After setTransform
        // to identity, getClip returns 0,0,20,20.
        return deviceClip == null ? null : toUser(deviceClip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle getClipBounds() {
        Shape clip = getClip();
        return clip == null ? null : clip.getBounds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClip(Shape clip) {
        // A null clip removes the clip.
        deviceClip = clip == null ? null : transform.createTransformedShape(clip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clip(Shape shape) {
        // A null shape removes the clip rather than intersecting with it.
        if (shape == null) {
            deviceClip = null;
            return;
        }
        Shape device = transform.createTransformedShape(shape);
        // The intersection is computed in device space. A new Area is built so the previous clip
        // shape, which a clone may share, is not changed.
        if (deviceClip == null) {
            deviceClip = device;
        } else {
            Area area = new Area(deviceClip);
            area.intersect(new Area(device));
            deviceClip = area;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    // ---------------------------------------------------------------- attributes

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getColor() {
        return color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setColor(Color c) {
        // A null color is ignored and the current color and paint stay.
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Paint getPaint() {
        return paint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPaint(Paint p) {
        if (p != null) {
            paint = p;
            // A paint that is not a Color leaves color at the last Color that was set.
            if (p instanceof Color) {
                color = (Color)p;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Font getFont() {
        return font;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFont(Font f) {
        if (f != null) {
            font = f;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FontMetrics getFontMetrics(Font f) {
        // MEASURE is one object shared by all instances and threads. The lock keeps another
        // thread's hints from being set between these two calls.
        synchronized (MEASURE) {
            MEASURE.setRenderingHints(hints);
            return MEASURE.getFontMetrics(f);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Stroke getStroke() {
        return stroke;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStroke(Stroke s) {
        stroke = s;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Composite getComposite() {
        return composite;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setComposite(Composite comp) {
        composite = comp;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Color getBackground() {
        return background;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground(Color c) {
        background = c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        hints.put(hintKey, hintValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRenderingHints(Map<?, ?> map) {
        // This replaces all hints. A null map leaves no hints at all.
        hints = new RenderingHints(null);
        if (map != null) {
            hints.putAll(map);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addRenderingHints(Map<?, ?> map) {
        hints.putAll(map);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RenderingHints getRenderingHints() {
        // A copy, so callers cannot change the hints of this graphics.
        return (RenderingHints)hints.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FontRenderContext getFontRenderContext() {
        // The FontRenderContext constructor rejects null hints, so absent hints are replaced by
        // the DEFAULT values.
        Object antialiasing = hints.get(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object fractional = hints.get(RenderingHints.KEY_FRACTIONALMETRICS);
        return new FontRenderContext(new AffineTransform(transform),
                antialiasing != null ? antialiasing : RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT,
                fractional != null ? fractional : RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT);
    }

    /**
     * {@inheritDoc}
     *
     * @return the configuration of the default screen, or null without a display
     */
    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        // Without a display there is no screen device, and getDefaultScreenDevice would throw a
        // HeadlessException.
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }
}
