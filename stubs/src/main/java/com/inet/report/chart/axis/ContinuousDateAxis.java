// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import java.util.ArrayList;
import java.util.List;

import com.inet.report.chart.format.ChartFormat;

/**
 * A date axis of a continuous chart, with markers; the number axes extend it.
 */
public class ContinuousDateAxis extends BaseAxis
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

    private ChartFormat tickLabelFormat;

    private Integer dateStepWidthType;

    private Integer numberOfDateSteps;

    private DateRange dateRange = new DateRange();

    private boolean automaticScale = true;

    private boolean rotateLabels;

    private int labelAngle;

    /**
     * Returns the format of the tick labels.
     * @return the format of the tick labels
     */
    public ChartFormat getTickLabelFormat()
    {
        return tickLabelFormat;
    }

    /**
     * Sets the format of the tick labels.
     * @param tickLabelFormat the format of the tick labels
     */
    public void setTickLabelFormat( ChartFormat tickLabelFormat )
    {
        this.tickLabelFormat = tickLabelFormat;
    }

    /**
     * Returns the unit of the date steps, null for automatic.
     * @return the unit of the date steps, null for automatic
     */
    public Integer getDateStepWidthType()
    {
        return dateStepWidthType;
    }

    /**
     * Sets the unit of the date steps, null for automatic.
     * @param dateStepWidthType the unit of the date steps, null for automatic
     */
    public void setDateStepWidthType( Integer dateStepWidthType )
    {
        this.dateStepWidthType = dateStepWidthType;
    }

    /**
     * Returns the number of date units of a step, null for automatic.
     * @return the number of date units of a step, null for automatic
     */
    public Integer getNumberOfDateSteps()
    {
        return numberOfDateSteps;
    }

    /**
     * Sets the number of date units of a step, null for automatic.
     * @param numberOfDateSteps the number of date units of a step, null for automatic
     */
    public void setNumberOfDateSteps( Integer numberOfDateSteps )
    {
        this.numberOfDateSteps = numberOfDateSteps;
    }

    /**
     * Returns the range of the axis.
     * @return the range of the axis
     */
    public DateRange getDateRange()
    {
        return dateRange;
    }

    /**
     * Sets the range of the axis.
     * @param dateRange the range of the axis
     */
    public void setDateRange( DateRange dateRange )
    {
        this.dateRange = dateRange;
    }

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
