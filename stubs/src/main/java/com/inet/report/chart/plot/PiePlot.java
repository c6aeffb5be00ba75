// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import com.inet.report.chart.dataset.PieDataset;
import com.inet.report.chart.dataset.BaseDataset;

/**
 * A pie or ring plot.
 */
public class PiePlot extends AbstractPlot
{
    /** The default background color of the slice labels (white). */
    public static final int DEFAULT_ITEM_LABEL_BACKGROUND_COLOR = 0xFFFFFF;

    /**
     * Creates a pie plot.
     * @param style the style
     */
    public PiePlot( ChartStyle style )
    {
        super( style );
    }

    /**
     * Sets the data set.
     * @param dataset the data set
     */
    public void setDataset( PieDataset dataset )
    {
        setBaseDataset( (BaseDataset)dataset );
    }

    private double expandPercent = 0.1;

    private boolean ignoreZeroValues;

    private int[] sectionIndexes;

    private int sectionDepth;

    private double rotationAngle = 90.0;

    private double itemLabelGap;

    private PieLegendLayout legendLayout = PieLegendLayout.SHOW_LABEL;

    private int itemLabelBackColor = DEFAULT_ITEM_LABEL_BACKGROUND_COLOR;

    private boolean drawItemLabelOutline;

    private int itemLabelOutlineColor;

    private int itemLabelOutlineStyle;

    private int itemLabelOutlineWidth;

    /**
     * Returns the part of the radius by which the chosen slices stand out.
     * @return the part of the radius by which the chosen slices stand out
     */
    public double getExpandPercent()
    {
        return expandPercent;
    }

    /**
     * Sets the part of the radius by which the chosen slices stand out.
     * @param expandPercent the part of the radius by which the chosen slices stand out
     */
    public void setExpandPercent( double expandPercent )
    {
        this.expandPercent = expandPercent;
    }

    /**
     * Returns the flag to leave out slices with the value zero.
     * @return the flag to leave out slices with the value zero
     */
    public boolean isIgnoreZeroValues()
    {
        return ignoreZeroValues;
    }

    /**
     * Sets the flag to leave out slices with the value zero.
     * @param ignoreZeroValues the flag to leave out slices with the value zero
     */
    public void setIgnoreZeroValues( boolean ignoreZeroValues )
    {
        this.ignoreZeroValues = ignoreZeroValues;
    }

    /**
     * Returns the indexes of the slices that stand out.
     * @return the indexes of the slices that stand out
     */
    public int[] getSectionIndexes()
    {
        return sectionIndexes;
    }

    /**
     * Sets the indexes of the slices that stand out.
     * @param sectionIndexes the indexes of the slices that stand out
     */
    public void setSectionIndexes( int[] sectionIndexes )
    {
        this.sectionIndexes = sectionIndexes;
    }

    /**
     * Returns the thickness of a ring in percent.
     * @return the thickness of a ring in percent
     */
    public int getSectionDepth()
    {
        return sectionDepth;
    }

    /**
     * Sets the thickness of a ring in percent.
     * @param sectionDepth the thickness of a ring in percent
     */
    public void setSectionDepth( int sectionDepth )
    {
        this.sectionDepth = sectionDepth;
    }

    /**
     * Returns the angle of the first slice in degrees.
     * @return the angle of the first slice in degrees
     */
    public double getRotationAngle()
    {
        return rotationAngle;
    }

    /**
     * Sets the angle of the first slice in degrees.
     * @param rotationAngle the angle of the first slice in degrees
     */
    public void setRotationAngle( double rotationAngle )
    {
        this.rotationAngle = rotationAngle;
    }

    /**
     * Returns the gap between a slice and its label.
     * @return the gap between a slice and its label
     */
    public double getItemLabelGap()
    {
        return itemLabelGap;
    }

    /**
     * Sets the gap between a slice and its label.
     * @param itemLabelGap the gap between a slice and its label
     */
    public void setItemLabelGap( double itemLabelGap )
    {
        this.itemLabelGap = itemLabelGap;
    }

    /**
     * Returns the legend layout.
     * @return the legend layout
     */
    public PieLegendLayout getLegendLayout()
    {
        return legendLayout;
    }

    /**
     * Sets the legend layout.
     * @param legendLayout the legend layout
     */
    public void setLegendLayout( PieLegendLayout legendLayout )
    {
        this.legendLayout = legendLayout;
    }

    /**
     * Returns the report color of the label background.
     * @return the report color of the label background
     */
    public int getItemLabelBackColor()
    {
        return itemLabelBackColor;
    }

    /**
     * Sets the report color of the label background.
     * @param itemLabelBackColor the report color of the label background
     */
    public void setItemLabelBackColor( int itemLabelBackColor )
    {
        this.itemLabelBackColor = itemLabelBackColor;
    }

    /**
     * Returns the flag to draw a border around the labels.
     * @return the flag to draw a border around the labels
     */
    public boolean isDrawItemLabelOutline()
    {
        return drawItemLabelOutline;
    }

    /**
     * Sets the flag to draw a border around the labels.
     * @param drawItemLabelOutline the flag to draw a border around the labels
     */
    public void setDrawItemLabelOutline( boolean drawItemLabelOutline )
    {
        this.drawItemLabelOutline = drawItemLabelOutline;
    }

    /**
     * Returns the report color of the label border.
     * @return the report color of the label border
     */
    public int getItemLabelOutlineColor()
    {
        return itemLabelOutlineColor;
    }

    /**
     * Sets the report color of the label border.
     * @param itemLabelOutlineColor the report color of the label border
     */
    public void setItemLabelOutlineColor( int itemLabelOutlineColor )
    {
        this.itemLabelOutlineColor = itemLabelOutlineColor;
    }

    /**
     * Returns the line style of the label border.
     * @return the line style of the label border
     */
    public int getItemLabelOutlineStyle()
    {
        return itemLabelOutlineStyle;
    }

    /**
     * Sets the line style of the label border.
     * @param itemLabelOutlineStyle the line style of the label border
     */
    public void setItemLabelOutlineStyle( int itemLabelOutlineStyle )
    {
        this.itemLabelOutlineStyle = itemLabelOutlineStyle;
    }

    /**
     * Returns the width of the label border.
     * @return the width of the label border
     */
    public int getItemLabelOutlineWidth()
    {
        return itemLabelOutlineWidth;
    }

    /**
     * Sets the width of the label border.
     * @param itemLabelOutlineWidth the width of the label border
     */
    public void setItemLabelOutlineWidth( int itemLabelOutlineWidth )
    {
        this.itemLabelOutlineWidth = itemLabelOutlineWidth;
    }
}
