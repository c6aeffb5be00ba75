package com.inet.designer.editor;

import com.inet.designer.dialog.DialogStrings;
import com.inet.designer.dialog.designeroptions.GridSettingsPanel;
import com.inet.lib.util.ColorUtils;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Responsible for painting the grid in various forms
 */
public class GridPainter {

    private ReportDesigner converter;

    private boolean enabled;

    /**
     * Images of grids with specified side size, for two coloring modes. Using these images to draw grid, when in
     * <b>cached</b> mode only.
     */
    private BufferedImage whiteDotsImage = null;

    private BufferedImage blackDotsImage = null;

    /**
     * Holds the grid width used for the cached images. -1 forces a rebuild on the first paint.
     */
    private int side_x = -1;

    /**
     * Holds the render width in pixels, not a grid height; it is the width of the cached images.
     */
    private int side_y = -1;

    /**
     * Use legacy <b>points</b> draw mode if the java version starts with 1.6
     */
    private boolean legacyJava = false;

    /**
     * Constructor
     */
    public GridPainter( ReportDesigner converter ) {
        enabled = DialogStrings.isGridVisible();
        this.converter = converter;
        String fullJavaVersion = System.getProperty( "java.version" );
        // Only a "1.6" version prefix selects per-dot painting. Every other version uses the
        // cached row images.
        legacyJava = fullJavaVersion.startsWith( "1.6" );
    }

    /**
     * @param xPos the x position
     * @param yPos the y position
     * @return the position of when snap to grid
     */
    public Point snapPoint( int xPos, int yPos ) {
        int grid_x = GridSettingsPanel.getGridWidth();
        int grid_y = GridSettingsPanel.getGridHeight();
        // Spacings of 0 or 1 leave the position unchanged, which also avoids division by zero.
        // Remainders of at least half a step round up.
        if( grid_x > 1 ) {
            // 10 => grid_x == 8 => 8; grid_x == 4 => 12
            int gridCount = xPos / grid_x;
            gridCount += xPos % grid_x < grid_x / 2 ? 0 : 1;
            xPos = gridCount * grid_x;
        }
        if( grid_y > 1 ) {
            int gridCount = yPos / grid_y;
            gridCount += yPos % grid_y < grid_y / 2 ? 0 : 1;
            yPos = gridCount * grid_y;
        }
        return new Point( xPos, yPos );
    }

    /**
     * @param xPos the x position
     * @return the x position of snap to grid in X axis
     */
    public int snapX( int xPos ) {
        int grid_x = GridSettingsPanel.getGridWidth();
        // As in snapPoint, a spacing of 0 or 1 leaves the position unchanged.
        if( grid_x <= 1 ) {
            return xPos;
        }
        int gridCount = xPos / grid_x;
        gridCount += xPos % grid_x < grid_x / 2 ? 0 : 1;
        return gridCount * grid_x;
    }

    /**
     * @param yPos the y position
     * @return the y position of snap to grid in Y axis
     */
    public int snapY( int yPos ) {
        int grid_y = GridSettingsPanel.getGridHeight();
        if( grid_y <= 1 ) {
            return yPos;
        }
        int gridCount = yPos / grid_y;
        gridCount += yPos % grid_y < grid_y / 2 ? 0 : 1;
        return gridCount * grid_y;
    }

    /**
     * Paints grid over whole section area.
     */
    public void paint( java.awt.Graphics graphics, SectionItem section, int renderWidth, java.awt.Rectangle clipRect ) {
        if( legacyJava ) {
            paintPoints( graphics, section, renderWidth, clipRect );
        } else {
            paintCachedTiles( graphics, section, renderWidth, clipRect );
        }
    }

