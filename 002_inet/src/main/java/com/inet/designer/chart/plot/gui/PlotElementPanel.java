package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartModel;
import com.inet.designer.chart.ChartModelConverter;
import com.inet.designer.chart.ChartPanelBase;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.plot.model.PlotModel;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PolarStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Chart dialog tab component that lets the user edit plot elements.
 *
 *
 */
public class PlotElementPanel extends ChartPanelBase implements PropertyChangeListener {

    /**
     * Cache of section components by element type. A component is created once and reused, so its
     * edits survive when a style change removes it from the panel and later adds it back.
     */
    private Hashtable<Integer, PlotElementComponent> elemCache =
            new Hashtable<Integer, PlotElementComponent>();

    /**
     * Construct a new PlotElementPanel instance.
     */
    public PlotElementPanel(PlotModel plotModel) {
        // The layout must be set before loadModel and updateElements add the cached components, so
        // they stack vertically.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        loadModel(plotModel);
        // Assumes tab 0 of the dialog is the ChartStyleChooser; the cast fails if that order
        // changes.
        ChartStyleChooser chooser = ((ChartStyleChooser) ChartPropertiesDialog.getInstance().getTabComponent(0));
        chooser.addPropertyChangeListener("CHART_PROPERTY", this);

        // update tab.
        updateElements(ChartPropertiesDialog.getInstance().getChartStyle());

    }

    /**
     * Load the given plot model.
     */
    private void loadModel(PlotModel plotModel) {
        // A null model leaves the cached components empty, to be created with their own defaults
        // when first needed.
        if (plotModel == null) {
            return;
        }
        PlotElement[] elements = plotModel.getElements();
        for (int i = 0; i < elements.length; i++) {
            // Each element is routed to the component for its own type. An element whose type has
            // no case in getElemComponent throws IllegalArgumentException.
            getElemComponent(elements[i].getElemType()).loadElement(elements[i]);
        }
    }

    /**
     * Return the plot model this panel describes.
     */
    public PlotModel createModel() {
        // The model is built from the dialog's current style. Every section allowed for that style
        // is written, including sections hidden by updateElements.
        int plotType = ChartModelConverter.getStyleType(ChartPropertiesDialog.getInstance().getChartStyle());
        PlotModel plotModel = new PlotModel(plotType);
        int[] elemTypes = PlotModel.getElemTypes(plotType);
        for (int i = 0; i < elemTypes.length; i++) {
            plotModel.addElement(getElemComponent(elemTypes[i]).createElement());
        }
        return plotModel;
    }

    /**
     * Update the component in this tab by removing some elements / adding new elements if that is necessary.
     *
     * @param style the chart style.
     */
    public void updateElements(ChartStyle style) {
        int plotType = ChartModelConverter.getStyleType(style);
        int[] elemTypes = PlotModel.getElemTypes(plotType);
        // Rebuilds from scratch on each call. Components that are removed stay in elemCache and
        // keep their values.
        removeAll();
        for (int i = 0; i < elemTypes.length; i++) {
            // Type 1 is the data point section.
            if (elemTypes[i] == 1
                    && ((style instanceof PolarStyle) || style.equals(BarStyle.BAR2D_BOXED))) {
                // polar and boxed bar charts have no data point section
                continue;
            }
            // Type 7 is the continuous bar section.
            if (elemTypes[i] == 7 && style.equals(BarStyle.BAR2D_BOXED)) {
                // no continuous bar set for this style
                continue;
            }
            int selectedTab = ChartPropertiesDialog.getInstance().getSelectedTabIndex();
            // Type 6 is the legend section. It is dropped on tabs after the first only when
            // ChartUtils.isNotLineStyle returns false for the style.
            if (selectedTab > 0 && elemTypes[i] == 6 && !ChartUtils.isNotLineStyle(style)) {
                // tabs after the first show the legend section only for styles that allow it
                continue;
            }

            PlotElementComponent compo = getElemComponent(elemTypes[i]);
            // The legend section's controls can only be edited while the first tab is selected.
            if (compo instanceof GeneralPlotPanel) {
                ((GeneralPlotPanel) compo).setControlsEnabled(selectedTab < 1);
            }
            add(compo);
            add(Box.createVerticalStrut(10));
        }

        // Components changed after the panel was shown need revalidate so the layout is
        // recomputed.
        revalidate();
        repaint();

        // Tells listeners that the set of sections changed, so the preview can refresh.
        firePropertyChange("CHART_PROPERTY", this, null);
    }

    /**
     * Method to reset or update the chart for presenting model.
     */
    @Override
    public void loadFromItem(ChartModel chartModel, int type) {
        // Loads the values before updateElements, so the sections are already filled when they are
        // shown.
        loadModel(chartModel.getPlotModel());
        updateElements(chartModel.getStyleModel().getStyle());
    }

    /**
     * Method that handles a change by the user that refreshes the preview.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // check if a new chart style has been set.
        if (evt.getSource() instanceof ChartStyleChooser) {
            updateElements(ChartPropertiesDialog.getInstance().getChartStyle());
        } else {
            firePropertyChange("CHART_PROPERTY", this, null);
        }
    }

    /**
     * Searches a cached PlotElementComponent instance for a given element type. If no cached instance was found the
     * method will create a new instance.
     */
    private PlotElementComponent getElemComponent(int elemType) {
        PlotElementComponent compo = elemCache.get(new Integer(elemType));
        if (compo == null) {
            // The cases must match the types returned by PlotModel.getElemTypes, or createModel
            // and updateElements throw.
            switch (elemType) {
                case 0:
                    compo = new PlotAppearancePanel("Plot.ColorElemComponent");
                    break;
                case 1:
                    compo = new PlotOptionsPanel("Plot.DataPointElemComponent");
                    break;
                case 2:
                    compo = new Plot3DPanel("Plot.D3ElemComponent");
                    break;
                case 3:
                    compo = new PieOptionsPanel("Plot.PieElemComponent");
                    break;
                case 4:
                    compo = new OutOfScalePanel("Plot.LineElemComponent");
                    break;
                case 5:
                    compo = new XYScaleComponent("Plot.XYElemComponent");
                    break;
                case 6:
                    compo = new GeneralPlotPanel("Plot.LegendElemComponent");
                    break;
                case 7:
                    compo = new BarLayoutPanel("Plot.ContinousBarElemComponent");
                    break;
                default:
                    throw new IllegalArgumentException("'elemType' is illegal");
            }
            // The panel listens to each component exactly once, because registration happens only
            // when the component is first created.
            compo.addPropertyChangeListener("CHART_PROPERTY", this);
            elemCache.put(new Integer(elemType), compo);
        }
        return compo;
    }

}
