/*
 * Converts a report chart (Chart2) into the designer's editable ChartModel and writes such a model
 * back into a chart. createChartModel reads either a single AbstractPlot or every sub-plot of a
 * CombinedPlot and builds one model per plot, covering style, colors, dataset, texts, three axes
 * and plot settings; it uses ChartLookup to find axes and plots by index. applyModel goes the
 * other way: it clears the chart's references, replaces the chart's plot with a default plot for
 * each stored style, and passes each sub-model to ChartModelApplier before rebuilding references.
 * Axis and plot-setting containers are filled by switching on numeric item types, and the
 * container types returned by getAxisType and getPlotType are passed straight to AxisListModel and
 * PlotSettingsModel.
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
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.data.model.DataFieldsModel;
import com.inet.designer.chart.data.model.DatasetModel;
import com.inet.designer.chart.plot.model.PiePlotModel;
import com.inet.designer.chart.plot.model.PlotBackgroundModel;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.chart.plot.model.PlotLabelModel;
import com.inet.designer.chart.plot.model.PlotLegendModel;
import com.inet.designer.chart.plot.model.PlotLineModel;
import com.inet.designer.chart.plot.model.PlotSettingsModel;
import com.inet.designer.chart.plot.model.View3DModel;
import com.inet.designer.chart.plot.model.XYPlotModel;
import com.inet.designer.chart.style.model.StyleModel;
import com.inet.designer.chart.text.model.TextItemModel;
import com.inet.designer.chart.text.model.TextListModel;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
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
import com.inet.report.chart.dataset.GanttForEachRecordDataset;
import com.inet.report.chart.dataset.GanttOneGroupDataset;
import com.inet.report.chart.dataset.GanttTwoGroupsDataset;
import com.inet.report.chart.dataset.OneGroupDataset;
import com.inet.report.chart.dataset.StandardDataset;
import com.inet.report.chart.dataset.StockForAllRecordsDataset;
import com.inet.report.chart.dataset.StockOneGroupDataset;
import com.inet.report.chart.dataset.TwoGroupsDataset;
import com.inet.report.chart.dataset.XYForAllRecordsDataset;
import com.inet.report.chart.dataset.XYOneGroupDataset;
import com.inet.report.chart.plot.AbstractLinePlot;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarPlot;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.CombinedPlot;
import com.inet.report.chart.plot.ContinuousLineStyle;
import com.inet.report.chart.plot.GanttPlot;
import com.inet.report.chart.plot.GanttStyle;
import com.inet.report.chart.plot.ItemShape;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.MultiplePieStyle;
import com.inet.report.chart.plot.PiePlot;
import com.inet.report.chart.plot.PieStyle;
import com.inet.report.chart.plot.StandardPlot;
import com.inet.report.chart.plot.StockPlot;
import com.inet.report.chart.plot.StockStyle;
import com.inet.report.chart.plot.XYPlot;
import com.inet.report.chart.plot.XYStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Creates models for different chart parameters.
 * <p>
 * Helper class
 */
public class ChartModelMapper {

    /**
     * Creates model of the chart
     *
     * @param chart the chart
     * @return ChartModel of the chart
     */
    public static ChartModel createChartModel( Chart2 chart ) {
        // The result stays null when the plot is neither an AbstractPlot nor a CombinedPlot,
        // including when getPlot() returns null, and that null is returned to the caller.
        ChartModel chartModel = null;
        if( chart.getPlot() instanceof AbstractPlot ) {
            // A single plot is modeled directly as plot index 0, and the returned model carries no
            // CombinedChartModel.
            chartModel = createPlotModel( chart, 0 );
        } else if( chart.getPlot() instanceof CombinedPlot ) {
            CombinedPlot cPlot = (CombinedPlot)chart.getPlot();
            // For a combined plot the outer model holds only the CombinedChartModel; the per-plot
            // style, colors, dataset, texts, axes and settings live in the child models.
            chartModel = new ChartModel();
            CombinedChartModel combChartModel = new CombinedChartModel();
            chartModel.setCombinedModel( combChartModel );
            combChartModel.setCombineType( cPlot.getCombineType() );
            // Child models are added in sub-plot order, so child i describes cPlot.getPlot(i);
            // applyCombinedModel relies on this order when it rebuilds the plots and looks up axes
            // by index.
            List<ChartModel> plotModels = combChartModel.getPlotModels();
            for( int i = 0; i < cPlot.size(); i++ ) {
                // Only the index is passed because createPlotModel reads chart.getPlot() again and
                // takes sub-plot i itself.
                ChartModel plotModel = createPlotModel( chart, i );
                plotModels.add( plotModel );
            }
        }
        return chartModel;
    }

    /**
     * Creates model of the plot
     *
     * @param chart the chart the plot belongs to
     * @param plotIndex the index of the plot within chart
     * @return chart model of the plot
     */
    private static ChartModel createPlotModel( Chart2 chart, int plotIndex ) {
        // For a non-combined chart plotIndex does not affect which plot is read, but it is still
        // passed to ChartLookup for texts and axes; the plot must be non-null, since its style and
        // dataset are read without a check.
        ChartModel chartModel = new ChartModel();
        AbstractPlot plot = null;
        if( chart.getPlot() instanceof AbstractPlot ) {
            plot = (AbstractPlot)chart.getPlot();
        } else if( chart.getPlot() instanceof CombinedPlot ) {
            // Sub-plot plotIndex of the combined plot supplies style, colors, dataset and settings
            // for this model.
            plot = ((CombinedPlot)chart.getPlot()).getPlot( plotIndex );
        }
        // plot style
        StyleModel styleModel = new StyleModel( plot.getStyle(),
                                                "PlotOrientation.HORIZONTAL".equals( chart.getPlotOrientation() ) );
        // The orientation flag given to StyleModel is true only when the chart's orientation
        // string equals "PlotOrientation.HORIZONTAL"; any other value, null included, is treated
        // as vertical.
        chartModel.setStyleModel( styleModel );

        // colors
        chartModel.setColorModel( createColorModel( plot ) );

        // dataset
        DatasetModel dataModel = null;
        // A plot may have no dataset yet, and then an empty dataset model is built from the style
        // alone.
        BaseDataset baseDataset = plot.getDataset();
        if( baseDataset != null ) {
            // The style is passed along because some branches of createDataModel bind extra fields
            // only for particular styles.
            dataModel = createDataModel( baseDataset, plot.getStyle() );
        } else { // there's no dataset in the plot
            // Without a dataset, the empty model is sized from the style: its series count and the
            // field count of the first field definition returned for that style.
            int seriesCount = DatasetModel.getSeriesCount( plot.getStyle() );
            int dataFieldCount = DatasetModel.getFieldDefinitions( plot.getStyle() )[0].getFieldCount();
            dataModel = new DatasetModel( seriesCount, dataFieldCount );
        }
        // Either path leaves a non-null dataset model on the plot model.
        chartModel.setDatasetModel( dataModel );

        // texts
        chartModel.setTextModel( createTextModel( chart, plotIndex ) );

        // axis models: category (0), series (1), data (2)
        chartModel.setCategoryAxisModel( createAxisModel( chart, 0, plotIndex ) );
        // Each of these axis models is null when ChartLookup finds no axis of that type for the
        // plot index; the types are category 0, series 1 and data 2.
        chartModel.setSeriesAxisModel( createAxisModel( chart, 1, plotIndex ) );
        chartModel.setDataAxisModel( createAxisModel( chart, 2, plotIndex ) );

        // style setting
        chartModel.setPlotSettingsModel( createPlotStyleModel( plot, chart.getLegend() ) );

        // The legend passed to the settings belongs to the whole chart, so every plot of a
        // combined chart reads the same legend.
        return chartModel;
    }

