package com.inet.shared.utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A {@link Graphics2D} implementation that supports layers. Layers that are not a {@link GraphicLayerNormal} render
 * into a buffered image of the page size, which is drawn with the layer's {@link BlendComposite} onto the underlying
 * layer or the root graphics when the layer is painted.
 * <p>
 * The class {@code GraphicLayerNormal} is a special layer class which does not have an additional buffered image layer.
 * All drawings are performed directly onto the root graphic.
 */
public class LayerGraphics2D extends Graphics2D {

    private Graphics2D rootGraphics;

    /// part of the initialation
    private Rectangle2D bounds;
    private BufferedImage baseImage;
    private Graphics2D baseGraphics;
    private AffineTransform initialTransform = new AffineTransform();
    private LinkedList<GraphicLayer> layers = new LinkedList<GraphicLayer>();
    private boolean initialized = false;
    public static int MAXSIZE = 2024;

    /**
     * With no layer, drawing goes to the root graphics, which must have been set. Otherwise the
     * top layer decides which of its graphics is used. The flag tells the layer whether the call
     * draws (true) or only reads or changes state (false).
     */
    private Graphics2D getTargetGraphics(boolean forLayer) throws UnsupportedOperationException {
        if (layers.isEmpty()) {
            if (rootGraphics == null) {
                throw new UnsupportedOperationException("Target graphic not set!");
            }
            return rootGraphics;
        }
        // the last in list is the top layer. So we using it!
        return layers.peekLast().getTargetGraphics(forLayer);
    }

    /**
     * Return true if graphics2D is set.
     *
     * @return true if graphics2D is set.
     */
    public boolean hasGraphics() {
        return rootGraphics != null;
    }

    /**
     * Set the graphics object where every drawing should on finally perform.
     *
     * @param graphics2D
     */
    public void setGraphics(Graphics2D graphics2D) {
        // Later settings copied into the base graphics come from this graphics. Replacing it does
        // not change any layers that already exist.
        rootGraphics = graphics2D;

        if (baseGraphics != null) {
            // copy all settings from the original graphics to the basegraphic
            copyGraphicSettings(graphics2D, baseGraphics);
        }
    }

    public Graphics2D getRootGraphics() {
        return rootGraphics;
    }

    /**
     * Initialize the layer graphic. Set the dimension of the layer and the transformation which is used for every
     * layer. <b>This method can be called only once time.</b>
     * <p>
     *
     * @param imgBound               contain the bound of the picture (in this case the page bound).
     * @param initialTransformation  the transformation which is stored and used to transform every layer.
     * @throws UnsupportedOperationException if this method called more than once time or if imgBound is null.
     */
    public void setInitialInformation(Rectangle2D imgBound, AffineTransform initialTransformation)
            throws UnsupportedOperationException {

        // Can be called only once. A second call would replace the base image that the existing
        // layers use as their backdrop.
        if (initialized) {
            throw new UnsupportedOperationException("Layergraphic can only on time initalize");
        }

        if (imgBound == null) {
            throw new UnsupportedOperationException("Image size can not be null!");
        }

        // The page bound is scaled to device pixels only when neither scale is below 1. Each side
        // is capped at MAXSIZE. Example: a width of 600 at a scale of 4 gives 2400, which is
        // capped to 2024. With no root graphics, or with a reduced scale, the bound is used as
        // given.
        if (rootGraphics != null && !(rootGraphics.getTransform().getScaleX() < 1
                || rootGraphics.getTransform().getScaleY() < 1)) {
            // Math.abs keeps the size positive when the root transform flips an axis with a
            // negative scale.
            imgBound = new Rectangle2D.Double(0 + imgBound.getX(), 0 + imgBound.getY(),
                    Math.min(MAXSIZE, Math.abs(imgBound.getWidth() * rootGraphics.getTransform().getScaleX())),
                    Math.min(MAXSIZE, Math.abs(imgBound.getHeight() * rootGraphics.getTransform().getScaleY())));
        }

        bounds = imgBound;
        initialTransform = initialTransformation;
        baseImage = createBaseImage();
        initialized = true;
        // The base graphics are created only here, so the base image is used only after
        // initialization.
        baseGraphics = baseImage.createGraphics();

        if (rootGraphics != null) {
            // copy all settings from the original graphics to the basegraphic
            copyGraphicSettings(rootGraphics, baseGraphics);
        }
    }

