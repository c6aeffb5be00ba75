package com.inet.designer.chart.style.model;

import com.inet.report.chart.plot.ChartStyle;

import javax.swing.Icon;

/**
 * One selectable chart style for display: the style choice plus the icon, text and description
 * shown for it.
 */
public class ChartStyleOption
{
    private ChartStyleChoice variant;

    private Icon icon;

    private String text;

    private String description;

    /**
     * Private so that instances come only from the create factories, which route the variant
     * through ChartStyleChoice.
     */
    private ChartStyleOption( ChartStyleChoice variant, Icon icon, String text, String description )
    {
        this.variant = variant;
        this.icon = icon;
        this.text = text;
        this.description = description;
    }

    public ChartStyleChoice getVariant()
    {
        return variant;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public String getText()
    {
        return text;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * @param style the chart style.
     * @param icon the icon to display for this option.
     * @param text the text to display for this option.
     * @param description the description to display for this option.
     * @return a new non reversed ChartStyleOption.
     */
    public static ChartStyleOption create( ChartStyle style, Icon icon, String text, String description )
    {
        return ChartStyleOption.create( style, false, icon, text, description );
    }

    /**
     * @param style the chart style.
     * @param reverse whether the reversed variant is wanted. If the style does not support it, the other variant is used.
     * @param icon the icon to display for this option.
     * @param text the text to display for this option.
     * @param description the description to display for this option.
     * @return a new ChartStyleOption.
     */
    public static ChartStyleOption create( ChartStyle style, boolean reverse, Icon icon, String text,
                                                  String description )
    {
        // The reverse flag is only a wish; ChartStyleChoice flips it when the style lacks that
        // variant, so getVariant may report the opposite.
        return new ChartStyleOption( new ChartStyleChoice( style, reverse ), icon, text, description );
    }
}
