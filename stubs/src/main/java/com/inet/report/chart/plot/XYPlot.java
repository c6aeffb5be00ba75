// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.XYDataset;
import com.inet.report.chart.axis.ContinuousNumberAxis;

/**
 * A scatter or bubble plot.
 */
public class XYPlot extends AxisPlot
{
    /**
     * Creates the plot.
     * @param style the style
     */
    public XYPlot( XYStyle style )
    {
        super( style, new ContinuousNumberAxis(), new ContinuousNumberAxis() );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( XYDataset dataset )
    {
        setBaseDataset( dataset );
    }

    private double sizeCoefficient = 1.0;

    /**
     * Returns the scale of the bubbles.
     * @return the scale of the bubbles
     */
    public double getSizeCoefficient()
    {
        return sizeCoefficient;
    }

    /**
     * Sets the scale of the bubbles.
     * @param sizeCoefficient the scale of the bubbles
     */
    public void setSizeCoefficient( double sizeCoefficient )
    {
        this.sizeCoefficient = sizeCoefficient;
    }
}