    /**
     * Get the number of existing layers on this layer graphic.
     *
     * @return the number of existing layers on this layer graphic.
     */
    public int getNumOfLayers() {
        return layers.size();
    }

    /**
     * Add a new layer to the layer graphic. Important: for more layer you at first must correct initialize this layer
     * graphic with {@link LayerGraphics2D#setInitialInformation(Rectangle2D, AffineTransform)}
     *
     * @param knockout Indicates whether the content of the new layer is a knockout.
     * @param isolate  Indicates whether the content of the new layer is isolated. If true, the new layer starts with a
     *                 transparent backdrop.
     * @param newBlendComposite   The blend composite of the new layer.
     * @throws UnsupportedOperationException if this method was called before
     *                                       {@link LayerGraphics2D#setInitialInformation(Rectangle2D, AffineTransform)}
     *                                       was called.
     */
    public void addLayer(boolean knockout, boolean isolate, BlendComposite newBlendComposite)
            throws UnsupportedOperationException {

        // Image layers need the base image size, and pass-through layers need the base graphics,
        // so initialization has to come first.
        if (!initialized) {
            throw new UnsupportedOperationException(
                    "Layergraphic must correct initialize for work with more layers.");
        }

        GraphicLayer last = null;
        // Only a fully opaque NORMAL blend with no mask, no isolation and no knockout can draw
        // straight onto the current target. Every other layer needs its own image so that it can
        // be blended when it is painted.
        if (newBlendComposite.getMode() == BlendComposite.BlendingMode.NORMAL && newBlendComposite.getAlpha() >= 1
                && newBlendComposite.getMask() == null && !isolate && !knockout) {

            Graphics2D graphic = (Graphics2D)getTargetGraphics(true).create();
            if (layers.isEmpty()) {
                // The first pass-through layer also paints a copy of the base graphics, so the
                // base image keeps recording what lies under later layers.
                last = new GraphicLayerNormal(graphic, (Graphics2D)baseGraphics.create());
            }
            else {
                if (layers.getLast() instanceof GraphicLayerNormal) {
                    // reuse the backdrop graphics of the parent if it has one
                    GraphicLayerNormal parent = ((GraphicLayerNormal)layers.getLast());
                    if (parent.getBackdropGraphics() != null) {
                        last = new GraphicLayerNormal(graphic, (Graphics2D)parent.getBackdropGraphics().create());
                    }
                }
            }
            // Without a backdrop graphics from the parent, this layer draws only to the target.
            // The base image then no longer follows what is drawn.
            if (last == null) {
                // we have no trusted source of the current content, so we must use the graphic device
                last = new GraphicLayerNormal(graphic);
            }
        }
        else {

            BufferedImage backdrop;
            if (false == isolate) {
                // use the image of the topmost layer that has its own image as backdrop
                backdrop = null;
                // The search runs from the top down, so the nearest layer that has its own image
                // supplies the backdrop. Pass-through layers have no image of their own and are
                // skipped.
                for (int i = layers.size() - 1; i >= 0; i--) {
                    GraphicLayer graphicLayer = layers.get(i);
                    if (false == graphicLayer instanceof GraphicLayerNormal) {
                        backdrop = graphicLayer.getBackdropImage();
                        break;
                    }

                }
                if (backdrop == null) {
                    // nothing new was painted to an advanced layer
                    backdrop = baseImage;
                }
            }
            else {
                // an isolated layer starts with a new translucent image
                backdrop = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
            }
            // Every image layer covers the whole base image in device pixels, starting at 0,0, and
            // inherits the initial transformation.
            last = new GraphicLayer(backdrop, newBlendComposite, getTargetGraphics(true),
                    new Rectangle2D.Double(0, 0, baseImage.getWidth(), baseImage.getHeight()), knockout, isolate,
                    initialTransform);
        }
        layers.add(last);
    }

