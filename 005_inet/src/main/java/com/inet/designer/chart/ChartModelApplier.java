/*
 * Copies settings from the designer's chart models onto report chart objects: plots, legends,
 * titles, axes, colors and datasets. Most entry points walk a list of model items and switch on
 * each item's integer type. Each item is cast to the matching model class and handed to a handler,
 * which writes its values through the target's setters. Plot handlers test the target's runtime
 * class with instanceof and skip settings that class lacks, while several axis cases cast the axis
 * directly and so need a matching axis. Within applyDatasetSettings, data fields are added and
 * named before groups are configured, because summary ordering in applyGroupSettings finds fields
 * by that name.
 */
package com.inet.designer.chart;

import com.inet.designer.chart.axis.model.AxisItemModel;
import com.inet.designer.chart.axis.model.AxisListModel;
import com.inet.designer.chart.axis.model.ContinuousAxisModel;
import com.inet.designer.chart.axis.model.DateAxisModel;
import com.inet.designer.chart.axis.model.DiscreteAxisModel;
import com.inet.designer.chart.axis.model.GeneralAxisModel;
import com.inet.designer.chart.axis.model.GroupAxisModel;
import com.inet.designer.chart.axis.model.LineStyleModel;
import com.inet.designer.chart.axis.model.MarkerListModel;
import com.inet.designer.chart.axis.model.MarkerModel;
import com.inet.designer.chart.color.model.ColorModel;
import com.inet.designer.chart.data.model.DataFieldsModel;
import com.inet.designer.chart.data.model.DatasetModel;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.designer.chart.data.model.SummaryOrderModel;
import com.inet.designer.chart.plot.model.PiePlotModel;
import com.inet.designer.chart.plot.model.PlotBackgroundModel;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.chart.plot.model.PlotLabelModel;
import com.inet.designer.chart.plot.model.PlotLegendModel;
import com.inet.designer.chart.plot.model.PlotLineModel;
import com.inet.designer.chart.plot.model.PlotSettingsModel;
import com.inet.designer.chart.plot.model.View3DModel;
import com.inet.designer.chart.plot.model.XYPlotModel;
import com.inet.designer.chart.text.model.TextItemModel;
import com.inet.designer.chart.text.model.TextListModel;
import com.inet.lib.util.ColorUtils;
import com.inet.report.BySummaryOrder;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.Group;
import com.inet.report.SummaryField;
import com.inet.report.chart.ChartTitle;
import com.inet.report.chart.Legend;
import com.inet.report.chart.axis.AbstractMarker;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.DateRange;
import com.inet.report.chart.axis.DiscreteNumberAxis;
import com.inet.report.chart.axis.GroupAxis;
import com.inet.report.chart.axis.IntervalMarker;
import com.inet.report.chart.axis.LineMarker;
import com.inet.report.chart.axis.NumberRange;
import com.inet.report.chart.dataset.BaseDataset;
import com.inet.report.chart.dataset.ForAllRecordsDataset;
import com.inet.report.chart.dataset.ForEachRecordDataset;
import com.inet.report.chart.dataset.GanttDataset;
import com.inet.report.chart.dataset.GanttForEachRecordDataset;
import com.inet.report.chart.dataset.GanttOneGroupDataset;
import com.inet.report.chart.dataset.GanttTwoGroupsDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.PieDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.StockDataset;
import com.inet.report.chart.dataset.StockForAllRecordsDataset;
import com.inet.report.chart.dataset.StockOneGroupDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.dataset.XYDataset;
import com.inet.report.chart.dataset.XYForAllRecordsDataset;
import com.inet.report.chart.dataset.XYOneGroupDataset;
import com.inet.report.chart.plot.AbstractLinePlot;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarPlot;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.GanttPlot;
import com.inet.report.chart.plot.ItemShape;
import com.inet.report.chart.plot.MultiplePiePlot;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.StandardPlot;
import com.inet.report.chart.plot.StockPlot;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYPlot;
import com.inet.report.chart.plot.XYStyle;

import java.util.Date;

/**
 * Has only static methods and no fields, so each call's effect depends only on its arguments and
 * the current state of the objects passed in.
 */
public class ChartModelApplier {
    /**
     * Dispatches each plot item by type code: 0 background, 1 labels, 2 3D view, 3 pie, 4 lines, 5
     * XY, 6 legend; any other code is ignored. Items run in list order, so when two items write
     * the same setter the later one wins. countOfRemainingPlots is used only by the legend handler
     * and is passed on unchanged.
     */
    public static void applyPlotSettings(PlotSettingsModel model, AbstractPlot plot, Legend legend, int countOfRemainingPlots) {
        for (PlotItemModel item : model.getPlotItems()) {
            switch (item.getType()) {
                case 0:
                    applyPlotBackgroundSettings((PlotBackgroundModel) item, plot);
                    break;
                case 1:
                    applyPlotLabelSettings((PlotLabelModel) item, plot);
                    break;
                case 2:
                    applyViewSettings((View3DModel) item, plot);
                    break;
                case 3:
                    applyPiePlotSettings((PiePlotModel) item, plot);
                    break;
                case 4:
                    applyLinePlotSettings((PlotLineModel) item, plot);
                    break;
                case 5:
                    applyXYPlotSettings((XYPlotModel) item, plot);
                    break;
                case 6:
                    applyLegendSettings((PlotLegendModel) item, plot, legend, countOfRemainingPlots);
                    break;
            }
        }
    }

    /**
     * Does nothing unless the plot is a PiePlot. Null model values fall back to fixed defaults: a
     * null expand percent becomes 0.1 and a null rotation angle becomes 90.0, while set values
     * such as 0.25 or 45.0 pass through unboxed.
     */
    private static void applyPiePlotSettings(PiePlotModel piePlotModel, AbstractPlot plot) {
        if (plot instanceof PiePlot) {
            PiePlot piePlot = (PiePlot) plot;
            Double expandPercent = piePlotModel.getExpandPercent();
            piePlot.setExpandPercent(expandPercent != null ? expandPercent.doubleValue() : 0.1d);
            piePlot.setIgnoreZeroValues(piePlotModel.isIgnoreZeroValues());
            // The section indexes are passed on exactly as the model returns them, with no null
            // check or conversion.
            piePlot.setSectionIndexes(piePlotModel.getSectionIndexes());
            Double rotation = piePlotModel.getRotationAngle();
            piePlot.setRotationAngle(rotation != null ? rotation.doubleValue() : 90.0d);
        }
    }

