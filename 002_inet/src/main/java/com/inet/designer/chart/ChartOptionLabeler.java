package com.inet.designer.chart;

/**
 * Text provider when the label depends on chart state.
 */
public abstract class ChartOptionLabeler
{

    /**
     * Creates a ChartOption that uses this labeler.
     * 
     * @param key the key value
     * @return the new option
     */
    public final ChartOption createOption( int key )
    {
        // Options made here are keyed by int and take their text only from this labeler.
        return new ChartOption( key, this );
    }

    /**
     * Implementer provides a text for this ChartOption depending on the chart state.
     * 
     * @param for_this the option to label
     * @return resulting text
     */
    protected abstract String getLabel( ChartOption for_this );
}
