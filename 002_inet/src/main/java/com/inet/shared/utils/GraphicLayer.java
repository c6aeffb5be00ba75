package com.inet.shared.utils;

import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.annotation.Nonnull;

/**
 * A layer of a {@link LayerGraphics2D} with an image of its own in device pixels: what is drawn
 * into the layer goes into the image, which is blended with its {@link BlendComposite} onto the
 * layer below when the layer is painted.
 */
public class GraphicLayer implements Cloneable {

    private BufferedImage image;

    private BlendComposite composite;

    private Graphics2D graphics;

    private AffineTransform previousLayerTransformation;

    /**
     * Creates a layer that draws with the given graphics, for layers without an image.
     *
     * @param graphics the graphics to draw with
     */
    protected GraphicLayer( @Nonnull Graphics2D graphics ) {
        this.graphics = graphics;
        this.previousLayerTransformation = graphics.getTransform();
    }

    /**
     * Creates a layer with an image.
     *
     * @param backdrop the image below the layer; a layer that is not isolated starts with it, so that
     *            its blending sees what is below
     * @param composite the composite that blends the layer onto the layer below
     * @param parentGraphics the graphics of the layer below, whose settings the layer takes over
     * @param bounds the size of the image in device pixels
     * @param knockout true if the objects of the layer replace each other instead of blending
     * @param isolate true if the layer starts transparent
     * @param initialTransform the transformation from the page to the device pixels
     */
    public GraphicLayer( BufferedImage backdrop, @Nonnull BlendComposite composite, @Nonnull Graphics2D parentGraphics, @Nonnull Rectangle2D bounds,
                         boolean knockout, boolean isolate, AffineTransform initialTransform ) {
        this.composite = composite;
        // Rounding up keeps a fractional size inside the image, e.g. a width of 10.2 gives 11
        // pixels. ARGB lets the layer hold transparency. A width or height of 0 makes
        // BufferedImage throw.
        this.image = new BufferedImage( (int)Math.ceil( bounds.getWidth() ), (int)Math.ceil( bounds.getHeight() ), BufferedImage.TYPE_INT_ARGB );
        this.previousLayerTransformation = parentGraphics.getTransform();
        Graphics2D g = image.createGraphics();
        // Only a layer that is not isolated starts with the backdrop. An isolated one starts fully
        // transparent. The backdrop is drawn at 0,0, so it must share the layer's device pixel
        // origin.
        if( !isolate && backdrop != null && backdrop != image ) {
            g.drawImage( backdrop, 0, 0, null );
        }
        // The state is taken over after the backdrop is drawn. Setting the transform or clip first
        // would scale or cut the backdrop, which has to land pixel for pixel.
        g.setRenderingHints( parentGraphics.getRenderingHints() );
        g.setFont( parentGraphics.getFont() );
        g.setPaint( parentGraphics.getPaint() );
        g.setStroke( parentGraphics.getStroke() );
        g.setBackground( parentGraphics.getBackground() );
        g.setTransform( parentGraphics.getTransform() );
        g.setClip( parentGraphics.getClip() );
        if( knockout ) {
            // Src replaces colour and alpha, so each later object overwrites the earlier one
            // instead of blending with it.
            g.setComposite( java.awt.AlphaComposite.Src );
        }
        this.graphics = g;
    }

    /**
     * Returns the graphics that draws into this layer.
     *
     * @param forLayer true if a new layer is created on top of this one
     * @return the graphics
     */
    @Nonnull
    Graphics2D getTargetGraphics( boolean forLayer ) {
        return graphics;
    }

    /**
     * Returns the current content of the layer as backdrop of a layer on top of it.
     *
     * @return the image
     */
    BufferedImage getBackdropImage() {
        return image;
    }

    /**
     * Returns the image of the layer.
     *
     * @return the image, null for a layer without an image
     */
    BufferedImage getImage() {
        return image;
    }

    /**
     * Returns the composite that blends this layer onto the layer below.
     *
     * @return the composite
     */
    BlendComposite getComposite() {
        return composite;
    }

    /**
     * Sets the composite for what is drawn into this layer.
     *
     * @param drawComposite the composite
     */
    void setComposite( Composite drawComposite ) {
        graphics.setComposite( drawComposite );
    }

    /**
     * Returns the transformation of the layer below when this layer was created. Drawing into this
     * layer uses transformations relative to it.
     *
     * @return the transformation; callers may change it
     */
    AffineTransform getPreviousLayerTransformation() {
        return previousLayerTransformation;
    }

    /**
     * Blends a layer that ends into this layer.
     *
     * @param layer the layer on top of this one
     */
    void paintLayer( @Nonnull GraphicLayer layer ) {
        BlendComposite blend = layer.getComposite();
        // The blend reads what is below, so the backdrop must be set before drawing. This image is
        // both backdrop and target.
        blend.setBackdrop( image );
        Graphics2D g = image.createGraphics();
        g.setComposite( blend );
        // Both images are in device pixels with the same origin, so 0,0 lines them up.
        g.drawImage( layer.getImage(), 0, 0, null );
        // Only this temporary graphics is disposed. The layer's own graphics stays usable.
        g.dispose();
    }

    /**
     * Returns a copy of the layer that shares the image; {@link #initAfterCopy()} gives the copy its
     * own graphics.
     *
     * @return the copy
     */
    GraphicLayer copy() {
        try {
            // The clone is shallow: image, composite and graphics are shared. The transform is
            // copied because callers may change it.
            GraphicLayer copy = (GraphicLayer)clone();
            copy.previousLayerTransformation = new AffineTransform( previousLayerTransformation );
            return copy;
        } catch( CloneNotSupportedException e ) {
            // Cannot happen, since the class implements Cloneable.
            throw new IllegalStateException( e );
        }
    }

    /**
     * Gives a copy its own graphics, after all layers were copied.
     */
    void initAfterCopy() {
        // The new graphics draws to the same target with the same state, but later changes to the
        // copy do not reach the original.
        graphics = (Graphics2D)graphics.create();
    }
}