    /**
     * Render the current last layer to the underlying layer.
     *
     * @throws IllegalStateException         if no layer exist.
     * @throws UnsupportedOperationException if this method called before the layer graphic initialize correct with
     *                                       {@link LayerGraphics2D#setInitialInformation(Rectangle2D, AffineTransform)}
     */
    public void paintLastLayer() throws IllegalStateException, UnsupportedOperationException {
        // Both checks run before any layer is removed, so a failed call leaves the stack
        // unchanged.
        if (!initialized) {
            throw new UnsupportedOperationException(
                    "Layergraphic must correct initialize for work with more layers.");
        }

        if (layers.isEmpty()) {
            throw new IllegalStateException("No more layer exist!");
        }

        // The layer is removed before it is painted, so the target graphics during painting belong
        // to the layer below or to the root.
        GraphicLayer graphicLayer = layers.pollLast();

        // A pass-through layer drew straight onto its parent, so removing it is all that is
        // needed.
        if (graphicLayer instanceof GraphicLayerNormal) {
            // nothing necessary. We have written directly to the parents root.
            return;
        }

        if (layers.isEmpty()) {
            BufferedImage backdrop2 = graphicLayer.getImage();

            // For the bottom layer the base image is the backdrop of the blend. The image is drawn
            // to the root for output, then again into the base graphics so that the base image
            // matches what the root shows.
            graphicLayer.getComposite().setBackdrop(baseImage);
            drawBlendedImage(rootGraphics, backdrop2, graphicLayer.getComposite());

            // last layer handling
            // Paint the current layer to the underlying normal graphic
            drawBlendedImage(baseGraphics, backdrop2, graphicLayer.getComposite());
        }
        else {
            // Any other layer is blended into the layer that is now on top.
            layers.peekLast().paintLayer(graphicLayer);
        }
    }

    private void drawBlendedImage(Graphics2D graphic, BufferedImage image, BlendComposite composite)
            throws IllegalStateException {
        Graphics2D copy = (Graphics2D)graphic.create();
        try {
            // Concatenating the inverse of the current transform gives the identity, so the image
            // is drawn in device pixels at 0,0. Layer images already have the page size in device
            // space. If the transform cannot be inverted, the image is drawn under the current
            // transform.
            copy.transform(copy.getTransform().createInverse());
        } catch (NoninvertibleTransformException e) {
            // can't correct handle this
        }
        copy.setComposite(composite);
        copy.drawImage(image, 0, 0, null);
        copy.dispose();
    }

    /**
     * The base layer represent the original canvas in the set transformation state.
     *
     * @return the base layer.
     */
    public BufferedImage getBaseLayer() {
        return baseImage;
    }

    /**
     * Get a rendered image of the actually state of this layer graphic.
     *
     * @return a rendered image of the actually state of this layer graphic.
     */
    public BufferedImage getCurrentState() {
        // The layers are drawn bottom to top over a copy of the base image, each with its own
        // composite. The layers themselves are not changed.
        BufferedImage resultingBuffer = new BufferedImage(baseImage.getWidth(), baseImage.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2d = resultingBuffer.createGraphics();
        graphics2d.drawImage(baseImage, 0, 0, null);

        for (GraphicLayer layer : layers) {
            // Pass-through layers add no image of their own here.
            if (layer instanceof GraphicLayerNormal) {
                // just ignore it. it is already contains in the root graphic
            }
            else {
                graphics2d.setComposite(layer.getComposite());
                graphics2d.drawImage(layer.getImage(), 0, 0, null);
            }
        }
        graphics2d.dispose();

        return resultingBuffer;
    }

    @Override
    public void draw(Shape s) {
        // The transform is read through getTransform, so it is relative to the top layer.
        // setTransform below takes it back in the same space.
        AffineTransform transform = getTransform();
        // This correction is made only for anti-aliased paths. Non-path shapes and aliased drawing
        // always go straight to the targets.
        if ((s instanceof Path2D)
                && (getRenderingHint(RenderingHints.KEY_ANTIALIASING) != RenderingHints.VALUE_ANTIALIAS_OFF)) {
            // With a shear or clearly different scales the outline is filled as stroked shape.
            // If the scales differ only a little the transform is replaced by one with equal scales.
            boolean drawOutline = false;

            if (transform.getShearX() != 0 || transform.getShearY() != 0) {
                drawOutline = true;
            }
            else {
                double scaleX = transform.getScaleX();
                double scaleY = transform.getScaleY();
                if (scaleX == scaleY || Math.abs(scaleX) == Math.abs(scaleY)) {
                    // scales are already equal
                }
                else if (Math.abs(Math.abs(scaleX) - Math.abs(scaleY)) < 0.005) {
                    // use the mean of both scales, keeping the signs
                    double signX = Math.signum(scaleX);
                    double signY = Math.signum(scaleY);
                    double rounded = (Math.abs(scaleX) + Math.abs(scaleY)) / 2;
                    double prepareX = signX > 0 ? rounded : -rounded;
                    double prepareY = signY > 0 ? rounded : -rounded;
                    transform = new AffineTransform(prepareX, 0, 0, prepareY, transform.getTranslateX(),
                            transform.getTranslateY());
                    setTransform(transform);
                }
                else {
                    // With a shear or clearly unequal scales, the stroke outline is filled instead
                    // of drawn. That fill goes through fill(), so the base graphics and the mask
                    // are handled there.
                    drawOutline = true;
                }
            }

            if (drawOutline) {
                Stroke stroke = getStroke();
                // If no stroke is set, the path falls through to a normal draw.
                if (stroke != null) {
                    Shape strokedShape = stroke.createStrokedShape(s);
                    fill(strokedShape);
                    return;
                }
            }
        }
        // While no layer exists, every drawing call is mirrored into the base graphics before it
        // reaches the root. This keeps the base image current as the backdrop of later layers.
        // Once a layer exists, the layers take over that role.
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.draw(s);
        }
        getTargetGraphics(true).draw(s);
    }

