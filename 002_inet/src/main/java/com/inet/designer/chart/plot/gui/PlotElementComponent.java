package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartSection;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.i18n.Messages;

/**
 * A base class for all plot element components.
 *
 */
public abstract class PlotElementComponent extends ChartSection {

    /**
     * Simple constructor.
     */
    public PlotElementComponent(int elemType, String name) {
        super(elemType, name);
    }

    /**
     * Load the given plot element.
     */
    public abstract void loadElement(PlotElement elem);

    /**
     * Return the plot element this panel describes.
     */
    public abstract PlotElement createElement();

    /**
     * Return the localized title string for the given element type.
     */
    @Override
    public String getTitleText(int elemType) {
        // Types 0 to 7 match the PlotElement types. Any other value gives an empty title.
        switch (elemType) {
            case 2:
                return Messages.getString("ChartDialog.3DChartProperties");
            case 0:
                return Messages.getString("ChartDialog.ColorConfiguration");
            case 1:
                return Messages.getString("ChartDialog.DataPointProperties");
            case 3:
                return Messages.getString("ChartDialog.PieChartProperties");
            case 4:
                return Messages.getString("ChartDialog.LineChartProperties");
            case 5:
                return Messages.getString("ChartDialog.XYChartProperties");
            case 6:
                return Messages.getString("ChartDialog.LegendProperties");
            case 7:
                return Messages.getString("ChartDialog.ContinuousBarsProperties");
            default:
                return "";
        }
    }
}
