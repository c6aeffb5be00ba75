package com.inet.designer.dialog.pagelayout;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * JPanel to display the page-layout preview image. The image is computed according to the size of the panel and the
 * panel's bounds by an external controller object. The edges of the page are drawn, the preview image is rendered
 * inside.
 */
public class PreviewImagePanel extends JPanel
{
    private PreviewPanel owner;

    private PagePreviewRenderer renderer;

    private PageLayoutModel model;

    /**
     * Bounds and model copy from the last check. refreshIfChanged compares against them to decide
     * whether to re-render.
     */
    private Rectangle lastBounds;

    private PageLayoutModel lastModelCopy;

    /**
     * Creates a new panel with the given controller and model.
     * 
     * @param owner the PreviewPanel that contains this panel.
     * @param renderer the renderer the render on.
     * @param model the model to access the settings.
     */
    public PreviewImagePanel( PreviewPanel owner, PagePreviewRenderer renderer, PageLayoutModel model )
    {
        super();
        setName( "PagelayoutPreviewImagePanel" );
        this.owner = owner;
        this.renderer = renderer;
        this.model = model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( Graphics g )
    {
        super.paint( g );

        Rectangle bounds = getBounds();
        Dimension dim = renderer.computePreviewSize( bounds );
        // refreshIfChanged updates its cache, so one change requests one render. Meanwhile the
        // current image is painted.
        if( refreshIfChanged( bounds ) )
        {
            owner.requestRender();
        }

        Image preview = renderer.getPreviewImage();
        if( preview != null )
        {
            // Scaled to the current size, so an image rendered for older bounds still fits.
            if( dim.width > 0 && dim.height > 0 )
            {
                preview = preview.getScaledInstance( dim.width, dim.height, Image.SCALE_FAST );
            }
            int dx = preview.getWidth( null );
            int dy = preview.getHeight( null );
            // The three rectangles from centerX-1 to centerX+1 form a 3-pixel black frame around
            // the image.
            int centerX = (bounds.width - dx) / 2 - 1;
            int centerY = (bounds.height - dy) / 2 - 1;
            // An Image reports -1 while its size is not yet known, for example a scaled instance
            // not yet produced. In that case the text is shown instead.
            if( dy <= 0 || dx <= 0 )
            {
                drawNoPreviewText( g, bounds );
                return;
            }
            g.setColor( Color.black );
            g.drawRect( centerX - 1, centerY - 1, dx, dy );
            g.drawRect( centerX, centerY, dx, dy );
            g.drawRect( centerX + 1, centerY + 1, dx, dy );

            g.drawImage( preview, centerX, centerY, dx, dy, null );
        }
        else
        {
            drawNoPreviewText( g, bounds );
        }
    }

    /**
     * Compares the current size of the preview panel and model settings to the last paint cycle. If the size changed
     * this method returns true. Calling this method actually updates the internal cache values.
     * 
     * @param bounds the current bounds.
     * @return true if the bounds or model changed, false otherwise.
     */
    public boolean refreshIfChanged( Rectangle bounds )
    {
        // check if the size changed
        boolean result = (lastBounds == null || !lastBounds.equals( bounds )) || lastModelCopy == null
                || !model.equals( lastModelCopy );
        // A copy is stored because the live model is edited in place; comparing against itself
        // would never report a change.
        if( result )
        {
            lastBounds = bounds;
            try
            {
                // update the model copy/clone
                lastModelCopy = model.copy();
            }
            catch( CloneNotSupportedException e )
            {
                // should not happen
                DesignerLog.logError( e );
            }
        }
        return result;
    }

    /**
     * Displays a text if no preview image is available.
     * 
     * @param g the graphics to use.
     * @param bnds the drawing bounds.
     */
    protected void drawNoPreviewText( Graphics g, Rectangle bnds )
    {
        g.setColor( Color.black );
        g.setFont( new Font( "default", Font.PLAIN, 12 ) );
        String text = Messages.getMessage( "PageLayoutDialog.preview.noPreview" );
        Rectangle2D bounds = g.getFontMetrics().getStringBounds( text, g );
        g.drawChars( text.toCharArray(), 0, text.length(), (int)(bnds.getWidth() / 2 - bounds.getWidth() / 2),
                (int)(bnds.getHeight() / 2 - bounds.getHeight() / 2) );
    }
}
