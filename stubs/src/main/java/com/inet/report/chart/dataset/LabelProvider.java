// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

/**
 * Gives the automatic texts of a chart: 0 chart title, 1 bubble size, 2 category, 3 series, 4 value.
 */
public interface LabelProvider
{
    /**
     * Returns an automatic text made from the given names.
     * @param index 0 chart title, 1 bubble size, 2 category, 3 series, 4 value
     * @param category the name of the category, may be null
     * @param series the name of the series, may be null
     * @param value the name of the value, may be null
     * @param bubbleSize the name of the bubble size, may be null
     * @return the text, never null
     */
    String getLabel( int index, String category, String series, String value, String bubbleSize );

    /**
     * Returns an automatic text made from the names of the data set's own fields and groups.
     * @param index 0 chart title, 1 bubble size, 2 category, 3 series, 4 value
     * @return the text, never null
     */
    String getLabel( int index );
}