    /**
     * Writes the size coefficient only when the model has one, so a null in the model keeps the
     * plot's current coefficient instead of clearing it.
     */
    private static void applyXYPlotSettings(XYPlotModel xyPlotModel, AbstractPlot plot) {
        if (plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            if (xyPlotModel.getSizeCoefficient() != null) {
                xyPlot.setSizeCoefficient(xyPlotModel.getSizeCoefficient());
            }
        }
    }

    /**
     * Both line flags are copied onto any AbstractLinePlot subclass; plots of other classes ignore
     * this item.
     */
    private static void applyLinePlotSettings(PlotLineModel lineModel, AbstractPlot plot) {
        if (plot instanceof AbstractLinePlot) {
            AbstractLinePlot lPlot = (AbstractLinePlot) plot;
            lPlot.setDrawConnectedLines(lineModel.isDrawConnectedLines());
            lPlot.setDrawOutOfScale(lineModel.isDrawOutOfScale());
        }
    }

    /**
     * Label visibility, value display and label format are written on every plot; extra properties
     * then follow by subtype. The StandardPlot and PiePlot checks stand alone, while BarPlot,
     * StockPlot and GanttPlot form one else-if chain, so only the first of those three that
     * matches is applied.
     */
    private static void applyPlotLabelSettings(PlotLabelModel labelModel, AbstractPlot plot) {
        plot.setShowLabel(labelModel.isShowLabel());
        plot.setShowValue(labelModel.isShowValue());
        plot.setItemLabelFormat(labelModel.getItemLabelFormat());
        if (plot instanceof StandardPlot) {
            ((StandardPlot) plot).setShowCumulativeValues(labelModel.isShowCumulativeValues());
            ((StandardPlot) plot).setItemLabelPosition(labelModel.getItemLabelPosition());
        }
        if (plot instanceof BarPlot) {
            BarPlot barPlot = (BarPlot) plot;
            // Bar plots take width, margin, alignment and the total flag; they get no position
            // here, unlike stock and Gantt plots, although a bar plot that is also a StandardPlot
            // already received one above.
            barPlot.setBarWidth(labelModel.getBarWidth());
            barPlot.setBarMarginPercent(labelModel.getBarMarginPercent());
            barPlot.setItemLabelAlignment(labelModel.getItemLabelAlignment());
            barPlot.setShowTotal(labelModel.isShowTotal());
        } else if (plot instanceof StockPlot) {
            StockPlot stockPlot = (StockPlot) plot;
            stockPlot.setItemLabelAlignment(labelModel.getItemLabelAlignment());
            stockPlot.setItemLabelPosition(labelModel.getItemLabelPosition());
        } else if (plot instanceof GanttPlot) {
            GanttPlot ganttPlot = (GanttPlot) plot;
            ganttPlot.setItemLabelAlignment(labelModel.getItemLabelAlignment());
            ganttPlot.setItemLabelPosition(labelModel.getItemLabelPosition());
        }
        // Only pie plots take the gap between items and their labels.
        if (plot instanceof PiePlot) {
            ((PiePlot) plot).setItemLabelGap(labelModel.getItemLabelGap());
        }
    }

    /**
     * The item shape at the end is set on the plot whatever the value of countOfRemainingPlots;
     * only the legend box and the pie legend layout depend on that count.
     */
    private static void applyLegendSettings(PlotLegendModel legendModel, AbstractPlot plot, Legend legend, int countOfRemainingPlots) {
        ChartStyle chartStyle = plot.getStyle();
        // the shared legend is only configured once
        if (countOfRemainingPlots < 1) {
            legend.setBackColor(legendModel.getBackColor());
            legend.setLegendPlacement(legendModel.getLegendPlacement());
            LineStyleModel legendLineStyleModel = legendModel.getOutline();
            legend.setDrawOutline(legendLineStyleModel.isSelected());
            // The model color passes through ColorUtils.toCcColor before reaching the legend, the
            // same conversion used for the plot outline colors below.
            legend.setOutlineColor(ColorUtils.toCcColor(legendLineStyleModel.getColor()));
            legend.setOutlineStyle(legendLineStyleModel.getStyle());
            legend.setOutlineWidth(legendLineStyleModel.getWidth());
            if (plot instanceof PiePlot) {
                ((PiePlot) plot).setLegendLayout(legendModel.getLegendLayout());
            }
        }
        // The shape size falls back to 1.0 when the model has none or when ChartModelUtils reports
        // the plot's style cannot use shape sizes; for example a model size of 3.0 on an
        // unsupported style still yields 1.0.
        ItemShape shape = legendModel.getItemShape();
        if (legendModel.getShapeSize() == null || !ChartModelUtils.isShapeSizeSupported(chartStyle)) {
            shape.setShapeSize(1.0d);
        } else {
            shape.setShapeSize(legendModel.getShapeSize().doubleValue());
        }
        // The shape object from the model is sized above and then set on the plot.
        plot.setItemShape(shape);
    }

    /**
     * The 3D view parameters are handed over as one object, and only to plots that implement
     * Chart3DPlot.
     */
    private static void applyViewSettings(View3DModel view3DModel, AbstractPlot plot) {
        if (plot instanceof Chart3DPlot) {
            ((Chart3DPlot) plot).setViewParams(view3DModel.getViewParams());
        }
    }

