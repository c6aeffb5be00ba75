package com.inet.graphics.buffered;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A clip that a {@link BufferedGraphics2D} handed out by {@link BufferedGraphics2D#getClip()}: the clip shape with the
 * ID under which the recording keeps it, so that setting it again records only the ID. The shape can be null for "no
 * clip", or when the clip is only known by its ID while a recording is read back.
 */
public class BGClip implements Shape {

    /** Stands in for a null shape in the Shape methods: it contains nothing. */
    private static final Shape EMPTY = new Path2D.Double();

    /**
     * Null either for no clip or for a clip known only by its ID.
     */
    private final Shape shape;

    private final Integer id;

    /**
     * Creates the clip.
     *
     * @param shape the clip shape, may be null
     * @param id the ID of the clip in the recording
     */
    public BGClip(Shape shape, Integer id) {
        this.shape = shape;
        this.id = id;
    }

    /**
     * Returns the ID of the clip in the recording.
     *
     * @return the ID
     */
    public Integer getId() {
        return id;
    }

    /**
     * Returns the clip shape.
     *
     * @return the shape, may be null
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * Indicates whether the clip has no shape.
     *
     * @return true if the shape is null
     */
    public boolean isNullShape() {
        return shape == null;
    }

    /**
     * A null shape behaves as an empty path, so the Shape methods give empty bounds and false
     * instead of failing. "No clip" then looks like a clip that hides everything, so callers that
     * must tell the two apart use isNullShape.
     */
    private Shape delegate() {
        return shape != null ? shape : EMPTY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle getBounds() {
        return delegate().getBounds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Rectangle2D getBounds2D() {
        return delegate().getBounds2D();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(double x, double y) {
        return delegate().contains(x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(Point2D p) {
        return delegate().contains(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return delegate().intersects(x, y, w, h);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean intersects(Rectangle2D r) {
        return delegate().intersects(r);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(double x, double y, double w, double h) {
        return delegate().contains(x, y, w, h);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(Rectangle2D r) {
        return delegate().contains(r);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return delegate().getPathIterator(at);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return delegate().getPathIterator(at, flatness);
    }
}
