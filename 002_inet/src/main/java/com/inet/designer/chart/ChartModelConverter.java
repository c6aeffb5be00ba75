/*
 * Converts a report chart into a set of editing models and writes such a set back to the chart.
 * createChartModel reads the chart's plot. A plain AbstractPlot yields one ChartModel. A
 * CombinedPlot yields an outer ChartModel whose CombinedChartModel holds one ChartModel per sub
 * plot. Each ChartModel is filled by createPlotModel, which reads the plot, dataset, titles, axes
 * and legend through the private helpers, choosing axis and plot elements by the integer codes
 * from getAxisType and getStyleType. applyToChart goes the other way: it clears the chart
 * references, installs default plots for the chosen styles, passes each part of the model to
 * ChartModelBinder, and then clears and sets the references again.
 */
package com.inet.designer.chart;

import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.axis.model.CategoryAxisElement;
import com.inet.designer.chart.axis.model.ChartAxisElement;
import com.inet.designer.chart.axis.model.DateAxisElement;
import com.inet.designer.chart.axis.model.GanttAxisElement;
import com.inet.designer.chart.axis.model.LineStyleSettings;
import com.inet.designer.chart.axis.model.MarkerAxisElement;
import com.inet.designer.chart.axis.model.NumberAxisElement;
import com.inet.designer.chart.axis.model.RangeMarker;
import com.inet.designer.chart.axis.model.ValueAxisElement;
import com.inet.designer.chart.color.model.ColorOptions;
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.plot.model.ColorElement;
import com.inet.designer.chart.plot.model.ContinuousBarElement;
import com.inet.designer.chart.plot.model.DataPointElement;
import com.inet.designer.chart.plot.model.LegendElement;
import com.inet.designer.chart.plot.model.LineElement;
import com.inet.designer.chart.plot.model.PieElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.plot.model.PlotModel;
import com.inet.designer.chart.plot.model.View3DElement;
import com.inet.designer.chart.plot.model.XYElement;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.chart.text.model.ChartTextEntry;
import com.inet.designer.chart.text.model.ChartTextModel;
import com.inet.designer.i18n.Messages;
import com.inet.lib.util.ColorUtils;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.chart.ChartTitle;
import com.inet.report.chart.Legend;
import com.inet.report.chart.axis.BaseAxis;
import com.inet.report.chart.axis.ContinuousDateAxis;
import com.inet.report.chart.axis.ContinuousNumberAxis;
import com.inet.report.chart.axis.DateRange;
import com.inet.report.chart.axis.DiscreteNumberAxis;
import com.inet.report.chart.axis.GroupAxis;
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
import com.inet.report.chart.dataset.XYForEachRecordDataset;
import com.inet.report.chart.dataset.XYOneGroupDataset;
import com.inet.report.chart.plot.AbstractLinePlot;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarPlot;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.CombinedPlot;
import com.inet.report.chart.plot.ContinuousBarPlot;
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
 * Converts between a chart and the models used for editing its formatting in the UI
 */
public class ChartModelConverter {

    /**
     * Returns a new model initialized with the formatting properties of the specified chart.
     * 
     * @param chart chart which formatting will be stored in the returning model
     * @return the model with a plot, data and text models initialized
     */
    public static ChartModel createChartModel( Chart2 chart ) {
        // Stays null when the plot is neither an AbstractPlot nor a CombinedPlot, so the caller
        // gets null in that case.
        ChartModel model = null;
        if( chart.getPlot() instanceof AbstractPlot ) { // plain chart model
            // For a plain plot the index has no effect, because createPlotModel reads
            // chart.getPlot() directly instead of calling getPlot(index).
            model = createPlotModel( chart, 0 );
        } else if( chart.getPlot() instanceof CombinedPlot ) { // combined chart
            CombinedPlot combinedPlot = (CombinedPlot)chart.getPlot();
            // This outer model carries only the combined model. Its own style, data, text and axis
            // models are left unset, and all formatting lives in the series entries.
            model = new ChartModel();
            // we have a combined chart, create combined model
            CombinedChartModel combinedModel = new CombinedChartModel();
            model.setCombinedModel( combinedModel );
            // The combine type is stored so that applyCombinedModel can later rebuild a
            // CombinedPlot of the same kind.
            combinedModel.setChartType( combinedPlot.getCombineType() );
            // Raw list filled in sub plot order. Position i here is the index that
            // applyCombinedModel later passes to the binder and to the axis lookups.
            List series = combinedModel.getSeries();
            // for each sub model, create a separate model!
            for( int i = 0; i < combinedPlot.size(); i++ ) {
                // Each sub model is built from the whole chart plus its index, so the header,
                // subtitle, footnote and legend of the shared chart are read into every entry. For
                // example, three sub plots give three ChartModels, each with its own copy of those
                // texts.
                series.add( createPlotModel( chart, i ) );
            }
        }
        return model;
    }

    /**
     * Returns a new model initialized with the formatting properties of the sub charts. Those
     * sub charts are used by the combined chart with the specified index.
     *
     * @param chart chart which formatting will be stored in the returning model
     * @param index index of the sub chart used by the combined chart
     * @return the model with a plot, data and text models initialized
     */
    private static ChartModel createPlotModel( Chart2 chart, int index ) {
        // One ChartModel is filled per sub chart: style, colors, data, texts, the three axes and
        // the plot/legend elements, in that order.
        ChartModel subModel = new ChartModel();
        // get the sub chart
        AbstractPlot subPlot = null;
        // createPlotModel is only reached from the two branches of createChartModel, so one of
        // these casts always applies and subPlot is set before getStyle() is called.
        if( chart.getPlot() instanceof AbstractPlot ) {
            subPlot = (AbstractPlot)chart.getPlot();
        } else if( chart.getPlot() instanceof CombinedPlot ) {
            // Picks the sub plot at the given position of the combined plot.
            subPlot = ((CombinedPlot)chart.getPlot()).getPlot( index );
        }
        // set style model with the style and plot orientation
        subModel.setStyleModel( new ChartStyleChoice( subPlot.getStyle(), "PlotOrientation.HORIZONTAL".equals( chart.getPlotOrientation() ) ) );
        // set color model with the color settings of the sub chart
        subModel.setColorModel( createColorModel( subPlot ) );
        // set data model
        BaseDataset dataset = subPlot.getDataset();
        // Set either from the existing dataset or, for a chart without one, as an empty model
        // sized for the style.
        DataModel dataModel = null;
        // A dataset exists, so its fields and groups are copied into the model.
        if( dataset != null ) {
            dataModel = createDataModel( dataset, subPlot.getStyle() );
        } else {
            // create a new dataModel for creating a new chart
            // since the chart has no data set
            int fieldLength = DataModel.getChartKind( subPlot.getStyle() );

            // the number of groups is taken from the group descriptors of the style
            int groupLength = DataModel.getRecordTypeOptions( subPlot.getStyle() )[0].getKey();
            // Builds an empty model from the style alone. For example, if getChartKind returns 2
            // and the first record type option has key 1, the model has 2 field slots and 1 group.
            dataModel = new DataModel( fieldLength, groupLength );
        }
        // Whichever path was taken, the sub model always gets a data model, never null.
        subModel.setDataModel( dataModel );
        // set text model
        subModel.setTextModel( createTextModel( chart, index ) ); // chart titles
        // create axes models
        subModel.setCategoryAxisModel( createAxisModel( chart, 0, index ) ); // category axis
        // Axis type codes are 0 for category, 1 for series and 2 for data. createAxisModel returns
        // null when the chart has no such axis, so these setters may store null.
        subModel.setSeriesAxisModel( createAxisModel( chart, 1, index ) ); // series axis
        // The data axis uses type code 2. The same codes are used again by createTitleModels and
        // the apply methods.
        subModel.setDataAxisModel( createAxisModel( chart, 2, index ) ); // data axis
        // create main plot and legend traits
        subModel.setPlotModel( createPlotGroupModel( subPlot, chart.getLegend() ) );
        // The plot model is built last and receives the shared chart legend, which feeds the
        // legend element.
        return subModel;
    }

