// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.GroupAxis;

/**
 * A bar plot.
 */
public class BarPlot extends StandardPlot
{
    /**
     * Creates a bar plot with a group axis and a number axis.
     * @param style the style
     */
    public BarPlot( BarStyle style )
    {
        super( style, new GroupAxis(), new ContinuousNumberAxis() );
    }

    private double barWidth;

    private double barMarginPercent;

    private int itemLabelAlignment;

    private boolean showTotal;

    /**
     * Returns the width of the bars.
     * @return the width of the bars
     */
    public double getBarWidth()
    {
        return barWidth;
    }

    /**
     * Sets the width of the bars.
     * @param barWidth the width of the bars
     */
    public void setBarWidth( double barWidth )
    {
        this.barWidth = barWidth;
    }

    /**
     * Returns the gap between the bars in percent.
     * @return the gap between the bars in percent
     */
    public double getBarMarginPercent()
    {
        return barMarginPercent;
    }

    /**
     * Sets the gap between the bars in percent.
     * @param barMarginPercent the gap between the bars in percent
     */
    public void setBarMarginPercent( double barMarginPercent )
    {
        this.barMarginPercent = barMarginPercent;
    }

    /**
     * Returns the alignment of the data labels.
     * @return the alignment of the data labels
     */
    public int getItemLabelAlignment()
    {
        return itemLabelAlignment;
    }

    /**
     * Sets the alignment of the data labels.
     * @param itemLabelAlignment the alignment of the data labels
     */
    public void setItemLabelAlignment( int itemLabelAlignment )
    {
        this.itemLabelAlignment = itemLabelAlignment;
    }

    /**
     * Returns the flag to show the totals.
     * @return the flag to show the totals
     */
    public boolean isShowTotal()
    {
        return showTotal;
    }

    /**
     * Sets the flag to show the totals.
     * @param showTotal the flag to show the totals
     */
    public void setShowTotal( boolean showTotal )
    {
        this.showTotal = showTotal;
    }
}
