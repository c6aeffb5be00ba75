package com.inet.shared.utils;

import java.awt.Composite;
import java.awt.Graphics2D;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A layer without an image of its own: what is drawn goes straight to the layer below. It may keep
 * a graphics of the base image, so that later layers can use the base image as backdrop.
 */
public class GraphicLayerNormal extends GraphicLayer {

    /**
     * Null when created with the graphics of the layer below only.
     */
    @Nullable
    private Graphics2D backdropGraphics;

    /**
     * Creates the layer.
     *
     * @param graphics the graphics of the layer below
     */
    public GraphicLayerNormal( @Nonnull Graphics2D graphics ) {
        super( graphics );
    }

    /**
     * Creates the layer with a graphics of the base image.
     *
     * @param graphics the graphics of the layer below
     * @param backdropGraphics the graphics of the base image
     */
    public GraphicLayerNormal( @Nonnull Graphics2D graphics, @Nonnull Graphics2D backdropGraphics ) {
        super( graphics );
        this.backdropGraphics = backdropGraphics;
    }

    /**
     * Returns the graphics of the base image.
     *
     * @return the graphics or null
     */
    @Nullable
    public Graphics2D getBackdropGraphics() {
        return backdropGraphics;
    }

    @Override
    void setComposite( Composite drawComposite ) {
        super.setComposite( drawComposite );
        // Keeps both graphics on the same composite, so drawing onto the base image blends the
        // same way.
        if( backdropGraphics != null ) {
            backdropGraphics.setComposite( drawComposite );
        }
    }

    @Override
    void initAfterCopy() {
        super.initAfterCopy();
        // The copy also needs its own base image graphics, else setting a composite on it would
        // change the original.
        if( backdropGraphics != null ) {
            backdropGraphics = (Graphics2D)backdropGraphics.create();
        }
    }
}
