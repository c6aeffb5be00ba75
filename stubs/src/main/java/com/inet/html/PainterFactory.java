/*
 * Stand-in for the HTML library's painter factory: creates the view painters of a view factory.
 */
package com.inet.html;

/**
 * Creates {@link ViewPainter}s.
 */
public interface PainterFactory
{
    /**
     * Creates a painter.
     * @return the painter, or null for views without background
     */
    public ViewPainter createInstance();
}
