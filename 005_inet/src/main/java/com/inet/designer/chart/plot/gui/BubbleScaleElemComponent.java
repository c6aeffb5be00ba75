/*
 * Edits the bubble scale of an XY plot through one number field limited to 0 through 1, and fills
 * or reads an XYPlotModel with that value. The field is enabled only while the chart style in
 * ChartContext is XYStyle.BUBBLE. That state is checked once at construction and again on each
 * CHART_PROPERTY event from the style panel at index 0. Every text change in the field fires
 * CHART_PROPERTY with this component as the old value, so the parent panel hears about each edit.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartContext;
import com.inet.designer.chart.plot.model.PlotItemModel;
import com.inet.designer.chart.plot.model.XYPlotModel;
import com.inet.designer.chart.style.gui.ChartStylePanel;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.XYStyle;
import com.inet.swing.widgets.NumberField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel for elements of the type xyPlot.
 */
public class BubbleScaleElemComponent extends ElemComponent implements PropertyChangeListener {

    private JLabel lScale = new JLabel(LanguageMessages.getMessage("ChartDialog.Scale"));
    private NumberField scaleField = new NumberField(1);

    /**
     * Creates a new panel.
     *
     * @param name element name
     */
    public BubbleScaleElemComponent( String name ) {
        // Element type 5 is the same type that XYPlotModel uses and that PlotSettingsPanel maps to
        // this class.
        super(5, name);

        // The layout is built before the listeners are bound, so setting the default 0.3 fires no
        // CHART_PROPERTY event.
        buildLayout();
        bindListeners();
    }


    private void buildLayout() {
        scaleField.setMinValue(new Double(0), true);
        scaleField.setMaxValue(new Double(1.0), true);

        // The layout has two columns, 200 and 130 wide, and a single row: the label goes in cell
        // 0,0 and the field in cell 1,0.
        double[][] size = {{200, 130}, {-2.0}};

        TableLayoutPanel bubbleScale = new TableLayoutPanel(size);
        bubbleScale.setSpacing(5);
        bubbleScale.add(lScale, "0,0");
        bubbleScale.add(scaleField, "1,0");

        addContent(bubbleScale);

        // This matches the default scale that XYPlotModel starts with.
        double defaultScale = 0.3;

        scaleField.setNumber(defaultScale);
    }


    private void bindListeners() {
        // Insert, remove and attribute changes all fire the same event. The old value is this
        // component and the new value is null, so the two always differ and the event is always
        // delivered.
        DocumentListener dl = new DocumentListener() {

            @Override
            public void removeUpdate( DocumentEvent e ) {
                firePropertyChange("CHART_PROPERTY", BubbleScaleElemComponent.this, null);
            }

            @Override
            public void insertUpdate( DocumentEvent e ) {
                firePropertyChange("CHART_PROPERTY", BubbleScaleElemComponent.this, null);
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                firePropertyChange("CHART_PROPERTY", BubbleScaleElemComponent.this, null);
            }
        };

        scaleField.getDocument().addDocumentListener(dl);
        // The panel at index 0 must be a ChartStylePanel, or this cast throws ClassCastException.
        ChartStylePanel sPanel = (ChartStylePanel)ChartContext.getInstance().getPanel(0);
        sPanel.addPropertyChangeListener("CHART_PROPERTY", this);
        // A synthetic event sets the enabled state from the current style without waiting for the
        // first style change.
        propertyChange(new PropertyChangeEvent(sPanel, null, null, null));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        ChartStyle style = ChartContext.getInstance().getChartStyle();
        // Any other style, including a null style, disables the field.
        scaleField.setEnabled(XYStyle.BUBBLE.equals(style));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public PlotItemModel createElemModel() {
        XYPlotModel model = new XYPlotModel();
        Number scale = scaleField.getNumber();
        // An empty field gives a null scale in the model. Otherwise the number is copied into a
        // new Double.
        model.setScale(scale == null ? null : new Double(scale.doubleValue()));
        return model;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void applyElemModel( PlotItemModel model ) {
        // Models of any other type are ignored, and the field keeps its current value.
        if (!(model instanceof XYPlotModel)) {
            return;
        }
        XYPlotModel xyModel = (XYPlotModel)model;
        scaleField.setNumber(xyModel.getScale());
    }
}
