/*
 * Stacks one settings panel per plot element vertically and chooses which ones appear from the
 * chart style. Element panels are created lazily for each type, cached, and reused, so their
 * values survive being hidden. applyModel pushes each element model into its panel. buildModel
 * asks the panels for the current plot type's elements to create fresh models. A CHART_PROPERTY
 * event from the style panel rebuilds the visible list. Events from element panels are passed on
 * as this panel's own CHART_PROPERTY event.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartContext;
import com.inet.designer.chart.ChartLookup;
import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartModelMapper;
import com.inet.designer.chart.ChartPropertyPanel;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.chart.plot.model.PlotSettingsModel;
import com.inet.designer.chart.style.gui.ChartStylePanel;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PolarStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Panel with the plot settings.
 */
public class PlotSettingsPanel extends ChartPropertyPanel implements PropertyChangeListener {

    /**
     * This cache is keyed by element type 0 to 6. Entries are never removed, so hidden panels keep
     * their state.
     */
    private Hashtable<Integer, ElemComponent> elemComponents;

    /**
     * Creates a new plot settings panel.
     *
     * @param model the model with the settings
     */
    public PlotSettingsPanel( PlotSettingsModel model ) {
        super();
        elemComponents = new Hashtable<Integer, ElemComponent>();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // applyModel creates the needed panels on demand through getElemComponent. A null model is
        // skipped.
        applyModel(model);

        ((ChartStylePanel)ChartContext.getInstance().getPanel(0)).addPropertyChangeListener("CHART_PROPERTY", this);
        // This first fill of the panel also fires CHART_PROPERTY at the end of refreshElements.
        refreshElements(ChartContext.getInstance().getChartStyle());
    }


    private void applyModel( PlotSettingsModel model ) {
        if (model == null) {
            return;
        }
        PlotItemModel[] elements = model.getElements();
        for (int i = 0; i < elements.length; i++) {
            // Hashtable order is unspecified, but each panel receives only the model of its own
            // type. The PlotItemModel constructor keeps each type within 0 to 6, so this lookup
            // does not throw.
            getElemComponent(elements[i].getElemType()).applyElemModel(elements[i]);
        }
    }


    /**
     * Creates a model with the plot settings.
     *
     * @return a model with the plot settings
     */
    public PlotSettingsModel buildModel() {
        // The plot type comes from the current style. For example, plot type 6 gives elements 0,
        // 1, 5 and 6, so four panels are asked. Their models replace the defaults that the
        // PlotSettingsModel constructor made for the same keys.
        int psType = ChartModelMapper.getPlotType(ChartContext.getInstance().getChartStyle());
        PlotSettingsModel model = new PlotSettingsModel(psType);
        int[] elemsTypes = PlotSettingsModel.getElemTypes(psType);

        for (int i = 0; i < elemsTypes.length; i++) {
            model.addElement(getElemComponent(elemsTypes[i]).createElemModel());
        }
        return model;
    }


    /**
     * Shows/Hides the elements in this panel.
     *
     * @param style new chart style
     */
    public void refreshElements( ChartStyle style ) {
        int psType = ChartModelMapper.getPlotType(style);
        // For example, plot type 3 gives 0, 2 and 1, which include no legend.
        int[] elemsTypes = PlotSettingsModel.getElemTypes(psType);

        // Panels are cached, so removing them here only hides them.
        removeAll();
        for (int i = 0; i < elemsTypes.length; i++) {
            int elemType = elemsTypes[i];
            // polar charts have no data point settings
            if (elemType == 1 && style instanceof PolarStyle) {
                continue;
            }
            // When the position is 0 or less, the legend check is skipped and the legend panel is
            // put in extended mode.
            int pos = ChartContext.getInstance().getPosition();
            // the legend element is only shown if the style supports it
            if (pos > 0 && elemType == 6 && !ChartLookup.supportsLegend(style)) {
                continue;
            }
            ElemComponent component = getElemComponent(elemType);
            if (component instanceof LegendElemComponent) {
                ((LegendElemComponent)component).setExtendedMode(pos < 1);
            }
            add(component);
            // A 10-pixel gap follows every panel, including the last one.
            add(Box.createVerticalStrut(10));
        }

        // Swing needs this to lay out and redraw after removeAll and add.
        revalidate();
        repaint();
        firePropertyChange("CHART_PROPERTY", this, null);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void applyChartModel( ChartModel model, int tabIndex ) {
        applyModel(model.getPlotSettings());
        // Values are applied first, then the elements are refreshed with the model's style instead
        // of ChartContext's current style.
        refreshElements(model.getStyleModel().getStyle());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Events from element panels, registered in getElemComponent, take the else branch. Both
        // branches end with this panel firing CHART_PROPERTY.
        if (evt.getSource() instanceof ChartStylePanel) {
            refreshElements(ChartContext.getInstance().getChartStyle());
        } else {
            firePropertyChange("CHART_PROPERTY", this, null);
        }
    }


    private ElemComponent getElemComponent( int type ) {
        ElemComponent elemComp = elemComponents.get(new Integer(type));
        if (elemComp == null) {
            switch (type) {
                case 0:
                    elemComp = new ColorElemComponent("Plot.ColorElemComponent");
                    break;
                case 1:
                    elemComp = new DataLabelsPanel("Plot.DataPointElemComponent");
                    break;
                case 2:
                    elemComp = new View3DElemComponent("Plot.D3ElemComponent");
                    break;
                case 3:
                    elemComp = new PieElemComponent("Plot.PieElemComponent");
                    break;
                case 4:
                    elemComp = new LineElemComponent("Plot.LineElemComponent");
                    break;
                case 5:
                    elemComp = new BubbleScaleElemComponent("Plot.XYElemComponent");
                    break;
                case 6:
                    elemComp = new LegendElemComponent("Plot.LegendElemComponent");
                    break;
                default:
                    // Only types 0 to 6 have a panel, which matches every type that
                    // PlotSettingsModel.getElemTypes returns.
                    throw new IllegalArgumentException("'elemType' is illegal");
            }
            // The listener is registered before caching, so every cached panel forwards its edits
            // to this panel.
            elemComp.addPropertyChangeListener("CHART_PROPERTY", this);
            elemComponents.put(new Integer(type), elemComp);
        }
        return elemComp;
    }
}
