// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.util.ArrayList;
import java.util.List;

/**
 * A number axis of a continuous chart, with markers.
 */
public class ContinuousNumberAxis extends DiscreteNumberAxis
{
    private final List<AbstractMarker> markers = new ArrayList<>();

    /**
     * Adds a marker to this axis.
     * @param marker the marker
     */
    public void addMarker( AbstractMarker marker )
    {
        markers.add( marker );
    }

    /**
     * Returns the number of markers of this axis.
     * @return the count
     */
    public int getMarkersCount()
    {
        return markers.size();
    }

    /**
     * Returns a marker of this axis.
     * @param index the index of the marker
     * @return the marker
     */
    public AbstractMarker getMarker( int index )
    {
        return markers.get( index );
    }

    private boolean automaticScale = true;

    private boolean logarithmicScale;

    private boolean rotateLabels;

    private int labelAngle;

    /**
     * Returns the flag for an automatic scale.
     * @return the flag for an automatic scale
     */
    public boolean isAutomaticScale()
    {
        return automaticScale;
    }

    /**
     * Sets the flag for an automatic scale.
     * @param automaticScale the flag for an automatic scale
     */
    public void setAutomaticScale( boolean automaticScale )
    {
        this.automaticScale = automaticScale;
    }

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

    /**
     * Returns the flag to rotate the labels.
     * @return the flag to rotate the labels
     */
    public boolean isRotateLabels()
    {
        return rotateLabels;
    }

    /**
     * Sets the flag to rotate the labels.
     * @param rotateLabels the flag to rotate the labels
     */
    public void setRotateLabels( boolean rotateLabels )
    {
        this.rotateLabels = rotateLabels;
    }

    /**
     * Returns the angle of the rotated labels in degrees.
     * @return the angle of the rotated labels in degrees
     */
    public int getLabelAngle()
    {
        return labelAngle;
    }

    /**
     * Sets the angle of the rotated labels in degrees.
     * @param labelAngle the angle of the rotated labels in degrees
     */
    public void setLabelAngle( int labelAngle )
    {
        this.labelAngle = labelAngle;
    }
}
