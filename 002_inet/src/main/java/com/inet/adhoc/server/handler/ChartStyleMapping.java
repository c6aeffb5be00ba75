/*
 * Pairs each report-engine chart style with the ad hoc model's ChartType, giving a fixed two-way
 * lookup table between the two vocabularies. The table has 21 pairs: seven bar, six line, four
 * area and four pie or ring styles. Area styles exist only in stacked and percent variants.
 */
package com.inet.adhoc.server.handler;

import com.inet.adhoc.base.model.ChartModel.ChartType;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.PieStyle;

public enum ChartStyleMapping
{
    Bar_2D( BarStyle.BAR2D, ChartType.Bar_2D ), //
    Bar_2D_Stacked( BarStyle.BAR2D_STACKED, ChartType.Bar_2D_Stacked ), //
    Bar_2D_Boxed( BarStyle.BAR2D_BOXED, ChartType.Bar_2D_Boxed ), //
    Bar_2D_Percent( BarStyle.BAR2D_PERCENT, ChartType.Bar_2D_Percent ), //
    Bar_3D( BarStyle.BAR3D, ChartType.Bar_3D ), //
    Bar_3D_Stacked( BarStyle.BAR3D_STACKED, ChartType.Bar_3D_Stacked ), //
    Bar_3D_Percent( BarStyle.BAR3D_PERCENT, ChartType.Bar_3D_Percent ), //
    Line( LineStyle.LINE, ChartType.Line ), //
    Line_Stacked( LineStyle.LINE_STACKED, ChartType.Line_Stacked ), //
    Line_Percent( LineStyle.LINE_PERCENT, ChartType.Line_Percent ), //
    Line_Marker( LineStyle.LINE_MARKER, ChartType.Line_Marker ), //
    Line_Marker_Stacked( LineStyle.LINE_MARKER_STACKED, ChartType.Line_Marker_Stacked ), //
    Line_Marker_Percent( LineStyle.LINE_MARKER_PERCENT, ChartType.Line_Marker_Percent ), //
    Area_2D_Stacked( AreaStyle.AREA2D_STACKED, ChartType.Area_2D_Stacked ), //
    Area_2D_Percent( AreaStyle.AREA2D_PERCENT, ChartType.Area_2D_Percent ), //
    Area_3D_Stacked( AreaStyle.AREA3D_STACKED, ChartType.Area_3D_Stacked ), //
    Area_3D_Percent( AreaStyle.AREA3D_PERCENT, ChartType.Area_3D_Percent ), //
    Pie_2D( PieStyle.PIE2D, ChartType.Pie_2D ), //
    Pie_3D( PieStyle.PIE3D, ChartType.Pie_3D ), //
    Ring_2D( PieStyle.RING2D, ChartType.Ring_2D ), //
    Ring_3D( PieStyle.RING3D, ChartType.Ring_3D );

    /**
     * Engine-side style of this pair; like chartType, it is set only in the constructor and
     * returned unchanged by its getter.
     */
    private ChartStyle reportStyle;

    private ChartType chartType;

    private ChartStyleMapping( ChartStyle reportStyle, ChartType chartType )
    {
        this.reportStyle = reportStyle;
        this.chartType = chartType;
    }

    /**
     * Returns the engine style that matches getChartType of the same constant.
     */
    public ChartStyle getReportStyle()
    {
        return reportStyle;
    }

    public ChartType getChartType()
    {
        return chartType;
    }

}
