package com.inet.designer.dialog;

import javax.swing.ImageIcon;

import com.inet.designer.DesignerUtils;

/**
 * Contains the chart icons used by the chart panels and wizards.
 *
 */
public interface ChartIcons {

    /**
     * The default small icon for a 2D bar chart.
     */
    static final ImageIcon barChart2DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chBar2D_16.gif"));

    /**
     * A line chart icon.
     */
    static final ImageIcon lineChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chLine_16.gif"));

    /**
     * The default small icon for a stacked area chart.
     */
    static final ImageIcon stackedAreaChart2DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chArea2DStacked_16.gif"));

    /**
     * A pie chart.
     */
    static final ImageIcon pieChart2DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chPie2D_16.gif"));

    /**
     * A cuboid chart.
     */
    static final ImageIcon cuboidChart3DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/ch3DQuader_16.gif"));

    /**
     * The default icon for a 3D surface chart.
     */
    static final ImageIcon surfaceChart3DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/ch3DSurface_16.gif"));

    /**
     * The default icon for a SCATTER chart.
     */
    static final ImageIcon scatterChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chScatter_16.gif"));

    /**
     * The default icon for a stacked POLAR chart.
     */
    static final ImageIcon stackedPolarChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chPolarStacked_16.gif"));

    /**
     * The default icon for a stock chart.
     */
    static final ImageIcon stockChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chStock_16.gif"));

    /**
     * The default icon for a GANTT chart.
     */
    static final ImageIcon ganttChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chGantt_16.gif"));

    /**
     * The default icon for a connected groups 3d chart.
     */
    static final ImageIcon connectedGroupsChart3DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/ch3DConnectedGroups_16.gif"));

    /**
     * The default icon for a connected series 3d chart.
     */
    static final ImageIcon connectedSeriesChart3DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/ch3DConnectedSeries_16.gif"));

    /**
     * The default icon for a floating cubes 3d chart.
     */
    static final ImageIcon floatingCubesChart3DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/ch3DFloatingCubes_16.gif"));

    /**
     * The default icon for a bubble chart.
     */
    static final ImageIcon bubbleChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chBubble_16.gif"));

    /**
     * The default icon for a 2D ring chart.
     */
    static final ImageIcon ringChart2DSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chRing2D_16.gif"));

    /**
     * The icon to represent a continuous axis.
     */
    static final ImageIcon continuousChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chContinuous_16.png"));

    /**
     * The icon to represent a discrete axis.
     */
    static final ImageIcon discreteChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chDiscrete_16.png"));

    /**
     * The icon for the continuous bar chart type.
     */
    static final ImageIcon continuousBarChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chBar2DCont_16.gif"));

    /**
     * The icon for the continuous line chart type with markers.
     */
    static final ImageIcon continuousLineMarkerChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chLineCont_M_16.gif"));

    /**
     * The icon for the continuous area chart.
     */
    static final ImageIcon continuousAreaChartSmallIcon = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/small/chArea2DCont_16.gif"));

    /**
     * The large 32x32 icon to illustrate the chart type tab.
     */
    static final ImageIcon chartTypeLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartType3_32.png"));

    /**
     * The large 32x32 icon to represent the chart data tab.
     */
    static final ImageIcon chartDataLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartData3_32.png"));

    /**
     * The large 32x32 icon to represent the group axis tab.
     */
    static final ImageIcon groupAxisLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartGroupAxis3_32.png"));

    /**
     * The large 32x32 icon to represent the series axis tab.
     */
    static final ImageIcon seriesAxisLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartSeriesAxis3_32.png"));

    /**
     * The large 32x32 icon to represent the data axis tab.
     */
    static final ImageIcon dataAxisLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartDataAxis3_32.png"));

    /**
     * The large 32x32 icon to represent the plot tab.
     */
    static final ImageIcon plotLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartPlot3_32.png"));

    /**
     * The large 32x32 icon to represent the text tab.
     */
    static final ImageIcon textLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartText3_32.png"));

    /**
     * The large 32x32 icon to represent the color tab.
     */
    static final ImageIcon colorLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartColor3_32.png"));

    /**
     * The large 32x32 icon to illustrate the combined chart page of the wizard.
     */
    static final ImageIcon combinedLargeIcon = new ImageIcon(
            DesignerUtils.getImageUrl("large/ChartCombined3_32.png"));

    /**
     * The icon for a simple bar chart type.
     */
    static final ImageIcon barChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2D.gif"));

    /**
     * The icon for a stacked bar chart type.
     */
    static final ImageIcon stackedBarChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2DStacked.gif"));

    /**
     * The icon for a percent bar chart type.
     */
    static final ImageIcon percentBarChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2DPercent.gif"));

    /**
     * The icon for a simple bar 3D chart type.
     */
    static final ImageIcon barChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3D.gif"));

    /**
     * The icon for a stacked bar 3D chart type.
     */
    static final ImageIcon stackedBarChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3DStacked.gif"));