    /**
     * Outline values come from the nested LineStyleModel: its selected flag decides whether the
     * outline is drawn, while color, style and width are written whether or not it is selected.
     */
    private static void applyPlotBackgroundSettings(PlotBackgroundModel backgroundModel, AbstractPlot plot) {
        plot.setBackColor(backgroundModel.getBackColor());
        LineStyleModel backOutlineModel = backgroundModel.getOutline();
        plot.setDrawOutline(backOutlineModel.isSelected());
        plot.setOutlineColor(ColorUtils.toCcColor(backOutlineModel.getColor()));
        plot.setOutlineStyle(backOutlineModel.getStyle());
        plot.setOutlineWidth(backOutlineModel.getWidth());
        // Pie plots also get an item-label background and outline, built the same way as the plot
        // outline; 3D plots instead get the wall color and a separate plot back color.
        if (plot instanceof PiePlot) {
            PiePlot piePlot = (PiePlot) plot;
            piePlot.setItemLabelBackColor(backgroundModel.getItemLabelBackColor());
            LineStyleModel drawItemLabelOutline = backgroundModel.getItemLabelOutline();
            piePlot.setDrawItemLabelOutline(drawItemLabelOutline.isSelected());
            piePlot.setItemLabelOutlineStyle(drawItemLabelOutline.getStyle());
            piePlot.setItemLabelOutlineColor(ColorUtils.toCcColor(drawItemLabelOutline.getColor()));
            piePlot.setItemLabelOutlineWidth(drawItemLabelOutline.getWidth());
        } else if (plot instanceof Chart3DPlot) {
            Chart3DPlot plot3D = (Chart3DPlot) plot;
            plot3D.setWallBackColor(backgroundModel.getWallBackColor());
            // This second setBackColor on the same plot runs after the general one at the top, so
            // for 3D plots the model's plot-3D back color replaces the general back color.
            plot3D.setBackColor(backgroundModel.getPlot3DBackColor());
        }
    }

    /**
     * Writes color options onto one plot. When the model flags the default color sequence, null is
     * passed to setColorSequence, so any sequence stored in the model is not used in that case.
     */
    public static void applyColorSettings(ColorModel colorModel, AbstractPlot plot) {
        plot.setColorBySeries(colorModel.isColorBySeries());
        plot.setColorFormula(colorModel.getColorFormula());
        if (colorModel.isDefaultColorSequence()) {
            plot.setColorSequence(null);
        } else {
            plot.setColorSequence(colorModel.getColorSequence());
        }
        plot.setForegroundAlpha(colorModel.getForegroundAlpha());
        plot.setSameColorsForSameGroups(colorModel.isSameColorsForSameGroups());
        plot.setGradientSetting(colorModel.getGradientSetting());
    }

    /**
     * Routes text items by type: 0 header title, 1 subtitle, 2 footnote, 9 legend font and color;
     * other codes are not handled here. Each title is fetched, updated or created by
     * applyTitleText, and then written back, since the chart may have returned null.
     */
    public static void applyChartTextSettings(TextListModel textModel, Chart2 chart) {
        ChartTitle title = null;
        ChartTitle subTitle = null;
        Legend legend = null;
        for (TextItemModel item : textModel.getTextItems()) {
            switch (item.getType()) {
                case 0:
                    title = chart.getHeaderTitle();
                    title = applyTitleText(item, title);
                    chart.setHeaderTitle(title);
                    break;
                case 1:
                    subTitle = chart.getSubtitle();
                    subTitle = applyTitleText(item, subTitle);
                    chart.setSubtitle(subTitle);
                    break;
                case 2:
                    ChartTitle footNote = chart.getFootnote();
                    footNote = applyTitleText(item, footNote);
                    chart.setFootnote(footNote);
                    break;
                case 9:
                    // The legend is fetched and changed in place with no null check, so the chart
                    // must already hold a legend when a type 9 item is present.
                    legend = chart.getLegend();
                    legend.setLegendFont(item.getFont());
                    legend.setLegendColor(ColorUtils.toCcColor(item.getColor()));
                    break;
            }
        }
    }

    /**
     * Odd codes set an axis title and even codes set tick label font and color: 3 and 4 act on
     * axis index 0, 5 and 6 on index 1, 7 and 8 on index 2. The axis is looked up again through
     * ChartModelUtils.getAxis for each item and used without a null check.
     */
    public static void applyAxisTextSettings(TextListModel textModel, Chart2 chart, int countOfRemainingPlots) {
        BaseAxis axis = null;
        for (TextItemModel item : textModel.getTextItems()) {
            switch (item.getType()) {
                case 3:
                    // The title is read from the axis, updated or created, and stored back with
                    // setTitle, so a freshly built title is not lost.
                    axis = ChartModelUtils.getAxis(chart, 0, countOfRemainingPlots);
                    ChartTitle title = axis.getTitle();
                    title = applyTitleText(item, title);
                    axis.setTitle(title);
                    break;
                case 4:
                    axis = ChartModelUtils.getAxis(chart, 0, countOfRemainingPlots);
                    axis.setTickLabelFont(item.getFont());
                    axis.setTickLabelColor(ColorUtils.toCcColor(item.getColor()));
                    break;
                case 5:
                    axis = ChartModelUtils.getAxis(chart, 1, countOfRemainingPlots);
                    ChartTitle title2 = axis.getTitle();
                    title2 = applyTitleText(item, title2);
                    axis.setTitle(title2);
                    break;
                case 6:
                    axis = ChartModelUtils.getAxis(chart, 1, countOfRemainingPlots);
                    axis.setTickLabelFont(item.getFont());
                    axis.setTickLabelColor(ColorUtils.toCcColor(item.getColor()));
                    break;
                case 7:
                    axis = ChartModelUtils.getAxis(chart, 2, countOfRemainingPlots);
                    ChartTitle zAxisTitle = axis.getTitle();
                    zAxisTitle = applyTitleText(item, zAxisTitle);
                    axis.setTitle(zAxisTitle);
                    break;
                case 8:
                    axis = ChartModelUtils.getAxis(chart, 2, countOfRemainingPlots);
                    axis.setTickLabelFont(item.getFont());
                    axis.setTickLabelColor(ColorUtils.toCcColor(item.getColor()));
                    break;
            }
        }
    }

