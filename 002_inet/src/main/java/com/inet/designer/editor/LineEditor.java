package com.inet.designer.editor;

import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.Line;
import com.inet.report.LineProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * The editor element of a line element.
 */
public class LineEditor extends LinkedElement {

    /**
     * Fixed at construction; later resizing never switches a line between horizontal and vertical.
     */
    private boolean horizontal = true;

    /**
     * Create an editor element for the model object.
     * 
     * @param parent The section, which is parent of the element
     * @param model The model data.
     * @param view the design view the elements belongs to
     * @see LinkedElement
     */
    LineEditor( Band parent, Element model, DesignView view ) {
        super( parent, model, view );
        setBackground( Color.black );

        // set vertical/horizontal property only at element creation
        horizontal = isHorizontal();
    }

    /**
     * @see com.inet.designer.editor.DesignElement#paintContent(java.awt.Graphics2D)
     */
    @Override
    protected void paintContent( Graphics2D g ) {
        // calc line position and size
        Rectangle r = getElementBounds();

        AffineTransform at = g.getTransform();

        Insets insets = getInsets();
        // move the element inside its bounds
        r.translate( -r.x + getEditor().toUnits( insets.left ), -r.y + getEditor().toUnits( insets.top ) );

        // scale to pixels
        g.scale( getEditor().getZoomFactor() / 15d, getEditor().getZoomFactor() / 15d );

        // a too small line will not be visible, so lets use 1px
        int width = getLineThickness();

        // for a horizontal line move 1/2 width down
        int xoff = 0;
        int yoff = 0;
        if( horizontal ) {
            // The stroke is centered on the path, so shifting by half the thickness keeps it
            // inside the bounds: width 30 gives offset 15.
            yoff = (int)( 0.5 * width );
        } else {
            xoff = (int)( 0.5 * width );
        }

        Point2D.Double startPos = new Point2D.Double( r.x + xoff, r.y + yoff );
        // the end keeps the offset of the start across the line, which is rounded down for an odd thickness
        Point2D.Double endPos = horizontal ? new Point2D.Double( r.width + r.x, startPos.y )
                        : new Point2D.Double( startPos.x, r.height + r.y );

        g.setColor( ColorUtils.toJavaColor( getElement().getForeColor() ) );

        // paint line
        Shape oldClip = g.getClip();
        Stroke oldDash = g.getStroke();
        Stroke newStroke = null;
        switch( ( (Line)getElement() ).getLineStyle() ) {
            case 3: // dashed
                // Dash and gap lengths grow with the thickness so the pattern keeps its
                // proportions.
                float[] dash = new float[] { 5f * width, 5f * width };
                newStroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f );
                break;
            case 4: // dotted
                dash = new float[] { 1f * width };
                newStroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f );
                break;
            case 2: // double
                // The thickness was tripled in getLineThickness for this style; a third gives each
                // of the two strokes the stored width.
                newStroke = new OutlineStroke( width / 3f );
                break;
            default:
                newStroke = new BasicStroke( width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER );
        }
        g.setStroke( newStroke );

        // paint the line
        g.draw( new Line2D.Double( startPos, endPos ) );
        g.setClip( oldClip );
        g.setStroke( oldDash );

        g.setTransform( at );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#applyBoundsToElement()
     */
    @Override
    public void applyBoundsToElement() {
        LineProperties props = (LineProperties)getElement();

        // Same as in LinkedElement, except a horizontal line keeps Y2 equal to Y and a vertical
        // line keeps X2 equal to X.
        Band section = getEditor().sectionList.bandAtY( getTop() );
        int yStart = getTop() - section.getPosition();
        int yEnd = getBottom();

        // if any part above band goes outside the band, move the entire element down
        if( yStart < 0 ) {
            // Shifting both ends down keeps the line's length.
            yEnd -= yStart;
            yStart = 0;
        }

        Band endBand = getEditor().sectionList.bandAtY( yEnd );
        yEnd -= endBand.getPosition();
        if( yEnd < 0 ) {
            yEnd = 0;
        }

        // update x- and y-values of properties
        props.setX( getLeft() );
        props.setY( yStart );
        if( horizontal ) {
            props.setX2( getRight() );
            props.setY2( yStart );
        } else {
            props.setX2( getLeft() );
            props.setY2( yEnd );
        }

        setBand( section );
        setEndSection( endBand );

    }

    /**
     * @see com.inet.designer.editor.LinkedElement#getElementBounds()
     */
    @Override
    Rectangle getElementBounds() {
        Rectangle bounds = super.getElementBounds();
        // the extent across the line is the line thickness
        if( horizontal ) {
            bounds.height = getLineThickness();
        } else {
            bounds.width = getLineThickness();
        }
        return bounds;
    }

    @Override
    public void updateBounds( Rectangle bounds ) {
        // the extent across the line is the line thickness
        if( horizontal ) {
            bounds.height = getLineThickness();
        } else {
            bounds.width = getLineThickness();
        }
        super.updateBounds( bounds );
    }

    /**
     * At least 15 / zoom units, which is one screen pixel: zoom 0.5 gives 30. The double style is
     * tripled after that minimum.
     */
    int getLineThickness() {
        Line line = (Line)getElement();
        int lineThickness = line.getLineWidth();
        // never paint line with less then 1 pixel screen size
        if( ( 15d / getEditor().getZoomFactor() ) > lineThickness ) {
            lineThickness = (int)( 15d / getEditor().getZoomFactor() );
        }
        // double line must have 2*1/3 size
        if( line.getLineStyle() == 2 ) {
            lineThickness *= 3;
        }
        return lineThickness;
    }

    /**
     * Check if the line is horizontal or vertical. In case of same width and height return false.
     * 
     * @return true if line is defined as horizontal
     */
    public boolean isHorizontal() {
        // Equal width and height count as vertical.
        int height = getHeight();
        if( getWidth() > height ) {
            return true;
        } else {
            return false;
        }
    }

}
