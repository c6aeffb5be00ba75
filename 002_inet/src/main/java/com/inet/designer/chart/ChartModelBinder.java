/*
 * Copies settings from designer-side models (plot, color, text, data, axis and group models) onto
 * the report engine's chart objects: plots, legends, titles, axes, datasets and groups. Each
 * public entry point walks a list of model elements or text entries, dispatches on an integer type
 * code, casts the element to its concrete class and pushes its getter values into setters on the
 * target, often only when the target is an instance of a given plot, axis or dataset subclass. The
 * class holds no state; every method is static and only changes the objects passed in.
 * applyDataModel is the main data path: it creates a dataset when the plot has none, then fills
 * data fields and groups by the dataset's runtime type. It hands group setup to applyGroupModel
 * and summary naming to applyDataField, while buildTitle serves the text paths.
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
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.DataFieldList.DataField;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.data.model.GroupModel;
import com.inet.designer.chart.data.model.SortOrderModel;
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
import com.inet.designer.chart.text.model.ChartTextEntry;
import com.inet.designer.chart.text.model.ChartTextModel;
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
import com.inet.report.chart.dataset.XYForEachRecordDataset;
import com.inet.report.chart.dataset.XYOneGroupDataset;
import com.inet.report.chart.plot.AbstractLinePlot;
import com.inet.report.chart.plot.AbstractPlot;
import com.inet.report.chart.plot.BarPlot;
import com.inet.report.chart.plot.Chart3DPlot;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousBarPlot;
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
 * Binds chart property models to the actual chart objects.
 */
public class ChartModelBinder {