    /**
     * The icon for a percent bar 3D chart type.
     */
    static final ImageIcon percentBarChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3DPercent.gif"));

    /**
     * The icon for a horizontal simple bar chart type.
     */
    static final ImageIcon horizontalBarChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2D_H.gif"));

    /**
     * The icon for a horizontal stacked bar chart type.
     */
    static final ImageIcon horizontalStackedBarChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2DStacked_H.gif"));

    /**
     * The icon for a horizontal percent bar chart type.
     */
    static final ImageIcon horizontalPercentBarChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar2DPercent_H.gif"));

    /**
     * The icon for a horizontal simple bar 3D chart type.
     */
    static final ImageIcon horizontalBarChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3D_H.gif"));

    /**
     * The icon for a horizontal stacked bar 3D chart type.
     */
    static final ImageIcon horizontalStackedBarChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3DStacked_H.gif"));

    /**
     * The icon for a horizontal percent bar 3D chart type.
     */
    static final ImageIcon horizontalPercentBarChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBar3DPercent_H.gif"));

    /**
     * The icon for a simple line chart type.
     */
    static final ImageIcon lineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLine.gif"));

    /**
     * The icon for a stacked line chart type.
     */
    static final ImageIcon stackedLineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineStacked.gif"));

    /**
     * The icon for a percent line chart type.
     */
    static final ImageIcon percentLineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLinePercent.gif"));

    /**
     * The icon for a simple line chart type with markers.
     */
    static final ImageIcon lineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLine_M.gif"));

    /**
     * The icon for a stacked line chart type with markers.
     */
    static final ImageIcon stackedLineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineStacked_M.gif"));

    /**
     * The icon for a percent line chart type with markers.
     */
    static final ImageIcon percentLineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLinePercent_M.gif"));

    /**
     * The icon for a simple horizontal line chart type.
     */
    static final ImageIcon horizontalLineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLine_H.gif"));

    /**
     * The icon for a stacked horizontal line chart type.
     */
    static final ImageIcon horizontalStackedLineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineStacked_H.gif"));

    /**
     * The icon for a percent horizontal line chart type.
     */
    static final ImageIcon horizontalPercentLineChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLinePercent_H.gif"));

    /**
     * The icon for a simple horizontal line chart type with markers.
     */
    static final ImageIcon horizontalLineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLine_M_H.gif"));

    /**
     * The icon for a stacked horizontal line chart type with markers.
     */
    static final ImageIcon horizontalStackedLineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineStacked_M_H.gif"));

    /**
     * The icon for a percent horizontal line chart type with markers.
     */
    static final ImageIcon horizontalPercentLineChartMarkers = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLinePercent_M_H.gif"));

    /**
     * The icon for a stacked area 2D chart type.
     */
    static final ImageIcon stackedAreaChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea2DStacked.gif"));

    /**
     * The icon for a percent area 2D chart type.
     */
    static final ImageIcon percentAreaChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea2DPercent.gif"));

    /**
     * The icon for a stacked area 3D chart type.
     */
    static final ImageIcon stackedAreaChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea3DStacked.gif"));

    /**
     * The icon for a percent area 3D chart type.
     */
    static final ImageIcon percentAreaChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea3DPercent.gif"));

    /**
     * The icon for a horizontal stacked area 2D chart type.
     */
    static final ImageIcon horizontalStackedAreaChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea2DStacked_H.gif"));

    /**
     * The icon for a horizontal percent area 2D chart type.
     */
    static final ImageIcon horizontalPercentAreaChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea2DPercent_H.gif"));

    /**
     * The icon for a horizontal stacked area 3D chart type.
     */
    static final ImageIcon horizontalStackedAreaChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea3DStacked_H.gif"));

    /**
     * The icon for a horizontal percent area 3D chart type.
     */
    static final ImageIcon horizontalPercentAreaChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chArea3DPercent_H.gif"));

    /**
     * The icon for a 2D Pie chart.
     */
    static final ImageIcon pieChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chPie2D.gif"));

    /**
     * The icon for a 3D Pie chart.
     */
    static final ImageIcon pieChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chPie3D.gif"));

    /**
     * The icon for a multiple 3D Pie chart.
     */
    static final ImageIcon multiPieChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chPie3DMulti.gif"));

    /**
     * The icon for a 2D Ring chart.
     */
    static final ImageIcon ringChart2D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chRing2D.gif"));

    /**
     * The icon for a 3D Ring chart.
     */
    static final ImageIcon ringChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chRing3D.gif"));

    /**
     * The icon for a 3D Box Stacks chart.
     */
    static final ImageIcon cuboidChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DQuader.gif"));

    /**
     * The icon for a 3D Pyramid Stacks chart.
     */
    static final ImageIcon pyramidChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DPyramid.gif"));

    /**
     * The icon for a 3D conical Stacks chart.
     */
    static final ImageIcon coneChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DCone.gif"));

