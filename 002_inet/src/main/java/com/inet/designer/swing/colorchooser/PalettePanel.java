/*
 * Shows a grid of color swatches. Releasing the mouse on a swatch copies its RGBA into the shared
 * HsbColorModel and then notifies the action listeners. Colors are kept in a list, and the whole
 * grid is rebuilt on each addColor call. The swatch under the mouse is tracked for getHoveredColor
 * and drawn with a highlight border.
 */
package com.inet.designer.swing.colorchooser;

import com.inet.swing.LaF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PalettePanel extends JPanel {

    private HsbColorModel model;

    /**
     * One listener instance serves all swatches and finds the swatch from the event source.
     */
    private SwatchMouseListener swatchListener = new SwatchMouseListener();

    private ArrayList<Color> colors = new ArrayList<Color>();

    private Border selectedBorder;

    private Border normalBorder;

    private ArrayList<ActionListener> actionListeners = new ArrayList<>();

    private ColorSwatch hoveredSwatch = null;

    class SwatchMouseListener implements MouseListener {

        @Override
        public void mouseClicked( MouseEvent e ) {
        }

        @Override
        public void mouseEntered( MouseEvent e ) {
            hoveredSwatch = (ColorSwatch)e.getSource();
            hoveredSwatch.setBorder( selectedBorder );
        }

        @Override
        public void mouseExited( MouseEvent e ) {
            hoveredSwatch.setBorder( normalBorder );
            hoveredSwatch = null;
        }

        @Override
        public void mousePressed( MouseEvent e ) {
        }

        @Override
        public void mouseReleased( MouseEvent e ) {
            Color c = ( (ColorSwatch)e.getSource() ).getColor();

            if( model != null ) {
                // The model is updated before the listeners run, so they can read the new color
                // from it.
                model.setRgba( c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() );

                for( int i = 0; i < actionListeners.size(); i++ ) {
                    ActionListener l = actionListeners.get( i );
                    // The event source is this listener object, not the panel.
                    l.actionPerformed( new java.awt.event.ActionEvent( this, 0,
                            "color changed" ) ); //$NON-NLS-1$
                }
            }
        }
    }

    public PalettePanel( HsbColorModel model ) {
        super();
        this.model = model;
        rebuildSwatches();
        setOpaque( false );

        // Both borders are four pixels deep (3 empty plus 1 line, versus 3 line plus 1 line), so
        // highlighting does not shift the swatch. rebuildSwatches runs before they are created,
        // while the color list is still empty, so only later rebuilds apply them.
        normalBorder = BorderFactory.createCompoundBorder( new EmptyBorder( 3, 3, 3, 3 ), new LineBorder(
                Color.BLACK, 1 ) );
        selectedBorder = BorderFactory.createCompoundBorder( new LineBorder( LaF.jfcBlueBright, 3 ),
                new LineBorder( Color.BLACK, 1 ) );
    }

    private void rebuildSwatches() {
        removeAll();
        setLayout( new GridBagLayout() );

        // Swatch i goes to column i % 7 and row i / 7, so the ninth color (i = 8) sits at column 1
        // of row 1.
        int columns = 7;

        for( int i = 0; i < colors.size(); i++ ) {
            Color c = colors.get( i );
            // A null color gets no swatch but still uses up its index, leaving that grid cell
            // empty.
            if( c != null ) {
                ColorSwatch swatch = new ColorSwatch( c );
                swatch.setPreferredSize( new Dimension( 20, 20 ) );
                swatch.setBorder( normalBorder );
                this.add( swatch, new GridBagConstraints( i % columns, i / columns, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0,
                        0 ) );
                swatch.addMouseListener( swatchListener );
            }
        }
    }

    public void addColor( Color c ) {
        colors.add( c );
        rebuildSwatches();
    }

    public Color getHoveredColor() {
        if( hoveredSwatch != null ) {
            return hoveredSwatch.getColor();
        }
        // Null when no swatch is under the mouse.
        return null;
    }

    public void addActionListener( ActionListener l ) {
        actionListeners.add( l );
    }
}
