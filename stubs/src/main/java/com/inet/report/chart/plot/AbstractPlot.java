// Stand-in for the report engine's chart plots and styles: keeps what the designer sets; renders nothing.
package com.inet.report.chart.plot;

import java.awt.Color;
import java.awt.Font;

import com.inet.report.FormulaField;
import com.inet.report.chart.BorderedArea;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.format.ChartFormat;

/**
 * A single plot of a chart: its style, data set, colors, border and data labels.
 */
public abstract class AbstractPlot extends BorderedArea implements ChartPlot
{
    /** The default font of the data labels. */
    public static final Font DEFAULT_ITEM_LABEL_FONT = new Font( Font.SANS_SERIF, Font.PLAIN, 9 );

    /**
     * The direction of a color gradient.
     */
    public enum GradientSetting
    {
        /** From top to bottom. */
        GradientVertical,
        /** From left to right. */
        GradientHorizontal
    }

    private final ChartStyle style;

    private BaseDataset      dataset;

    /**
     * Creates a plot.
     * @param style the style of the plot
     */
    protected AbstractPlot( ChartStyle style )
    {
        this.style = style;
    }

    /**
     * Returns the style of this plot.
     * @return the style
     */
    public ChartStyle getStyle()
    {
        return style;
    }

    /**
     * Returns the data set.
     * @return the data set or null
     */
    @Override
    public BaseDataset getDataset()
    {
        return dataset;
    }

    /**
     * Sets the data set; the subclasses take the data set type that fits them.
     * @param dataset the data set
     */
    void setBaseDataset( BaseDataset dataset )
    {
        this.dataset = dataset;
    }

    private boolean colorBySeries = true;

    private FormulaField colorFormula;

    private Color[] colorSequence;

    private float foregroundAlpha = 1f;

    private boolean sameColorsForSameGroups;

    private GradientSetting gradientSetting;

    private boolean showLabel;

    private boolean showValue;

    private ChartFormat itemLabelFormat;

    private FormulaField itemLabelFormatFormula;

    private Font itemLabelFont = DEFAULT_ITEM_LABEL_FONT;

    private int itemLabelColor;

    private ItemShape itemShape = new ItemShape();

    /**
     * Returns the flag to color by series instead of by group.
     * @return the flag to color by series instead of by group
     */
    public boolean isColorBySeries()
    {
        return colorBySeries;
    }

    /**
     * Sets the flag to color by series instead of by group.
     * @param colorBySeries the flag to color by series instead of by group
     */
    public void setColorBySeries( boolean colorBySeries )
    {
        this.colorBySeries = colorBySeries;
    }

    /**
     * Returns the formula that gives the colors.
     * @return the formula that gives the colors
     */
    public FormulaField getColorFormula()
    {
        return colorFormula;
    }

    /**
     * Sets the formula that gives the colors.
     * @param colorFormula the formula that gives the colors
     */
    public void setColorFormula( FormulaField colorFormula )
    {
        this.colorFormula = colorFormula;
    }

    /**
     * Returns the preset color sequence, null for the default colors.
     * @return the preset color sequence, null for the default colors
     */
    public Color[] getColorSequence()
    {
        return colorSequence;
    }

    /**
     * Sets the preset color sequence, null for the default colors.
     * @param colorSequence the preset color sequence, null for the default colors
     */
    public void setColorSequence( Color[] colorSequence )
    {
        this.colorSequence = colorSequence;
    }

    /**
     * Returns the opacity of the foreground.
     * @return the opacity of the foreground
     */
    public float getForegroundAlpha()
    {
        return foregroundAlpha;
    }

    /**
     * Sets the opacity of the foreground.
     * @param foregroundAlpha the opacity of the foreground
     */
    public void setForegroundAlpha( float foregroundAlpha )
    {
        this.foregroundAlpha = foregroundAlpha;
    }

    /**
     * Returns the flag to give equal groups equal colors.
     * @return the flag to give equal groups equal colors
     */
    public boolean isSameColorsForSameGroups()
    {
        return sameColorsForSameGroups;
    }

    /**
     * Sets the flag to give equal groups equal colors.
     * @param sameColorsForSameGroups the flag to give equal groups equal colors
     */
    public void setSameColorsForSameGroups( boolean sameColorsForSameGroups )
    {
        this.sameColorsForSameGroups = sameColorsForSameGroups;
    }

    /**
     * Returns the color gradient, null for none.
     * @return the color gradient, null for none
     */
    public GradientSetting getGradientSetting()
    {
        return gradientSetting;
    }

    /**
     * Sets the color gradient, null for none.
     * @param gradientSetting the color gradient, null for none
     */
    public void setGradientSetting( GradientSetting gradientSetting )
    {
        this.gradientSetting = gradientSetting;
    }

    /**
     * Returns the flag to show the labels of the data points.
     * @return the flag to show the labels of the data points
     */
    public boolean isShowLabel()
    {
        return showLabel;
    }

    /**
     * Sets the flag to show the labels of the data points.
     * @param showLabel the flag to show the labels of the data points
     */
    public void setShowLabel( boolean showLabel )
    {
        this.showLabel = showLabel;
    }

    /**
     * Returns the flag to show the values of the data points.
     * @return the flag to show the values of the data points
     */
    public boolean isShowValue()
    {
        return showValue;
    }

    /**
     * Sets the flag to show the values of the data points.
     * @param showValue the flag to show the values of the data points
     */
    public void setShowValue( boolean showValue )
    {
        this.showValue = showValue;
    }

    /**
     * Returns the format of the data labels.
     * @return the format of the data labels
     */
    public ChartFormat getItemLabelFormat()
    {
        return itemLabelFormat;
    }

    /**
     * Sets the format of the data labels.
     * @param itemLabelFormat the format of the data labels
     */
    public void setItemLabelFormat( ChartFormat itemLabelFormat )
    {
        this.itemLabelFormat = itemLabelFormat;
    }

    /**
     * Returns the formula of the data label format.
     * @return the formula of the data label format
     */
    public FormulaField getItemLabelFormatFormula()
    {
        return itemLabelFormatFormula;
    }

    /**
     * Sets the formula of the data label format.
     * @param itemLabelFormatFormula the formula of the data label format
     */
    public void setItemLabelFormatFormula( FormulaField itemLabelFormatFormula )
    {
        this.itemLabelFormatFormula = itemLabelFormatFormula;
    }

    /**
     * Returns the font of the data labels.
     * @return the font of the data labels
     */
    public Font getItemLabelFont()
    {
        return itemLabelFont;
    }

    /**
     * Sets the font of the data labels.
     * @param itemLabelFont the font of the data labels
     */
    public void setItemLabelFont( Font itemLabelFont )
    {
        this.itemLabelFont = itemLabelFont;
    }

    /**
     * Returns the report color of the data labels.
     * @return the report color of the data labels
     */
    public int getItemLabelColor()
    {
        return itemLabelColor;
    }

    /**
     * Sets the report color of the data labels.
     * @param itemLabelColor the report color of the data labels
     */
    public void setItemLabelColor( int itemLabelColor )
    {
        this.itemLabelColor = itemLabelColor;
    }

    /**
     * Returns the shape of the data point markers.
     * @return the shape of the data point markers
     */
    public ItemShape getItemShape()
    {
        return itemShape;
    }

    /**
     * Sets the shape of the data point markers.
     * @param itemShape the shape of the data point markers
     */
    public void setItemShape( ItemShape itemShape )
    {
        this.itemShape = itemShape;
    }
}