    @Override
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), xform, obs);
        }
        // Each target is checked on its own, because the base graphics and the target may belong
        // to different kinds of devices.
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), xform, obs);
    }

    private Image toDeviceImage(Image input, Graphics2D graphics2D) {
        try {
            // only images drawn onto an image buffer device are converted
            if (graphics2D.getDeviceConfiguration().getDevice().getType() != GraphicsDevice.TYPE_IMAGE_BUFFER) {
                return input;
            }
        } catch (Exception e) {
            // we not know what happend, so we stopp here
            return input;
        }

        if (input instanceof BufferedImage) {
            // A BufferedImage of TYPE_CUSTOM is re-created from its image source through the
            // toolkit before being drawn onto a buffer. Other images are passed unchanged.
            if (((BufferedImage)input).getType() == BufferedImage.TYPE_CUSTOM) {
                return Toolkit.getDefaultToolkit().createImage(input.getSource());
            }
        }

        return input;
    }

    @Override
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(img, op, x, y);
        }
        getTargetGraphics(true).drawImage(img, op, x, y);
    }

    @Override
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawRenderedImage(img, xform);
        }
        getTargetGraphics(true).drawRenderedImage(img, xform);
    }

    @Override
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawRenderableImage(img, xform);
        }
        getTargetGraphics(true).drawRenderableImage(img, xform);
    }

    @Override
    public void drawString(String str, int x, int y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawString(str, x, y);
        }
        getTargetGraphics(true).drawString(str, x, y);
    }

    @Override
    public void drawString(String str, float x, float y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawString(str, x, y);
        }
        getTargetGraphics(true).drawString(str, x, y);
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawString(iterator, x, y);
        }
        getTargetGraphics(true).drawString(iterator, x, y);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), x, y, observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), x, y, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), x, y, width, height, observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), x, y, width, height,
                observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), x, y, bgcolor, observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), x, y, bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), x, y, width, height, bgcolor, observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), x, y, width, height,
                bgcolor, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), dx1, dy1, dx2, dy2, sx1,
                sy1, sx2, sy2, observer);
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color bgcolor, ImageObserver observer) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawImage(toDeviceImage(img, baseGraphics), dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor,
                    observer);
        }
        return getTargetGraphics(true).drawImage(toDeviceImage(img, getTargetGraphics(true)), dx1, dy1, dx2, dy2, sx1,
                sy1, sx2, sy2, bgcolor, observer);
    }

    @Override
    public void dispose() {
        // The base graphics are disposed only while no layer exists. With layers present they are
        // left open, because the layers may still draw through copies of them.
        if (layers.isEmpty() && baseGraphics != null) {
            // the basegraphics is not disposed if layers exist
            baseGraphics.dispose();
        }

        // Only the current top target is disposed. Lower layers and the root keep their state.
        getTargetGraphics(false).dispose();
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawString(iterator, x, y);
        }
        getTargetGraphics(true).drawString(iterator, x, y);
    }

    @Override
    public void drawGlyphVector(GlyphVector g, float x, float y) {
        if (layers.isEmpty() && baseGraphics != null) {
            baseGraphics.drawGlyphVector(g, x, y);
        }
        getTargetGraphics(true).drawGlyphVector(g, x, y);
    }

    @Override
    public void fill(Shape s) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fill(s);
        }

        // Save a copy of the composite and apply the mask.
        Composite composite = getTargetGraphics(false).getComposite();
        applyMask();

        getTargetGraphics(true).fill(s);

        // Restore the composite without the mask.
        getTargetGraphics(false).setComposite(composite);
    }

    private void applyMask() {
        Composite composite = getTargetGraphics(false).getComposite();
        // A mask applies only after initialization has set the bounds, and only when the current
        // composite is a BlendComposite.
        if (composite instanceof BlendComposite && bounds != null) {
            BlendComposite blend = (BlendComposite)composite;
            if (blend.getMask() != null) {
                // The mask is drawn into a page-sized image under the current settings and the
                // initial transformation, so it lines up with what this fill covers.
                BufferedImage myImg = new BufferedImage((int)Math.round(bounds.getWidth()),
                        (int)Math.round(bounds.getHeight()), BufferedImage.TYPE_INT_ARGB);
                Graphics2D myGraphics2D = myImg.createGraphics();
                copyGraphicSettings(getTargetGraphics(false), myGraphics2D);
                myGraphics2D.transform(initialTransform);
                myGraphics2D.drawImage(blend.getMask(), 0, 0, null);
                myGraphics2D.dispose();

                // spezial for transparent black pixel
                for (int x = 0; x < myImg.getWidth(); x++) {
                    for (int y = 0; y < myImg.getHeight(); y++) {
                        if (myImg.getRGB(x, y) == 0) {
                            myImg.setRGB(x, y, Color.BLACK.getRGB());
                        }
                    }
                }
                // The new composite keeps the blend mode, alpha and backdrop of the current one
                // and uses the rendered mask instead.
                BlendComposite newComposite = new BlendComposite(blend.getMode(), blend.getAlpha(), myImg);
                newComposite.setBackdrop(blend.getBackdrop());
                getTargetGraphics(false).setComposite(newComposite);
            }
        }
    }

    @Override
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.hit(rect, s, onStroke);
        }

        return getTargetGraphics(false).hit(rect, s, onStroke);
    }

    @Override
    public GraphicsConfiguration getDeviceConfiguration() {
        return getTargetGraphics(false).getDeviceConfiguration();
    }

    @Override
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setRenderingHint(hintKey, hintValue);
        }

        getTargetGraphics(false).setRenderingHint(hintKey, hintValue);
    }

    @Override
    public Object getRenderingHint(RenderingHints.Key hintKey) {

        return getTargetGraphics(false).getRenderingHint(hintKey);
    }

    @Override
    public void addRenderingHints(Map<?, ?> hints) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.addRenderingHints(hints);
        }

        getTargetGraphics(false).addRenderingHints(hints);
    }

    @Override
    public RenderingHints getRenderingHints() {

        return getTargetGraphics(false).getRenderingHints();
    }

    @Override
    public void setRenderingHints(Map<?, ?> hints) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setRenderingHints(hints);
        }

        getTargetGraphics(false).setRenderingHints(hints);
    }

    @Override
    public Graphics create() {
        // The copy gets its own root, base graphics and layer copies. The base image stays one
        // object, so drawing through either instance changes it.
        LayerGraphics2D layerg = new LayerGraphics2D();
        layerg.rootGraphics = (Graphics2D)rootGraphics.create();
        layerg.bounds = bounds;
        layerg.initialTransform = initialTransform;
        for (GraphicLayer layer : layers) {
            layerg.layers.add(layer.copy());
        }
        // initAfterCopy runs only after every layer has been copied, so each layer can rely on the
        // full copied list.
        for (GraphicLayer layer : layerg.layers) {
            layer.initAfterCopy();
        }
        // the base image is shared with the copy
        layerg.baseImage = baseImage;
        // An uninitialized instance has no base graphics, so the copy has none either.
        if (baseGraphics != null) {
            layerg.baseGraphics = (Graphics2D)baseGraphics.create();
        }
        layerg.initialized = initialized;
        return layerg;
    }

    @Override
    public void translate(int x, int y) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.translate(x, y);
        }

        getTargetGraphics(false).translate(x, y);
    }

    @Override
    public Color getColor() {

        return getTargetGraphics(false).getColor();
    }

    @Override
    public void setColor(Color c) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setColor(c);
        }

        getTargetGraphics(false).setColor(c);
    }

    @Override
    public void setPaintMode() {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setPaintMode();
        }

        getTargetGraphics(false).setPaintMode();
    }

    @Override
    public void setXORMode(Color c1) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setXORMode(c1);
        }

        getTargetGraphics(false).setXORMode(c1);
    }

    @Override
    public Font getFont() {

        return getTargetGraphics(false).getFont();
    }

    @Override
    public void setFont(Font font) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setFont(font);
        }

        getTargetGraphics(false).setFont(font);
    }

    @Override
    public FontMetrics getFontMetrics(Font f) {

        return getTargetGraphics(false).getFontMetrics(f);
    }

    @Override
    public Rectangle getClipBounds() {

        return getTargetGraphics(false).getClipBounds();
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {

        getTargetGraphics(false).clipRect(x, y, width, height);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {

        getTargetGraphics(false).setClip(x, y, width, height);
    }

    @Override
    public Shape getClip() {

        return getTargetGraphics(false).getClip();
    }

    @Override
    public void setClip(Shape clip) {

        getTargetGraphics(false).setClip(clip);
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {

        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.copyArea(x, y, width, height, dx, dy);
        }

        getTargetGraphics(false).copyArea(x, y, width, height, dx, dy);

    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawLine(x1, y1, x2, y2);
        }

        getTargetGraphics(true).drawLine(x1, y1, x2, y2);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fillRect(x, y, width, height);
        }
        getTargetGraphics(true).fillRect(x, y, width, height);
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.clearRect(x, y, width, height);
        }

        getTargetGraphics(true).clearRect(x, y, width, height);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        getTargetGraphics(true).drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }

        getTargetGraphics(true).fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawOval(x, y, width, height);
        }

        getTargetGraphics(true).drawOval(x, y, width, height);
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fillOval(x, y, width, height);
        }

        getTargetGraphics(true).fillOval(x, y, width, height);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
        }

        getTargetGraphics(true).drawArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
        }

        getTargetGraphics(true).fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawPolyline(xPoints, yPoints, nPoints);
        }

        getTargetGraphics(true).drawPolyline(xPoints, yPoints, nPoints);
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.drawPolygon(xPoints, yPoints, nPoints);
        }

        getTargetGraphics(true).drawPolygon(xPoints, yPoints, nPoints);
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.fillPolygon(xPoints, yPoints, nPoints);
        }

        getTargetGraphics(true).fillPolygon(xPoints, yPoints, nPoints);

    }

    @Override
    public void translate(double tx, double ty) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.translate(tx, ty);
        }

        getTargetGraphics(false).translate(tx, ty);
    }

    @Override
    public void rotate(double theta) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.rotate(theta);
        }

        getTargetGraphics(false).rotate(theta);
    }

    @Override
    public void rotate(double theta, double x, double y) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.rotate(theta, x, y);
        }

        getTargetGraphics(false).rotate(theta, x, y);
    }

    @Override
    public void scale(double sx, double sy) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.scale(sx, sy);
        }

        getTargetGraphics(false).scale(sx, sy);
    }

    @Override
    public void shear(double shx, double shy) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.shear(shx, shy);
        }

        getTargetGraphics(false).shear(shx, shy);
    }

    @Override
    public void transform(AffineTransform Tx) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.transform(Tx);
        }

        getTargetGraphics(false).transform(Tx);
    }

    @Override
    public AffineTransform getTransform() {
        AffineTransform targetsTransform = getTargetGraphics(false).getTransform();
        if (!layers.isEmpty()) {
            // the transformation when the current layer is created are stored as the previous layer transformation
            AffineTransform layersTransformation = layers.peekLast().getPreviousLayerTransformation();
            try {
                // Removes the transformation that was active when the top layer was created, so
                // callers see a transform relative to that layer. Example: a layer created under a
                // scale of 2 whose target now reports a scale of 4 is returned as a scale of 2. If
                // that transformation cannot be inverted, the target transform is returned
                // unchanged.
                targetsTransform.preConcatenate(layersTransformation.createInverse());
            } catch (NoninvertibleTransformException e) {
            }
        }
        return targetsTransform;
    }

    @Override
    public void setTransform(AffineTransform Tx) {

        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setTransform(Tx);
        }

        if (layers.isEmpty()) {
            getTargetGraphics(false).setTransform(Tx);
        }
        else {
            // the new transform is relative to the transformation of the layer
            AffineTransform layerInitialTransform = new AffineTransform(layers.peekLast().getPreviousLayerTransformation());
            // A copy of the stored transformation of the layer is used here, so the given
            // transform is applied on top of the transformation that was active when the top layer
            // was created. Callers therefore pass a transform relative to the layer, the same
            // space that getTransform reports.
            layerInitialTransform.concatenate(Tx);
            getTargetGraphics(false).setTransform(layerInitialTransform);
        }
    }

    @Override
    public Paint getPaint() {

        return getTargetGraphics(false).getPaint();
    }

    @Override
    public void setPaint(Paint paint) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setPaint(paint);
        }

        getTargetGraphics(false).setPaint(paint);
    }

    @Override
    public Composite getComposite() {

        // Unlike the other getters, this one passes true to getTargetGraphics.
        return getTargetGraphics(true).getComposite();
    }

    /**
     * A normal {@link BlendComposite} without backdrop and mask is replaced by an {@link AlphaComposite} with the same
     * alpha if there is no layer or the last layer is a {@link GraphicLayerNormal}.
     */
    @Override
    public void setComposite(Composite newComp) {
        if (newComp instanceof BlendComposite) {
            BlendComposite blendComp = (BlendComposite)newComp;
            // A NORMAL blend with no backdrop and no mask is treated as a plain alpha. It is
            // reduced to SRC_OVER only when there is no layer or the top layer is exactly
            // GraphicLayerNormal. Image layers keep the BlendComposite.
            if (blendComp.getMode() == BlendComposite.BlendingMode.NORMAL && blendComp.getBackdrop() == null
                    && blendComp.getMask() == null) {

                GraphicLayer last = layers.peekLast();
                if (last == null || last.getClass() == GraphicLayerNormal.class) {
                    // simply a AlphaComposite with a value
                    newComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, blendComp.getAlpha());
                }
            }
        }

        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setComposite(newComp);
        }

        // With layers present, the top layer receives the composite itself instead of its target
        // graphics.
        if (layers.peekLast() == null) {
            getTargetGraphics(false).setComposite(newComp);
        }
        else {
            layers.peekLast().setComposite(newComp);
        }
    }

    @Override
    public Color getBackground() {

        return getTargetGraphics(false).getBackground();
    }

    @Override
    public void setBackground(Color color) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setBackground(color);
        }

        getTargetGraphics(false).setBackground(color);
    }

    @Override
    public Stroke getStroke() {

        return getTargetGraphics(false).getStroke();
    }

    @Override
    public void setStroke(Stroke s) {
        if (layers.isEmpty() && baseGraphics != null) {
            // do the best
            baseGraphics.setStroke(s);
        }

        getTargetGraphics(false).setStroke(s);
    }

    @Override
    public void clip(Shape s) {

        getTargetGraphics(false).clip(s);
    }

    @Override
    public FontRenderContext getFontRenderContext() {

        return getTargetGraphics(false).getFontRenderContext();
    }

    private BufferedImage createBaseImage() {
        // The size is rounded up, so a fractional bound is never cut. Example: a width of 100.2
        // gives 101 pixels.
        return new BufferedImage((int)Math.ceil(bounds.getWidth()), (int)Math.ceil(bounds.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Copy all relevant settings from the first graphics object to the second. This can be used is both
     * {@link Graphics2D} objects are fully initialized {@link Graphics2D} instances.
     *
     * @param from source {@link Graphics2D}
     * @param to   destination {@link Graphics2D}
     */
    public static void copyGraphicSettings(Graphics2D from, Graphics2D to) {

        // The transform is copied first. Of the settings copied here, the composite and the clip
        // are not among them.
        to.setTransform(from.getTransform());
        to.setFont(from.getFont());
        to.setColor(from.getColor());
        to.setPaint(from.getPaint());
        // The background is copied only when it is set.
        if (from.getBackground() != null) {
            to.setBackground(from.getBackground());
        }
        to.setStroke(from.getStroke());
        to.setRenderingHints(from.getRenderingHints());
    }

}