    /**
     * Create color model of the plot
     *
     * @param plot the plot
     * @return color model
     */
    private static ColorModel createColorModel( AbstractPlot plot ) {
        // Copies the plot's color options into a new ColorModel one by one.
        ColorModel colorModel = new ColorModel();
        colorModel.setColorBySeries( plot.isColorBySeries() );
        colorModel.setColorFormula( plot.getColorFormula() );
        // A custom sequence is copied only when present, and only then is the default sequence
        // switched off; with no sequence the ColorModel keeps the value its constructor gave it.
        if( plot.getColorSequence() != null ) {
            colorModel.setColorSequence( plot.getColorSequence() );
            colorModel.setUseDefaultSequence( false );
        }
        colorModel.setForegroundAlpha( plot.getForegroundAlpha() );
        colorModel.setSameColorsForSameGroups( plot.isSameColorsForSameGroups() );
        colorModel.setGradientSetting( plot.getGradientSetting() );
        return colorModel;
    }

    /**
     * Create dataset model for the plot
     *
     * @param baseDataset the dataset of the plot
     * @param style the style of the plot
     * @return dataset model
     */
    private static DatasetModel createDataModel( BaseDataset baseDataset, ChartStyle style ) {
        // ChartLookup builds the base model that matches the dataset class and style; the branches
        // below copy field and group bindings into it. The tests under StandardDataset are
        // separate ifs rather than else-ifs, so a dataset that is an instance of several of these
        // classes gets every matching step in turn.
        DatasetModel dataModel = ChartLookup.createDatasetModel( baseDataset, style );

        if( baseDataset instanceof StandardDataset ) { // standard dataset
            DataFieldsModel dataFieldsModel = dataModel.getDataFieldsModel();
            if( baseDataset instanceof ForAllRecordsDataset ) {
                ForAllRecordsDataset dataset = (ForAllRecordsDataset)baseDataset;
                // Existing slots are overwritten and missing ones appended: with 2 slots and 3
                // dataset fields, fields 0 and 1 replace slots 0 and 1 and field 2 becomes a new
                // third slot.
                int fieldNum0 = dataFieldsModel.getDataFieldCount();
                int fieldNum1 = dataset.getDataFieldsCount();
                for( int i = 0; i < fieldNum1; i++ ) {
                    if( i < fieldNum0 ) {
                        dataFieldsModel.getDataField( i ).setField( dataset.getDataField( i ) );
                    } else {
                        // DataFieldModel is an inner class, so each new slot is created through
                        // the dataFieldsModel instance that will hold it.
                        DataFieldsModel.DataFieldModel dataFieldModel = dataFieldsModel.new DataFieldModel();
                        dataFieldModel.setField( dataset.getDataField( i ) );
                        dataFieldsModel.addDataField( dataFieldModel );
                    }
                }
            }
            // Label field binding applies on top of any data fields already copied above.
            if( baseDataset instanceof ForEachRecordDataset ) { // one group for each record
                ForEachRecordDataset dataset = (ForEachRecordDataset)baseDataset;
                dataModel.setLabelField( dataset.getLabelField() );
            }
            if( baseDataset instanceof OneGroupDataset ) {
                OneGroupDataset dataset = (OneGroupDataset)baseDataset;
                // Group model 0 receives the category group together with the data fields model.
                dataModel.getGroupModels()[0].setGroup( dataset.getCategoryGroup(), dataFieldsModel );
            }
            if( baseDataset instanceof TwoGroupsDataset ) { // Two group
                TwoGroupsDataset dataset = (TwoGroupsDataset)baseDataset;
                // A two-group dataset has one data field, written to slot 0; its category group
                // goes to group model 0 and its series group to group model 1.
                dataFieldsModel.getDataField( 0 ).setField( dataset.getDataField() );
                dataModel.getGroupModels()[0].setGroup( dataset.getCategoryGroup(), dataFieldsModel );
                dataModel.getGroupModels()[1].setGroup( dataset.getSeriesGroup(), dataFieldsModel );
            }
        } else if( baseDataset instanceof GanttForEachRecordDataset ) { // gantt dataset
            GanttForEachRecordDataset dataset = (GanttForEachRecordDataset)baseDataset;
            DataFieldsModel dataFieldsModel = dataModel.getDataFieldsModel();
            // Gantt bindings use fixed slots: 0 start, 1 end, 2 progress, so the model created by
            // ChartLookup must hold at least three data fields here.
            dataFieldsModel.getDataField( 0 ).setField( dataset.getStartField() );
            dataFieldsModel.getDataField( 1 ).setField( dataset.getEndField() );
            dataFieldsModel.getDataField( 2 ).setField( dataset.getProgressField() );
            // Group bindings for Gantt datasets are applied only when the dataset class carries
            // the matching group.
            if( baseDataset instanceof GanttOneGroupDataset ) {
                GanttOneGroupDataset dataset2 = (GanttOneGroupDataset)baseDataset;
                dataModel.getGroupModels()[0].setGroup( dataset2.getCategoryGroup(), dataFieldsModel);
            }
            if( baseDataset instanceof GanttTwoGroupsDataset ) {
                GanttTwoGroupsDataset dataset2 = (GanttTwoGroupsDataset)baseDataset;
                // This branch writes only group model 1, the series group.
                dataModel.getGroupModels()[1].setGroup( dataset2.getSeriesGroup(), dataFieldsModel );
            }
        } else if( baseDataset instanceof StockForAllRecordsDataset ) { // stock dataset
            StockForAllRecordsDataset dataset = (StockForAllRecordsDataset)baseDataset;
            DataFieldsModel dataFieldsModel = dataModel.getDataFieldsModel();
            // Stock datasets always bind high to slot 0 and low to slot 1.
            dataFieldsModel.getDataField( 0 ).setField( dataset.getHighField() );
            dataFieldsModel.getDataField( 1 ).setField( dataset.getLowField() );
            // Open and close go to slots 2 and 3 only for the high-low-open-close style; other
            // stock styles bind just high and low.
            if( style.equals( StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE ) ) {
                dataFieldsModel.getDataField( 2 ).setField( dataset.getOpenField() );
                dataFieldsModel.getDataField( 3 ).setField( dataset.getCloseField() );
            }
            // The category group goes to group model 0 when the stock dataset has one.
            if( baseDataset instanceof StockOneGroupDataset ) {
                StockOneGroupDataset dataset2 = (StockOneGroupDataset)baseDataset;
                dataModel.getGroupModels()[0].setGroup( dataset2.getCategoryGroup(), dataFieldsModel );
            }
        } else if( baseDataset instanceof XYForAllRecordsDataset ) { // xy dataset
            XYForAllRecordsDataset dataset = (XYForAllRecordsDataset)baseDataset;
            DataFieldsModel dataFieldsModel = dataModel.getDataFieldsModel();
            // XY datasets bind X to slot 0 and Y to slot 1.
            dataFieldsModel.getDataField( 0 ).setField( dataset.getXField() );
            dataFieldsModel.getDataField( 1 ).setField( dataset.getYField() );
            // The size field fills slot 2 only for the bubble style.
            if( style.equals( XYStyle.BUBBLE ) ) {
                dataFieldsModel.getDataField( 2 ).setField( dataset.getSizeField() );
            }
            if( baseDataset instanceof XYOneGroupDataset ) {
                XYOneGroupDataset dataset2 = (XYOneGroupDataset)baseDataset;
                dataModel.getGroupModels()[0].setGroup( dataset2.getCategoryGroup(), dataFieldsModel );
            }
        }
        // A dataset matching none of the branches returns the ChartLookup model unchanged.
        return dataModel;
    }

