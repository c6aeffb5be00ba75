/*
 * Stand-in for the report engine's sample of a chart for the designer: the stand-in draws no charts, so the sample
 * image is an empty canvas in the back color of the chart.
 */
package com.inet.report;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import com.inet.lib.util.ColorUtils;

/**
 * A sample image of a chart.
 */
public class DChartSample
{
    private Chart2 chart;

    /**
     * Creates a sample of a chart.
     * @param chart the chart
     */
    public DChartSample( Chart2 chart )
    {
        this.chart = chart;
    }

    /**
     * Returns sample values of a 3D chart: two series of four values.
     * @return the values by series and category
     */
    public static double[][] getSample3DDataset()
    {
        return new double[][] { { 4, 7, 5, 9 }, { 3, 5, 8, 6 } };
    }

    /**
     * Takes over a changed chart.
     * @param chart the chart
     */
    public void refresh( Chart2 chart )
    {
        this.chart = chart;
    }

    /**
     * Returns the image of the chart; the stand-in draws no charts, the image is empty in the back color.
     * @param width the width in pixels
     * @param height the height in pixels
     * @param inset the inset of the border in pixels
     * @return the image
     */
    public BufferedImage getImage( int width, int height, int inset )
    {
        BufferedImage image = new BufferedImage( Math.max( 1, width ), Math.max( 1, height ), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g = image.createGraphics();
        g.setColor( chart.getBackColor() == -1 ? Color.WHITE : ColorUtils.toJavaColor( chart.getBackColor() ) );
        g.fillRect( inset, inset, width - 2 * inset, height - 2 * inset );
        g.dispose();
        return image;
    }

    /**
     * Returns the image of the chart for the designer; the stand-in draws no charts, the image is empty in the back
     * color.
     * @param width the width of the client area in pixels
     * @param height the height of the client area in pixels
     * @param zoom the zoom factor
     * @param chartWidth the width of the chart in pixels at 100 percent
     * @param chartHeight the height of the chart in pixels at 100 percent
     * @return the image
     */
    public Image getScaledImage( int width, int height, double zoom, int chartWidth, int chartHeight )
    {
        return getImage( width, height, 0 );
    }

    /**
     * Draws the chart; the stand-in draws no charts, it fills the area in the back color.
     * @param g the graphics
     * @param zoom the zoom factor
     * @param chartWidth the width of the chart in pixels at 100 percent
     * @param chartHeight the height of the chart in pixels at 100 percent
     */
    public void drawChart( Graphics2D g, double zoom, int chartWidth, int chartHeight )
    {
        g.setColor( chart.getBackColor() == -1 ? Color.WHITE : ColorUtils.toJavaColor( chart.getBackColor() ) );
        g.fillRect( 0, 0, (int)( chartWidth * zoom ), (int)( chartHeight * zoom ) );
    }
}
