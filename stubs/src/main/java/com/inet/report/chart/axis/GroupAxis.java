// Stand-in for the report engine's chart axes: keeps what the designer sets; renders nothing.
package com.inet.report.chart.axis;

import com.inet.report.FormulaField;

/**
 * An axis that shows the groups (categories) of a chart.
 */
public class GroupAxis extends BaseAxis
{
    private boolean autoFitTickLabel = true;

    private Double tickLabelRotationAngle;

    private Integer tickLabelMaximumLines;

    private Float tickLabelWidthRatio;

    private int showEachNthTickLabel = 1;

    private FormulaField showEachNthTickLabelFormula;

    /**
     * Returns the flag to fit the tick labels automatically.
     * @return the flag to fit the tick labels automatically
     */
    public boolean isAutoFitTickLabel()
    {
        return autoFitTickLabel;
    }

    /**
     * Sets the flag to fit the tick labels automatically.
     * @param autoFitTickLabel the flag to fit the tick labels automatically
     */
    public void setAutoFitTickLabel( boolean autoFitTickLabel )
    {
        this.autoFitTickLabel = autoFitTickLabel;
    }

    /**
     * Returns the rotation angle of the tick labels in radians, null for none.
     * @return the rotation angle of the tick labels in radians, null for none
     */
    public Double getTickLabelRotationAngle()
    {
        return tickLabelRotationAngle;
    }

    /**
     * Sets the rotation angle of the tick labels in radians, null for none.
     * @param tickLabelRotationAngle the rotation angle of the tick labels in radians, null for none
     */
    public void setTickLabelRotationAngle( Double tickLabelRotationAngle )
    {
        this.tickLabelRotationAngle = tickLabelRotationAngle;
    }

    /**
     * Returns the maximum number of lines of a tick label.
     * @return the maximum number of lines of a tick label
     */
    public Integer getTickLabelMaximumLines()
    {
        return tickLabelMaximumLines;
    }

    /**
     * Sets the maximum number of lines of a tick label.
     * @param tickLabelMaximumLines the maximum number of lines of a tick label
     */
    public void setTickLabelMaximumLines( Integer tickLabelMaximumLines )
    {
        this.tickLabelMaximumLines = tickLabelMaximumLines;
    }

    /**
     * Returns the maximum width of a tick label relative to the category width.
     * @return the maximum width of a tick label relative to the category width
     */
    public Float getTickLabelWidthRatio()
    {
        return tickLabelWidthRatio;
    }

    /**
     * Sets the maximum width of a tick label relative to the category width.
     * @param tickLabelWidthRatio the maximum width of a tick label relative to the category width
     */
    public void setTickLabelWidthRatio( Float tickLabelWidthRatio )
    {
        this.tickLabelWidthRatio = tickLabelWidthRatio;
    }

    /**
     * Returns the interval of the shown tick labels.
     * @return the interval of the shown tick labels
     */
    public int getShowEachNthTickLabel()
    {
        return showEachNthTickLabel;
    }

    /**
     * Sets the interval of the shown tick labels.
     * @param showEachNthTickLabel the interval of the shown tick labels
     */
    public void setShowEachNthTickLabel( int showEachNthTickLabel )
    {
        this.showEachNthTickLabel = showEachNthTickLabel;
    }

    /**
     * Returns the formula for the interval of the shown tick labels.
     * @return the formula for the interval of the shown tick labels
     */
    public FormulaField getShowEachNthTickLabelFormula()
    {
        return showEachNthTickLabelFormula;
    }

    /**
     * Sets the formula for the interval of the shown tick labels.
     * @param showEachNthTickLabelFormula the formula for the interval of the shown tick labels
     */
    public void setShowEachNthTickLabelFormula( FormulaField showEachNthTickLabelFormula )
    {
        this.showEachNthTickLabelFormula = showEachNthTickLabelFormula;
    }
}
