// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

/**
 * What the legend of a pie chart shows for each slice.
 */
public enum PieLegendLayout
{
    /** The label. */
    SHOW_LABEL,
    /** The label and the amount. */
    SHOW_LABEL_AND_AMOUNT,
    /** The label and the percentage. */
    SHOW_LABEL_AND_PERCENTAGE,
    /** The label, the amount and the percentage. */
    SHOW_LABEL_AND_AMOUNT_AND_PERCENTAGE
}
