package com.inet.designer.editor;

import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.designeroptions.GridOptions;
import com.inet.lib.util.ColorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Render the editor grid. The grid shall by painted by an {@link GridPainter} instance which shall paint the <code>Graphics</code> of a band.
 */
public class GridPainter {

    /**
     * If <code>true</code> the grid is painted
     */
    private boolean                   gridEnabled;

    /*
     * For preference rendering a tile is used, otherwise it will be filled pixel by pixel.
     */
    private BufferedImage             whiteTile = null;

    private BufferedImage             blackTile = null;

    private int                       cachedStep             = -1;

    private int                       cachedLimit           = -1;

    private boolean                   legacyJava;

    /**
     * The {@link DesignView} to access the paper coordinations.
     */
    private DesignView view;

    /**
     * Create the Instance with the {@link DesignView}.
     *
     * @param view
     *            this {@link DesignView} shall be used for the paper coordinations
     */
    public GridPainter( DesignView view ) {
        this.gridEnabled = DialogSettings.isGridShown();
        this.view = view;
        // Java 1.6 uses the pixel-by-pixel dot grid; newer runtimes use the cached tile images.
        legacyJava = System.getProperty( "java.version" ).startsWith( "1.6" );
    }

    /**
     * Snaps the given paper coordinations to the grid.
     *
     * @param x
     *            the paper x coordination to snap
     * @param y
     *            the paper y coordination to snap
     *
     * @return the point snapped to the grid
     */
    public Point snapPoint( int x, int y ) {
        int stepX = GridOptions.getGridWidthPixels();
        int stepY = GridOptions.getGridHeightPixels();

        // A step of 0 or 1 leaves the coordinate unchanged and avoids dividing by zero.
        if( stepX > 1 ) {
            // Rounds to the nearest step. For example, with step 10, 14 becomes 10 and 15 becomes
            // 20. Negative values round toward zero, since Java integer division truncates.
            int steps = x / stepX;
            // round up if stepX is more than half stepX pixels past the last stepX pixels
            if( x % stepX >= stepX / 2 ) {
                steps += 1;
            }
            x = steps * stepX;
        }
        if( stepY > 1 ) {
            int steps = y / stepY;
            if( y % stepY >= stepY / 2 ) {
                steps += 1;
            }
            y = steps * stepY;
        }
        return new Point( x, y );
    }
    
    /**
     * As in snapPoint, a step of 0 or 1 leaves the number unchanged.
     */
    private int snapToStep( int number, int step ) {
        if( step <= 1 ) {
            return number;
        }
        int steps = number / step;

        // round up if stepy is more than half stepY pixels past the last stepY pixels
        if( number % step >= step / 2 ) {
            steps += 1;
        }
        return steps * step;
    }
    
    /**
     * Snaps the given x value to the grid, does not return a {@link Point}, just
     * the new X value.
     * 
     * @param x
     * @return the snapped x value
     */
    public int snapX( int x ) {
        return snapToStep( x, GridOptions.getGridWidthPixels() );
    }

    /**
     * Snaps the given y value to the grid, does not return a {@link Point}, just
     * the new Y value.
     * 
     * @param y
     * @return the snapped y value
     */
    public int snapY( int y ) {
        return snapToStep( y, GridOptions.getGridHeightPixels() );
    }

    /**
     * Paints the grid.
     *
     * @param g
     *            The <code>Graphics</code> of the component
     * @param band
     *            The <code>ReportBand</code> which shall be painted
     * @param paperWidth the width of the paper
     * @param clip The clipping rectangle
     */
    public void drawGrid( Graphics g, Band band, int paperWidth, Rectangle clip ) {
        if( legacyJava ) {
            drawDotGrid( g, band, paperWidth, clip );
        } else {
            drawTileGrid( g, band, paperWidth, clip );
        }
    }

