package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartSection;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.i18n.LanguageMessages;

/**
 * Panel for one plot element.
 */
public abstract class ElemComponent extends ChartSection {

    /**
     * Creates a new element panel.
     *
     * @param type element type
     * @param name element name
     */
    public ElemComponent( int type, String name ) {
        // The type should be one of 0 to 6, so that getTitle finds a title for it.
        super(type, name);
    }


    /**
     * Applies the given model to this panel's values.
     *
     * @param model element model
     */
    public abstract void applyElemModel( PlotItemModel model );

    /**
     * Creates a model with this panel's values.
     *
     * @return created model
     */
    public abstract PlotItemModel createElemModel();

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitleText( int type ) {
        // The type numbers match PlotItemModel.create and PlotSettingsPanel: for example, 5 is the
        // XY element and 6 the legend. An unknown type gives an empty title instead of an
        // exception.
        switch (type) {
            case 0:
                return LanguageMessages.getMessage("ChartDialog.ColorConfiguration");
            case 1:
                return LanguageMessages.getMessage("ChartDialog.DataPointProperties");
            case 2:
                return LanguageMessages.getMessage("ChartDialog.3DChartProperties");
            case 3:
                return LanguageMessages.getMessage("ChartDialog.PieChartProperties");
            case 4:
                return LanguageMessages.getMessage("ChartDialog.LineChartProperties");
            case 5:
                return LanguageMessages.getMessage("ChartDialog.XYChartProperties");
            case 6:
                return LanguageMessages.getMessage("ChartDialog.LegendProperties");
            default:
                return "";
        }
    }
}