    /**
     * Only type 10 is handled here: it sets the font and the converted color of the plot's item
     * labels.
     */
    public static void applyPlotTextSettings(TextListModel textModel, AbstractPlot plot) {
        for (TextItemModel item : textModel.getTextItems()) {
            switch (item.getType()) {
                case 10:
                    plot.setItemLabelFont(item.getFont());
                    plot.setItemLabelColor(ColorUtils.toCcColor(item.getColor()));
                    break;
            }
        }
    }

    /**
     * Reuses the given title when there is one, otherwise builds a new one from the item's font
     * and color, so callers must store the returned object. With the automatic flag on,
     * DChartUtilities.setAutoTitle receives the model text; otherwise the literal text is set,
     * after the formula if one exists. In both cases the show-auto-title flag is set from the
     * model.
     */
    private static ChartTitle applyTitleText(TextItemModel item, ChartTitle title) {
        if (title == null) {
            title = new ChartTitle(item.getFont(), ColorUtils.toCcColor(item.getColor()));
        } else {
            title.setFont(item.getFont());
            title.setColor(ColorUtils.toCcColor(item.getColor()));
        }
        TextItemModel.TitleTextModel text = item.getTitleText();
        boolean isAutomaticTitle = text.isAutomaticTitle();
        if (isAutomaticTitle) {
            DChartUtilities.setAutoTitle(title, text.getText());
        } else {
            // A null formula leaves any formula already on an existing title as it was.
            if (text.getTitleFormula() != null) {
                title.setTitleFormula(text.getTitleFormula());
            }
            title.setTitle(text.getText());
        }
        title.setShowAutoTitle(isAutomaticTitle);
        return title;
    }

