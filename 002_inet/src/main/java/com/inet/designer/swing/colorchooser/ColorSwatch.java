/*
 * Paints one color inside its border. Translucent colors get a checker pattern underneath, fully
 * transparent ones get a red cross, and tristate mode shows stripes instead. The border color
 * reflects the enabled and tristate states.
 */
package com.inet.designer.swing.colorchooser;

import com.inet.lib.util.ColorUtils;
import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * A single color swatch.
 * 
 */
public class ColorSwatch extends JPanel implements TristateComponent {

    private Color color;

    /**
     * In tristate mode the swatch shows stripes instead of its plain color.
     */
    private boolean tristate = false;

    /**
     * Creates a swatch for the given color
     * 
     */
    public ColorSwatch( Color c ) {
        super();
        color = c;
        // A null color is stored as fully transparent black, so paintComponent can always read its
        // alpha.
        if( color == null ) {
            color = new Color( 0, 0, 0, 0 );
        }
        setOpaque( false );
        setBorder( LineBorder.createBlackLineBorder() );
    }

    /**
     * Paints the color, a checker pattern for transparent colors or stripes in tristate mode.
     */
    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );

        // A disabled swatch paints nothing beyond super.paintComponent.
        if( !isEnabled() )
            return;

        Graphics2D g2d = (Graphics2D)g;

        Insets i = getBorder().getBorderInsets( this );
        Rectangle r = new Rectangle( i.left, i.top, getWidth() - i.left - i.right, getHeight()
                - i.top - i.bottom );

        RenderingHints hints = g2d.getRenderingHints();
        hints.put( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        g2d.setRenderingHints( hints );

        if( isTristate() ) {
            g2d.setPaint( ColorUtils.getStripesPaint( new Rectangle( 0, 0, 20, 20 ), color, LaF.CLR_GRADIENT ) );
            g2d.fill( r );
        } else {
            // Any alpha below 255 gets a checker background first, so the translucent fill on top
            // lets it show through.
            if( color.getAlpha() != 255 ) {
                g2d.setPaint( ColorUtils.getDefaultCheckesPaint( new Rectangle( 0, 0, 20, 20 ) ) );
                g2d.fill( r );
            }
            // At alpha 0 the final fill is invisible, so the red cross drawn from corner to corner
            // marks the swatch as transparent.
            if( color.getAlpha() == 0 ) {
                g2d.setColor( Color.RED );
                g2d.draw( new Line2D.Float( r.x, r.y, r.x + r.width - 1, r.y + r.height - 1 ) );
                g2d.draw( new Line2D.Float( r.x, r.y + r.height - 1, r.x + r.width - 1, r.y ) );
            }
            g2d.setPaint( color );
            g2d.fill( r );
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled( boolean enabled ) {
        super.setEnabled( enabled );
        // Calling this while in tristate replaces the 2-pixel tristate border with the gray line.
        if( !enabled || isTristate() ) {
            setBorder( LineBorder.createGrayLineBorder() );
        } else {
            setBorder( LineBorder.createBlackLineBorder() );
        }
    }

    public void setColor( Color c ) {
        // Null becomes fully transparent black, as in the constructor.
        if( c == null ) {
            c = new Color( 0, 0, 0, 0 );
        }
        color = c;
        repaint();
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    public boolean isTristate() {
        return tristate;
    }

    public void setTristate( boolean val ) {
        tristate = val;
        if( tristate ) {
            setBorder( BorderFactory.createLineBorder( LaF.CLR_GRADIENT, 2 ) );
        } else {
            // Leaving tristate reapplies the border that setEnabled picks for the current enabled
            // state.
            setEnabled( isEnabled() );
        }
    }
}
