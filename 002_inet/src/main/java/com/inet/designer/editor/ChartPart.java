/*
 * Draws a preview of a chart element through a DChartSample built from the Chart2 model. If the
 * client area is under one million square pixels, the preview is drawn once into an image and that
 * image is reused. Larger charts are drawn straight onto a clipped graphics. refreshChart and
 * cleanUp drop the image so it is made again. A plain left double click opens the properties
 * dialog for the element.
 */
package com.inet.designer.editor;

import com.inet.designer.DesignerFrame;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.report.Chart2;
import com.inet.report.DChartSample;
import com.inet.report.Element;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Edit part for charts.
 */
public class ChartPart extends DesignElement
{

    /**
     * Created only when the model is a Chart2; for other elements it stays null.
     */
    private DChartSample chartSample;

    /*
     * Cached image of the chart for charts with normal size
     */
    private Image cachedImage;

    public ChartPart( Band band, Element model, DesignView editorPane )
    {
        super( band, model, editorPane );
        if( model instanceof Chart2 )
            chartSample = new DChartSample( (Chart2)model );
    }

    @Override
    protected void paintContent( Graphics2D g )
    {
        Insets ins = getInsets();
        int clientX = ins.left;
        int clientY = ins.top;
        int clientW = getWidth() - ins.right - ins.left;
        int clientH = getHeight() - ins.bottom - ins.top;
        // The client area decides the path: 800x600 is 480,000 and uses the cached image, while
        // 1200x900 is 1,080,000 and is drawn directly.
        if( ( clientW * clientH ) < 1000000 )
        {
            if( cachedImage == null )
            {
                // The image is made once and reused until refreshChart or cleanUp sets the field
                // back to null.
                cachedImage = chartSample.getScaledImage( clientW, clientH, getEditor().getZoomFactor(), getElement().getWidth() / 15, getElement().getHeight() / 15 );
            }
            if( cachedImage != null )
                g.drawImage( cachedImage, clientX, clientY, this );
        }
        else
        {
            // large charts are drawn directly without an image buffer
            g = (Graphics2D)g.create( clientX, clientY, clientW, clientH );
            // The child graphics is moved to the client origin and clipped to the client size, so
            // the chart draws from 0,0 in it.
            chartSample.drawChart( g, getEditor().getZoomFactor(), getElement().getWidth() / 15, getElement().getHeight() / 15 );

        }
    }

    @Override
    public void mouseClicked( MouseEvent e )
    {
        // The modifiers must equal the left-button mask exactly, so only a left button click with
        // no modifier keys opens the dialog.
        if( e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() > 1 )
        {
            PropertiesEditorInit.showEditorDialog( DesignerFrame.instance.getModel().getActiveEditor().createSelection( new Object[]
            {
            getElement()
            } ), null );
        }
    }

    @Override
    public void mouseReleased( MouseEvent e )
    {
        // Any press handle other than 8 and -1 rebuilds the chart before the normal release
        // handling runs.
        if( getPressHandle() != 8 && getPressHandle() != -1 )
        {
            refreshChart();
        }
        super.mouseReleased( e );
    }

    public void refreshChart()
    {
        // Flushing frees the image's resources; setting the field to null makes paintContent draw
        // a new image.
        if( cachedImage != null )
        {
            cachedImage.flush();
            cachedImage = null;
        }
        if( getElement() instanceof Chart2 )
            chartSample.refresh( (Chart2)getElement() );
    }

    @Override
    public void cleanUp()
    {
        // Frees only the cached image; the chart sample is kept.
        if( cachedImage != null )
        {
            cachedImage.flush();
            cachedImage = null;
        }
    }
}