    // create settings from colorSequence, colorFormula, foreGroundAlpha and the color flags of the plot
    private static ColorOptions createColorModel( AbstractPlot subPlot ) {
        // The visible flag is taken from the plot's color-by-series setting.
        ColorOptions model = new ColorOptions();
        model.setVisible( subPlot.isColorBySeries() );
        // The color formula is copied unconditionally, null included.
        model.setFormula( subPlot.getColorFormula() );
        // color sequence is only set if the user selected a preset color template 
        if( subPlot.getColorSequence() != null ) {
            // Copies the preset color sequence into the options.
            model.setColors( subPlot.getColorSequence() );
            // Options that carry a preset sequence are marked not enabled. Without a sequence, the
            // enabled state keeps the ColorOptions default.
            model.setEnabled( false );
        }
        // The foreground alpha of the plot becomes the opacity option.
        model.setOpacity( subPlot.getForegroundAlpha() );
        // The inverted flag carries the plot's same-colors-for-same-groups setting as is.
        model.setInverted( subPlot.isSameColorsForSameGroups() );
        // Gradient setting copied as is.
        model.setGradient( subPlot.getGradientSetting() );
        return model;
    }

    /**
     * Create a data model for the specified style. This method also parses the DataSet object for
     * the data fields.
     * 
     * @param dataset the data set
     * @param style the chart style, for which the data will be created
     * @return the data model
     */
    private static DataModel createDataModel( final BaseDataset dataset, final ChartStyle style ) {
        // ChartUtils builds the base model with field slots and groups for the dataset and style.
        // The branches below then fill those slots from the concrete dataset type.
        DataModel dataModel = ChartUtils.createDataModel( dataset, style );

        // Within the standard branch the instanceof tests are separate ifs, not else-ifs. A
        // dataset that matches several of them gets every matching step, in the order written.
        if( dataset instanceof StandardDataset ) {
            // The field list is shared by every step below, including the group loads, which
            // receive it as their second argument.
            DataFieldList fieldList = dataModel.getDataSpec();
            // For-all-records datasets can carry any number of data fields, so the model list is
            // overwritten and grown as needed.
            if( dataset instanceof ForAllRecordsDataset ) {
                ForAllRecordsDataset allDataset = (ForAllRecordsDataset)dataset;
                // copy the fields to the dataModel. Fields beyond the existing
                //    fields of the dataModel are added as new fields
                int fieldLength = fieldList.getFieldCount();
                // Walks every field of the dataset. For example, with 2 model slots and 3 dataset
                // fields, slots 0 and 1 are overwritten and a third field is appended. With fewer
                // dataset fields than slots, the extra slots keep their values.
                for( int i = 0, e = allDataset.getDataFieldsCount(); i < e; i++ ) {
                    // Existing slots are reused so that slot-specific state already set by
                    // ChartUtils is kept.
                    if( i < fieldLength ) {
                        fieldList.getField( i ).setField( allDataset.getDataField( i ) );
                    } else {
                        // DataField is an inner class, so it is created through the list instance
                        // it will belong to.
                        DataFieldList.DataField newDataField = fieldList.new DataField();

                        newDataField.setField( allDataset.getDataField( i ) );

                        // Appended after the existing slots, keeping dataset order.
                        fieldList.addEntry( newDataField );
                    }
                }
            }
            // For-each-record datasets add a label field, which is stored at model level rather
            // than in the field list.
            if( dataset instanceof ForEachRecordDataset ) {
                ForEachRecordDataset eachDataSet = (ForEachRecordDataset)dataset;
                // The label field goes to the model itself, not into the field list.
                dataModel.setField( eachDataSet.getLabelField() );
            }

            // Loads the single category group into group slot 0.
            if( dataset instanceof OneGroupDataset ) {
                // OneGroupDataset
                OneGroupDataset oneGroupDataSet = (OneGroupDataset)dataset;
                // The group load also receives the field list, so the groups are set up against
                // the fields already copied.
                dataModel.getGroups()[0].load( oneGroupDataSet.getCategoryGroup(), fieldList );
            }
            // Two-group datasets hold a single data field plus a category group and a series
            // group.
            if( dataset instanceof TwoGroupsDataset ) {
                // TwoGroupsDataset
                TwoGroupsDataset twoGroupsDataSet = (TwoGroupsDataset)dataset;
                // first field is used by TwoGroupsDataset, too
                fieldList.getField( 0 ).setField( twoGroupsDataSet.getDataField() );
                // The category group goes into slot 0, after field 0 has been set above.
                dataModel.getGroups()[0].load( twoGroupsDataSet.getCategoryGroup(), fieldList );
                // The series group goes into slot 1. This assumes the base model was built with at
                // least two groups for this style.
                dataModel.getGroups()[1].load( twoGroupsDataSet.getSeriesGroup(), fieldList );
            }
        } else // StandardDataSet
        if( dataset instanceof GanttForEachRecordDataset ) {
            /// Gantt chart
            // GanttForEachRecordDataSet
            // fields start, end, progress
            GanttForEachRecordDataset eachGnattDataSet = (GanttForEachRecordDataset)dataset;
            // Gantt fields use fixed slots: 0 is start, 1 is end and 2 is progress. The base model
            // is expected to provide those three slots.
            DataFieldList fieldList = dataModel.getDataSpec();
            fieldList.getField( 0 ).setField( eachGnattDataSet.getStartField() );
            fieldList.getField( 1 ).setField( eachGnattDataSet.getEndField() );
            // The progress field goes into slot 2.
            fieldList.getField( 2 ).setField( eachGnattDataSet.getProgressField() );

            // As in the standard branch, these are separate ifs, so a dataset matching both Gantt
            // group types gets both loads.
            if( dataset instanceof GanttOneGroupDataset ) {
                // GanttOneGroupDataset
                GanttOneGroupDataset oneGroupDataSet = (GanttOneGroupDataset)dataset;
                // The category group goes into slot 0.
                dataModel.getGroups()[0].load( oneGroupDataSet.getCategoryGroup(), fieldList );
            }
            if( dataset instanceof GanttTwoGroupsDataset ) {
                // GanttTwoGroupsDataset
                GanttTwoGroupsDataset twoGroupsDataSet = (GanttTwoGroupsDataset)dataset;
                // Only the series group is loaded in this branch. Group slot 0 is filled only when
                // the dataset is also a GanttOneGroupDataset.
                dataModel.getGroups()[1].load( twoGroupsDataSet.getSeriesGroup(), fieldList );
            }
        } else if( dataset instanceof StockForAllRecordsDataset ) {
            /// Stock chart
            // StockForAllRecordsDataset
            StockForAllRecordsDataset allDataSet = (StockForAllRecordsDataset)dataset;
            // Stock fields start with high in slot 0 and low in slot 1.
            DataFieldList fieldList = dataModel.getDataSpec();
            // High goes into slot 0.
            fieldList.getField( 0 ).setField( allDataSet.getHighField() );
            // Low goes into slot 1.
            fieldList.getField( 1 ).setField( allDataSet.getLowField() );
            // depending on style, 4 or 2 fields
            if( style.equals( StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE ) ) {
                fieldList.getField( 2 ).setField( allDataSet.getOpenField() );
                fieldList.getField( 3 ).setField( allDataSet.getCloseField() );
            }
            // StockOneGroupDataset
            if( dataset instanceof StockOneGroupDataset ) {
                StockOneGroupDataset oneGroupDataSet = (StockOneGroupDataset)dataset;
                // The category group goes into slot 0.
                dataModel.getGroups()[0].load( oneGroupDataSet.getCategoryGroup(), fieldList );
            }
        } else if( dataset instanceof XYForAllRecordsDataset ) {
            /// XY chart
            // XYForAllRecordsDataset
            XYForAllRecordsDataset allDataSet = (XYForAllRecordsDataset)dataset;
            // XY fields start with X in slot 0 and Y in slot 1.
            DataFieldList fieldList = dataModel.getDataSpec();
            // The X field goes into slot 0.
            fieldList.getField( 0 ).setField( allDataSet.getXField() );
            // The Y field goes into slot 1.
            fieldList.getField( 1 ).setField( allDataSet.getYField() );
            // if style is bubble fields len is 3, else it is 2
            if( style.equals( XYStyle.BUBBLE ) ) {
                // The size field goes into slot 2.
                fieldList.getField( 2 ).setField( allDataSet.getSizeField() );
            }
            // XYOneGroupDataset
            if( dataset instanceof XYOneGroupDataset ) {
                XYOneGroupDataset oneGroupDataSet = (XYOneGroupDataset)dataset;
                // The category group goes into slot 0.
                dataModel.getGroups()[0].load( oneGroupDataSet.getCategoryGroup(), fieldList );
            }
            // XYForEachRecordDataset
            if( dataset instanceof XYForEachRecordDataset ) {
                XYForEachRecordDataset eachDataSet = (XYForEachRecordDataset)dataset;
                // As with standard for-each datasets, the label field is stored on the model
                // itself.
                dataModel.setField( eachDataSet.getLabelField() );
            }
        }
        // Dataset types not handled above return the ChartUtils model unchanged.
        return dataModel;
    }