    /**
     * The icon for a 3D Cylindrical Stacks chart.
     */
    static final ImageIcon cylinderChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DCylinder.gif"));

    /**
     * The icon for a 3D Octagonal Stacks chart.
     */
    static final ImageIcon octagonChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DOctagon.gif"));

    /**
     * The icon for a "Cut-Corner" Stacks chart.
     */
    static final ImageIcon cornerCutChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DCorncut.gif"));

    /**
     * The icon for a floating cubes 3d chart.
     */
    static final ImageIcon floatingCubesChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DFloatingCubes.gif"));

    /**
     * The icon for a surface chart.
     */
    static final ImageIcon surfaceChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DSurface.gif"));

    /**
     * The icon for a solid surface chart.
     */
    static final ImageIcon solidSurfaceChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DSurfaceSolid.gif"));

    /**
     * The icon for a honeycomb surface chart.
     */
    static final ImageIcon honeycombSurfaceChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DSurfaceHoneycomb.gif"));

    /**
     * The icon for a connected series 3D chart.
     */
    static final ImageIcon connectedSeriesChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DConnectedSeries.gif"));

    /**
     * The icon for a connected groups 3D chart.
     */
    static final ImageIcon connectedGroupsChart3D = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/ch3DConnectedGroups.gif"));

    /**
     * The icon for a polar chart.
     */
    static final ImageIcon polarChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chPolar.gif"));

    /**
     * The icon for a stacked polar chart.
     */
    static final ImageIcon stackedPolarChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chPolarStacked.gif"));

    /**
     * The icon for a bubble chart.
     */
    static final ImageIcon bubbleChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBubble.gif"));

    /**
     * The icon for a scatter chart.
     */
    static final ImageIcon scatterChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chScatter.gif"));

    /**
     * The icon for a stock chart.
     */
    static final ImageIcon stockChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chStock.gif"));

    /**
     * The icon for an open-close stock chart.
     */
    static final ImageIcon openCloseStockChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chStock_OC.gif"));

    /**
     * The icon for a gantt chart.
     */
    static final ImageIcon ganttChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chGantt.gif"));

    /**
     * The icon for a continuous area across a date axis.
     */
    static final ImageIcon continuousAreaDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chAreaContDate.gif"));

    /**
     * The icon for a continuous area across a date axis, whose series axis is horizontal.
     */
    static final ImageIcon horizontalContinuousAreaDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chAreaContDate_H.gif"));

    /**
     * The icon for a continuous area on a number series axis.
     */
    static final ImageIcon continuousAreaNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chAreaContNumber.gif"));

    /**
     * The icon for a continuous area on a number series axis, whose series axis is horizontal.
     */
    static final ImageIcon horizontalContinuousAreaNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chAreaContNumber_H.gif"));

    /**
     * The icon for a continuous bar chart with date series axis.
     */
    static final ImageIcon continuousBarDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBarContDate.gif"));

    /**
     * The icon for a continuous bar chart with date series axis, and a horizontal series axis.
     */
    static final ImageIcon horizontalContinuousBarDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBarContDate_H.gif"));

    /**
     * The icon for a continuous bar chart with number series axis.
     */
    static final ImageIcon continuousBarNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBarContNumber.gif"));

    /**
     * The icon for a continuous bar chart with number series axis, and a horizontal series axis.
     */
    static final ImageIcon horizontalContinuousBarNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chBarContNumber_H.gif"));

    /**
     * The icon for a continuous line chart with date series axis.
     */
    static final ImageIcon continuousLineDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineContDate.gif"));

    /**
     * The icon for a continuous line chart with date series axis, and a horizontal series axis.
     */
    static final ImageIcon horizontalContinuousLineDateChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineContDate_H.gif"));

    /**
     * The icon for a continuous line chart with number series axis.
     */
    static final ImageIcon continuousLineNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineContNumber.gif"));

    /**
     * The icon for a continuous line chart with number series axis, and a horizontal series axis.
     */
    static final ImageIcon horizontalContinuousLineNumberChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chLineContNumber_H.gif"));

    /**
     * The icon for a combined layer chart with x-axis as a common axis.
     */
    static final ImageIcon combinedLayerXChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chCombinedLayerX.gif"));

    /**
     * The icon for a combined layer chart with y-axis as a common axis.
     */
    static final ImageIcon combinedLayerYChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chCombinedLayerY.gif"));

    /**
     * The icon for a combined chart sharing the x-axis.
     */
    static final ImageIcon combinedXChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chCombinedX.gif"));

    /**
     * The icon for a combined chart sharing the y-axis.
     */
    static final ImageIcon combinedYChart = new ImageIcon(
            DesignerUtils.getImageUrl("jfc/chCombinedY.gif"));

    /**
     * The big warning icon.
     */
    static final ImageIcon warningIcon = new ImageIcon(
            DesignerUtils.getImageUrl("messages/warning_32.png"));
}
