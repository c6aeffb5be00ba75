// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.inet.report.chart.dataset.BaseDataset;

/**
 * A plot made of several plots that share the chart.
 */
public class CombinedPlot implements ChartPlot, Serializable
{
    private final int                combineType;

    private final List<AbstractPlot> plots = new ArrayList<>();

    /**
     * Creates an empty combined plot.
     * @param combineType how the plots are combined
     */
    public CombinedPlot( int combineType )
    {
        this.combineType = combineType;
    }

    /**
     * Returns how the plots are combined.
     * @return the combine type
     */
    public int getCombineType()
    {
        return combineType;
    }

    /**
     * Adds a plot.
     * @param plot the plot
     */
    public void addPlot( AbstractPlot plot )
    {
        plots.add( plot );
    }

    /**
     * Returns a plot.
     * @param index the index
     * @return the plot
     */
    public AbstractPlot getPlot( int index )
    {
        return plots.get( index );
    }

    /**
     * Returns the number of plots.
     * @return the count
     */
    public int size()
    {
        return plots.size();
    }

    /**
     * Returns the data set of the first plot.
     * @return the data set, null without plots
     */
    @Override
    public BaseDataset getDataset()
    {
        return plots.isEmpty() ? null : plots.get( 0 ).getDataset();
    }
}