    /**
     * Set the plot models to the plot
     * 
     * @param plotModel the model with the settings
     * @param plot the plot where the settings will be applied
     * @param legend the legend for the plot
     * @param plotIndex the index of the plot
     */
    public static void applyPlotModels( PlotModel plotModel, AbstractPlot plot, Legend legend, int plotIndex ) {
        // Elements are handled in list order, so when two elements set the same property the later
        // one wins. Each type code selects one handler and casts the element to that handler's
        // class; an element whose code does not match its class fails with a ClassCastException.
        // Codes outside 0 to 7 are skipped.
        for( PlotElement element : plotModel.getElements() ) {
            // Codes 0, 1 and 6 reach every plot type; the other handlers act only when the plot is
            // of their specific subclass.
            switch( element.getElemType() ) {
                case 0:
                    applyBackgroundModel( (ColorElement)element, plot );
                    break;
                case 1:
                    applyLabelModel( (DataPointElement)element, plot );
                    break;
                case 2:
                    apply3DModel( (View3DElement)element, plot );
                    break;
                case 3:
                    applyPieModel( (PieElement)element, plot );
                    break;
                case 4:
                    applyLinePlotModel( (LineElement)element, plot );
                    break;
                case 5:
                    applyXYModel( (XYElement)element, plot );
                    break;
                case 6:
                    applyLegendModel( (LegendElement)element, plot, legend, plotIndex );
                    break;
                case 7:
                    applyBarModel( (ContinuousBarElement)element, plot );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a ContinuousBarPlot is changed; any other plot is left as it is. The model's
     * getOutlined flag is the value that drives setOverlapping.
     */
    private static void applyBarModel( ContinuousBarElement barModel, AbstractPlot plot ) {
        if( plot instanceof ContinuousBarPlot ) {
            ContinuousBarPlot barPlot = (ContinuousBarPlot)plot;
            barPlot.setOverlapping( barModel.getOutlined() );
        }
    }

    private static void applyPieModel( PieElement pieModel, AbstractPlot plot ) {
        if( plot instanceof PiePlot ) {
            PiePlot piePlot = (PiePlot)plot;
            Double explodeRatio = pieModel.getExplodeRatio();
            // A null explode ratio falls back to an expand percent of 0.1; a set value passes
            // through unchanged, so 0.25 stays 0.25.
            piePlot.setExpandPercent( explodeRatio != null ? explodeRatio : 0.1 );
            // The slice flags map across: getShowSlices feeds the zero-value filter and
            // getSliceLimit feeds the section depth.
            piePlot.setIgnoreZeroValues( pieModel.getShowSlices() );
            piePlot.setSectionIndexes( pieModel.getExplodedSlices() );
            piePlot.setSectionDepth( pieModel.getSliceLimit() );
            Double startAngle = pieModel.getStartAngle();
            // A null start angle falls back to a rotation of 90.0; any set angle is used as is.
            piePlot.setRotationAngle( startAngle != null ? startAngle : 90.0 );
        }
    }

    private static void applyXYModel( XYElement xyModel, AbstractPlot plot ) {
        if( plot instanceof XYPlot ) {
            XYPlot xyPlot = (XYPlot)plot;
            // A null bubble scale leaves the plot's current size coefficient in place instead of
            // resetting it.
            if( xyModel.getBubbleScale() != null ) {
                xyPlot.setSizeCoefficient( xyModel.getBubbleScale() );
            }
        }
    }

    private static void applyLinePlotModel( LineElement lineModel, AbstractPlot plot ) {
        // Only line-style plots get these flags. getDrawOutOfScale drives the connected-lines
        // flag, and getOutOfScaleMode drives setDrawOutOfScale.
        if( plot instanceof AbstractLinePlot ) {
            AbstractLinePlot linePlot = (AbstractLinePlot)plot;
            linePlot.setDrawConnectedLines( lineModel.getDrawOutOfScale() );
            linePlot.setDrawOutOfScale( lineModel.getOutOfScaleMode() );
        }
    }

    private static void applyLabelModel( DataPointElement labelModel, AbstractPlot plot ) {
        // These four label settings reach every plot type before any subtype settings are added.
        // getShowValues feeds setShowLabel and getShowCategories feeds setShowValue.
        plot.setShowLabel( labelModel.getShowValues() );
        plot.setShowValue( labelModel.getShowCategories() );
        plot.setItemLabelFormat( labelModel.getLabelFormat() );
        plot.setItemLabelFormatFormula( labelModel.getLabelFormula() );
        // This check stands apart from the bar/stock/Gantt chain below, so a plot that is both a
        // StandardPlot and one of those types receives both sets of settings.
        if( plot instanceof StandardPlot ) {
            ((StandardPlot)plot).setShowCumulativeValues( labelModel.getShowSeriesNames() );
            ((StandardPlot)plot).setItemLabelPosition( labelModel.getMaxPoints() );
        }
        // The bar, stock and Gantt branches exclude each other, so a plot takes at most one of
        // them. For bars, point size becomes bar width, hit radius the margin percent, label
        // offset the alignment and the percent flag the total display.
        if( plot instanceof BarPlot ) {
            BarPlot barPlot = (BarPlot)plot;
            barPlot.setBarWidth( labelModel.getPointSize() );
            barPlot.setBarMarginPercent( labelModel.getHitRadius() );
            barPlot.setItemLabelAlignment( labelModel.getLabelOffset() );
            barPlot.setShowTotal( labelModel.getShowPercent() );
        } else if( plot instanceof StockPlot ) {
            StockPlot stockPlot = (StockPlot)plot;
            stockPlot.setItemLabelAlignment( labelModel.getLabelOffset() );
            stockPlot.setItemLabelPosition( labelModel.getMaxPoints() );
        } else if( plot instanceof GanttPlot ) {
            GanttPlot ganttPlot = (GanttPlot)plot;
            ganttPlot.setItemLabelAlignment( labelModel.getLabelOffset() );
            ganttPlot.setItemLabelPosition( labelModel.getMaxPoints() );
        }
        // The pie check is separate from the chain above. The label gap comes from the model's hit
        // tolerance.
        if( plot instanceof PiePlot ) {
            PiePlot piePlot = (PiePlot)plot;
            piePlot.setItemLabelGap( labelModel.getHitTolerance() );
        }

    }

    /**
     * The legend is shared by all plots of a chart, while the item shape belongs to each plot.
     */
    private static void applyLegendModel( LegendElement legendModel, AbstractPlot plot, Legend legend, int plotIndex ) {
        // The style is read up front so the shape size rule below can tell line styles from the
        // rest.
        ChartStyle style = plot.getStyle();
        // Legend-wide settings apply only when plotIndex is below 1, which in practice means the
        // first plot. For plotIndex 1 and higher only the item shape below is updated, so the
        // shared legend follows the first plot.
        if( plotIndex < 1 ) {
            // getSelectedIndex is the value passed as the legend back color.
            legend.setBackColor( legendModel.getSelectedIndex() );
            legend.setLegendPlacement( legendModel.getPlacement() );
            LineStyleSettings borderStyle = legendModel.getLegendBorder();
            legend.setDrawOutline( borderStyle.isSelected() );
            // The border color is converted with ColorUtils.toCcColor. The border's width goes to
            // the outline style and its size to the outline width; the same pairing recurs for
            // every border in this class.
            legend.setOutlineColor( ColorUtils.toCcColor( borderStyle.getColor() ) );
            legend.setOutlineStyle( borderStyle.getWidth() );
            legend.setOutlineWidth( borderStyle.getSize() );
            if( plot instanceof PiePlot ) {
                PiePlot piePlot = (PiePlot)plot;
                // Only a pie plot receives the legend layout, and only for the first plot.
                piePlot.setLegendLayout( legendModel.getLayout() );
            }
        }

        // The shape object from the model is changed in place and then handed to the plot.
        ItemShape shape = legendModel.getLegendShape();
        // The legend scale applies only when it is set and ChartUtils.isNotLineStyle accepts the
        // style. Otherwise the size is reset to 1.0, so a scale of 2.0 on a line-style chart still
        // ends up as 1.0.
        if( legendModel.getLegendScale() != null && ChartUtils.isNotLineStyle( style ) ) {
            shape.setShapeSize( legendModel.getLegendScale() );
        } else {
            shape.setShapeSize( 1.0 );
        }
        plot.setItemShape( shape );
    }

    /**
     * Only 3D plots take view parameters; for any other plot this element has no effect.
     */
    private static void apply3DModel( View3DElement viewModel, AbstractPlot plot ) {
        if( plot instanceof Chart3DPlot ) {
            Chart3DPlot chart3DPlot = (Chart3DPlot)plot;
            chart3DPlot.setViewParams( viewModel.getViewParams() );
        }
    }

    /**
     * Every plot gets a background color and an outline. The background comes from getOutlineColor
     * and the outline settings from getBaseAxis.
     */
    private static void applyBackgroundModel( ColorElement colorModel, AbstractPlot plot ) {
        plot.setBackColor( colorModel.getOutlineColor() );
        LineStyleSettings borderStyle = colorModel.getBaseAxis();
        plot.setDrawOutline( borderStyle.isSelected() );
        plot.setOutlineColor( ColorUtils.toCcColor( borderStyle.getColor() ) );
        plot.setOutlineStyle( borderStyle.getWidth() );
        plot.setOutlineWidth( borderStyle.getSize() );
        // Pie plots also get label background and label border settings, the border taken from
        // getColorAxis.
        if( plot instanceof PiePlot ) {
            PiePlot piePlot = (PiePlot)plot;
            piePlot.setItemLabelBackColor( colorModel.getLabelBackgroundColor() );
            LineStyleSettings labelBorderStyle = colorModel.getColorAxis();
            piePlot.setDrawItemLabelOutline( labelBorderStyle.isSelected() );
            piePlot.setItemLabelOutlineStyle( labelBorderStyle.getWidth() );
            piePlot.setItemLabelOutlineColor( ColorUtils.toCcColor( labelBorderStyle.getColor() ) );
            piePlot.setItemLabelOutlineWidth( labelBorderStyle.getSize() );
        } else if( plot instanceof Chart3DPlot ) {
            Chart3DPlot chart3DPlot = (Chart3DPlot)plot;
            chart3DPlot.setWallBackColor( colorModel.getWallColor() );
            chart3DPlot.setBackColor( colorModel.getBaseColor() );
        }
    }

    /**
     * Callers apply color options directly; applyPlotModels never dispatches here. getOpacity sets
     * the foreground alpha and getGradient the gradient setting.
     */
    public static void applyColorModel( ColorOptions colorOptions, AbstractPlot plot ) {
        // isVisible feeds color-by-series and isInverted feeds same-colors-for-same-groups.
        plot.setColorBySeries( colorOptions.isVisible() );
        plot.setColorFormula( colorOptions.getFormula() );
        // When isEnabled is true the color sequence is cleared to null; otherwise the explicit
        // color list from the options is installed.
        if( colorOptions.isEnabled() ) {
            plot.setColorSequence( null );
        } else {
            plot.setColorSequence( colorOptions.getColors() );
        }
        plot.setForegroundAlpha( colorOptions.getOpacity() );
        plot.setSameColorsForSameGroups( colorOptions.isInverted() );
        plot.setGradientSetting( colorOptions.getGradient() );
    }

    /**
     * Only the chart-level codes are handled here: 0 header, 1 subtitle, 2 footnote and 9 legend
     * font and color. Other codes are ignored because applyAxisTextModel takes 3 to 8 and
     * applyPlotTextModel takes 10.
     */
    public static void applyChartTextModel( ChartTextModel textModel, Chart2 chart ) {
        // title and legend are scratch variables; nothing in them is carried from one entry to the
        // next.
        ChartTitle title = null;
        Legend legend = null;
        for( ChartTextEntry entry : textModel.getItems() ) {
            switch( entry.getType() ) {
                case 0:
                    // The current title, possibly null, goes to buildTitle and the result is set
                    // back, so a newly created title gets attached to the chart.
                    title = buildTitle( entry, chart.getHeaderTitle() );
                    chart.setHeaderTitle( title );
                    break;
                case 1:
                    title = buildTitle( entry, chart.getSubtitle() );
                    chart.setSubtitle( title );
                    break;
                case 2:
                    title = buildTitle( entry, chart.getFootnote() );
                    chart.setFootnote( title );
                    break;
                case 9:
                    legend = chart.getLegend();
                    // The legend font and color come straight from the entry, with the color
                    // converted by ColorUtils.toCcColor.
                    legend.setLegendFont( entry.getFont() );
                    legend.setLegendColor( ColorUtils.toCcColor( entry.getColor() ) );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Codes come in pairs for axis indexes 0, 1 and 2: 3, 5 and 7 set the axis title, while 4, 6
     * and 8 set the tick label font and color. The axis is looked up again through
     * ChartUtils.getPlotAxis for each entry, using the given plotIndex.
     */
    public static void applyAxisTextModel( ChartTextModel textModel, Chart2 chart, int plotIndex ) {
        BaseAxis axis = null;
        ChartTitle title = null;
        for( ChartTextEntry entry : textModel.getItems() ) {
            switch( entry.getType() ) {
                case 3:
                    axis = ChartUtils.getPlotAxis( chart, 0, plotIndex );
                    // buildTitle updates the axis's existing title or creates one when it is null;
                    // the result is set back on the axis.
                    title = buildTitle( entry, axis.getTitle() );
                    axis.setTitle( title );
                    break;
                case 4:
                    axis = ChartUtils.getPlotAxis( chart, 0, plotIndex );
                    // Tick labels take font and converted color only; no title object is involved.
                    axis.setTickLabelFont( entry.getFont() );
                    axis.setTickLabelColor( ColorUtils.toCcColor( entry.getColor() ) );
                    break;
                case 5:
                    axis = ChartUtils.getPlotAxis( chart, 1, plotIndex );
                    title = buildTitle( entry, axis.getTitle() );
                    axis.setTitle( title );
                    break;
                case 6:
                    axis = ChartUtils.getPlotAxis( chart, 1, plotIndex );
                    axis.setTickLabelFont( entry.getFont() );
                    axis.setTickLabelColor( ColorUtils.toCcColor( entry.getColor() ) );
                    break;
                case 7:
                    axis = ChartUtils.getPlotAxis( chart, 2, plotIndex );
                    title = buildTitle( entry, axis.getTitle() );
                    axis.setTitle( title );
                    break;
                case 8:
                    axis = ChartUtils.getPlotAxis( chart, 2, plotIndex );
                    axis.setTickLabelFont( entry.getFont() );
                    axis.setTickLabelColor( ColorUtils.toCcColor( entry.getColor() ) );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only code 10 matters here; it sets the plot's item label font and color. All other codes are
     * left for the chart and axis methods.
     */
    public static void applyPlotTextModel( ChartTextModel textModel, AbstractPlot plot ) {
        for( ChartTextEntry entry : textModel.getItems() ) {
            switch( entry.getType() ) {
                case 10:
                    plot.setItemLabelFont( entry.getFont() );
                    plot.setItemLabelColor( ColorUtils.toCcColor( entry.getColor() ) );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates/updates a title with the values from the entry
     *
     * @param entry the entry
     * @param title the title to update, or null
     * @return the title
     */
    private static ChartTitle buildTitle( ChartTextEntry entry, ChartTitle title ) {
        // With no existing title, a new one is built from the entry's font and converted color.
        // Otherwise the given object is updated in place and the same instance is returned.
        if( title == null ) {
            title = new ChartTitle( entry.getFont(), ColorUtils.toCcColor( entry.getColor() ) );
        } else {
            title.setFont( entry.getFont() );
            title.setColor( ColorUtils.toCcColor( entry.getColor() ) );
        }

        ChartTextEntry.TextValue textValue = entry.getContent();
        // The visible flag of the text value marks an auto title, and its text goes through
        // DChartUtilities.setAutoTitle instead of setTitle.
        if( textValue.isVisible() ) { // auto title
            DChartUtilities.setAutoTitle( title, textValue.getText() );
        } else {
            // A null formula is skipped rather than set, so an existing title keeps whatever
            // formula it held before.
            if( textValue.getFormula() != null ) {
                title.setTitleFormula( textValue.getFormula() );
            }
            title.setTitle( textValue.getText() );
        }
        // The show-auto-title flag mirrors the visible flag in both branches.
        title.setShowAutoTitle( textValue.isVisible() );

        return title;
    }

    /**
     * Fills the plot's dataset from the data model. Each dataset family has its own block below;
     * the blocks are separate if statements, not an else chain, so a dataset matching several
     * checks passes through each of them.
     */
    public static void applyDataModel( DataModel dataModel, Chart2 chart, AbstractPlot plot ) {
        ChartStyle style = plot.getStyle();
        // All reads below go through the result of dataModel.copy(chart), not through the model
        // that was passed in.
        DataModel resolvedDataModel = dataModel.copy( chart );
        BaseDataset dataset = plot.getDataset();
        DataFieldList dataFields = resolvedDataModel.getDataSpec();
        GroupModel[] groupModels = resolvedDataModel.getGroups();

        // An existing dataset is reused and only refilled; a new one is built by
        // ChartUtils.createDataset only when the plot has none.
        if( dataset == null ) {
            dataset = ChartUtils.createDataset( resolvedDataModel, chart );
            // The new dataset is cast to the type each plot's setter expects, and a plot of
            // another type gets nothing attached. A MultiplePiePlot in the pie branch takes a
            // StandardDataset instead of a PieDataset.
            if( plot instanceof StandardPlot ) {
                ((StandardPlot)plot).setDataset( (StandardDataset)dataset );
            } else if( plot instanceof PiePlot ) {
                if( plot instanceof MultiplePiePlot ) {
                    ((MultiplePiePlot)plot).setDataset( (StandardDataset)dataset );
                } else {
                    ((PiePlot)plot).setDataset( (PieDataset)dataset );
                }
            } else if( plot instanceof GanttPlot ) {
                ((GanttPlot)plot).setDataset( (GanttDataset)dataset );
            } else if( plot instanceof StockPlot ) {
                ((StockPlot)plot).setDataset( (StockDataset)dataset );
            } else if( plot instanceof XYPlot ) {
                ((XYPlot)plot).setDataset( (XYDataset)dataset );
            }
        }

        // default dataset

        if( dataset instanceof StandardDataset ) {

            // ForAllRecordsDataset

            // fetch the data fields
            if( dataset instanceof ForAllRecordsDataset ) {
                // Every data field is removed and then added again in list order. This keeps index
                // i in the dataset matched to index i in the list, which the getDataField(i) call
                // in the loop relies on; an empty list leaves the dataset with no fields.
                ForAllRecordsDataset dsForAllRecords = (ForAllRecordsDataset)dataset;
                int fieldCount = dataFields.getFieldCount();
                dsForAllRecords.removeAllDataFields();

                for( int i = 0; i < fieldCount; i++ ) {
                    DataField dataField = dataFields.getField( i );
                    dsForAllRecords.addDataField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                                  dataField.getN() );
                    applyDataField( dsForAllRecords.getDataField( i ), dataField );
                }
            }

            // ForEachRecordDataset

            // fetch label field
            if( dataset instanceof ForEachRecordDataset ) {
                ((ForEachRecordDataset)dataset).setLabelField( resolvedDataModel.getField() );
            }

            // A one-group dataset uses groupModels[0] as its category group. The group object that
            // the dataset returns after setCategoryGroup is what applyGroupModel configures in
            // place.
            if( dataset instanceof OneGroupDataset ) {
                OneGroupDataset oneGroupDS = (OneGroupDataset)dataset;
                GroupModel groupModel = groupModels[0];
                oneGroupDS.setCategoryGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, oneGroupDS, oneGroupDS.getCategoryGroup() );
            }

            // A two-group dataset takes one value field, at index 0, plus two groups:
            // groupModels[0] for categories and groupModels[1] for series. The group array
            // therefore needs at least two entries here.
            if( dataset instanceof TwoGroupsDataset ) {
                TwoGroupsDataset twoGroupsDS = (TwoGroupsDataset)dataset;
                // The value field is skipped when the list is null, but the group setup below
                // still runs.
                if( dataFields != null ) {
                    DataField dataField = dataFields.getField( 0 );
                    twoGroupsDS.setDataField(
                                              dataField.getOperation(),
                                              dataField.getField(),
                                              dataField.getSecondField(),
                                              dataField.getN() );
                    applyDataField( twoGroupsDS.getDataField(), dataField );
                }
                GroupModel groupModel = groupModels[0];
                twoGroupsDS.setCategoryGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, twoGroupsDS, twoGroupsDS.getCategoryGroup() );
                groupModel = groupModels[1];
                twoGroupsDS.setSeriesGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, twoGroupsDS, twoGroupsDS.getSeriesGroup() );
            }

        }

        // gantt dataset

        if( dataset instanceof GanttForEachRecordDataset ) {
            // For Gantt datasets, field 0 is the start, field 1 the end and field 2 an optional
            // progress value.
            GanttForEachRecordDataset ganttDS = (GanttForEachRecordDataset)dataset;
            if( dataFields != null ) {
                DataField dataField = dataFields.getField( 0 );
                ganttDS.setStartField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                       dataField.getN() );
                applyDataField( ganttDS.getStartField(), dataField );
                dataField = dataFields.getField( 1 );
                ganttDS.setEndField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                     dataField.getN() );
                applyDataField( ganttDS.getEndField(), dataField );
                dataField = dataFields.getField( 2 );
                // The progress field is set only when its source field is non-null, so a Gantt
                // chart without progress keeps just start and end.
                if( dataField.getField() != null ) {
                    ganttDS.setProgressField( dataField.getOperation(), dataField.getField(),
                                              dataField.getSecondField(), dataField.getN() );
                    applyDataField( ganttDS.getProgressField(), dataField );
                }
            }
            // A one-group Gantt dataset takes its category group from groupModels[0].
            if( dataset instanceof GanttOneGroupDataset ) {
                GanttOneGroupDataset oneGroupDS = (GanttOneGroupDataset)dataset;
                GroupModel groupModel = groupModels[0];
                oneGroupDS.setCategoryGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, oneGroupDS, oneGroupDS.getCategoryGroup() );
            }
            // In this block only the series group is set, from groupModels[1].
            if( dataset instanceof GanttTwoGroupsDataset ) {
                GanttTwoGroupsDataset twoGroupsDS = (GanttTwoGroupsDataset)dataset;
                GroupModel groupModel = groupModels[1];
                twoGroupsDS.setSeriesGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, twoGroupsDS, twoGroupsDS.getSeriesGroup() );
            }
        }

        // stock dataset

        if( dataset instanceof StockForAllRecordsDataset ) {
            // For stock datasets, field 0 is high and field 1 is low.
            StockForAllRecordsDataset stockFARDS = (StockForAllRecordsDataset)dataset;
            if( dataFields != null ) {
                DataField dataField = dataFields.getField( 0 );
                stockFARDS.setHighField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                         dataField.getN() );
                applyDataField( stockFARDS.getHighField(), dataField );
                dataField = dataFields.getField( 1 );
                stockFARDS.setLowField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                        dataField.getN() );
                applyDataField( stockFARDS.getLowField(), dataField );
                // Open and close, at fields 2 and 3, are read only for the
                // STOCK_HIGH_LOW_OPEN_CLOSE style; for any other style those two fields are not
                // read.
                if( style.equals( StockStyle.STOCK_HIGH_LOW_OPEN_CLOSE ) ) {
                    dataField = dataFields.getField( 2 );
                    stockFARDS.setOpenField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                             dataField.getN() );
                    applyDataField( stockFARDS.getOpenField(), dataField );
                    dataField = dataFields.getField( 3 );
                    stockFARDS.setCloseField( dataField.getOperation(), dataField.getField(),
                                              dataField.getSecondField(), dataField.getN() );
                    applyDataField( stockFARDS.getCloseField(), dataField );

                }
            }
            // Unlike the standard one-group block, this one skips the group when groupModels[0] is
            // null.
            if( dataset instanceof StockOneGroupDataset && groupModels[0] != null ) {
                StockOneGroupDataset oneGroupDS = (StockOneGroupDataset)dataset;
                GroupModel groupModel = groupModels[0];
                oneGroupDS.setCategoryGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, oneGroupDS, oneGroupDS.getCategoryGroup() );
            }
        }

        // XY dataset

        if( dataset instanceof XYForAllRecordsDataset ) {
            // For XY datasets, field 0 is X and field 1 is Y.
            XYForAllRecordsDataset xyFARDS = (XYForAllRecordsDataset)dataset;
            if( dataFields != null ) {
                DataField dataField = dataFields.getField( 0 );
                xyFARDS.setXField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                   dataField.getN() );
                applyDataField( xyFARDS.getXField(), dataField );
                dataField = dataFields.getField( 1 );
                xyFARDS.setYField( dataField.getOperation(), dataField.getField(), dataField.getSecondField(),
                                   dataField.getN() );
                applyDataField( xyFARDS.getYField(), dataField );
                // A third field, used as point size, is read only for the BUBBLE style.
                if( style.equals( XYStyle.BUBBLE ) ) {
                    dataField = dataFields.getField( 2 );
                    xyFARDS.setSizeField( dataField.getOperation(),
                                          dataField.getField(), dataField.getSecondField(),
                                          dataField.getN() );
                    applyDataField( xyFARDS.getSizeField(), dataField );
                }
            }
            if( dataset instanceof XYForEachRecordDataset ) {
                XYForEachRecordDataset xyFERDS = (XYForEachRecordDataset)dataset;
                // The label field comes from the model's single field, as in the
                // ForEachRecordDataset case above.
                xyFERDS.setLabelField( resolvedDataModel.getField() );
            }
            // The category group is applied only when groupModels[0] is non-null.
            if( dataset instanceof XYOneGroupDataset && groupModels[0] != null ) {
                XYOneGroupDataset oneGroupDS = (XYOneGroupDataset)dataset;
                GroupModel groupModel = groupModels[0];
                oneGroupDS.setCategoryGroup( groupModel.getField() );
                applyGroupModel( groupModel, dataFields, oneGroupDS, oneGroupDS.getCategoryGroup() );
            }
        }
    }

    /**
     * Applies the settings from given DataField to given SummaryField.
     * 
     * @param field the SummaryField to set.
     * @param dataField the DataField to read.
     */
    private static void applyDataField( SummaryField field, DataField dataField ) {
        // Called right after each set*Field call, so it targets the summary field the dataset has
        // just set. The name given here is later used by applyGroupModel to find the field by name
        // for summary sorting.
        field.setName( dataField.getName() );
        field.setShowPercentVal( dataField.isPercentage() );
    }

    /**
     * Each element's type code decides which axis subclass the axis is cast to: code 1 needs a
     * GroupAxis, 2 a DiscreteNumberAxis, 3 and 6 a ContinuousDateAxis and 5 a
     * ContinuousNumberAxis. A mismatch fails with a ClassCastException. Codes 0 and 4 work on any
     * axis, and there is no default branch, so other codes are ignored.
     */
    public static void applyAxisModels( AxisModel axisModel, BaseAxis axis ) {
        for( ChartAxisElement element : axisModel.getElements() ) {
            switch( element.getElemType() ) {
                case 0:
                    CategoryAxisElement categoryModel = (CategoryAxisElement)element;
                    // The reversed flag turns into inverse order, and the remaining category
                    // settings set the axis line, position and gridlines.
                    axis.setInverseOrder( categoryModel.isReversed() );

                    axis.setAxisLineColor( categoryModel.getAxisLineColor() );
                    axis.setAxisPosition( categoryModel.getPosition() );

                    axis.setGridlinesVisible( categoryModel.isGridlinesVisible() );
                    axis.setGridlineColor( categoryModel.getGridlineColor() );
                    break;
                case 1:
                    ValueAxisElement valueModel = (ValueAxisElement)element;
                    GroupAxis groupAxis = (GroupAxis)axis;
                    // The model's visible flag turns into tick label auto-fit.
                    groupAxis.setAutoFitTickLabel( valueModel.isVisible() );
                    // The end value is read as degrees and converted to radians, so 90 gives
                    // PI*90/180, about 1.5708. A null value clears the rotation.
                    if( valueModel.getEndValue() != null ) {
                        groupAxis.setTickLabelRotationAngle(
                                                             new Double( Math.PI * valueModel.getEndValue() / 180 ) );
                    } else {
                        groupAxis.setTickLabelRotationAngle( null );
                    }
                    // The major unit caps the number of tick label lines, and the start value sets
                    // the tick label width ratio.
                    groupAxis.setTickLabelMaximumLines( valueModel.getMajorUnit() );
                    groupAxis.setTickLabelWidthRatio( valueModel.getStartValue() );
                    Integer minorUnit = valueModel.getMinorUnit();
                    // A null or non-positive minor unit falls back to 1; a value such as 3 is
                    // passed through as the N of show-each-Nth.
                    if( minorUnit == null || minorUnit <= 0 ) {
                        groupAxis.setShowEachNthTickLabel( 1 );
                    } else {
                        groupAxis.setShowEachNthTickLabel( minorUnit );
                    }
                    // A null formula leaves any formula already on the axis unchanged.
                    if( valueModel.getFormula() != null ) {
                        groupAxis.setShowEachNthTickLabelFormula( valueModel.getFormula() );
                    }
                    break;
                case 2:
                    NumberAxisElement numberModel = (NumberAxisElement)element;
                    DiscreteNumberAxis discreteAxis = (DiscreteNumberAxis)axis;
                    discreteAxis.setTickLabelFormat( numberModel.getFormat() );
                    Integer tickCount = numberModel.getTickCount();
                    // A tick count of zero or less becomes null before it is set, so 0 becomes
                    // null and 5 stays 5.
                    if( tickCount != null && tickCount <= 0 ) {
                        tickCount = null;
                    }
                    discreteAxis.setNumberOfDivisions( tickCount );
                    // The from-formula field of this model feeds the number-of-divisions formula,
                    // and its to-formula feeds the step width formula below.
                    if( numberModel.getFromFormula() != null ) {
                        discreteAxis.setNumberOfDivisionsFormula( numberModel.getFromFormula() );
                    }

                    // Only a positive step is kept as the step width; zero, a negative value or
                    // null clears it.
                    if( numberModel.getStep() != null && numberModel.getStep().doubleValue() > 0.0 ) {
                        discreteAxis.setStepWidth( new Double( numberModel.getStep().doubleValue() ) );
                    } else {
                        discreteAxis.setStepWidth( null );
                    }
                    if( numberModel.getToFormula() != null ) {
                        discreteAxis.setStepWidthFormula( numberModel.getToFormula() );
                    }

                    // A new range is built on every call, so no bounds from the axis's previous
                    // range carry over.
                    NumberRange range = new NumberRange();
                    // A fixed range needs both bounds. They are sorted so that minimum 100 and
                    // maximum 10 give the range 10 to 100; if either bound is null the range
                    // becomes automatic with no bounds.
                    if( numberModel.getMaximum() != null && numberModel.getMinimum() != null ) {
                        double lowerBound = Math.min( numberModel.getMaximum().doubleValue(), numberModel.getMinimum().doubleValue() );
                        double upperBound = Math.max( numberModel.getMaximum().doubleValue(), numberModel.getMinimum().doubleValue() );
                        range.setUpperBound( new Double( upperBound ) );
                        range.setLowerBound( new Double( lowerBound ) );
                        range.setAutoRange( false );
                    } else {
                        range.setAutoRange( true );
                        range.setLowerBound( null );
                        range.setUpperBound( null );
                    }
                    discreteAxis.setRange( range );
                    break;
                case 3:
                    DateAxisElement dateModel = (DateAxisElement)element;
                    ContinuousDateAxis dateAxis = (ContinuousDateAxis)axis;
                    dateAxis.setTickLabelFormat( dateModel.getFormat() );
                    // A unit type of 0 clears the step width type; any other value is boxed and
                    // set.
                    if( dateModel.getUnitType() == 0 ) {
                        dateAxis.setDateStepWidthType( null );
                    } else {
                        dateAxis.setDateStepWidthType( new Integer( dateModel.getUnitType() ) );
                    }

                    // A step of 1.0 or more is truncated to an int, so 2.7 gives 2; anything below
                    // 1.0, or null, clears the step count.
                    if( dateModel.getStep() != null && dateModel.getStep().doubleValue() >= 1.0 ) {
                        dateAxis.setNumberOfDateSteps( new Integer( dateModel.getStep().intValue() ) );
                    } else {
                        dateAxis.setNumberOfDateSteps( null );
                    }

                    DateRange dateRange = new DateRange();
                    if( dateModel.getMaxDate() != null && dateModel.getMinDate() != null ) {
                        // The two dates are put in order. When they are equal, before and after
                        // are both false, so the maximum date is used for both bounds.
                        Date lowerDate = dateModel.getMinDate().before( dateModel.getMaxDate() ) ? dateModel.getMinDate()
                                                                                                : dateModel.getMaxDate();
                        Date upperDate = dateModel.getMinDate().after( dateModel.getMaxDate() ) ? dateModel.getMinDate()
                                                                                               : dateModel.getMaxDate();
                        dateRange.setUpperBound( upperDate );
                        dateRange.setLowerBound( lowerDate );
                        dateRange.setAutoRange( false );
                    } else {
                        dateRange.setAutoRange( true );
                        dateRange.setLowerBound( null );
                        dateRange.setUpperBound( null );
                    }
                    // Any bound formula turns auto range off, even when the fixed dates are
                    // missing.
                    if( dateModel.getFromFormula() != null || dateModel.getToFormula() != null ) {
                        dateRange.setAutoRange( false );
                    }
                    // Both formulas are set every time, so a null formula clears the one stored on
                    // the new range.
                    dateRange.setLowerBoundFormula( dateModel.getFromFormula() );
                    dateRange.setUpperBoundFormula( dateModel.getToFormula() );

                    dateAxis.setDateRange( dateRange );
                    break;
                case 4:
                    GanttAxisElement ganttModel = (GanttAxisElement)element;
                    // A number axis takes isShowMinor as automatic scale, isShowMajor as
                    // logarithmic scale, isShowLabels as label rotation and getInterval as the
                    // label angle. A date axis takes the same values except the logarithmic flag,
                    // and any other axis type is left untouched.
                    if( axis instanceof ContinuousNumberAxis ) {
                        ContinuousNumberAxis numberAxis = (ContinuousNumberAxis)axis;
                        numberAxis.setAutomaticScale( ganttModel.isShowMinor() );
                        numberAxis.setLogarithmicScale( ganttModel.isShowMajor() );
                        numberAxis.setRotateLabels( ganttModel.isShowLabels() );
                        numberAxis.setLabelAngle( ganttModel.getInterval() );
                    } else if( axis instanceof ContinuousDateAxis ) {
                        ContinuousDateAxis dateAxis1 = (ContinuousDateAxis)axis;
                        dateAxis1.setAutomaticScale( ganttModel.isShowMinor() );
                        dateAxis1.setRotateLabels( ganttModel.isShowLabels() );
                        dateAxis1.setLabelAngle( ganttModel.getInterval() );
                    }
                    break;
                case 5:
                    MarkerAxisElement markerModel = (MarkerAxisElement)element;
                    // Markers are only appended; this method never removes existing markers first,
                    // so applying the same model twice adds each marker twice.
                    ContinuousNumberAxis numberAxis = (ContinuousNumberAxis)axis;
                    AbstractMarker marker = null;
                    for( RangeMarker rangeMarker : markerModel.getMarkers() ) {
                        // marker is reset for each range marker so that one flagged neither as
                        // line nor as area stays null and is skipped below.
                        marker = null;
                        // A range marker flagged as both line and area is first built as a line
                        // marker, then replaced by the area block. Only the IntervalMarker is
                        // added in that case.
                        if( rangeMarker.isLine() ) {
                            marker = new LineMarker();

                            if( rangeMarker.getFromFormula() != null ) {
                                ((LineMarker)marker).setValueFormula( rangeMarker.getFromFormula(),
                                                                      rangeMarker.isFromDate() );
                            }
                            // The numeric value is set after the formula when both are present.
                            if( rangeMarker.getFromNumber() != null ) {
                                ((LineMarker)marker).setValue( rangeMarker.getFromNumber().doubleValue() );
                            }
                            // Line markers take color, style and width from the line style
                            // settings. Area markers below take only a single color.
                            LineStyleSettings lineStyle = rangeMarker.getLineStyle();
                            marker.setColor( ColorUtils.toCcColor( lineStyle.getColor() ) );
                            marker.setLineStyle( lineStyle.getWidth() );
                            marker.setLineWidth( lineStyle.getSize() );
                        }

                        if( rangeMarker.isArea() ) {
                            marker = new IntervalMarker();

                            if( rangeMarker.getFromFormula() != null ) {
                                ((IntervalMarker)marker).setFirstValueFormula( rangeMarker.getFromFormula(),
                                                                               rangeMarker.isFromDate() );
                            }
                            if( rangeMarker.getFromNumber() != null ) {
                                ((IntervalMarker)marker).setFirstValue( rangeMarker.getFromNumber().doubleValue() );
                            }

                            if( rangeMarker.getToFormula() != null ) {
                                ((IntervalMarker)marker).setSecondValueFormula( rangeMarker.getToFormula(),
                                                                                rangeMarker.isToDate() );
                            }
                            if( rangeMarker.getToNumber() != null ) {
                                ((IntervalMarker)marker).setSecondValue( rangeMarker.getToNumber().doubleValue() );
                            }

                            // An area marker's color comes from the range marker itself, not from
                            // its line style.
                            marker.setColor( ColorUtils.toCcColor( rangeMarker.getColor() ) );
                        }

                        if( marker != null ) {
                            numberAxis.addMarker( marker );
                        }
                    }
                    break;
                case 6:
                    // markerModel and marker were declared in case 5. A switch body is a single
                    // block, so they are in scope here and are reassigned rather than declared
                    // again.
                    markerModel = (MarkerAxisElement)element;
                    ContinuousDateAxis contiguousDateAxis = (ContinuousDateAxis)axis;
                    marker = null;
                    for( RangeMarker rangeMarker : markerModel.getMarkers() ) {
                        marker = null;
                        if( rangeMarker.isLine() ) {
                            marker = new LineMarker();

                            if( rangeMarker.getFromFormula() != null ) {
                                ((LineMarker)marker).setValueFormula( rangeMarker.getFromFormula(),
                                                                      rangeMarker.isFromDate() );
                            }
                            // Dates are passed to the marker as epoch milliseconds from
                            // Date.getTime.
                            if( rangeMarker.getFromDate() != null ) {
                                ((LineMarker)marker).setValue( rangeMarker.getFromDate().getTime() );
                            }
                            LineStyleSettings lineStyle = rangeMarker.getLineStyle();
                            marker.setColor( ColorUtils.toCcColor( lineStyle.getColor() ) );
                            marker.setLineStyle( lineStyle.getWidth() );
                            marker.setLineWidth( lineStyle.getSize() );
                        }

                        if( rangeMarker.isArea() ) {
                            marker = new IntervalMarker();

                            if( rangeMarker.getFromFormula() != null ) {
                                ((IntervalMarker)marker).setFirstValueFormula( rangeMarker.getFromFormula(),
                                                                               rangeMarker.isFromDate() );
                            }
                            // The area bounds use the same millisecond conversion as the line
                            // value above, both for the first and the second value.
                            if( rangeMarker.getFromDate() != null ) {
                                ((IntervalMarker)marker).setFirstValue( rangeMarker.getFromDate().getTime() );
                            }

                            if( rangeMarker.getToFormula() != null ) {
                                ((IntervalMarker)marker).setSecondValueFormula( rangeMarker.getToFormula(),
                                                                                rangeMarker.isToDate() );
                            }
                            if( rangeMarker.getToDate() != null ) {
                                ((IntervalMarker)marker).setSecondValue( rangeMarker.getToDate().getTime() );
                            }

                            marker.setColor( ColorUtils.toCcColor( rangeMarker.getColor() ) );
                        }

                        if( marker != null ) {
                            // Markers are appended to the date axis the same way as to the number
                            // axis above, without clearing earlier ones.
                            contiguousDateAxis.addMarker( marker );
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns a configured group object from given group model.
     * 
     * @param groupModel the group model.
     * @param dataFields the data fields, used to resolve the summary field of a sort by summary.
     * @param ds the dataset providing the summary field.
     * @param group the group object to configure.
     * @return a configured group object.
     */
    public static Group applyGroupModel( GroupModel groupModel, DataFieldList dataFields, BaseDataset ds, Group group ) {
        // A null group, for example when the dataset has no category group, returns null and
        // nothing is configured.
        if( group == null ) {
            return null;
        }
        // The sort code is set for every group; codes 3 and 4 also get extra settings below.
        group.setSort( groupModel.getSort() );

        // The group name source is picked by priority: a database field gives mode 1, a non-empty
        // formula gives mode 2, and anything else gives mode 0. An empty formula string counts as
        // no formula.
        if( groupModel.getGroupNameDbField() != null ) {
            group.setCustomizeGroupNameField( 1 );
            group.setGroupNameDbField( groupModel.getGroupNameDbField() );
        } else if( groupModel.getGroupNameFormula() != null && !groupModel.getGroupNameFormula().isEmpty() ) {
            group.setCustomizeGroupNameField( 2 );
            group.setGroupNameFormula( groupModel.getGroupNameFormula() );
        } else {
            group.setCustomizeGroupNameField( 0 );
        }

        group.setSectionWillBePrinted( groupModel.getSectionPrinted() );

        // Sort code 3 installs the specified order only when the model has one; with a null order
        // the group keeps its previous one.
        if( groupModel.getSort() == 3 ) { // specify order
            if( groupModel.getSpecifiedOrder() != null ) {
                group.setSpecifiedOrder( groupModel.getSpecifiedOrder() );
            }
        } else if( groupModel.getSort() == 4 ) { // sort by summary
            if( groupModel.getBySummaryOrder() != null ) {
                SortOrderModel sortOrderModel = groupModel.getBySummaryOrder();
                BySummaryOrder summaryOrder = new BySummaryOrder();
                summaryOrder.setSortType( sortOrderModel.getSortType() );
                summaryOrder.setSortDirection( sortOrderModel.getSortDirection() );
                summaryOrder.setN( sortOrderModel.getN() );
                summaryOrder.setOther( sortOrderModel.getOther() );
                // The other-name is copied only when the other setting is 0.
                if( sortOrderModel.getOther() == 0 ) {
                    summaryOrder.setOtherName( sortOrderModel.getOtherName() );
                }
                // The summary index selects a data field from the list, and the matching dataset
                // field is then found by name. This works because applyDataModel sets the field
                // names through applyDataField before it configures groups. If no data field is
                // found at that index, the summary order is not attached to the group.
                DataField summaryField = dataFields.getField( sortOrderModel.getSummaryIndex() );
                if( summaryField != null ) {
                    summaryOrder.addSummaryField( ds.getDataField( summaryField.getName() ) );
                    group.setBySummaryOrder( summaryOrder );
                }
            }
        }

        // The group passed in is returned, now configured.
        return group;
    }
}
