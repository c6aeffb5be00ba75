package com.inet.designer.chart;

import com.inet.designer.chart.axis.model.AxisModel;
import com.inet.designer.chart.color.model.ColorOptions;
import com.inet.designer.chart.combined.model.CombinedChartModel;
import com.inet.designer.chart.data.model.DataModel;
import com.inet.designer.chart.plot.model.PlotModel;
import com.inet.designer.chart.style.model.ChartStyleChoice;
import com.inet.designer.chart.text.model.ChartTextModel;
import com.inet.report.chart.plot.BarStyle;

/**
 * The model aggregate that contains all models for the chart.
 */
public class ChartModel
{
    /** The model to store the style of the chart. */
    private ChartStyleChoice styleModel = new ChartStyleChoice( BarStyle.BAR2D );
    /** The model for the selected options of the data dialog. */
    private DataModel dataModel = new DataModel( 0, 0 );
    /** The model to store all options of the category axis. */
    private AxisModel categoryAxisModel;
    /** The model to store all options of the data axis. */
    private AxisModel dataAxisModel;
    /** The model to store all options of the series axis. */
    private AxisModel seriesAxisModel;
    /** The model to store all options of the plot. */
    private PlotModel plotModel;
    /** The model to store all options of text panel. */
    private ChartTextModel textModel;
    /** The model to store all color options. */
    private ColorOptions colorModel;
    /** The model to store all options of the subchart editor. */
    private CombinedChartModel combinedModel;

    /**
     * Gets the model to store the style of the chart.
     * 
     * @return The model to store the style of the chart.
     */
    public ChartStyleChoice getStyleModel()
    {
        return styleModel;
    }

    /**
     * Sets the model to store the style of the chart.
     * 
     * @param styleModel The model to store the style of the chart.
     */
    public void setStyleModel( ChartStyleChoice styleModel )
    {
        // Null is ignored, so the style model is never null.
        if( styleModel != null )
        {
            this.styleModel = styleModel;
        }
    }

    /**
     * Gets the model to store all options of the data dialog.
     * 
     * @return The model to store all options of the data dialog.
     */
    public DataModel getDataModel()
    {
        return dataModel;
    }

    /**
     * Sets The model to store all options of the data dialog.
     * 
     * @param dataModel The model to store all options of the data dialog.
     */
    public void setDataModel( DataModel dataModel )
    {
        // Null is ignored, so the data model always has a value; the default is type 0, group 0.
        if( dataModel != null )
        {
            this.dataModel = dataModel;
        }
    }

    /**
     * Gets the model to store all options of the category axis.
     * 
     * @return The model to store all options of the category axis.
     */
    public AxisModel getCategoryAxisModel()
    {
        return categoryAxisModel;
    }

    /**
     * Sets the model to store all options of the category axis.
     * 
     * @param categoryAxisModel The model to store all options of the category axis.
     */
    public void setCategoryAxisModel( AxisModel categoryAxisModel )
    {
        // Unlike the style and data models, the axis, plot, text and color models accept null and
        // start as null.
        this.categoryAxisModel = categoryAxisModel;
    }

    /**
     * Gets the model to store all options of the data axis.
     * 
     * @return The model to store all options of the data axis.
     */
    public AxisModel getDataAxisModel()
    {
        return dataAxisModel;
    }

    /**
     * Sets the model to store all options of the data axis.
     * 
     * @param dataAxisModel The model to store all options of the data axis.
     */
    public void setDataAxisModel( AxisModel dataAxisModel )
    {
        this.dataAxisModel = dataAxisModel;
    }

    /**
     * Gets the model to store all options of the series axis.
     * 
     * @return The model to store all options of the series axis.
     */
    public AxisModel getSeriesAxisModel()
    {
        return seriesAxisModel;
    }

    /**
     * Sets the model to store all options of the series axis.
     * 
     * @param seriesAxisModel The model to store all options of the series axis.
     */
    public void setSeriesAxisModel( AxisModel seriesAxisModel )
    {
        this.seriesAxisModel = seriesAxisModel;
    }

    /**
     * Gets the model to store all options of the plot.
     * 
     * @return The model to store all options of the plot.
     */
    public PlotModel getPlotModel()
    {
        return plotModel;
    }

    /**
     * Sets the model to store all options of the plot.
     * 
     * @param plotModel The model to store all options of the plot.
     */
    public void setPlotModel( PlotModel plotModel )
    {
        this.plotModel = plotModel;
    }

    /**
     * Gets the model to store all options of text panel.
     * 
     * @return The model to store all options of text panel.
     */
    public ChartTextModel getTextModel()
    {
        return textModel;
    }

    /**
     * Sets the model to store all options of text panel.
     * 
     * @param titleModel The model to store all options of text panel.
     */
    public void setTextModel( ChartTextModel titleModel )
    {
        this.textModel = titleModel;
    }

    /**
     * Gets the model to store all options of color panel.
     * 
     * @return The model to store all options of color panel.
     */
    public ColorOptions getColorModel()
    {
        return colorModel;
    }

    /**
     * Sets the model to store all options of color panel.
     * 
     * @param colorModel The model to store all options of color panel.
     */
    public void setColorModel( ColorOptions colorModel )
    {
        this.colorModel = colorModel;
    }

    /**
     * Gets the model to store all options of the subchart editor.
     * 
     * @return The model to store all options of the subchart editor.
     */
    public CombinedChartModel getCombinedModel()
    {
        return combinedModel;
    }

    /**
     * Sets the model to store all options of the subchart editor.
     * 
     * @param combinedModel The model to store all options of the subchart editor.
     */
    public void setCombinedModel( CombinedChartModel combinedModel )
    {
        this.combinedModel = combinedModel;
    }

    /**
     * Updates the values of the model referenced by <code>config</code> to values of the
     * model referenced by <code>newConfig</code>.
     * 
     * @param config The model to set the values.
     * @param newConfig The model to get the values.
     */
    public static void copyModels( ChartModel config, ChartModel newConfig )
    {
        // References are shared, not cloned, so later edits to either model affect both.
        config.setStyleModel( newConfig.getStyleModel() );
        config.setDataModel( newConfig.getDataModel() );
        config.setCategoryAxisModel( newConfig.getCategoryAxisModel() );
        config.setDataAxisModel( newConfig.getDataAxisModel() );
        config.setSeriesAxisModel( newConfig.getSeriesAxisModel() );
        // The combined model is not copied, so config keeps its own.
        config.setPlotModel( newConfig.getPlotModel() );
        config.setTextModel( newConfig.getTextModel() );
        config.setColorModel( newConfig.getColorModel() );
    }
}