    private void drawDotGrid( Graphics g, Band band, int paperWidth, Rectangle clip ) {
        int stepX = GridOptions.getGridWidthPixels();
        int stepY = GridOptions.getGridHeightPixels();
        // The grid is skipped when both steps are 2 pixels or less on screen, since dots that close
        // would fill the area solid, and when a step is 0 or less, since the rows or dots would not advance.
        if( !gridEnabled || stepX <= 0 || stepY <= 0 || ( view.toPixels( stepX ) <= 2 && view.toPixels( stepY ) <= 2 ) ) {
            // invisble grid
            return;
        }

        // get the background color and calculate a suitable grid color, which
        // should work everywhere
        Color background = ColorUtils.toJavaColor( band.getSection().getBackColor() );
        if( background == null || background.getAlpha() == 0 ) {
            // white is if nothing else is set
            background = Color.WHITE;
        }

        // Light grid on dark backgrounds and dark grid on light ones. A transparent background
        // counts as white.
        Color paintColor = ColorUtils.getLumiosity( background ) < 127 ? Color.white : Color.BLACK;

        int y = band.getPosition();
        int bandEnd = band.getPosition() + band.getSectionHeight();
        g.setColor( paintColor );
        // Starts one step below the band top and stops at least one step before its end, so no
        // grid row sits on a band edge.
        while( y < bandEnd - stepY ) {
            y += stepY;
            int top = view.toPixels( y );
            if( top < clip.y || top > clip.y + clip.height ) {
                continue;
            }
            int x = stepX;
            while( view.toPixels( x ) < paperWidth ) {
                int left = view.toPixels( x );
                if( left >= clip.x && left < clip.x + clip.width ) {
                    g.fillRect( left, top, 1, 1 );
                }
                x += stepX;
            }
        }
    }

    private void drawTileGrid( Graphics g, Band band, int paperWidth, Rectangle clip ) {
        int stepX = GridOptions.getGridWidthPixels();
        int stepY = GridOptions.getGridHeightPixels();
        // As in drawDotGrid, a step of 0 or less paints nothing.
        if( !gridEnabled || stepX <= 0 || stepY <= 0 || ( view.toPixels( stepX ) <= 2 && view.toPixels( stepY ) <= 2 ) ) {
            // invisble grid
            return;
        }

        // get the background color and calculate a suitable grid color, which should work everywhere
        Color background = ColorUtils.toJavaColor( band.getSection().getBackColor() );
        if( background == null || background.getAlpha() == 0 ) {
            // white is if nothing else is set
            background = Color.WHITE;
        }

        Color paintColor = ColorUtils.getLumiosity( background ) < 127 ? Color.white : Color.BLACK;

        // The tiles depend only on the x step and the paper width, so they are rebuilt only when
        // one of these changes. A zoom change with the same step does not rebuild them.
        if( cachedStep != stepX || cachedLimit != paperWidth ) {
            cachedStep = stepX;
            cachedLimit = paperWidth;
            createTiles();
        }

        int y = band.getPosition();
        int bandEnd = band.getPosition() + band.getSectionHeight();
        while( y < bandEnd - stepY ) {
            y += stepY;
            int top = view.toPixels( y );
            // Compares by reference; this works because paintColor is always one of the two Color
            // constants.
            if( paintColor == Color.WHITE ) {
                g.drawImage( whiteTile, 0, top, null );
            } else {
                g.drawImage( blackTile, 0, top, null );
            }
        }
    }

    private void createTiles() {
        whiteTile = createTile( Color.WHITE );
        blackTile = createTile( Color.BLACK );
    }

    private BufferedImage createTile( Color color ) {
        // The tile is a single row of pixels as wide as the paper. It is drawn once per grid row.
        BufferedImage whiteImage = new BufferedImage( cachedLimit, 1, BufferedImage.TYPE_INT_ARGB_PRE );
        Graphics g = whiteImage.getGraphics();

        g.setColor( color );

        int x = cachedStep;
        if( view.toPixels( cachedStep ) > 1 ) { // only draw the dots if a step is wider than one pixel
            while( view.toPixels( x ) < cachedLimit ) {
                g.drawLine( view.toPixels( x ), 0, view.toPixels( x ), 0 );
                x += cachedStep;
            }
        }

        return whiteImage;
    }

    /**
     * Tells if the grid is enabled.
     *
     * @return <code>true</code> if the grid shall get painted
     */
    public boolean isGridEnabled() {
        return gridEnabled;
    }

    /**
     * Sets whether the grid shall get painted.
     *
     * @param visible
     */
    public void setVisible( boolean visible ) {
        this.gridEnabled = visible;
    }
}
