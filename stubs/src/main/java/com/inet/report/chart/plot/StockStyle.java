// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * The styles of stock plots.
 */
public final class StockStyle extends ChartStyle
{
    /** High and low values. */
    public static final StockStyle STOCK_HIGH_LOW = new StockStyle();

    /** High, low, open and close values. */
    public static final StockStyle STOCK_HIGH_LOW_OPEN_CLOSE = new StockStyle();

    /**
     * Creates the style of the constant.
     */
    private StockStyle()
    {
    }

    @Override
    public AbstractPlot getDefaultPlot()
    {
        return new StockPlot( this );
    }
}
