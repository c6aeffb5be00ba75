// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

/**
 * A number axis of a continuous chart, with markers and a logarithmic scale.
 */
public class ContinuousNumberAxis extends DiscreteNumberAxis
{
    private boolean logarithmicScale;

    /**
     * Returns the flag for a logarithmic scale.
     * @return the flag for a logarithmic scale
     */
    public boolean isLogarithmicScale()
    {
        return logarithmicScale;
    }

    /**
     * Sets the flag for a logarithmic scale.
     * @param logarithmicScale the flag for a logarithmic scale
     */
    public void setLogarithmicScale( boolean logarithmicScale )
    {
        this.logarithmicScale = logarithmicScale;
    }
}
