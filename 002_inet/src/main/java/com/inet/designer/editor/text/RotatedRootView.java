/*
 * Lets the HTML root view lay out report text unrotated and unzoomed, then maps every size, paint
 * and coordinate query through the zoom, rotation and vertical alignment read from the
 * TextDocumentAdapter. For 90 and 270 degrees, span queries swap axes and multiply by the zoom.
 * setSize reverses this and stores the unscaled size that getVisibleRect relies on. paint,
 * viewToModel and modelToView apply rotation, vertical offset and zoom in matching directions.
 * getNextVisualPositionFrom sets the unrotated flag, which modelToView checks during a row search.
 */
package com.inet.designer.editor.text;

import com.inet.html.ViewPainter;
import com.inet.html.views.HtmlRootView;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * HtmlRootView with rotation and vertical align to draw text in rotated fields
 */
class RotatedRootView extends HtmlRootView {

    /**
     * Layout width after dividing by the zoom and undoing the axis swap; setSize writes it and
     * getVisibleRect reads it.
     */
    private float unscaledWidth;

    private float unscaledHeight;

    /**
     * Kept so that paint can poll its available font count.
     */
    private final TextViewFactory.TextFontFactory renderSettings;

    /**
     * Font count seen at the last paint; a different count triggers the parent reset in paint.
     */
    private int lastRevision;

    /**
     * Set while the next row is looked for: positions are then given in the unrotated layout.
     */
    private boolean unrotated;

    RotatedRootView( Element element, ViewPainter viewPainter, TextViewFactory.TextFontFactory renderSettings ) {
        super( element, viewPainter, renderSettings );
        this.renderSettings = renderSettings;
        this.lastRevision = renderSettings.getAvailableFontCount();
    }

    double getZoom() {
        return ((TextDocumentAdapter)getDocument()).getZoom();
    }

    private int getTextRotation3() {
        TextDocumentAdapter document = (TextDocumentAdapter)getDocument();

        return document.getReportText().getTextRotation();
    }

    private int getVerticalAlignment() {
        TextDocumentAdapter document = (TextDocumentAdapter)getDocument();
        return document.getReportText().getVerAlign();
    }

    /**
     * Only 90 and 270 exchange the axes; 0, 180 and any other angle keep the axis as given.
     */
    private int swapAxis(int axis) {
        // override axis X and Y to calculate span with swapped axis.
        int rotation = getTextRotation3();
        if (rotation == 90 || rotation == 270) {
            if (axis == X_AXIS) {
                axis = Y_AXIS;
            } else {
                axis = X_AXIS;
            }
        }
        return axis;
    }

    @Override
    public float getMinimumSpan( int axis ) {
        // The superclass span is an unzoomed layout size. At 90 degrees the requested width is
        // therefore the layout height, multiplied by the zoom.
        return (float)(super.getMinimumSpan(swapAxis(axis)) * getZoom());
    }

    @Override
    public float getMaximumSpan( int axis ) {
        return (float)(super.getMaximumSpan(swapAxis(axis)) * getZoom());
    }

    @Override
    public float getPreferredSpan( int axis ) {
        return (float)(super.getPreferredSpan(swapAxis(axis)) * getZoom());
    }

    @Override
    public void setSize( float width, float height ) {
        double zoom = getZoom();
        // unscaled to test the origin size
        if (zoom != 1) {
            width /= zoom;
            height /= zoom;

        }
        // Example: at zoom 2, a width of 400 and height of 100 at 90 degrees become 200 by 50,
        // then swap to a layout width of 50 and height of 200.
        int rotation = getTextRotation3();
        if (rotation == 90 || rotation == 270) {
            // on rotating axis 0° and 180° we have unrotated width and height.
            float temp = width;
            width = height;
            height = temp;
        }
        this.unscaledWidth = width;
        this.unscaledHeight = height;

        super.setSize(width, height);
    }

