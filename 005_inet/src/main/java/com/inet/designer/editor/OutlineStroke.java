package com.inet.designer.editor;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;

/**
 * Stroke that creates an outline for a shape.
 */
public class OutlineStroke implements Stroke {

    /**
     * Stroke for the outline edge.
     */
    private BasicStroke outerStroke;

    /**
     * Stroke for the inner edge.
     */
    private BasicStroke innerStroke;

    /**
     * Creates a new stroke with the passed draw width.
     * 
     * @param lineWidth the width of the outline edge
     */
    public OutlineStroke( float lineWidth ) {
        // The outer band is three times the line width. Subtracting the inner band leaves two
        // parallel lines with a gap over the path. Example: width 2 covers ±3 around the path,
        // minus ±1, leaving bands from 1 to 3 on each side.
        outerStroke = new BasicStroke( lineWidth * 3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        innerStroke = new BasicStroke( lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
    }

    /**
     * @param passed The target shape
     * @return the outline shape
     */
    @Override
    public Shape createStrokedShape( Shape passed ) {
        Area strokeU = new Area( outerStroke.createStrokedShape( passed ) );
        Area p = new Area( innerStroke.createStrokedShape( passed ) );
        strokeU.subtract( p );
        return (strokeU);
    }
}