    /**
     * Commonly known back color-depended points draw technique
     */
    private void paintPoints( Graphics graphics, SectionItem section, int renderWidth, Rectangle clipRect ) {
        int grid_x = GridSettingsPanel.getGridWidth();
        int grid_y = GridSettingsPanel.getGridHeight();
        // Skips painting when both grid spacings are at most 2 pixels at the current scale, since
        // the dots would be too dense, and when a spacing is 0 or less, since the rows or dots
        // would not advance.
        if( enabled && grid_x > 0 && grid_y > 0 && (converter.toPixels( grid_x ) > 2 || converter.toPixels( grid_y ) > 2) ) {
            java.awt.Color back = ColorUtils.toJavaColor( section.getSection().getBackColor() );
            // A missing or fully transparent background is treated as white.
            if( back == null || back.getAlpha() == 0 ) {
                back = java.awt.Color.WHITE;
            }
            // Dark backgrounds get white dots, light ones black dots.
            java.awt.Color dot = ColorUtils.getLumiosity( back ) < 127 ? java.awt.Color.white : java.awt.Color.BLACK;
            int y = section.getTopY();
            int sectionMaxY = section.getTopY() + section.getSectionHeight();
            graphics.setColor( dot );
            // The first row lies one step below the section top. Rows end before the last full
            // step, so no dots fall on the section edges.
            while( y < sectionMaxY - grid_y ) {
                y += grid_y;
                int pixelY = converter.toPixels( y );
                if( pixelY >= clipRect.y && pixelY <= clipRect.y + clipRect.height ) {
                    int x = grid_x;
                    while( converter.toPixels( x ) < renderWidth ) {
                        int pixelX = converter.toPixels( x );
                        if( pixelX >= clipRect.x && pixelX < clipRect.x + clipRect.width ) {
                            // paints a 1x1 rectangle for each dot
                            graphics.fillRect( pixelX, pixelY, 1, 1 );
                        }
                        x += grid_x;
                    }
                }
            }
        }
    }

    /**
     * Draws the grid rows with cached images of a single dot row.
     */
    private void paintCachedTiles( Graphics graphics, SectionItem section, int renderWidth, Rectangle clipRect ) {
        int grid_x = GridSettingsPanel.getGridWidth();
        int grid_y = GridSettingsPanel.getGridHeight();
        // As in paintPoints, a spacing of 0 or less paints nothing.
        if( enabled && grid_x > 0 && grid_y > 0 && (converter.toPixels( grid_x ) > 2 || converter.toPixels( grid_y ) > 2) ) {
            java.awt.Color back = ColorUtils.toJavaColor( section.getSection().getBackColor() );
            if( back == null || back.getAlpha() == 0 ) {
                back = java.awt.Color.WHITE;
            }
            java.awt.Color dot = ColorUtils.getLumiosity( back ) < 127 ? java.awt.Color.white : java.awt.Color.BLACK;
            // recalculate image tiles if sizes of grid changed
            if( side_x != grid_x || side_y != renderWidth ) {
                side_x = grid_x;
                side_y = renderWidth;
                rebuildDotImages();
            }
            int y = section.getTopY();
            int sectionMaxY = section.getTopY() + section.getSectionHeight();
            // Rows are not tested against clipRect here. Whole rows are drawn and the Graphics
            // clip limits the output.
            while( y < sectionMaxY - grid_y ) {
                y += grid_y;
                int pixelY = converter.toPixels( y );
                // An identity check works because dot is always one of the two shared Color
                // constants, and Color.white is the same object as Color.WHITE.
                if( dot == java.awt.Color.WHITE ) {
                    graphics.drawImage( whiteDotsImage, 0, pixelY, null );
                } else {
                    graphics.drawImage( blackDotsImage, 0, pixelY, null );
                }
            }
        }
    }

    private void rebuildDotImages() {
        // Both colors are built together, so a change of background color needs no rebuild.
        whiteDotsImage = createDotImage( java.awt.Color.WHITE );
        blackDotsImage = createDotImage( java.awt.Color.BLACK );
    }

    private BufferedImage createDotImage( java.awt.Color dot ) {
        // One pixel tall and render width wide; a render width of 0 or less makes the
        // BufferedImage constructor throw.
        BufferedImage image = new BufferedImage( side_y, 1, BufferedImage.TYPE_INT_ARGB_PRE );
        java.awt.Graphics imageGraphics = image.getGraphics();
        imageGraphics.setColor( dot );
        int x = side_x;
        // At one pixel per step or less, no dots are drawn and the image stays transparent.
        if( converter.toPixels( side_x ) > 1 ) {
            while( converter.toPixels( x ) < side_y ) {
                // A line with equal endpoints draws a single pixel.
                imageGraphics.drawLine( converter.toPixels( x ), 0, converter.toPixels( x ), 0 );
                x += side_x;
            }
        }
        return image;
    }

    /**
     * @return true if enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setVisible( boolean isVisible ) {
        this.enabled = isVisible;
    }

}
