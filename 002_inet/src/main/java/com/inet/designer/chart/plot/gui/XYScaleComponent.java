package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.plot.model.XYElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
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
 * Panel for editing settings of XY chart.
 *
 *
 */
public class XYScaleComponent extends PlotElementComponent implements PropertyChangeListener {

    /**
     * Label for the bubble scale field.
     */
    private JLabel scaleLabel;

    private NumberField scaleField;

    /**
     * Construct a new XYScaleComponent instance.
     */
    public XYScaleComponent(String name) {
        // Type 5 matches XYElement.
        super(5, name);

        scaleLabel = new JLabel(Messages.getString("ChartDialog.Scale"));
        // The field takes numbers that the initLayout bounds limit to between 0 and 1.
        scaleField = new NumberField(1);

        initLayout();
        initListeners();
    }

    /**
     * Method that lays all components out.
     */
    private void initLayout() {
        // Both bounds are included, so 0.0 and 1.0 are accepted.
        scaleField.setMinValue(new Double(0.0), true);
        scaleField.setMaxValue(new Double(1.0), true);

        // Two columns, 200 and 130 wide, in one row.
        double[][] size = {
                { 200, 130 },
                { -2.0 } };

        TableLayoutPanel paramsPanel = new TableLayoutPanel(size);
        paramsPanel.setHorizontalGap(5);
        paramsPanel.setVerticalGap(5);
        paramsPanel.add(scaleLabel, "0,0");
        paramsPanel.add(scaleField, "1,0");

        addContent(paramsPanel);

        // Starts at 0.3, the same value as the XYElement default.
        scaleField.setNumber(0.3d);
    }

    /**
     * Method that adds all necessary listeners.
     */
    private void initListeners() {
        // Every edit to the field is reported as a chart property change, so the preview follows
        // the typed value.
        DocumentListener listener = new DocumentListener() {

            /**
             * Called when a change has been done in the underlying text field.
             *
             * @param documentEvent The document event.
             */
            @Override
            public void removeUpdate(DocumentEvent documentEvent) {
                firePropertyChange("CHART_PROPERTY", XYScaleComponent.this, null);
            }

            /**
             * Called when a change has been done in the underlying text field.
             *
             * @param documentEvent The document event.
             */
            @Override
            public void insertUpdate(DocumentEvent documentEvent) {
                firePropertyChange("CHART_PROPERTY", XYScaleComponent.this, null);
            }

            /**
             * Called when a change has been done in the underlying text field.
             *
             * @param documentEvent The document event.
             */
            @Override
            public void changedUpdate(DocumentEvent documentEvent) {
                firePropertyChange("CHART_PROPERTY", XYScaleComponent.this, null);
            }
        };

        scaleField.getDocument().addDocumentListener(listener);
        ChartStyleChooser chooser =
                (ChartStyleChooser) ChartPropertiesDialog.getInstance().getTabComponent(0);
        chooser.addPropertyChangeListener("CHART_PROPERTY", this);
        // A synthetic event sets the initial enabled state without waiting for a real style
        // change.
        propertyChange(new PropertyChangeEvent(chooser, null, null, null));
    }

    /**
     * Fired when the chart type has been changed.
     *
     * @param evt the event.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
        // The scale only applies to bubble charts, so the field is disabled for every other XY
        // style.
        scaleField.setEnabled(XYStyle.BUBBLE.equals(style));
    }

    /**
     * Return the XY element this panel describes.
     */
    @Override
    public PlotElement createElement() {
        XYElement elem = new XYElement();
        Number num = scaleField.getNumber();
        // An empty field gives a null bubble scale.
        elem.setBubbleScale(num == null ? null : new Double(num.doubleValue()));
        return elem;
    }

    /**
     * Load the given XY element.
     */
    @Override
    public void loadElement(PlotElement elem) {
        // Any element that is not an XYElement, including null, is ignored and the field keeps its
        // value.
        if (!(elem instanceof XYElement)) {
            return;
        }
        XYElement xyElem = (XYElement) elem;
        scaleField.setNumber(xyElem.getBubbleScale());
    }

}