    @Override
    protected Rectangle getVisibleRect() {
        // rotated
        Rectangle visibleRect = super.getVisibleRect();
        Container container = getContainer();
        double zoom = getZoom();
        // inside a viewport we must look for the details or damage region
        if (container instanceof JEditorPane && container.getParent() instanceof JViewport) {
            // Inside a viewport, the viewport's view rectangle replaces the one from super.
            visibleRect = ((JViewport)container.getParent()).getViewRect();
        }
        if (visibleRect == null) {
            return null;
        }

        // Converts the rectangle back to unzoomed layout units before rotating it, truncating each
        // value to int.
        if (zoom != 1) {
            visibleRect.width /= zoom;
            visibleRect.height /= zoom;
            visibleRect.x /= zoom;
            visibleRect.y /= zoom;
        }

        int rotation = getTextRotation3();
        // Maps the on-screen rectangle into the unrotated layout using the stored unscaled size,
        // and for 90 and 270 also swaps width and height. Example: at 180 degrees, with
        // unscaledWidth 200, x 10 and width 50, the new x is 140.
        switch (rotation) {
            case 0:
                break;
            case 90:
                int s = visibleRect.x;
                visibleRect.x = (int)(unscaledWidth - visibleRect.height - visibleRect.y);
                visibleRect.y = s;
                s = visibleRect.width;
                visibleRect.width = visibleRect.height;
                visibleRect.height = s;
                break;
            case 180:
                visibleRect.x = (int)(unscaledWidth - visibleRect.width - visibleRect.x);
                visibleRect.y = (int)(unscaledHeight - visibleRect.height - visibleRect.y);
                break;
            case 270:
                s = visibleRect.x;
                visibleRect.x = visibleRect.y;
                visibleRect.y = (int)(unscaledHeight - visibleRect.width - s);
                s = visibleRect.width;
                visibleRect.width = visibleRect.height;
                visibleRect.height = s;
                break;
            default:
                break;
        }
        return visibleRect;
    }

    @Override
    public void paint( Graphics g, Shape allocation ) {
        int revision = renderSettings.getAvailableFontCount();
        // Each time the font count changes, the parent is unset and set again, so the
        // parent-change handling of this view runs once more.
        if (revision != this.lastRevision) {
            this.lastRevision = revision;
            View p = getParent();
            setParent(null);
            setParent(p);
        }
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(Color.RED);
        g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );

        double zoom = getZoom();
        int rotation = getTextRotation3();
        int vertAlign = getVerticalAlignment();

