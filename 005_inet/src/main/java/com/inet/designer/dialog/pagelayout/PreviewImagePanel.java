/*
 * Paints the page preview. It scales the renderer's last image to fit the panel and centers it
 * inside a black frame, or draws a "no preview" message when there is no usable image. On each
 * paint it checks whether its bounds or the settings changed since the last check, and if so asks
 * the owning PreviewPanel for a new render, which repaints when done. needsRefresh is shared with
 * PreviewPanel.refresh and compares against a stored copy of the settings.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class PreviewImagePanel extends JPanel {

    /**
     * Asked for a new render whenever needsRefresh reports a change.
     */
    private PreviewPanel owner;
    private PreviewRenderer renderer;
    private PageLayoutSettings model;
    /**
     * Bounds and settings copy recorded by the last needsRefresh call that returned true.
     */
    private Rectangle lastBounds;
    private PageLayoutSettings lastModelCopy;

    public PreviewImagePanel(PreviewPanel owner, PreviewRenderer renderer, PageLayoutSettings model) {
        setName("PagelayoutPreviewImagePanel");
        this.owner = owner;
        this.renderer = renderer;
        this.model = model;
    }

    /**
     * @inheritedDoc
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        Rectangle paperSize = getBounds();
        
        // A size of 0 by 0 means the layout does not fit the paper; the image is then drawn at its
        // own size.
        Dimension d = renderer.computePreviewSize(paperSize);
        
        if (needsRefresh(paperSize)) {
            owner.requestRender();
        }
        
        
        Image image = renderer.getPageImage();
        if (image != null) {
            if (d.width > 0 && d.height >0) {
                image = image.getScaledInstance(d.width, d.height, Image.SCALE_FAST);
            }
            
            int width = (int) image.getWidth(null);
            int height = (int) image.getHeight(null);
            // For example, a panel 300 wide and an image 200 wide give x = 49; the -1 keeps the
            // three frame lines around x inside the centered area.
            int x = (paperSize.width - width) / 2 - 1;
            int y = (paperSize.height - height) / 2 - 1;

            // Image.getWidth and getHeight return -1 while the size is not yet known, which can
            // happen for a scaled instance; then the message is drawn instead.
            if (height > 0 && width > 0) {
                // draw border around paper
                g.setColor(Color.black);
                // Three rectangles, each shifted by one pixel, form a frame about three pixels
                // thick.
                g.drawRect(x - 1, y - 1, width, height);
                g.drawRect(x, y, width, height);
                g.drawRect(x + 1, y + 1, width, height);
                g.drawImage(image, x, y, width, height, null);
            } else {
                drawNoPreview(g, paperSize);
            }
        } else {
            drawNoPreview(g, paperSize);
        }
    }

    public boolean needsRefresh(Rectangle size) {
        // True on the first call, after a bounds change or when the settings differ from the
        // stored copy. A true result also records the new state, so a second call with unchanged
        // state returns false; paint and PreviewPanel.refresh therefore don't both request a
        // render for one change.
        boolean refresh = lastBounds == null || !lastBounds.equals(size) || lastModelCopy == null || !model.equals(lastModelCopy);
        if (refresh) {
            lastBounds = size;
            try {
                // A copy is stored rather than the reference, because the settings object is
                // edited in place and would always equal itself. If copying fails, the old copy
                // stays, and a null copy makes every call report a refresh.
                lastModelCopy = model.copy();
            } catch (CloneNotSupportedException e) {
                // should never happen
                DesignerLog.warning(e);
            }
        }
        return refresh;
    }

    /**
     * Draw the in indicator that there is no preview available.
     * 
     * @param g The graphics to use
     * @param paperSize The paper to draw
     */
    protected void drawNoPreview(Graphics g, Rectangle paperSize) {
        g.setColor(Color.black);
        g.setFont(new Font("default", Font.PLAIN, 12));

        String text = LanguageMessages.getMessage("PageLayoutDialog.preview.noPreview");

        Rectangle2D bounds = g.getFontMetrics().getStringBounds(text, g);

        // Places the text baseline half the text height above the panel center and the text
        // horizontally centered.
        g.drawChars(text.toCharArray(), 0, text.length(),
                (int)(paperSize.getWidth() / 2 - bounds.getWidth() / 2), (int)(paperSize.getHeight() / 2 - bounds.getHeight() / 2));

    }

}