    // create text settings from chart titles and axes
    private static ChartTextModel createTextModel( final Chart2 chart, final int index ) {
        // The text model wraps the fixed-id title entries built for this sub chart.
        ChartTextEntry[] list = createTitleModels( chart, index );
        return new ChartTextModel( list );
    }

    /**
     * Entry ids are fixed: 0 to 2 for header, subtitle and footnote; 3 to 8 for axis title and
     * tick pairs; 9 for the legend; 10 for data points. Missing axes are skipped without
     * renumbering. For example, a chart with no series axis gives ids 0-4 and 7-10, which is 9
     * entries.
     */
    private static ChartTextEntry[] createTitleModels( final Chart2 chart, final int index ) {
        // Entries are added in id order, so the resulting array is sorted by id.
        List<ChartTextEntry> modelList = new ArrayList<ChartTextEntry>();

        // The header, subtitle and footnote are read on every call, so each sub chart of a
        // combined chart gets the same three entries.
        ChartTitle chartTitle = chart.getHeaderTitle();
        // header
        ChartTextEntry title = new ChartTextEntry( 0,
                                                   Messages.getString( "ChartDialog.Header" ),
                                                   chartTitle.getFont(),
                                                   ChartTextEntry.createColor( chartTitle.getColor() ) );
        // The content bundles three things: the auto-title flag, the title text resolved by
        // DChartUtilities and the title formula.
        title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(),
                                                          DChartUtilities.getTitle( chartTitle ),
                                                          chartTitle.getTitleFormula() ) );
        // Header entry, id 0.
        modelList.add( title );
        // subtitle
        chartTitle = chart.getSubtitle();
        // Subtitle entry, id 1, built the same way as the header.
        title = new ChartTextEntry( 1,
                                    Messages.getString( "ChartDialog.Subtitle" ),
                                    chartTitle.getFont(),
                                    ChartTextEntry.createColor( chartTitle.getColor() ) );
        // Same three-part content as the header.
        title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(), DChartUtilities.getTitle( chartTitle ),
                                                          chartTitle.getTitleFormula() ) );
        // Subtitle entry added.
        modelList.add( title );
        // footnote
        chartTitle = chart.getFootnote();
        // Footnote entry, id 2.
        title = new ChartTextEntry( 2,
                                    Messages.getString( "ChartDialog.Footnote" ),
                                    chartTitle.getFont(),
                                    ChartTextEntry.createColor( chartTitle.getColor() ) );
        // Same three-part content as the header.
        title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(), DChartUtilities.getTitle( chartTitle ),
                                                          chartTitle.getTitleFormula() ) );
        // Footnote entry added.
        modelList.add( title );
        // category axis
        BaseAxis axis = ChartUtils.getPlotAxis( chart, 0, index );
        // Category axis entries, ids 3 and 4, appear only when the plot has a category axis.
        if( axis != null ) {
            // The axis title supplies font, color and content just like a chart title.
            chartTitle = axis.getTitle();
            title = new ChartTextEntry( 3,
                                        Messages.getString( "ChartDialog.CategoryAxisTitle" ),
                                        chartTitle.getFont(),
                                        ChartTextEntry.createColor( chartTitle.getColor() ) );
            // Same three-part content built from the axis title.
            title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(), DChartUtilities.getTitle( chartTitle ),
                                                              chartTitle.getTitleFormula() ) );
            // Category axis title entry added.
            modelList.add( title );
            // Tick label entries carry only font and color. No text content is set for them.
            title = new ChartTextEntry( 4,
                                        Messages.getString( "ChartDialog.CategoryAxisTicks" ),
                                        axis.getTickLabelFont(),
                                        ChartTextEntry.createColor( axis.getTickLabelColor() ) );
            // Category tick entry added.
            modelList.add( title );
        }
        // series axis
        axis = ChartUtils.getPlotAxis( chart, 1, index );
        // Series axis entries, ids 5 and 6, appear only when the plot has a series axis.
        if( axis != null ) {
            // The series axis title is read like the category one.
            chartTitle = axis.getTitle();
            title = new ChartTextEntry( 5,
                                        Messages.getString( "ChartDialog.SeriesAxisTitle" ),
                                        chartTitle.getFont(),
                                        ChartTextEntry.createColor( chartTitle.getColor() ) );
            // Same three-part content built from the series axis title.
            title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(), DChartUtilities.getTitle( chartTitle ),
                                                              chartTitle.getTitleFormula() ) );
            // Series axis title entry added.
            modelList.add( title );
            // Series tick label entry with font and color only.
            title = new ChartTextEntry( 6,
                                        Messages.getString( "ChartDialog.SeriesAxisTicks" ),
                                        axis.getTickLabelFont(),
                                        ChartTextEntry.createColor( axis.getTickLabelColor() ) );
            // Series tick entry added.
            modelList.add( title );
        }
        // data axis
        axis = ChartUtils.getPlotAxis( chart, 2, index );
        // Data axis entries, ids 7 and 8, appear only when the plot has a data axis.
        if( axis != null ) {
            // The data axis title is read like the others.
            chartTitle = axis.getTitle();
            title = new ChartTextEntry( 7,
                                        Messages.getString( "ChartDialog.DataAxisTitle" ),
                                        chartTitle.getFont(),
                                        ChartTextEntry.createColor( chartTitle.getColor() ) );
            // Same three-part content built from the data axis title.
            title.setContent( new ChartTextEntry.TextValue( chartTitle.isShowAutoTitle(), DChartUtilities.getTitle( chartTitle ),
                                                              chartTitle.getTitleFormula() ) );
            // Data axis title entry added.
            modelList.add( title );
            // Data tick label entry with font and color only.
            title = new ChartTextEntry( 8,
                                        Messages.getString( "ChartDialog.DataAxisTicks" ),
                                        axis.getTickLabelFont(),
                                        ChartTextEntry.createColor( axis.getTickLabelColor() ) );
            // Data tick entry added.
            modelList.add( title );
        }

        // legend
        Legend legend = chart.getLegend();
        // The legend entry, id 9, is always present and carries only the legend font and color.
        title = new ChartTextEntry( 9,
                                    Messages.getString( "ChartDialog.Legend" ),
                                    legend.getLegendFont(),
                                    ChartTextEntry.createColor( legend.getLegendColor() ) );
        // Legend entry added.
        modelList.add( title );

        // Data points
        AbstractPlot abstractPlot = ChartUtils.getPlotAt( chart, index );
        // The data points entry, id 10, is added only when ChartUtils finds a plot at this index.
        if( abstractPlot != null ) {
            // Uses the item label font and color of that plot.
            title = new ChartTextEntry( 10,
                                        Messages.getString( "ChartDialog.DataPoints" ),
                                        abstractPlot.getItemLabelFont(),
                                        ChartTextEntry.createColor( abstractPlot.getItemLabelColor() ) );
            // Data point entry added.
            modelList.add( title );
        }

        // return the list of models
        return modelList.toArray( new ChartTextEntry[modelList.size()] );
    }

    // create a axis settings, category axis, series axis, data axis
    private static AxisModel createAxisModel( final Chart2 chart, final int type, int index ) {
        // Returns null when the chart has no axis of this type for the given sub chart, so callers
        // must allow a missing axis model.
        BaseAxis axis = ChartUtils.getPlotAxis( chart, type, index );
        if( axis != null ) {
            // The numeric axis type decides which element types AxisModel creates for it.
            int axisType = getAxisType( axis );
            // A new AxisModel is created for that axis type.
            AxisModel axisModel = new AxisModel( axisType );
            // Element type codes for this axis type. Each one is looked up, filled from the report
            // axis and stored back.
            int[] groupList = AxisModel.getElementTypes( axisType );
            for( int i = 0; i < groupList.length; i++ ) {
                // Elements come from the model itself, so applyAxisSettings fills the instance the
                // model created.
                ChartAxisElement element = axisModel.getElement( groupList[i] );
                // applyAxisSettings returns the same element it received, so this stores the
                // filled instance.
                axisModel.addElement( applyAxisSettings( element, axis ) );
            }
            // Returns the model with every listed element filled.
            return axisModel;
        }
        // No axis of this type, so there is no model.
        return null;
    }

    /**
     * Maps the report axis class to the AxisModel type code: 1 group, 2 discrete number, 3
     * continuous number, 4 continuous date, 0 anything else. For example, a ContinuousDateAxis
     * gives 4.
     */
    private static int getAxisType( final BaseAxis axis ) {
        if( axis instanceof ContinuousNumberAxis ) {
            // Continuous number axes map to code 3.
            return 3;
        } else if( axis instanceof DiscreteNumberAxis ) {
            // Discrete number axes map to code 2.
            return 2;
        } else if( axis instanceof GroupAxis ) {
            // Group axes map to code 1.
            return 1;
        } else if( axis instanceof ContinuousDateAxis ) {
            // Continuous date axes map to code 4.
            return 4;
        }
        // any other axis
        return 0;
    }

    // copies the settings of the report axis into the specified element
    private static ChartAxisElement applyAxisSettings( ChartAxisElement element, BaseAxis axis ) {
        // apply settings depending on axis type
        switch( element.getElemType() ) {
            // Each case casts both the element and, usually, the axis to a concrete type. The
            // element list from AxisModel for an axis type must only contain codes whose casts fit
            // that axis, or a ClassCastException results.
            case 4: // scale settings
                // This case accepts both continuous axis kinds. Any other axis leaves the element
                // with its defaults.
                GanttAxisElement gantElem = (GanttAxisElement)element;
                // The number axis fills four element fields, including show-major.
                if( axis instanceof ContinuousNumberAxis ) {
                    ContinuousNumberAxis contAxis = (ContinuousNumberAxis)axis;
                    gantElem.setShowMinor( contAxis.isAutomaticScale() );
                    // Only the number axis fills show-major. The date branch below leaves it at
                    // its default.
                    gantElem.setShowMajor( contAxis.isLogarithmicScale() );
                    gantElem.setShowLabels( contAxis.isRotateLabels() );
                    gantElem.setInterval( contAxis.getLabelAngle() );
                } else if( axis instanceof ContinuousDateAxis ) {
                    // The date axis fills the same fields as the number axis except show-major.
                    ContinuousDateAxis contAxis = (ContinuousDateAxis)axis;
                    gantElem.setShowMinor( contAxis.isAutomaticScale() );
                    gantElem.setShowLabels( contAxis.isRotateLabels() );
                    // The label angle is stored as the interval, as in the number branch.
                    gantElem.setInterval( contAxis.getLabelAngle() );
                }
                // End of the scale settings case.
                break;
            // Common settings use only BaseAxis getters, so this case works for every axis class.
            case 0: // common axis settings
                CategoryAxisElement categAxis = (CategoryAxisElement)element;
                // The inverse order flag becomes the reversed flag.
                categAxis.setReversed( axis.isInverseOrder() );
                categAxis.setAxisLineColor( axis.getAxisLineColor() );
                categAxis.setPosition( axis.getAxisPosition() );
                categAxis.setGridlinesVisible( axis.isGridlinesVisible() );
                categAxis.setGridlineColor( axis.getGridlineColor() );
                // End of the common settings case.
                break;
            // Group axis only. The axis is cast to GroupAxis without a check.
            case 1: // group axis
                ValueAxisElement valueAxis = (ValueAxisElement)element;
                GroupAxis groupAxis = (GroupAxis)axis;
                // The auto-fit flag is kept in the element's visible flag. The manual tick
                // settings below are copied only when auto-fit is off.
                valueAxis.setVisible( groupAxis.isAutoFitTickLabel() );
                if( !groupAxis.isAutoFitTickLabel() ) { // if not auto fitting ticks, then add the
                    // settings
                    // map label angle
                    if( groupAxis.getTickLabelRotationAngle() == null ) {
                        // A null angle stays null in the element.
                        valueAxis.setEndValue( (Double)null );
                    } else {
                        // Converts radians to degrees, multiplying by 180 and dividing by π.
                        valueAxis.setEndValue( new Double( groupAxis.getTickLabelRotationAngle().doubleValue() * 180
                                / Math.PI ) );
                    }
                    // map tick lines
                    valueAxis.setMajorUnit( groupAxis.getTickLabelMaximumLines() );
                    // map max line width
                    valueAxis.setStartValue( groupAxis.getTickLabelWidthRatio() );
                }
                // map show each n tick
                if( groupAxis.getShowEachNthTickLabel() > 1 ) {
                    // Steps above 1 are kept.
                    valueAxis.setMinorUnit( groupAxis.getShowEachNthTickLabel() );
                } else {
                    // Steps of 1 or less clear the minor unit.
                    valueAxis.setMinorUnit( null );
                }

                // map visible formula
                if( groupAxis.getShowEachNthTickLabelFormula() != null ) {
                    // Copies the show-each-nth formula into the element.
                    valueAxis.setFormula( groupAxis.getShowEachNthTickLabelFormula() );
                }
                // End of the group axis case.
                break;
            case 2: // discrete number axis
                // Discrete number axis only. Both the element and the axis are cast without
                // checks.
                NumberAxisElement nbrAxe = (NumberAxisElement)element;
                DiscreteNumberAxis discreteAxis = (DiscreteNumberAxis)axis;
                // The format is cloned so that editing it in the model does not change the format
                // object of the chart. A null format stays null.
                nbrAxe.setFormat( discreteAxis.getTickLabelFormat() == null ? null : discreteAxis.getTickLabelFormat().clone() );
                // set update ticks
                nbrAxe.setTickCount( discreteAxis.getNumberOfDivisions() );
                // The divisions formula goes into the from-formula slot.
                nbrAxe.setFromFormula( discreteAxis.getNumberOfDivisionsFormula() );

                // The step width is copied.
                nbrAxe.setStep( discreteAxis.getStepWidth() );
                // The step width formula goes into the to-formula slot.
                nbrAxe.setToFormula( discreteAxis.getStepWidthFormula() );
                // set range
                if( !discreteAxis.getRange().isAutoRange() ) {
                    // Reads the fixed range.
                    NumberRange nbrRange = discreteAxis.getRange();
                    // set max
                    nbrAxe.setMaximum( nbrRange.getUpperBound() );
                    // Copies the lower bound.
                    nbrAxe.setMinimum( nbrRange.getLowerBound() );
                }
                // End of the discrete number axis case.
                break;
            case 3: // date axis
                // Date axis only. Both the element and the axis are cast without checks.
                DateAxisElement dateAxe = (DateAxisElement)element;
                ContinuousDateAxis dateTAxis = (ContinuousDateAxis)axis;
                // The format is cloned for the same reason as for number axes.
                dateAxe.setFormat( dateTAxis.getTickLabelFormat() == null ? null : dateTAxis.getTickLabelFormat().clone() );
                // set unit
                if( dateTAxis.getDateStepWidthType() != null ) {
                    // Unboxes the step width type into the unit type.
                    dateAxe.setUnitType( dateTAxis.getDateStepWidthType().intValue() );
                } else {
                    // No step width type, so unit type 0.
                    dateAxe.setUnitType( 0 );
                }
                // set step
                dateAxe.setStep( dateTAxis.getNumberOfDateSteps() );
                // set range
                if( !dateTAxis.getDateRange().isAutoRange() ) {
                    // Reads the fixed date range.
                    DateRange dateRange = dateTAxis.getDateRange();
                    // set max
                    dateAxe.setMaxDate( dateRange.getUpperBound() );
                    // Copies the lower date bound.
                    dateAxe.setMinDate( dateRange.getLowerBound() );
                    // set formulas
                    dateAxe.setFromFormula( dateRange.getLowerBoundFormula() );
                    // The upper bound formula goes into the to slot.
                    dateAxe.setToFormula( dateRange.getUpperBoundFormula() );
                }
                // End of the date axis case.
                break;
            // Markers of a continuous number axis. Each report marker becomes one RangeMarker,
            // kind 0 for a line and 1 for an interval.
            case 5:
                // markers of a number axis
                ContinuousNumberAxis disAxis = (ContinuousNumberAxis)axis;
                // if there are markers in this axis
                if( disAxis.getMarkersCount() > 0 ) {
                    // Raw list, converted to an array once all markers are read.
                    List markerList = new ArrayList();
                    // Marker order is preserved.
                    for( int k = 0; k < disAxis.getMarkersCount(); k++ ) {
                        // Reads the marker at position k.
                        com.inet.report.chart.axis.AbstractMarker report = disAxis.getMarker( k );
                        // Set in one of the two branches below.
                        RangeMarker desiMark = null;
                        // based on the type
                        if( report instanceof com.inet.report.chart.axis.LineMarker ) {
                            // Line markers keep a single value plus a line style.
                            desiMark = new RangeMarker( 0 ); // single value
                            // set the properties of the line style
                            if( ((com.inet.report.chart.axis.LineMarker)report).getValueFormula() != null ) {
                                // Passes false as the second argument. The date axis case passes
                                // true.
                                desiMark.setFromFormula( ((com.inet.report.chart.axis.LineMarker)report).getValueFormula(), false );
                            }
                            // The numeric value is always copied, even when a formula was set
                            // above.
                            desiMark.setFromNumber( new Double( ((com.inet.report.chart.axis.LineMarker)report).getValue() ) );
                            // Line style, color and width go together into one LineStyleSettings.
                            desiMark.setLineStyle( new LineStyleSettings( report.getLineStyle(), ColorUtils.toJavaColor( report.getColor() ),
                                                                          report.getLineWidth() ) );
                        } else {
                            // IntervalMarkerModel
                            desiMark = new RangeMarker( 1 ); // interval
                            // A null first formula is not set.
                            if( ((com.inet.report.chart.axis.IntervalMarker)report).getFirstValueFormula() != null ) {
                                // The first value formula goes into the from slot.
                                desiMark.setFromFormula( ((com.inet.report.chart.axis.IntervalMarker)report).getFirstValueFormula(), false );
                            }
                            // The first value is always copied.
                            desiMark.setFromNumber( new Double( ((com.inet.report.chart.axis.IntervalMarker)report).getFirstValue() ) );

                            // A null second formula is not set.
                            if( ((com.inet.report.chart.axis.IntervalMarker)report).getSecondValueFormula() != null ) {
                                // The second value formula goes into the to slot.
                                desiMark.setToFormula( ((com.inet.report.chart.axis.IntervalMarker)report).getSecondValueFormula(), false );
                            }
                            // The second value is always copied.
                            desiMark.setToNumber( new Double( ((com.inet.report.chart.axis.IntervalMarker)report).getSecondValue() ) );
                            // Interval markers carry only a color, with no line style.
                            desiMark.setColor( ColorUtils.toJavaColor( report.getColor() ) );
                        }
                        // Kept in axis order.
                        markerList.add( desiMark );
                    }
                    // set the list
                    ((MarkerAxisElement)element).setMarkers( (RangeMarker[])markerList.toArray( new RangeMarker[0] ) );
                }
                // With no markers, the element's marker list is left untouched.
                break;
            // Markers of a continuous date axis. The structure matches case 5, but values are
            // converted to Dates.
            case 6:
                // markers of a date axis
                ContinuousDateAxis dateAxis = (ContinuousDateAxis)axis;
                // if there are markers in this axis
                if( dateAxis.getMarkersCount() > 0 ) {
                    // Raw list, converted to an array once all markers are read.
                    List markerList = new ArrayList();
                    // copy the markers
                    for( int k = 0; k < dateAxis.getMarkersCount(); k++ ) {
                        // Reads the marker at position k.
                        com.inet.report.chart.axis.AbstractMarker markRep = dateAxis.getMarker( k );
                        // Set in one of the two branches below.
                        RangeMarker markDes = null;
                        // based on the type
                        if( markRep instanceof com.inet.report.chart.axis.LineMarker ) {
                            // Line markers keep a single date plus a line style.
                            markDes = new RangeMarker( 0 ); // single value
                            // set the properties of the line style
                            LineMarker repMarker = (LineMarker)markRep;
                            if( repMarker.getValueFormula() != null ) {
                                // Passes true as the second argument, where the number case passes
                                // false.
                                markDes.setFromFormula( repMarker.getValueFormula(), true );
                            }
                            // The marker value is a double and is truncated to whole milliseconds
                            // for java.util.Date. For example, 1.5E12 gives new
                            // Date(1500000000000L).
                            long time = (long)repMarker.getValue();

                            // The date is always copied, even when a formula was set above.
                            markDes.setFromDate( new Date( time ) );

                            // Line style, color and width go together into one LineStyleSettings.
                            markDes.setLineStyle( new LineStyleSettings( markRep.getLineStyle(),
                                                                         ColorUtils.toJavaColor( markRep.getColor() ),
                                                                         markRep.getLineWidth() ) );
                        } else {
                            // IntervalMarkerModel
                            markDes = new RangeMarker( 1 ); // interval
                            // Cast to IntervalMarker without a check.
                            com.inet.report.chart.axis.IntervalMarker repMarker = (com.inet.report.chart.axis.IntervalMarker)markRep;
                            // A null first formula is not set.
                            if( repMarker.getFirstValueFormula() != null ) {
                                // The first value formula goes into the from slot.
                                markDes.setFromFormula( repMarker.getFirstValueFormula(), true );
                            }
                            // The first value is truncated to milliseconds the same way as for
                            // line markers.
                            long time = (long)repMarker.getFirstValue();

                            // The from date is always copied.
                            markDes.setFromDate( new Date( time ) );

                            // A null second formula is not set.
                            if( repMarker.getSecondValueFormula() != null ) {
                                // The second value formula goes into the to slot.
                                markDes.setToFormula( repMarker.getSecondValueFormula(), true );
                            }
                            // The second value is truncated to milliseconds as well.
                            time = (long)repMarker.getSecondValue();
                            // The to date is always copied.
                            markDes.setToDate( new Date( time ) );

                            // Interval markers carry only a color, with no line style.
                            markDes.setColor( ColorUtils.toJavaColor( markRep.getColor() ) );
                        }
                        // Kept in axis order.
                        markerList.add( markDes );
                    }
                    // finally set the marker list in the destination elem
                    ((MarkerAxisElement)element).setMarkers( (RangeMarker[])markerList.toArray( new RangeMarker[0] ) );
                }
                // With no markers, the element's marker list is left untouched.
                break;
        }
        return element;
    }

    // create main plot settings
    private static PlotModel createPlotGroupModel( final AbstractPlot plot, final Legend legend ) {
        // The style's plot model type decides which element types PlotModel creates.
        int type = getStyleType( plot.getStyle() );
        // A new PlotModel is created for that type.
        PlotModel plotModel = new PlotModel( type );
        // Element type codes for the plot type. Each one is fetched, filled from the plot and
        // legend, and stored back.
        int[] groupList = PlotModel.getElemTypes( type );
        for( int i = 0; i < groupList.length; i++ ) {
            // Elements come from the model itself, so applyPlotSettings fills the instance the
            // model created.
            PlotElement element = plotModel.getElement( groupList[i] );
            // applyPlotSettings returns the same element it received.
            plotModel.addElement( applyPlotSettings( element, plot, legend ) );
        }
        // Returns the model with every listed element filled.
        return plotModel;
    }

    /**
     * Returns the type of plot model, that is compatible with the specified chart style object.
     * 
     * @param style the chart style
     * @return the plot model type (matches the plot type defined in PlotModel)
     */
    public static int getStyleType( ChartStyle style ) {
        // Compares exact classes, not instanceof. A subclass of one of these styles therefore
        // falls through to the standard type 1. For example, BarStyle gives 2 and MultiplePieStyle
        // gives 4.
        Class c = style.getClass();
        if( c == BarStyle.class ) {
            // Bar styles map to type 2.
            return 2;
        } else if( c == Chart3DStyle.class ) {
            // 3D styles map to type 3.
            return 3;
        } else if( c == PieStyle.class || c == MultiplePieStyle.class ) {
            // Both pie style classes map to type 4.
            return 4;
        } else if( c == LineStyle.class || c == ContinuousLineStyle.class ) {
            // Both line style classes map to type 5.
            return 5;
        } else if( c == XYStyle.class ) {
            // XY styles map to type 6.
            return 6;
        } else if( c == StockStyle.class || c == GanttStyle.class ) {
            // Stock and Gantt styles share type 7.
            return 7;
        }
        // all other styles use the standard plot model
        return 1;

    }

    // apply single plot settings
    private static PlotElement applyPlotSettings( PlotElement element, AbstractPlot plot,
                                                  Legend legend ) {
        // Element type codes come from PlotModel. Several cases cast the plot without a check, so
        // the element list for each plot type must only hold codes whose casts fit that plot.
        switch( element.getElemType() ) {
            // Used only with 3D plots. The cast to Chart3DPlot assumes it.
            case 2: // 3D view options
                View3DElement view = (View3DElement)element;
                Chart3DPlot view3DPlot = (Chart3DPlot)plot;
                // View parameters are copied in one piece.
                view.setViewParams( view3DPlot.getViewParams() );
                // End of the 3D view case.
                break;
            // Every plot has an outline, so the base axis settings are filled for all plots.
            case 0: // colors
                ColorElement color = (ColorElement)element;
                // Outline visibility, style, color and width go together into one
                // LineStyleSettings.
                color.setBaseAxis( new LineStyleSettings( plot.isDrawOutline(),
                                                          plot.getOutlineStyle(),
                                                          ColorUtils.toJavaColor( plot.getOutlineColor() ),
                                                          plot.getOutlineWidth() ) );
                // Pie plots add a label background color and a label outline.
                if( plot instanceof PiePlot ) {
                    // Cast to PiePlot after the instanceof check.
                    PiePlot pie = (PiePlot)plot;
                    // label background
                    color.setLabelBackgroundColor( pie.getItemLabelBackColor() );

                    // label outline
                    color.setColorAxis( new LineStyleSettings( pie.isDrawItemLabelOutline(),
                                                               pie.getItemLabelOutlineStyle(),
                                                               ColorUtils.toJavaColor( pie.getItemLabelOutlineColor() ),
                                                               pie.getItemLabelOutlineWidth() ) );
                }
                // 3D plots fill the wall and base colors. All other plots put their background
                // color into the outline color slot.
                if( plot instanceof Chart3DPlot ) {
                    // Cast to Chart3DPlot after the instanceof check.
                    Chart3DPlot chart3dPlot = (Chart3DPlot)plot;
                    // The 3D wall background color.
                    color.setWallColor( chart3dPlot.getWallBackColor() );
                    // The 3D back color goes into the base color.
                    color.setBaseColor( chart3dPlot.getBackColor() );
                } else {
                    // Non-3D plots store their background color here.
                    color.setOutlineColor( plot.getBackColor() );
                }
                // End of the colors case.
                break;
            // Common label settings are set first. The subtype blocks below add to them or
            // overwrite them.
            case 1: // data points
                // The element is cast to DataPointElement.
                DataPointElement point = (DataPointElement)element;
                // The show-label flag goes into show-values.
                point.setShowValues( plot.isShowLabel() );
                // The show-value flag goes into show-categories.
                point.setShowCategories( plot.isShowValue() );
                // The label format formula is copied as is.
                point.setLabelFormula( plot.getItemLabelFormatFormula() );
                // The format is cloned so the model can be edited without touching the plot. A
                // null format stays null.
                point.setLabelFormat( plot.getItemLabelFormat() == null ? null : plot.getItemLabelFormat().clone() );
                // fields that mean the same for many styles
                if( plot instanceof StandardPlot ) {
                    // The cumulative-values flag goes into show-series-names.
                    point.setShowSeriesNames( ((StandardPlot)plot).isShowCumulativeValues() );
                    // The item label position goes into max points.
                    point.setMaxPoints( ((StandardPlot)plot).getItemLabelPosition() );
                }

                // These three blocks are exclusive, so a plot gets at most one of them. A BarPlot
                // keeps the max points value set above.
                if( plot instanceof BarPlot ) {
                    // Cast to BarPlot after the instanceof check.
                    BarPlot bar = (BarPlot)plot;
                    // bar width
                    point.setPointSize( new Double( bar.getBarWidth() ) );
                    // gap between bars
                    point.setHitRadius( new Double( bar.getBarMarginPercent() ) );
                    // The bar label alignment goes into the label offset.
                    point.setLabelOffset( bar.getItemLabelAlignment() );
                    // The show-total flag goes into show-percent.
                    point.setShowPercent( bar.isShowTotal() );
                } else if( plot instanceof StockPlot ) {
                    // Cast to StockPlot after the instanceof check.
                    StockPlot stock = (StockPlot)plot;
                    // The stock label alignment goes into the label offset.
                    point.setLabelOffset( stock.getItemLabelAlignment() );
                    // The stock label position goes into max points.
                    point.setMaxPoints( stock.getItemLabelPosition() );
                } else if( plot instanceof GanttPlot ) {
                    // Cast to GanttPlot after the instanceof check.
                    GanttPlot gantt = (GanttPlot)plot;
                    // The Gantt label alignment goes into the label offset.
                    point.setLabelOffset( gantt.getItemLabelAlignment() );
                    // The Gantt label position goes into max points.
                    point.setMaxPoints( gantt.getItemLabelPosition() );
                }
                // Separate test, so it also runs after any of the blocks above.
                if( plot instanceof PiePlot ) {
                    // Cast to PiePlot after the instanceof check.
                    PiePlot pie = (PiePlot)plot;
                    // The pie label gap is boxed into the hit tolerance.
                    point.setHitTolerance( new Double( pie.getItemLabelGap() ) );
                }
                // End of the data points case.
                break;
            case 7: // continuous bar
                // The element is cast to ContinuousBarElement.
                ContinuousBarElement contBar = (ContinuousBarElement)element;
                // check if the plot has to be a continuousBar
                if( plot instanceof ContinuousBarPlot ) {
                    // Cast after the instanceof check.
                    ContinuousBarPlot cBarPlot = (ContinuousBarPlot)plot;
                    // The overlapping flag goes into the outlined flag.
                    contBar.setOutlined( cBarPlot.isOverlapping() );
                }
                // End of the continuous bar case.
                break;
            case 4: // line plot
                // The element is cast to LineElement.
                LineElement lineElem = (LineElement)element;
                // Any plot reaching this case must be an AbstractLinePlot, because it is cast
                // without a check.
                AbstractLinePlot linePlot = (AbstractLinePlot)plot;
                // The connected-lines flag goes into draw-out-of-scale.
                lineElem.setDrawOutOfScale( linePlot.isDrawConnectedLines() );
                // The out-of-scale drawing mode goes into the mode slot.
                lineElem.setOutOfScaleMode( linePlot.getDrawOutOfScale() );
                // End of the line plot case.
                break;
            case 3: // pie
                // The element is cast to PieElement.
                PieElement pieElem = (PieElement)element;
                // The plot is cast to PiePlot without a check.
                PiePlot piePlot = (PiePlot)plot;

                // The expand percent is boxed into the explode ratio.
                pieElem.setExplodeRatio( new Double( piePlot.getExpandPercent() ) );

                // The ignore-zero-values flag goes into the show-slices slot.
                pieElem.setShowSlices( piePlot.isIgnoreZeroValues() );
                // The section indexes go into the exploded slices.
                pieElem.setExplodedSlices( piePlot.getSectionIndexes() );
                // The section depth goes into the slice limit.
                pieElem.setSliceLimit( piePlot.getSectionDepth() );

                // The rotation angle is boxed into the start angle, with no unit conversion.
                pieElem.setStartAngle( new Double( piePlot.getRotationAngle() ) );
                // End of the pie case.
                break;
            case 5: // xy plot
                // The element is cast to XYElement.
                XYElement xyElem = (XYElement)element;
                // The plot is cast to XYPlot without a check.
                double sizeCoeff = ((XYPlot)plot).getSizeCoefficient();
                // The size coefficient is boxed into the bubble scale.
                xyElem.setBubbleScale( new Double( sizeCoeff ) );
                // End of the XY case.
                break;
            case 6: // legend
                // Legend settings come from the shared chart legend. The item shape comes from the
                // plot.
                LegendElement legendElem = (LegendElement)element;
                // The legend background color is passed to setSelectedIndex as is.
                legendElem.setSelectedIndex( legend.getBackColor() );
                // The legend placement is copied.
                legendElem.setPlacement( legend.getLegendPlacement() );
                // Legend outline visibility, style, color and width go together into one
                // LineStyleSettings.
                legendElem.setLegendBorder( new LineStyleSettings( legend.isDrawOutline(),
                                                                   legend.getOutlineStyle(),
                                                                   ColorUtils.toJavaColor( legend.getOutlineColor() ),
                                                                   legend.getOutlineWidth() ) );
                // get a shape
                ItemShape shape = plot.getItemShape();
                // The shape object itself is stored, together with its size as the legend scale.
                legendElem.setLegendShape( shape );
                // Reads the size from the shape fetched above, so the plot is expected to return a
                // shape.
                legendElem.setLegendScale( new Double( shape.getShapeSize() ) );

                // Only pie plots supply a legend layout.
                if( plot instanceof PiePlot ) {
                    // Cast to PiePlot after the instanceof check.
                    PiePlot pieLPlot = (PiePlot)plot;
                    // The pie legend layout is copied.
                    legendElem.setLayout( pieLPlot.getLegendLayout() );
                }
                // End of the legend case.
                break;
        }
        // Returns the same element it received.
        return element;
    }

    /**
     * Applies the specified model to the chart.
     * 
     * @param model ChartModel that reflects the formatting
     * @param chart the chart
     */
    public static void applyToChart( final ChartModel model, final Chart2 chart ) {
        // With a null model or a null chart, the method returns without changing anything.
        if( model == null || chart == null ) {
            return;
        }
        // first reset the references
        chart.resetReferences();

        // A combined model with an empty series list is treated as plain, so the outer model's own
        // style, plot, color, text, data and axis models are applied instead.
        boolean combined = model.getCombinedModel() != null && !model.getCombinedModel().getSeries().isEmpty();
        if( combined ) {
            // Rebuilds the combined plot from its sub models.
            applyCombinedModel( model, chart );
        } else {
            // Rebuilds the single plot from the model.
            applyPlainModel( model, chart );
        }
        // reset references
        chart.resetReferences();
        // References are set again only after the full model is applied, so they reflect the new
        // plot and datasets.
        chart.setReferences();
    }

    // the model reflects a simple plot, a plain chart (no combinations)
    private static void applyPlainModel( ChartModel model, Chart2 chart ) {
        // Every lookup in a plain chart uses sub chart index 0.
        int index = 0; // the plain model always references the sub chart with index 0
        // The parts below are read once. Each is applied only when it is non-null.
        ChartStyleChoice style = model.getStyleModel();
        PlotModel plots = model.getPlotModel();
        ColorOptions colors = model.getColorModel();
        ChartTextModel text = model.getTextModel();
        DataModel data = model.getDataModel();
        AxisModel category = model.getCategoryAxisModel();
        AxisModel dataAxisModel = model.getDataAxisModel();
        AxisModel series = model.getSeriesAxisModel();

        // The plot stays null when there is no style model, and the binder calls below then
        // receive null for the plot.
        AbstractPlot plot = null;

        // chart style
        if( style != null ) {
            // A fresh default plot for the chosen style replaces the chart's plot. Settings the
            // model does not cover keep the plot's defaults.
            plot = style.getStyle().getDefaultPlot();
            // Installs the new plot on the chart.
            chart.setPlot( plot );
            // sets the orientation of the chart
            chart.setPlotOrientation( style.isReversed() ? "PlotOrientation.HORIZONTAL" : "PlotOrientation.VERTICAL" );
        }
        // main plot settings
        if( plots != null ) {
            // The legend is passed along because the plot model also holds the legend element.
            ChartModelBinder.applyPlotModels( plots, plot, chart.getLegend(), index );
        }
        // colors
        if( colors != null ) {
            // Colors are applied to the new plot.
            ChartModelBinder.applyColorModel( colors, plot );
        }
        if( text != null ) {
            // Titles go to the chart, item labels to the plot and axis texts to the axes of sub
            // chart 0.
            ChartModelBinder.applyChartTextModel( text, chart );
            // Item label font and color go to the plot.
            ChartModelBinder.applyPlotTextModel( text, plot );
            // Axis titles and tick labels go to the axes of sub chart 0.
            ChartModelBinder.applyAxisTextModel( text, chart, index );

        }
        // data stuff
        if( data != null ) {
            // Data is bound against both the chart and the new plot.
            ChartModelBinder.applyDataModel( data, chart, plot );
        }
        // category axis
        if( category != null ) {
            // Axes are looked up from the chart after the new plot has been installed, using codes
            // 0 for category, 2 for data and 1 for series.
            ChartModelBinder.applyAxisModels( category, ChartUtils.getPlotAxis( chart, 0, index ) );
        }
        // data axis
        if( dataAxisModel != null ) {
            // The data axis uses code 2.
            ChartModelBinder.applyAxisModels( dataAxisModel, ChartUtils.getPlotAxis( chart, 2, index ) );
        }
        // series axis
        if( series != null ) {
            // The series axis uses code 1.
            ChartModelBinder.applyAxisModels( series, ChartUtils.getPlotAxis( chart, 1, index ) );
        }

    }

    // the model is a combined model
    private static void applyCombinedModel( ChartModel model, Chart2 chart ) {
        // The outer model only provides the series list and the combine type.
        CombinedChartModel combined = model.getCombinedModel();
        // A new combined plot of the stored type replaces the chart's plot. Sub plots are added to
        // it one by one.
        CombinedPlot plot = new CombinedPlot( combined.getChartType() );
        // Installs the combined plot on the chart before any sub plot is added.
        chart.setPlot( plot );
        // Raw list of ChartModel sub models, in the order they were created.
        List series = combined.getSeries();
        // go through the models and create single plots for every single submodel
        for( int i = 0; i < series.size(); i++ ) {
            // Each entry is cast to ChartModel.
            ChartModel subModel = (ChartModel)series.get( i );
            // Each sub model is applied like a plain model, but using index i.
            ChartStyleChoice style = subModel.getStyleModel();
            PlotModel plots = subModel.getPlotModel();
            ColorOptions colors = subModel.getColorModel();
            ChartTextModel text = subModel.getTextModel();
            DataModel data = subModel.getDataModel();
            AxisModel category = subModel.getCategoryAxisModel();
            AxisModel dataAxisModel = subModel.getDataAxisModel();
            AxisModel series1 = subModel.getSeriesAxisModel();

            // Stays null when this sub model has no style. The binder calls below then receive
            // null for the sub plot.
            AbstractPlot subPlot = null;

            // chart style
            if( style != null ) {
                // A fresh default plot for this style is added to the combined plot.
                subPlot = style.getStyle().getDefaultPlot();
                // Appended after the previously added sub plots.
                plot.addPlot( subPlot );
                // the first model defines the plot orientation of the chart
                if( i == 0 ) {
                    // Only the first sub model sets the orientation. The reversed flags of later
                    // sub models are not used.
                    chart.setPlotOrientation( style.isReversed() ? "PlotOrientation.HORIZONTAL" : "PlotOrientation.VERTICAL" );
                }
            }
            if( plots != null ) {
                // The index i selects the sub chart for the legend and plot model settings.
                ChartModelBinder.applyPlotModels( plots, subPlot, chart.getLegend(), i );
            }
            if( colors != null ) {
                // Colors are applied to this sub plot.
                ChartModelBinder.applyColorModel( colors, subPlot );
            }
            if( text != null ) {
                // instead of applying title to every single chart, apply the header title for the
                // super chart. to do so, only allow the first model to apply text to the chart
                if( i == 0 ) {
                    // Header, subtitle and footnote come only from the first sub model, because
                    // every sub model holds copies of the same chart titles.
                    ChartModelBinder.applyChartTextModel( text, chart );
                }
                // Item labels still go to each sub plot.
                ChartModelBinder.applyPlotTextModel( text, subPlot );
                // Axis texts still go to the axes of sub chart i.
                ChartModelBinder.applyAxisTextModel( text, chart, i );
            }
            if( data != null ) {
                // Data is bound against the chart and this sub plot.
                ChartModelBinder.applyDataModel( data, chart, subPlot );
            }
            if( category != null ) {
                // Axis lookups use index i, so each sub model's axis settings go to the axes of
                // its own sub chart.
                ChartModelBinder.applyAxisModels( category, ChartUtils.getPlotAxis( chart, 0, i ) );
            }
            if( dataAxisModel != null ) {
                // The data axis of sub chart i uses code 2.
                ChartModelBinder.applyAxisModels( dataAxisModel, ChartUtils.getPlotAxis( chart, 2, i ) );
            }
            if( series1 != null ) {
                // The series axis of sub chart i uses code 1.
                ChartModelBinder.applyAxisModels( series1, ChartUtils.getPlotAxis( chart, 1, i ) );
            }
        }

    }
}
