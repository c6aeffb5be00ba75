/*
 * Paints an interactive sorting element as a filled triangle in its fore color. The triangle
 * points up when the bound sort or group field sorts ascending and down otherwise, and fills the
 * area inside the insets.
 */
package com.inet.designer.editor;

import com.inet.lib.util.ColorUtils;
import com.inet.report.Element;
import com.inet.report.GroupField;
import com.inet.report.InteractiveSorting;
import com.inet.report.SortField;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

/**
 * The editor element of a SortField(Indicator)
 */
public class SortIndicatorEditor extends DesignElement {

    /**
     * Create an editor element for the model object.
     * 
     * @param parent The section, which is parent of the element
     * @param model The model data.
     * @param view the design view the elements belongs to
     */
    SortIndicatorEditor( Band parent, Element model, DesignView view ) {
        super( parent, model, view );
    }

    /**
     * @see com.inet.designer.editor.DesignElement#paintContent(Graphics2D)
     */
    @Override
    protected void paintContent( Graphics2D g ) {
        InteractiveSorting sortIndicatore = (InteractiveSorting)getElement();
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.right - x;
        int h = getHeight() - insets.bottom - y;

        // Hints and color are set on a copy so they do not change g.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2.setColor( ColorUtils.toJavaColor( sortIndicatore.getForeColor() ) );

        // Starts as descending; only the codes below switch it to ascending, and a field of any
        // other kind stays descending.
        boolean ascending = false;
        if( sortIndicatore.getField() instanceof SortField ) {
            switch( ( (SortField)sortIndicatore.getField() ).getSort() ) {
                // For a sort field, codes 0 and 16 both count as ascending.
                case 0:
                case 16:
                    ascending = true;
                    break;
                default:
                    break;
            }
        } else if( sortIndicatore.getField() instanceof GroupField ) {
            // For a group field, only code 0 of the group's sort counts as ascending.
            switch( ( (GroupField)sortIndicatore.getField() ).getGroup().getSort() ) {
                case 0:
                    ascending = true;
                    break;
                default:
                    break;
            }
        }
        GeneralPath indicator = new GeneralPath();
        if( ascending ) {
            // The base runs along the bottom edge with the apex at the top center; e.g. x = y = 2,
            // w 10, h 8 gives (2,10), (12,10), (7,2).
            indicator.moveTo( x, y + h );
            indicator.lineTo( x + w, y + h );
            indicator.lineTo( x + w / 2, y );
        } else {
            // Mirrored: the base runs along the top edge with the apex at the bottom center.
            indicator.moveTo( x, y );
            indicator.lineTo( x + w, y );
            indicator.lineTo( x + w / 2, y + h );
        }
        indicator.closePath();
        g2.fill( indicator );
    }

}