    /**
     * The model is first adapted to the chart with forChart. When the plot has no dataset yet,
     * ChartModelUtils creates one and it is installed with the setter that matches the plot class,
     * casting the created dataset to that plot's dataset type. The dataset checks that follow are
     * separate ifs, so a dataset that matches several of the tested types is configured by each
     * matching block in turn.
     */
    public static void applyDatasetSettings(DatasetModel datasetModel, Chart2 chart, AbstractPlot plot) {
        ChartStyle chartStyle = plot.getStyle();
        DatasetModel model = datasetModel.forChart(chart);
        BaseDataset dataset = plot.getDataset();
        DataFieldsModel dataFieldsModel = model.getDataFieldsModel();
        GroupModel[] groupModels = model.getGroupModels();
        if (dataset == null) {
            dataset = ChartModelUtils.createDataset(model, chart);
            if (plot instanceof StandardPlot) {
                ((StandardPlot) plot).setDataset((StandardDataset) dataset);
            } else if (plot instanceof PiePlot) {
                // MultiplePiePlot is tested inside the PiePlot branch because it is also a
                // PiePlot, but it takes a StandardDataset instead of a PieDataset.
                if (plot instanceof MultiplePiePlot) {
                    ((MultiplePiePlot) plot).setDataset((StandardDataset) dataset);
                } else {
                    ((PiePlot) plot).setDataset((PieDataset) dataset);
                }
            } else if (plot instanceof GanttPlot) {
                ((GanttPlot) plot).setDataset((GanttDataset) dataset);
            } else if (plot instanceof StockPlot) {
                ((StockPlot) plot).setDataset((StockDataset) dataset);
            } else if (plot instanceof XYPlot) {
                ((XYPlot) plot).setDataset((XYDataset) dataset);
            }
        }
        if (dataset instanceof StandardDataset) {
            if (dataset instanceof ForAllRecordsDataset) {
                // All existing data fields are removed before the model's fields are added again,
                // so applying the same model twice still leaves exactly the model's count. Because
                // the list starts empty, the loop index matches the dataset index, and
                // getDataField(i2) returns the field just added; for example, a model with 3
                // fields yields dataset fields 0, 1 and 2, each named right after it is added.
                ForAllRecordsDataset forAllDataset = (ForAllRecordsDataset) dataset;
                int dataFieldCount = dataFieldsModel.getDataFieldCount();
                forAllDataset.removeAllDataFields();
                for (int i2 = 0; i2 < dataFieldCount; i2++) {
                    DataFieldsModel.DataFieldModel dataField = dataFieldsModel.getDataField(i2);
                    forAllDataset.addDataField(dataField.getSummaryOperation(), dataField.getField(), dataField.getSecondField(), dataField.getOperationParameter());
                    applyDataFieldSettings(forAllDataset.getDataField(i2), dataField);
                }
            }
            if (dataset instanceof ForEachRecordDataset) {
                ForEachRecordDataset forEachDataset = (ForEachRecordDataset) dataset;
                // Record-by-record datasets take their label field straight from the model.
                forEachDataset.setLabelField(model.getLabelField());
            }
            if (dataset instanceof OneGroupDataset) {
                OneGroupDataset oneGroupDataset = (OneGroupDataset) dataset;
                // Reads the first group model without a length or null check. The category group
                // is set first so that getCategoryGroup returns the group object that
                // applyGroupSettings then configures.
                GroupModel groupModel = groupModels[0];
                oneGroupDataset.setCategoryGroup(groupModel.getField());
                applyGroupSettings(groupModel, dataFieldsModel, oneGroupDataset, oneGroupDataset.getCategoryGroup());
            }
            if (dataset instanceof TwoGroupsDataset) {
                TwoGroupsDataset twoGroupsDataset = (TwoGroupsDataset) dataset;
                // When data fields exist, only the model's first field becomes the dataset's
                // single data field. Group model 0 supplies the category group and group model 1
                // the series group, so groupModels needs at least two entries here.
                if (dataFieldsModel != null) {
                    DataFieldsModel.DataFieldModel dataFieldModel = dataFieldsModel.getDataField(0);
                    twoGroupsDataset.setDataField(dataFieldModel.getSummaryOperation(), dataFieldModel.getField(), dataFieldModel.getSecondField(), dataFieldModel.getOperationParameter());
                    applyDataFieldSettings(twoGroupsDataset.getDataField(), dataFieldModel);
                }
                GroupModel groupModel2 = groupModels[0];
                twoGroupsDataset.setCategoryGroup(groupModel2.getField());
                applyGroupSettings(groupModel2, dataFieldsModel, twoGroupsDataset, twoGroupsDataset.getCategoryGroup());
                GroupModel seriesGroup = groupModels[1];
                twoGroupsDataset.setSeriesGroup(seriesGroup.getField());
                applyGroupSettings(seriesGroup, dataFieldsModel, twoGroupsDataset, twoGroupsDataset.getSeriesGroup());
            }
        }
        // Gantt datasets read model fields by position: 0 start, 1 end, 2 progress. The progress
        // field is set only when the third model field has a field, so an empty progress slot adds
        // nothing.
        if (dataset instanceof GanttForEachRecordDataset) {
            GanttForEachRecordDataset ganttForEachDataset = (GanttForEachRecordDataset) dataset;
            if (dataFieldsModel != null) {
                DataFieldsModel.DataFieldModel dataField2 = dataFieldsModel.getDataField(0);
                ganttForEachDataset.setStartField(dataField2.getSummaryOperation(), dataField2.getField(), dataField2.getSecondField(), dataField2.getOperationParameter());
                applyDataFieldSettings(ganttForEachDataset.getStartField(), dataField2);
                DataFieldsModel.DataFieldModel dataField3 = dataFieldsModel.getDataField(1);
                ganttForEachDataset.setEndField(dataField3.getSummaryOperation(), dataField3.getField(), dataField3.getSecondField(), dataField3.getOperationParameter());
                applyDataFieldSettings(ganttForEachDataset.getEndField(), dataField3);
                DataFieldsModel.DataFieldModel dataField4 = dataFieldsModel.getDataField(2);
                if (dataField4.getField() != null) {
                    ganttForEachDataset.setProgressField(dataField4.getSummaryOperation(), dataField4.getField(), dataField4.getSecondField(), dataField4.getOperationParameter());
                    applyDataFieldSettings(ganttForEachDataset.getProgressField(), dataField4);
                }
            }
            // The category group comes from group model 0 and is configured after it is set, as
            // for the standard datasets.
            if (dataset instanceof GanttOneGroupDataset) {
                GanttOneGroupDataset ganttOneGroupDataset = (GanttOneGroupDataset) dataset;
                GroupModel groupModel3 = groupModels[0];
                ganttOneGroupDataset.setCategoryGroup(groupModel3.getField());
                applyGroupSettings(groupModel3, dataFieldsModel, ganttOneGroupDataset, ganttOneGroupDataset.getCategoryGroup());
            }
            // The series group comes from group model 1; a category group is set here only when
            // the same dataset also passed the GanttOneGroupDataset check above.
            if (dataset instanceof GanttTwoGroupsDataset) {
                GanttTwoGroupsDataset ganttTwoGroupsDataset = (GanttTwoGroupsDataset) dataset;
                GroupModel groupModel4 = groupModels[1];
                ganttTwoGroupsDataset.setSeriesGroup(groupModel4.getField());
                applyGroupSettings(groupModel4, dataFieldsModel, ganttTwoGroupsDataset, ganttTwoGroupsDataset.getSeriesGroup());
            }
        }
        // Stock datasets read fields by position: 0 high and 1 low. Fields 2 and 3 are read as
        // open and close only for the STOCK_HIGH_LOW_OPEN_CLOSE style, so other stock styles need
        // just two model fields.
        if (dataset instanceof StockForAllRecordsDataset) {
            StockForAllRecordsDataset stockDataset = (StockForAllRecordsDataset) dataset;
            if (dataFieldsModel != null) {
                DataFieldsModel.DataFieldModel dataField5 = dataFieldsModel.getDataField(0);
                stockDataset.setHighField(dataField5.getSummaryOperation(), dataField5.getField(), dataField5.getSecondField(), dataField5.getOperationParameter());
                applyDataFieldSettings(stockDataset.getHighField(), dataField5);
                DataFieldsModel.DataFieldModel dataField6 = dataFieldsModel.getDataField(1);
                stockDataset.setLowField(dataField6.getSummaryOperation(), dataField6.getField(), dataField6.getSecondField(), dataField6.getOperationParameter());
                applyDataFieldSettings(stockDataset.getLowField(), dataField6);
                if (chartStyle.equals(StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE)) {
                    DataFieldsModel.DataFieldModel dataField7 = dataFieldsModel.getDataField(2);
                    stockDataset.setOpenField(dataField7.getSummaryOperation(), dataField7.getField(), dataField7.getSecondField(), dataField7.getOperationParameter());
                    applyDataFieldSettings(stockDataset.getOpenField(), dataField7);
                    DataFieldsModel.DataFieldModel dataField8 = dataFieldsModel.getDataField(3);
                    stockDataset.setCloseField(dataField8.getSummaryOperation(), dataField8.getField(), dataField8.getSecondField(), dataField8.getOperationParameter());
                    applyDataFieldSettings(stockDataset.getCloseField(), dataField8);
                }
            }
            if (dataset instanceof StockOneGroupDataset) {
                StockOneGroupDataset stockOneGroupDataset = (StockOneGroupDataset) dataset;
                // The category group is applied only when the first group model is non-null;
                // otherwise it is left unset.
                if (groupModels[0] != null) {
                    GroupModel groupModel5 = groupModels[0];
                    stockOneGroupDataset.setCategoryGroup(groupModel5.getField());
                    applyGroupSettings(groupModel5, dataFieldsModel, stockOneGroupDataset, stockOneGroupDataset.getCategoryGroup());
                }
            }
        }
        // XY datasets read fields by position: 0 X and 1 Y, plus 2 as the size field, but only for
        // the BUBBLE style.
        if (dataset instanceof XYForAllRecordsDataset) {
            XYForAllRecordsDataset xyDataset = (XYForAllRecordsDataset) dataset;
            if (dataFieldsModel != null) {
                DataFieldsModel.DataFieldModel dataField9 = dataFieldsModel.getDataField(0);
                xyDataset.setXField(dataField9.getSummaryOperation(), dataField9.getField(), dataField9.getSecondField(), dataField9.getOperationParameter());
                applyDataFieldSettings(xyDataset.getXField(), dataField9);
                DataFieldsModel.DataFieldModel dataField10 = dataFieldsModel.getDataField(1);
                xyDataset.setYField(dataField10.getSummaryOperation(), dataField10.getField(), dataField10.getSecondField(), dataField10.getOperationParameter());
                applyDataFieldSettings(xyDataset.getYField(), dataField10);
                if (chartStyle.equals(XYStyle.BUBBLE)) {
                    DataFieldsModel.DataFieldModel dataField11 = dataFieldsModel.getDataField(2);
                    xyDataset.setSizeField(dataField11.getSummaryOperation(), dataField11.getField(), dataField11.getSecondField(), dataField11.getOperationParameter());
                    applyDataFieldSettings(xyDataset.getSizeField(), dataField11);
                }
            }
            // As for stock datasets, a null first group model skips the category group.
            if (dataset instanceof XYOneGroupDataset) {
                XYOneGroupDataset xyOneGroupDataset = (XYOneGroupDataset) dataset;
                if (groupModels[0] != null) {
                    GroupModel groupModel6 = groupModels[0];
                    xyOneGroupDataset.setCategoryGroup(groupModel6.getField());
                    applyGroupSettings(groupModel6, dataFieldsModel, xyOneGroupDataset, xyOneGroupDataset.getCategoryGroup());
                }
            }
        }
    }