        // vertical alignment 1 is top
        if (zoom == 1 && rotation == 0 && vertAlign == 1) {
            // With zoom 1, rotation 0 and top alignment, the superclass paints directly without
            // any transform.
            super.paint(g2d, allocation);
        } else {
            // The original transform is returned so it can be restored after painting; without the
            // restore, later painting on this Graphics would stay rotated and scaled.
            AffineTransform origTrans = applyTransform(g2d, zoom, rotation, vertAlign);

            Rectangle r = allocation.getBounds();
            if (rotation == 90 || rotation == 270) {
                // The allocation handed to super is in layout units and, for 90 and 270, has its
                // axes exchanged to match the rotated graphics.
                allocation = new Rectangle(r.y, r.x, (int)(r.height / zoom), (int)(r.width / zoom));
            } else {
                allocation = new Rectangle(r.x, r.y, (int)(r.width / zoom), (int)(r.height / zoom));
            }
            super.paint(g2d, allocation);
            g2d.setTransform(origTrans);
        }
    }

    private AffineTransform applyTransform( Graphics2D g, double zoom, int rotation, int vertAlign ) {
        AffineTransform origTrans = g.getTransform();
        Rectangle r = getVisibleRect();
        // Order matters: translate and rotate first, then shift by the vertical offset along the
        // rotated y axis, then scale. Offsets are therefore in zoomed pixels, while the layout is
        // drawn in unzoomed units.
        if (rotation != 0) {
            Point2D off = getRotationOffset(rotation, zoom, r);
            g.translate(off.getX(), off.getY());
            // At 90 degrees, the origin first moves down by the zoomed rectangle width (200, for
            // example) and then the axes turn by -90 degrees.
            g.rotate(Math.toRadians(-rotation));
        }

        if (vertAlign != 1) {
            int off = getVerticalOffset(vertAlign, zoom, r);
            g.translate(0, off);
        }

        if (zoom != 1) {
            g.scale(zoom, zoom);
        }
        return origTrans;
    }

    private int getVerticalOffset( int vertAlign, double zoom, Rectangle r ) {
        // Adds up the preferred heights of the top-level child views, multiplies that sum and
        // r.height by the zoom (changing the passed rectangle in place), and returns the free
        // space for centre or bottom. Example: height 100, content 60 and zoom 1 give 20 for
        // centre and 40 for bottom. When the content fills or exceeds the rectangle, the result is
        // 0.
        int height = 0;
        for (int i = 0; i < getViewCount(); i++) {
            View view = getView(i);
            height += view.getPreferredSpan(View.Y_AXIS);
        }
        height *= zoom;
        r.height *= zoom;

        if (r.height > height) {
            // 2 is center, 3 is bottom
            switch (vertAlign) {
                case 2:
                    return (r.height - height) / 2;

                case 3:
                    return r.height - height;
            }
        }
        return 0;
    }

    private Point2D getRotationOffset( int rotation, double zoom, Rectangle r ) {
        int offsetX = 0;
        int offsetY = 0;
        // Uses zoomed sizes because applyTransform applies this offset before scaling.
        int r_width = (int)(r.width * zoom);
        int r_height = (int)(r.height * zoom);

        switch (rotation) {
            case 90:
                offsetY = r_width;
                break;
            case 180:
                offsetX = r_width;
                offsetY = r_height;
                break;
            case 270:
                offsetX = r_height;
                break;
            default:
                break;
        }
        return new Point2D.Double(offsetX, offsetY);
    }

    @Override
    public int viewToModel( float x, float y, Shape a, Position.Bias[] biasReturn ) {
        int rotation = getTextRotation3();
        double zoom = getZoom();

        float _x = x, _y = y;
        Rectangle r = a.getBounds();
        // Turns the view point back into unrotated coordinates. At 90 degrees with allocation
        // height 100, the point (30, 40) becomes (60, 30). A copy holds the swapped size so the
        // rectangle taken from a is not changed.
        if (rotation != 0) {
            Rectangle copy = new Rectangle(r.x, r.y, r.width, r.height);

            switch (rotation) {
                case 90:
                    copy.width = r.height;
                    copy.height = r.width;

                    _x = r.height - y;
                    _y = x;
                    break;

                case 180:
                    _x = r.width - x;
                    _y = r.height - y;
                    break;

                case 270:
                    copy.width = r.height;
                    copy.height = r.width;
                    _x = y;
                    _y = r.width - x;
                    break;
            }
            r = copy;
        }

        int vertAlign = getVerticalAlignment();
        if (vertAlign != 1) {
            Rectangle visibleRect = getVisibleRect();
            // Removes the vertical offset after undoing the rotation, the reverse of the order
            // used for painting.
            _y -= getVerticalOffset(vertAlign, zoom, visibleRect);
        }

        if (zoom != 1) {
            // Divides the allocation and the point by the zoom last, giving the superclass layout
            // units.
            r.setBounds( r.x /= zoom, r.y /= zoom, r.width /= zoom, r.height /= zoom);
            _x /= zoom;
            _y /= zoom;
        }

        return super.viewToModel(_x, _y, r, biasReturn);
    }

    /**
     * The rows are laid out unrotated: the row above or below is looked for with positions in the unrotated layout and
     * with the magic caret position turned back into it.
     */
    @Override
    public int getNextVisualPositionFrom( int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet ) throws BadLocationException {
        int rotation = getTextRotation3();
        if (rotation == 0 || (direction != NORTH && direction != SOUTH)) {
            return super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
        }
        // During the search, the caret's magic position is replaced by the matching unrotated
        // coordinate, and the finally block restores it even if the search throws. Example: at 90
        // degrees with height 100, a magic y of 30 becomes x 70.
        Caret caret = ((JTextComponent)getContainer()).getCaret();
        Point magic = caret.getMagicCaretPosition();
        Rectangle r = a.getBounds();
        if (magic != null) {
            // the inverse of the rotation in modelToView on the axis along the line
            caret.setMagicCaretPosition(new Point(rotation == 90 ? r.height - magic.y : rotation == 270 ? magic.y : r.width - magic.x, 0));
        }
        // While this flag is set, modelToView skips its rotation step, so the superclass compares
        // rows in the unrotated layout.
        unrotated = true;
        try {
            return super.getNextVisualPositionFrom(pos, b, a, direction, biasRet);
        } finally {
            unrotated = false;
            caret.setMagicCaretPosition(magic);
        }
    }

    @Override
    public Shape modelToView( int pos, Shape a, Position.Bias b ) throws BadLocationException {
        int rotation = getTextRotation3();
        double zoom = getZoom();
        Rectangle r = a.getBounds();

        // The superclass result is in layout units; it is zoomed, shifted vertically and then
        // rotated, the reverse of viewToModel.
        Shape s = super.modelToView(pos, a, b);

        Rectangle r2 = s.getBounds();
        if (zoom != 1) {
            r2.setBounds( r2.x *= zoom, r2.y *= zoom, r2.width *= zoom, r2.height *= zoom);
        }

        int vertAlign = getVerticalAlignment();
        if (vertAlign != 1) {
            Rectangle visibleRect = getVisibleRect();
            r2.y += getVerticalOffset(vertAlign, zoom, visibleRect);
        }

        // Example: at 90 degrees with allocation height 100, a box at x 20, y 5 moves to x 5, y
        // 80, and viewToModel maps that point back to (20, 5). Width and height stay unswapped.
        if (rotation != 0 && !unrotated) {
            int _x = 0, _y = 0;
            int width = r2.width;
            int height = r2.height;

            switch (rotation) {
                case 90:
                    _x = r2.y;
                    _y = r.height - r2.x;
                    break;

                case 180:
                    _x = r.width - r2.x;
                    _y = r.height - r2.y - r2.height;
                    break;

                case 270:
                    _x = r.width - r2.y;
                    _y = r2.x;
                    break;
            }
            r2.setBounds(_x, _y, width, height);
        }
        return r2;
    }
}