    /**
     * Create text items of the chart
     *
     * @param chart the chart
     * @param plotIndex the index of the plot within the chart
     * @return text items model
     */
    private static TextListModel createTextModel( Chart2 chart, int plotIndex ) {
        // The items from createTextItems are passed in the order they were created.
        TextItemModel[] textItems = createTextItems( chart, plotIndex );
        TextListModel textModel = new TextListModel( textItems );
        return textModel;
    }

    /**
     * Create all text items models of the chart
     *
     * @param chart the chart
     * @param plotIndex the index of the plot within the chart
     * @return list of text items model
     */
    private static TextItemModel[] createTextItems( Chart2 chart, int plotIndex ) {
        // Items get fixed ids 0 to 10: header, subtitle, footnote and legend are always present;
        // each axis adds a title item and a tick-label item only when that axis exists, and data
        // points only when the plot is found. A chart with no series axis therefore yields ids 0-4
        // and 7-10, leaving a gap at 5 and 6.
        List<TextItemModel> list = new ArrayList<>();

        ChartTitle title = chart.getHeaderTitle(); // header
        // Each title item gets a localized label, the title's font and its color converted by
        // TextItemModel.toColor.
        TextItemModel textItem = new TextItemModel( 0, LanguageMessages.getMessage( "ChartDialog.Header" ),
                title.getFont(), TextItemModel.toColor( title.getColor() ) );
        // The title part records the auto-title flag, the text DChartUtilities derives from the
        // title, and the title formula.
        textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                title.getTitleFormula() ) );
        list.add( textItem );

        title = chart.getSubtitle(); // subtitle
        textItem = new TextItemModel( 1, LanguageMessages.getMessage( "ChartDialog.Subtitle" ),
                title.getFont(), TextItemModel.toColor( title.getColor() ) );
        textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                title.getTitleFormula() ) );
        list.add( textItem );

        title = chart.getFootnote(); // footnote
        textItem = new TextItemModel( 2, LanguageMessages.getMessage( "ChartDialog.Footnote" ),
                title.getFont(), TextItemModel.toColor( title.getColor() ) );
        textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                title.getTitleFormula() ) );
        list.add( textItem );

        // Category axis lookup uses type 0 at this plot's index, and its items take ids 3 and 4.
        BaseAxis axis = ChartLookup.getAxis( chart, 0, plotIndex );
        if( axis != null ) {
            title = axis.getTitle(); // category
            textItem = new TextItemModel( 3,
                    LanguageMessages.getMessage( "ChartDialog.CategoryAxisTitle" ), title.getFont(),
                    TextItemModel.toColor( title.getColor() ) );
            textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                    title.getTitleFormula() ) );
            list.add( textItem );
            // Tick-label items carry only a font and color, with no TitleTextModel attached.
            textItem = new TextItemModel( 4,
                    LanguageMessages.getMessage( "ChartDialog.CategoryAxisTicks" ), axis.getTickLabelFont(),
                    TextItemModel.toColor( axis.getTickLabelColor() ) );
            list.add( textItem );
        }

        // Series axis lookup uses type 1, and its items take ids 5 and 6.
        axis = ChartLookup.getAxis( chart, 1, plotIndex );
        if( axis != null ) {
            title = axis.getTitle(); // series
            textItem = new TextItemModel( 5,
                    LanguageMessages.getMessage( "ChartDialog.SeriesAxisTitle" ), title.getFont(),
                    TextItemModel.toColor( title.getColor() ) );
            textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                    title.getTitleFormula() ) );
            list.add( textItem );
            textItem = new TextItemModel( 6,
                    LanguageMessages.getMessage( "ChartDialog.SeriesAxisTicks" ), axis.getTickLabelFont(),
                    TextItemModel.toColor( axis.getTickLabelColor() ) );
            list.add( textItem );
        }

        // Data axis lookup uses type 2, and its items take ids 7 and 8.
        axis = ChartLookup.getAxis( chart, 2, plotIndex );
        if( axis != null ) {
            title = axis.getTitle(); // data
            textItem = new TextItemModel( 7,
                    LanguageMessages.getMessage( "ChartDialog.DataAxisTitle" ), title.getFont(),
                    TextItemModel.toColor( title.getColor() ) );
            textItem.setTitle( new TextItemModel.TitleTextModel( title.isShowAutoTitle(), DChartUtilities.getTitle( title ),
                    title.getTitleFormula() ) );
            list.add( textItem );
            textItem = new TextItemModel( 8,
                    LanguageMessages.getMessage( "ChartDialog.DataAxisTicks" ), axis.getTickLabelFont(),
                    TextItemModel.toColor( axis.getTickLabelColor() ) );
            list.add( textItem );
        }

        // Legend font and color belong to the chart, so every plot of a combined chart gets the
        // same legend item.
        Legend legend = chart.getLegend(); // legend
        textItem = new TextItemModel( 9,
                LanguageMessages.getMessage( "ChartDialog.Legend" ), legend.getLegendFont(),
                TextItemModel.toColor( legend.getLegendColor() ) );
        list.add( textItem );

        // The data point item uses the plot's item label font and color and is left out when
        // ChartLookup finds no plot at this index.
        AbstractPlot plot = ChartLookup.getPlot( chart, plotIndex );
        if( plot != null ) { // data points
            textItem = new TextItemModel( 10,
                    LanguageMessages.getMessage( "ChartDialog.DataPoints" ), plot.getItemLabelFont(),
                    TextItemModel.toColor( plot.getItemLabelColor() ) );
            list.add( textItem );
        }
        // The array keeps insertion order, so ids always ascend even where some are missing.
        return list.toArray( new TextItemModel[list.size()] );
    }

    /**
     * Create axis models for the axis
     *
     * @param chart the chart
     * @param axisType the type of the axis to create model for
     * @param plotIndex the index of the plot within chart the axis belongs to
     * @return model container of the axis parameters models
     */
    private static AxisListModel createAxisModel( Chart2 chart, int axisType, int plotIndex ) {
        // Returns null when the chart has no axis of this type for the plot, which callers store
        // as an absent axis model.
        BaseAxis axis = ChartLookup.getAxis( chart, axisType, plotIndex );
        if( axis != null ) {
            // The container type comes from the axis class, and AxisListModel reports which item
            // types that container holds; each item is fetched by type, filled from the axis and
            // stored back.
            int axisContainerType = getAxisType( axis );
            AxisListModel axisModel = new AxisListModel( axisContainerType );
            int[] axisTypes = AxisListModel.getItemTypes( axisContainerType );
            for( int i = 0; i < axisTypes.length; i++ ) {
                axisModel.setItem( fillAxisModel( axisModel.getItem( axisTypes[i] ), axis ) );
            }
            return axisModel;
        } else {
            return null;
        }
    }

    /**
     * Determines type of axis for selecting between axis model containers
     *
     * @param axis the axis to get type of
     * @return type of the axis model container
     */
    private static int getAxisType( BaseAxis axis ) {
        // Checks run in this order, so an axis that is an instance of more than one of these
        // classes gets the value of the first match; any other axis class gives 0.
        if( axis instanceof ContinuousNumberAxis ) {
            return 3;
        } else if( axis instanceof DiscreteNumberAxis ) {
            return 2;
        } else if( axis instanceof GroupAxis ) {
            return 1;
        } else if( axis instanceof ContinuousDateAxis ) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Fill axis model with data form the axis
     *
     * @param axisModel the model to fill
     * @param axis the axis to get data from
     * @return axis model filled with data from axis
     */
    private static AxisItemModel fillAxisModel( AxisItemModel axisModel, BaseAxis axis ) {
        // Cases are item types, not container types. Each case casts the model, and most also cast
        // the axis to a subclass, so a container may list only item types that fit its axis class.
        // An item type with no case is returned unchanged.
        switch( axisModel.getType() ) {
            case 0: { // General Axis
                GeneralAxisModel generalModel = (GeneralAxisModel)axisModel;
                // General settings apply to every axis class, because they use only BaseAxis
                // getters.
                generalModel.setInverseOrder( axis.isInverseOrder() );
                generalModel.setAxisLineColor( axis.getAxisLineColor() );
                generalModel.setAxisPosition( axis.getAxisPosition() );
                generalModel.setGridlinesVisible( axis.isGridlinesVisible() );
                generalModel.setGridlineColor( axis.getGridlineColor() );
                break;
            }
            case 1: { // Group Axis
                GroupAxisModel groupModel = (GroupAxisModel)axisModel;
                GroupAxis groupAxis = (GroupAxis)axis;
                // Rotation, maximum lines and width ratio are read only when auto-fit is off; with
                // auto-fit on the model keeps its own values for them.
                groupModel.setAutoFitTickLabel( groupAxis.isAutoFitTickLabel() );
                if( !groupAxis.isAutoFitTickLabel() ) {
                    // The axis stores radians and the model degrees: an angle of Math.PI/2 becomes
                    // 90.0, while a null angle is stored as null.
                    if( groupAxis.getTickLabelRotationAngle() == null ) {
                        groupModel.setTickLabelRotationAngle( (Double)null );
                    } else {
                        // radians to degrees
                        groupModel.setTickLabelRotationAngle( new Double( groupAxis.getTickLabelRotationAngle().doubleValue() * 180.0 / Math.PI ) );
                    }

                    groupModel.setTickLabelMaximumLines( groupAxis.getTickLabelMaximumLines() );
                    groupModel.setTickLabelWidthRatio( groupAxis.getTickLabelWidthRatio() );
                }
                // Values of 1 or less mean every label is shown and are stored as null; a value of
                // 3 is stored as Integer 3.
                if( groupAxis.getShowEachNthTickLabel() > 1 ) {
                    groupModel.setShowEachNthTickLabel( Integer.valueOf( groupAxis.getShowEachNthTickLabel() ) );
                } else {
                    groupModel.setShowEachNthTickLabel( (Integer)null );
                }
                // The formula is copied only when present, otherwise the model's value is left
                // untouched.
                if( groupAxis.getShowEachNthTickLabelFormula() != null ) {
                    groupModel.setShowEachNthTickLabelFormula( groupAxis.getShowEachNthTickLabelFormula() );
                }
                break;
            }
            case 2: { // Discret Axis
                DiscreteAxisModel discretModel = (DiscreteAxisModel)axisModel;
                DiscreteNumberAxis discrAxis = (DiscreteNumberAxis)axis;
                // A null tick label format stays null; otherwise the model receives the result of
                // clone() on the axis format.
                discretModel.setTickLabelFormat( discrAxis.getTickLabelFormat() == null ? null : discrAxis.getTickLabelFormat().clone() );
                discretModel.setNumberOfDivisions( discrAxis.getNumberOfDivisions() );
                discretModel.setNumberOfDivisionsFormula( discrAxis.getNumberOfDivisionsFormula() );
                discretModel.setStepWidth( discrAxis.getStepWidth() );
                discretModel.setStepWidthFormula( discrAxis.getStepWidthFormula() );
                // Bounds are copied only for a manual range; with auto-range the model's bounds
                // are not set here.
                if( !discrAxis.getRange().isAutoRange() ) {
                    NumberRange range = discrAxis.getRange();
                    discretModel.setUpperBound( range.getUpperBound() );
                    discretModel.setLowerBound( range.getLowerBound() );
                }
                break;
            }
            case 3: { // Date Axis
                DateAxisModel dateModel = (DateAxisModel)axisModel;
                ContinuousDateAxis dateAxis = (ContinuousDateAxis)axis;
                dateModel.setTickLabelFormat( dateAxis.getTickLabelFormat() == null ? null : dateAxis.getTickLabelFormat().clone() );
                // A null step width type is stored as 0.
                if( dateAxis.getDateStepWidthType() != null ) {
                    dateModel.setDateStepWidthType( dateAxis.getDateStepWidthType() );
                } else {
                    dateModel.setDateStepWidthType( 0 );
                }
                dateModel.setNumberOfDateSteps( dateAxis.getNumberOfDateSteps() );
                // As with number ranges, date bounds are copied only when auto-range is off.
                if( !dateAxis.getDateRange().isAutoRange() ) {
                    DateRange range = dateAxis.getDateRange();
                    dateModel.setUpperBound( range.getUpperBound() );
                    dateModel.setLowerBound( range.getLowerBound() );
                }
                break;
            }
            case 4: { // Continuous Axis
                ContinuousAxisModel contModel = (ContinuousAxisModel)axisModel;
                // This item serves both continuous axis kinds; only the number axis has a
                // logarithmic flag, and any other axis class leaves the model untouched.
                if( axis instanceof ContinuousNumberAxis ) {
                    ContinuousNumberAxis contAxis = (ContinuousNumberAxis)axis;
                    contModel.setAutomaticScale( contAxis.isAutomaticScale() );
                    contModel.setLogarithmicScale( contAxis.isLogarithmicScale() );
                    contModel.setRotateLabels( contAxis.isRotateLabels() );
                } else if( axis instanceof ContinuousDateAxis ) {
                    ContinuousDateAxis dateAxis = (ContinuousDateAxis)axis;
                    contModel.setAutomaticScale( dateAxis.isAutomaticScale() );
                    contModel.setRotateLabels( dateAxis.isRotateLabels() );
                }
                break;
            }
            case 5: { // number marker list
                // Number markers require a ContinuousNumberAxis, so only containers built for that
                // axis class may list this item.
                ContinuousNumberAxis numberAxis = (ContinuousNumberAxis)axis;
                // Marker list items
                if( numberAxis.getMarkersCount() > 0 ) {
                    List<MarkerModel> markerList = new ArrayList<>();
                    for( int i = 0; i < numberAxis.getMarkersCount(); i++ ) {
                        AbstractMarker marker = numberAxis.getMarker( i );
                        MarkerModel model = null;
                        // Any marker that is not a LineMarker is cast to IntervalMarker, so only
                        // those two marker kinds are expected.
                        if( marker instanceof LineMarker ) {
                            model = new MarkerModel( 0 ); // line marker
                            if( ((LineMarker)marker).getValueFormula() != null ) {
                                // The false flag marks a numeric formula; the date branch below
                                // passes true.
                                model.setFirstValueFormula( ((LineMarker)marker).getValueFormula(), false );
                            }
                            // The plain value is copied even when a formula exists, so both are
                            // kept in the model.
                            model.setFirstValue( new Double( ((LineMarker)marker).getValue() ) );
                            // Line markers get a full LineStyleModel with style, color and width;
                            // interval markers below get only a color.
                            model.setLineStyle( new LineStyleModel( marker.getLineStyle(), ColorUtils.toJavaColor( marker.getColor() ),
                                                         marker.getLineWidth() ) );
                        } else {
                            model = new MarkerModel( 1 ); // interval marker
                            if( ((IntervalMarker)marker).getFirstValueFormula() != null ) {
                                model.setFirstValueFormula( ((IntervalMarker)marker).getFirstValueFormula(), false );
                            }
                            // Interval markers copy a first and a second value, each with its
                            // optional formula.
                            model.setFirstValue( new Double( ((IntervalMarker)marker).getFirstValue() ) );
                            if( ((IntervalMarker)marker).getSecondValueFormula() != null ) {
                                model.setSecondValueFormula( ((IntervalMarker)marker).getSecondValueFormula(), false );
                            }
                            model.setSecondValue( new Double( ((IntervalMarker)marker).getSecondValue() ) );
                            model.setColor( ColorUtils.toJavaColor( marker.getColor() ) );
                        }
                        markerList.add( model );
                    }
                    ((MarkerListModel)axisModel).setMarkers( markerList.toArray( new MarkerModel[0] ) );
                }
                break;
            }
            case 6: { // date marker list
                // Date markers require a ContinuousDateAxis and store their values as Date objects
                // instead of Doubles.
                ContinuousDateAxis dateAxis = (ContinuousDateAxis)axis;
                // Marker list items
                if( dateAxis.getMarkersCount() > 0 ) {
                    List<MarkerModel> markerList = new ArrayList<>();
                    for( int i = 0; i < dateAxis.getMarkersCount(); i++ ) {
                        AbstractMarker marker = dateAxis.getMarker( i );
                        MarkerModel model = null;
                        if( marker instanceof LineMarker ) {
                            model = new MarkerModel( 0 ); // line marker
                            if( ((LineMarker)marker).getValueFormula() != null ) {
                                model.setFirstValueFormula( ((LineMarker)marker).getValueFormula(), true );
                            }
                            // Marker values are doubles that are truncated to whole milliseconds
                            // since the epoch for new Date(long); a value of 1.5E12 becomes the
                            // Date at 1500000000000 ms.
                            long time = (long)((LineMarker)marker).getValue();
                            model.setFirstDate( new Date( time ) );
                            model.setLineStyle( new LineStyleModel( marker.getLineStyle(), ColorUtils.toJavaColor( marker.getColor() ),
                                                         marker.getLineWidth() ) );
                        } else {
                            model = new MarkerModel( 1 ); // interval marker
                            if( ((IntervalMarker)marker).getFirstValueFormula() != null ) {
                                model.setFirstValueFormula( ((IntervalMarker)marker).getFirstValueFormula(), true );
                            }
                            // Both interval bounds go through the same truncation to long before
                            // becoming Dates.
                            long time = (long)((IntervalMarker)marker).getFirstValue();
                            model.setFirstDate( new Date( time ) );
                            if( ((IntervalMarker)marker).getSecondValueFormula() != null ) {
                                model.setSecondValueFormula( ((IntervalMarker)marker).getSecondValueFormula(), true );
                            }
                            time = (long)((IntervalMarker)marker).getSecondValue();
                            model.setSecondDate( new Date( time ) );
                            model.setColor( ColorUtils.toJavaColor( marker.getColor() ) );
                        }
                        markerList.add( model );
                    }
                    ((MarkerListModel)axisModel).setMarkers( markerList.toArray( new MarkerModel[0] ) );
                }
            }
            // The break closes the date marker case and is placed after its block.
            break;
        }
        return axisModel;
    }

    /**
     * Create the plot settings model with data from the plot
     *
     * @param plot the plot to get data from
     * @param legend of the plot
     * @return settings model filled with plot data
     */
    private static PlotSettingsModel createPlotStyleModel( AbstractPlot plot, Legend legend ) {
        // Mirrors createAxisModel: the style decides the container type, and every item type it
        // lists is fetched, filled from the plot and stored back.
        int type = getPlotType( plot.getStyle() );
        PlotSettingsModel settingModel = new PlotSettingsModel( type );
        int[] itemsTypes = PlotSettingsModel.getItemTypes( type );
        for( int i = 0; i < itemsTypes.length; i++ ) {
            settingModel.setItem( fillPlotModel( settingModel.getItem( itemsTypes[i] ), plot, legend ) );
        }
        return settingModel;
    }

    /**
     * Returns type of the style of the plot
     *
     * @param plotStyle the ChartStyle of the plot
     * @return model container type matching with the style
     */
    public static int getPlotType( ChartStyle plotStyle ) {
        // Style classes are compared exactly, not with instanceof, so a subclass of BarStyle or
        // any unlisted style class falls through to 1.
        Class styleClass = plotStyle.getClass();
        if( styleClass == BarStyle.class ) {
            return 2;
        } else if( styleClass == Chart3DStyle.class ) {
            return 3;
        } else if( styleClass == PieStyle.class
                   || styleClass == MultiplePieStyle.class ) {
            return 4;
        } else if( styleClass == LineStyle.class
                   || styleClass == ContinuousLineStyle.class ) {
            return 5;
        } else if( styleClass == XYStyle.class ) { // XYStyle - style for all xy plot models
            return 6;
        } else if( styleClass == StockStyle.class
                   || styleClass == GanttStyle.class ) {
            return 7;
        } else {
            return 1;
        }
    }

    /**
     * Fill plot model with data from the plot
     *
     * @param plotModel the model to fill
     * @param plot the plot to get data from
     * @param legend the legend of the chart
     * @return style model filled with plot data
     */
    private static PlotItemModel fillPlotModel( PlotItemModel plotModel, AbstractPlot plot,
                                                Legend legend ) {
        // Cases are item types within the settings container; several cases cast the plot to a
        // subclass, so a container may list only items that fit its plot class. Types with no case
        // pass through unchanged.
        switch( plotModel.getType() ) {
            case 0: { // background
                PlotBackgroundModel backModel = (PlotBackgroundModel)plotModel;
                // The outline's draw flag, style, width and color converted by ColorUtils go into
                // a single LineStyleModel.
                backModel.setOutlineStyle( new LineStyleModel( plot.isDrawOutline(), plot.getOutlineStyle(),
                                                 ColorUtils.toJavaColor( plot.getOutlineColor() ), plot.getOutlineWidth() ) );
                // Pie plots additionally supply the background color and outline of their item
                // labels.
                if( plot instanceof PiePlot ) {
                    PiePlot piePlot = (PiePlot)plot;
                    backModel.setItemLabelBackColor( piePlot.getItemLabelBackColor() );
                    backModel.setItemLabelOutlineStyle( new LineStyleModel( piePlot.isDrawItemLabelOutline(), piePlot.getItemLabelOutlineStyle(),
                                                     ColorUtils.toJavaColor( piePlot.getItemLabelOutlineColor() ),
                                                     piePlot.getItemLabelOutlineWidth() ) );
                }
                // 3D plots write wall and 3D background colors instead of the plain background
                // color, so the model's plain background is not set for them.
                if( plot instanceof Chart3DPlot ) {
                    Chart3DPlot plot3D = (Chart3DPlot)plot;
                    backModel.setWallBackColor( plot3D.getWallBackColor() );
                    backModel.set3DBackColor( plot3D.getBackColor() );
                } else {
                    backModel.setBackColor( plot.getBackColor() );
                }
                break;
            }
            case 1: { // labels
                PlotLabelModel labelModel = (PlotLabelModel)plotModel;
                labelModel.setShowLabel( plot.isShowLabel() );
                labelModel.setShowValue( plot.isShowValue() );
                // A null item label format stays null; otherwise the model receives the result of
                // clone() on it.
                labelModel.setItemLabelFormat( plot.getItemLabelFormat() == null ? null : plot.getItemLabelFormat().clone() );
                // If a StockPlot or GanttPlot is also a StandardPlot, the position set for it
                // further down replaces the one set here.
                if( plot instanceof StandardPlot ) {
                    labelModel.setShowCumulativeValues( ((StandardPlot)plot).isShowCumulativeValues() );
                    labelModel.setItemLabelPosition( ((StandardPlot)plot).getItemLabelPosition() );
                }
                if( plot instanceof BarPlot ) {
                    BarPlot barPlot = (BarPlot)plot;
                    // Bar width and margin percent are boxed into Doubles for the model.
                    labelModel.setBarWidth( new Double( barPlot.getBarWidth() ) );
                    labelModel.setBarMarginPercent( new Double( barPlot.getBarMarginPercent() ) );
                    labelModel.setItemLabelAlignment( barPlot.getItemLabelAlignment() );
                    labelModel.setShowTotal( barPlot.isShowTotal() );
                } else if( plot instanceof StockPlot ) {
                    StockPlot stockPlot = (StockPlot)plot;
                    labelModel.setItemLabelAlignment( stockPlot.getItemLabelAlignment() );
                    labelModel.setItemLabelPosition( stockPlot.getItemLabelPosition() );
                } else if( plot instanceof GanttPlot ) {
                    GanttPlot ganttPlot = (GanttPlot)plot;
                    labelModel.setItemLabelAlignment( ganttPlot.getItemLabelAlignment() );
                    labelModel.setItemLabelPosition( ganttPlot.getItemLabelPosition() );
                }
                if( plot instanceof PiePlot ) {
                    PiePlot piePlot = (PiePlot)plot;
                    // The label gap applies only to pie plots and is independent of the bar, stock
                    // or Gantt branch above.
                    labelModel.setItemLabelGap( new Double( piePlot.getItemLabelGap() ) );
                }
                break;
            }
            // The view parameters require a Chart3DPlot, so only containers built for 3D styles
            // may list this item.
            case 2: { // 3D view
                ((View3DModel)plotModel).setViewParams( ((Chart3DPlot)plot).getViewParams() );
                break;
            }
            case 3: { // pie
                PiePlotModel piePlotModel = (PiePlotModel)plotModel;
                // Requires a PiePlot; expand percent, zero-value handling, section indexes and
                // rotation angle are copied as they are.
                PiePlot piePlot = (PiePlot)plot;
                piePlotModel.setExpandPercent( new Double( piePlot.getExpandPercent() ) );
                piePlotModel.setIgnoreZeroValues( piePlot.isIgnoreZeroValues() );
                piePlotModel.setSectionIndexes( piePlot.getSectionIndexes() );
                piePlotModel.setRotationAngle( new Double( piePlot.getRotationAngle() ) );
                break;
            }
            case 4: { // lines
                PlotLineModel lineModel = (PlotLineModel)plotModel;
                // Requires an AbstractLinePlot.
                AbstractLinePlot linePlot = (AbstractLinePlot)plot;
                lineModel.setDrawConnectedLines( linePlot.isDrawConnectedLines() );
                lineModel.setDrawOutOfScale( linePlot.getDrawOutOfScale() );
                break;
            }
            case 5: { // xy
                XYPlotModel xyPlotModel = (XYPlotModel)plotModel;
                // Requires an XYPlot; only the size coefficient is read.
                XYPlot xyPlot = (XYPlot)plot;
                double sizeCoef = xyPlot.getSizeCoefficient();
                xyPlotModel.setSizeCoefficient( new Double( sizeCoef ) );
                break;
            }
            case 6: { // legend
                PlotLegendModel lineModel = (PlotLegendModel)plotModel;
                // Legend background, placement and outline come from the chart legend, while the
                // item shape comes from the plot.
                lineModel.setBackColor( legend.getBackColor() );
                lineModel.setLegendPlacement( legend.getLegendPlacement() );
                lineModel.setOutlineStyle( new LineStyleModel( legend.isDrawOutline(), legend.getOutlineStyle(),
                                                 ColorUtils.toJavaColor( legend.getOutlineColor() ), legend.getOutlineWidth() ) );

                // The shape size is read from the plot's item shape, so getItemShape must not
                // return null here.
                ItemShape itemShape = plot.getItemShape();
                lineModel.setItemShape( itemShape );
                lineModel.setShapeSize( new Double( itemShape.getShapeSize() ) );
                // Legend layout is read only from pie plots.
                if( plot instanceof PiePlot ) {
                    lineModel.setLegendLayout( ((PiePlot)plot).getLegendLayout() );
                }
                break;
            }
            // Unknown item types leave the model unchanged.
            default:
                break;
        }
        return plotModel;
    }

    /**
     * Applies the model values to the specific chart
     *
     * @param model the model containing chart data, can be combined
     * @param chart the chart to apply the data
     */
    public static void applyModel( ChartModel model, Chart2 chart ) {
        // A null model or chart makes the call do nothing.
        if( model == null || chart == null ) {
            return;
        }
        // References are reset before the plot is replaced and reset again afterwards, then
        // setReferences rebuilds them from the new plots.
        chart.resetReferences();
        // The combined path is taken only when a combined model exists and has at least one plot
        // model; an empty combined model falls back to the outer model's own sub-models.
        if( model.getCombinedModel() != null && !model.getCombinedModel().getPlotModels().isEmpty() ) {
            applyCombinedModel( model, chart );
        } else { // simple model
            applyDefaultModel( model, chart );
        }
        chart.resetReferences();
        chart.setReferences();
    }

    /**
     * Applies the model values to the specific not combined chart
     *
     * @param model the model containing chart data
     * @param chart the chart to apply the data
     */
    private static void applyDefaultModel( ChartModel model, Chart2 chart ) {
        // Reads each sub-model of a single-plot model and applies those that are non-null, every
        // one of them at plot index 0.
        StyleModel styleModel = model.getStyleModel();
        PlotSettingsModel plotModel = model.getPlotSettingsModel();
        ColorModel colorModel = model.getColorModel();
        TextListModel textModel = model.getTextModel();
        DatasetModel datasetModel = model.getDatasetModel();
        AxisListModel axisModel1 = model.getCategoryAxisModel();
        // axisModel2 is the data axis and axisModel3 the series axis, so they are looked up with
        // types 2 and 1 below.
        AxisListModel axisModel2 = model.getDataAxisModel();
        AxisListModel axisModel3 = model.getSeriesAxisModel();
        AbstractPlot plot = null;
        if( styleModel != null ) { // plot
            // A default plot for the stored style replaces the chart's plot, and the settings,
            // colors, texts and dataset below are written onto that new plot. Without a style
            // model plot stays null and the existing chart plot is not replaced.
            plot = styleModel.getChartStyle().getDefaultPlot();
            chart.setPlot( plot );
            chart.setPlotOrientation( styleModel.isHorizontal() ? "PlotOrientation.HORIZONTAL" : "PlotOrientation.VERTICAL" );
        }
        if( plotModel != null ) {
            // Plot settings also receive the chart legend, since the legend item of the settings
            // model is stored there.
            ChartModelApplier.applyPlotSettings( plotModel, plot, chart.getLegend(), 0 );
        }
        if( colorModel != null ) {
            ChartModelApplier.applyColors( colorModel, plot );
        }
        if( textModel != null ) {
            // Texts go to three places: chart-wide titles, the plot, and the per-plot axis texts
            // at index 0.
            ChartModelApplier.applyChartTexts( textModel, chart );
            ChartModelApplier.applyPlotTexts( textModel, plot );
            ChartModelApplier.applyTextsForPlot( textModel, chart, 0 );
        }
        if( datasetModel != null ) { // dataset
            ChartModelApplier.applyDataset( datasetModel, chart, plot );
        }
        if( axisModel1 != null ) {
            // Axes are looked up on the chart after the new plot has been set, so they are the
            // axes ChartLookup finds for that plot.
            ChartModelApplier.applyAxis( axisModel1, ChartLookup.getAxis( chart, 0, 0 ) );
        }
        if( axisModel2 != null ) {
            ChartModelApplier.applyAxis( axisModel2, ChartLookup.getAxis( chart, 2, 0 ) );
        }
        if( axisModel3 != null ) {
            ChartModelApplier.applyAxis( axisModel3, ChartLookup.getAxis( chart, 1, 0 ) );
        }
    }

    /**
     * Applies the model values to the specific combined chart
     *
     * @param model the model containing chart data
     * @param chart the chart to apply the data
     */
    private static void applyCombinedModel( ChartModel model, Chart2 chart ) {
        // A fresh CombinedPlot with the stored combine type replaces the chart's plot, and
        // sub-plots are added to it in list order.
        CombinedChartModel combModel = model.getCombinedModel();
        CombinedPlot cPlot = new CombinedPlot( combModel.getCombineType() );
        chart.setPlot( cPlot );
        List<ChartModel> plotModels = combModel.getPlotModels();
        AbstractPlot plot;
        StyleModel styleModel;
        PlotSettingsModel plotModel;
        ColorModel colorModel;
        TextListModel textModel;
        DatasetModel datasetModel;
        AxisListModel axisModel1;
        AxisListModel axisModel2;
        AxisListModel axisModel3;
        // The model parameter is reused for the current child model on each pass.
        for( int i = 0; i < plotModels.size(); i++ ) {
            model = plotModels.get( i );
            styleModel = model.getStyleModel();
            plotModel = model.getPlotSettingsModel();
            colorModel = model.getColorModel();
            textModel = model.getTextModel();
            datasetModel = model.getDatasetModel();
            axisModel1 = model.getCategoryAxisModel();
            axisModel2 = model.getDataAxisModel();
            axisModel3 = model.getSeriesAxisModel();
            // plot is reset each pass, so a child without a style model adds no sub-plot and its
            // other models are applied with a null plot.
            plot = null;
            if( styleModel != null ) { // plot
                plot = styleModel.getChartStyle().getDefaultPlot();
                // Sub-plots are added in list order, so child i becomes sub-plot i and the axis
                // lookups with index i below refer to it.
                cPlot.addPlot( plot );
                // Orientation belongs to the whole chart, so only the first child's style sets it.
                if( i == 0 ) { // plotOrientation is general for the chart
                    chart.setPlotOrientation( styleModel.isHorizontal() ? "PlotOrientation.HORIZONTAL"
                            : "PlotOrientation.VERTICAL" );
                }

            }
            if( plotModel != null ) {
                ChartModelApplier.applyPlotSettings( plotModel, plot, chart.getLegend(), i );
            }
            if( colorModel != null ) {
                ChartModelApplier.applyColors( colorModel, plot );
            }
            if( textModel != null ) {
                // Header, subtitle and footnote are chart-wide, so only the first child's text
                // model writes them.
                if( i == 0 ) {
                    ChartModelApplier.applyChartTexts( textModel, chart ); // Operates on chart
                }
                ChartModelApplier.applyPlotTexts( textModel, plot ); // Operates on plot
                // Axis texts are applied per sub-plot using the loop index.
                ChartModelApplier.applyTextsForPlot( textModel, chart, i );

            }
            if( datasetModel != null ) { // dataset
                ChartModelApplier.applyDataset( datasetModel, chart, plot );
            }
            if( axisModel1 != null ) {
                // Each child's axes are looked up with its own index i, using category 0, data 2
                // and series 1.
                ChartModelApplier.applyAxis( axisModel1, ChartLookup.getAxis( chart, 0, i ) );
            }
            if( axisModel2 != null ) {
                ChartModelApplier.applyAxis( axisModel2, ChartLookup.getAxis( chart, 2, i ) );
            }
            if( axisModel3 != null ) {
                ChartModelApplier.applyAxis( axisModel3, ChartLookup.getAxis( chart, 1, i ) );
            }
        }
    }
}
