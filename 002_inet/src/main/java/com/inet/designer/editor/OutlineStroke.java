package com.inet.designer.editor;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

/**
 * A stroke that draws a line around the shape. The area inside the shape is not
 * filled.
 *
 */
public class OutlineStroke implements Stroke {
    private BasicStroke outerStroke;
    private BasicStroke innerStroke;

    /**
     * Creates the stroke.
     *
     * @param width
     *            The width of the border around the shape
     */
    public OutlineStroke( float width ) {
        // The outer stroke is three times the width and the inner one is a single width.
        // Subtracting the inner from the outer leaves two bands, each one width thick, on both
        // sides of the path. For example, width 2 gives a band from 1 to 3 on each side.
        outerStroke = new BasicStroke( width*3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        innerStroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
    }

    public Shape createStrokedShape( Shape shape ) {
        Area a = new Area( outerStroke.createStrokedShape( shape ) );
        a.subtract( new Area( innerStroke.createStrokedShape( shape ) ) );
        return a;
    }
}