    /**
     * Copies the display name and the percent flag onto a dataset field. The name matters later,
     * because applyGroupSettings looks fields up by name when it builds a summary order.
     */
    private static void applyDataFieldSettings(SummaryField field, DataFieldsModel.DataFieldModel dataFieldModel) {
        field.setName(dataFieldModel.getName());
        field.setShowPercentVal(dataFieldModel.isShowPercentValue());
    }

    /**
     * Applies each axis item by type code, casting both item and axis: 0 general, 1 group axis, 2
     * discrete number axis, 3 date axis, 4 continuous scale, 5 number markers, 6 date markers.
     * Cases 1, 2, 3, 5 and 6 cast the axis without checking, so items must match the axis class or
     * a ClassCastException follows; only case 4 tests the class first.
     */
    public static void applyAxisSettings(AxisListModel axisListModel, BaseAxis axis) {
        for (AxisItemModel item : axisListModel.getAxisItems()) {
            switch (item.getType()) {
                case 0:
                    GeneralAxisModel generalAxisModel = (GeneralAxisModel) item;
                    axis.setInverseOrder(generalAxisModel.isInverseOrder());
                    axis.setAxisLineColor(generalAxisModel.getAxisLineColor());
                    axis.setAxisPosition(generalAxisModel.getAxisPosition());
                    axis.setGridlinesVisible(generalAxisModel.isGridlinesVisible());
                    axis.setGridlineColor(generalAxisModel.getGridlineColor());
                    break;
                case 1:
                    GroupAxisModel groupAxisModel = (GroupAxisModel) item;
                    GroupAxis groupAxis = (GroupAxis) axis;
                    groupAxis.setAutoFitTickLabel(groupAxisModel.isAutoFitTickLabel());
                    // Example: a model angle of 90 becomes 3.141592653589793 * 90 / 180, about
                    // 1.5708; 45 gives about 0.7854.
                    if (groupAxisModel.getTickLabelRotationAngle() != null) {
                        // the model holds degrees, the axis expects radians
                        groupAxis.setTickLabelRotationAngle(new Double((3.141592653589793d * groupAxisModel.getTickLabelRotationAngle().doubleValue()) / 180.0d));
                    } else {
                        // A null angle in the model is passed on as null instead of 0.
                        groupAxis.setTickLabelRotationAngle(null);
                    }
                    groupAxis.setTickLabelMaximumLines(groupAxisModel.getTickLabelMaximumLines());
                    groupAxis.setTickLabelWidthRatio(groupAxisModel.getTickLabelWidthRatio());
                    // A null, zero or negative value becomes 1; for example 0 or -2 shows every
                    // tick label, while 3 is passed on unchanged.
                    Integer tickLabelShowEach = groupAxisModel.getShowEachNthTickLabel();
                    if (tickLabelShowEach == null || tickLabelShowEach.intValue() <= 0) {
                        groupAxis.setShowEachNthTickLabel(1);
                    } else {
                        groupAxis.setShowEachNthTickLabel(tickLabelShowEach);
                    }
                    // The formula is written only when non-null, so a null leaves any formula
                    // already on the axis as it was.
                    if (groupAxisModel.getShowEachNthTickLabelFormula() != null) {
                        groupAxis.setShowEachNthTickLabelFormula(groupAxisModel.getShowEachNthTickLabelFormula());
                        break;
                    }
                    break;
                case 2:
                    DiscreteAxisModel discreteAxisModel = (DiscreteAxisModel) item;
                    DiscreteNumberAxis discreteAxis = (DiscreteNumberAxis) axis;
                    discreteAxis.setTickLabelFormat(discreteAxisModel.getTickLabelFormat());
                    // Division counts of zero or below become null: 0 or -5 gives null, 8 stays 8,
                    // and null stays null.
                    Integer number = discreteAxisModel.getNumberOfDivisions();
                    if (number != null && number.intValue() <= 0) {
                        number = null;
                    }
                    discreteAxis.setNumberOfDivisions(number);
                    if (discreteAxisModel.getNumberOfDivisionsFormula() != null) {
                        discreteAxis.setNumberOfDivisionsFormula(discreteAxisModel.getNumberOfDivisionsFormula());
                    }
                    // Only a positive step width is kept, copied into a new Double; zero, a
                    // negative value or null clears it with null.
                    if (discreteAxisModel.getStepWidth() != null && discreteAxisModel.getStepWidth().doubleValue() > 0.0d) {
                        discreteAxis.setStepWidth(new Double(discreteAxisModel.getStepWidth().doubleValue()));
                    } else {
                        discreteAxis.setStepWidth(null);
                    }
                    if (discreteAxisModel.getStepWidthFormula() != null) {
                        discreteAxis.setStepWidthFormula(discreteAxisModel.getStepWidthFormula());
                    }
                    // A new range is built on each call. With both ends set, min and max put them
                    // in order, so from 10 to 2 gives lower 2, upper 10 and auto range off. If
                    // either end is null, auto range is on and both bounds are null.
                    NumberRange range = new NumberRange();
                    if (discreteAxisModel.getRangeFrom() != null && discreteAxisModel.getRangeTo() != null) {
                        double minValue = Math.min(discreteAxisModel.getRangeFrom().doubleValue(), discreteAxisModel.getRangeTo().doubleValue());
                        double maxValue = Math.max(discreteAxisModel.getRangeFrom().doubleValue(), discreteAxisModel.getRangeTo().doubleValue());
                        range.setUpperBound(new Double(maxValue));
                        range.setLowerBound(new Double(minValue));
                        range.setAutoRange(false);
                    } else {
                        range.setAutoRange(true);
                        range.setLowerBound(null);
                        range.setUpperBound(null);
                    }
                    discreteAxis.setRange(range);
                    break;
                case 3:
                    DateAxisModel dateAxisModel = (DateAxisModel) item;
                    ContinuousDateAxis dateAxis = (ContinuousDateAxis) axis;
                    dateAxis.setTickLabelFormat(dateAxisModel.getTickLabelFormat());
                    // A step width type of 0 becomes null; any other value is boxed and passed on.
                    if (dateAxisModel.getDateStepWidthType() == 0) {
                        dateAxis.setDateStepWidthType(null);
                    } else {
                        dateAxis.setDateStepWidthType(new Integer(dateAxisModel.getDateStepWidthType()));
                    }
                    // The step count must be at least 1 and is truncated by intValue: 2.7 gives 2
                    // steps, while 0.5 or null gives null.
                    if (dateAxisModel.getStepWidth() != null && dateAxisModel.getStepWidth().doubleValue() >= 1.0d) {
                        dateAxis.setNumberOfDateSteps(new Integer(dateAxisModel.getStepWidth().intValue()));
                    } else {
                        dateAxis.setNumberOfDateSteps(null);
                    }
                    DateRange dateRange = new DateRange();
                    // The dates are ordered with before and after, as the number range is with min
                    // and max, so a from date later than the to date swaps roles. For equal dates
                    // neither test holds, and both bounds take the to date, which is the same
                    // instant.
                    if (dateAxisModel.getDateTo() != null && dateAxisModel.getDateFrom() != null) {
                        Date minValue2 = dateAxisModel.getDateFrom().before(dateAxisModel.getDateTo()) ? dateAxisModel.getDateFrom() : dateAxisModel.getDateTo();
                        dateRange.setUpperBound(dateAxisModel.getDateFrom().after(dateAxisModel.getDateTo()) ? dateAxisModel.getDateFrom() : dateAxisModel.getDateTo());
                        dateRange.setLowerBound(minValue2);
                        dateRange.setAutoRange(false);
                    } else {
                        dateRange.setAutoRange(true);
                        dateRange.setLowerBound(null);
                        dateRange.setUpperBound(null);
                    }
                    dateAxis.setDateRange(dateRange);
                    break;
                case 4:
                    // The axis class is checked before casting. Number axes also get the
                    // logarithmic flag and date axes do not; an axis of any other class is left
                    // unchanged.
                    ContinuousAxisModel continuousAxisModel = (ContinuousAxisModel) item;
                    if (axis instanceof ContinuousNumberAxis) {
                        ContinuousNumberAxis numberAxis = (ContinuousNumberAxis) axis;
                        numberAxis.setAutomaticScale(continuousAxisModel.isAutomaticScale());
                        numberAxis.setLogarithmicScale(continuousAxisModel.isLogarithmicScale());
                        numberAxis.setRotateLabels(continuousAxisModel.isRotateLabels());
                        break;
                    } else if (axis instanceof ContinuousDateAxis) {
                        ContinuousDateAxis dateAxis2 = (ContinuousDateAxis) axis;
                        dateAxis2.setAutomaticScale(continuousAxisModel.isAutomaticScale());
                        dateAxis2.setRotateLabels(continuousAxisModel.isRotateLabels());
                        break;
                    } else {
                        break;
                    }
                case 5:
                    // Builds one new marker per model entry and adds it to the number axis. A line
                    // marker takes one value and the color, style and width of its line style; an
                    // interval marker takes two values and one color. When both a formula and a
                    // number exist, the formula is set first and then the number. The interval
                    // check runs after the line check, so an entry with both flags ends up as an
                    // interval marker, and an entry with neither adds nothing.
                    MarkerListModel markerListModel = (MarkerListModel) item;
                    ContinuousNumberAxis numberAxis2 = (ContinuousNumberAxis) axis;
                    for (MarkerModel markerModel : markerListModel.getMarkers()) {
                        AbstractMarker marker2 = null;
                        if (markerModel.isLineMarker()) {
                            marker2 = new LineMarker();
                            if (markerModel.getFirstValueFormula() != null) {
                                ((LineMarker) marker2).setValueFormula(markerModel.getFirstValueFormula(), markerModel.getFirstFormulaSyntax());
                            }
                            if (markerModel.getFirstNumber() != null) {
                                ((LineMarker) marker2).setValue(markerModel.getFirstNumber().doubleValue());
                            }
                            LineStyleModel lineStyleModel = markerModel.getLineStyle();
                            marker2.setColor(ColorUtils.toCcColor(lineStyleModel.getColor()));
                            marker2.setLineStyle(lineStyleModel.getStyle());
                            marker2.setLineWidth(lineStyleModel.getWidth());
                        }
                        if (markerModel.isIntervalMarker()) {
                            marker2 = new IntervalMarker();
                            if (markerModel.getFirstValueFormula() != null) {
                                ((IntervalMarker) marker2).setFirstValueFormula(markerModel.getFirstValueFormula(), markerModel.getFirstFormulaSyntax());
                            }
                            if (markerModel.getFirstNumber() != null) {
                                ((IntervalMarker) marker2).setFirstValue(markerModel.getFirstNumber().doubleValue());
                            }
                            if (markerModel.getSecondValueFormula() != null) {
                                ((IntervalMarker) marker2).setSecondValueFormula(markerModel.getSecondValueFormula(), markerModel.getSecondFormulaSyntax());
                            }
                            if (markerModel.getSecondNumber() != null) {
                                ((IntervalMarker) marker2).setSecondValue(markerModel.getSecondNumber().doubleValue());
                            }
                            marker2.setColor(ColorUtils.toCcColor(markerModel.getColor()));
                        }
                        if (marker2 != null) {
                            numberAxis2.addMarker(marker2);
                        }
                    }
                    break;
                case 6:
                    MarkerListModel markerListModel2 = (MarkerListModel) item;
                    ContinuousDateAxis dateAxis3 = (ContinuousDateAxis) axis;
                    // Works like the number markers, but the values come from Date.getTime(), so
                    // they are milliseconds since the epoch, and the markers go to a
                    // ContinuousDateAxis.
                    for (MarkerModel markerModel2 : markerListModel2.getMarkers()) {
                        AbstractMarker marker4 = null;
                        if (markerModel2.isLineMarker()) {
                            marker4 = new LineMarker();
                            if (markerModel2.getFirstValueFormula() != null) {
                                ((LineMarker) marker4).setValueFormula(markerModel2.getFirstValueFormula(), markerModel2.getFirstFormulaSyntax());
                            }
                            if (markerModel2.getFirstDate() != null) {
                                ((LineMarker) marker4).setValue(markerModel2.getFirstDate().getTime());
                            }
                            LineStyleModel lineStyleModel2 = markerModel2.getLineStyle();
                            marker4.setColor(ColorUtils.toCcColor(lineStyleModel2.getColor()));
                            marker4.setLineStyle(lineStyleModel2.getStyle());
                            marker4.setLineWidth(lineStyleModel2.getWidth());
                        }
                        if (markerModel2.isIntervalMarker()) {
                            marker4 = new IntervalMarker();
                            if (markerModel2.getFirstValueFormula() != null) {
                                ((IntervalMarker) marker4).setFirstValueFormula(markerModel2.getFirstValueFormula(), markerModel2.getFirstFormulaSyntax());
                            }
                            if (markerModel2.getFirstDate() != null) {
                                ((IntervalMarker) marker4).setFirstValue(markerModel2.getFirstDate().getTime());
                            }
                            if (markerModel2.getSecondValueFormula() != null) {
                                ((IntervalMarker) marker4).setSecondValueFormula(markerModel2.getSecondValueFormula(), markerModel2.getSecondFormulaSyntax());
                            }
                            if (markerModel2.getSecondDate() != null) {
                                ((IntervalMarker) marker4).setSecondValue(markerModel2.getSecondDate().getTime());
                            }
                            marker4.setColor(ColorUtils.toCcColor(markerModel2.getColor()));
                        }
                        if (marker4 != null) {
                            dateAxis3.addMarker(marker4);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns null at once for a null group; otherwise it changes the given group and returns that
     * same object. The group name source is chosen in order: a database field gives mode 1, else a
     * non-empty formula gives mode 2, else mode 0, so an empty-string formula counts as absent.
     */
    public static Group applyGroupSettings(GroupModel groupModel, DataFieldsModel dataFieldsModel, BaseDataset dataset, Group group) {
        if (group == null) {
            return null;
        }
        group.setSort(groupModel.getSort());
        if (groupModel.getGroupNameDbField() != null) {
            group.setCustomizeGroupNameField(1);
            group.setGroupNameDbField(groupModel.getGroupNameDbField());
        } else if (groupModel.getGroupNameFormula() != null && !groupModel.getGroupNameFormula().isEmpty()) {
            group.setCustomizeGroupNameField(2);
            group.setGroupNameFormula(groupModel.getGroupNameFormula());
        } else {
            group.setCustomizeGroupNameField(0);
        }
        group.setSectionWillBePrinted(groupModel.isSectionWillBePrinted());
        // Sort 3 copies the specified order and sort 4 builds a BySummaryOrder; each needs its
        // model part to be non-null, otherwise only the setSort call above takes effect.
        if (groupModel.getSort() == 3 && groupModel.getSpecifiedOrder() != null) {
            group.setSpecifiedOrder(groupModel.getSpecifiedOrder());
        } else if (groupModel.getSort() == 4 && groupModel.getSummaryOrder() != null) {
            SummaryOrderModel sortByOtherModel = groupModel.getSummaryOrder();
            BySummaryOrder order = new BySummaryOrder();
            order.setSortType(sortByOtherModel.getSortType());
            order.setSortDirection(sortByOtherModel.getSortDirection());
            order.setN(sortByOtherModel.getN());
            order.setOther(sortByOtherModel.getOther());
            // The name for the remaining items is copied only when getOther() returns 0.
            if (sortByOtherModel.getOther() == 0) {
                order.setOtherName(sortByOtherModel.getOtherName());
            }
            // The data field is found in the model by index and then in the dataset by name, so
            // the names written by applyDataFieldSettings must already be on the dataset. If the
            // model returns null for that index, the order is built but never attached to the
            // group.
            DataFieldsModel.DataFieldModel dataFieldModel = dataFieldsModel.getDataField(sortByOtherModel.getDataFieldIndex());
            if (dataFieldModel != null) {
                order.addSummaryField(dataset.getDataField(dataFieldModel.getName()));
                group.setBySummaryOrder(order);
            }
        }
        return group;
    }
}
