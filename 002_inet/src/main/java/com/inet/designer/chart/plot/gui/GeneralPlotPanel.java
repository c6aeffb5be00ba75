/*
 * Edits a chart legend's settings: placement, pie legend layout, background color, border line
 * style, marker shape and marker size. createElement reads the controls into a new LegendElement,
 * and loadElement pushes a LegendElement's values back into them. Every edit fires a
 * "CHART_PROPERTY" change with the panel as old value. The panel also listens to the style chooser
 * on tab 0 of the ChartPropertiesDialog instance. On each style change it hides the pie layout
 * rows unless the style is exactly PieStyle, and hides the marker rows when
 * ChartUtils.isNotLineStyle is false.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.chart.axis.gui.LineStyleChooser;
import com.inet.designer.chart.plot.model.LegendElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ColorChooser;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.util.ColorUtils;
import com.inet.report.chart.LegendPlacement;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ItemShape;
import com.inet.report.chart.plot.PieLegendLayout;
import com.inet.report.chart.plot.PieStyle;
import com.inet.swing.widgets.NumberField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The general-panel shows the legend position, the pie legend layout, background-color, legend border,
 * marker shape and marker size.
 */
@SuppressWarnings("serial")
public class GeneralPlotPanel extends PlotElementComponent implements PropertyChangeListener {

    private JLabel positionLabel = new JLabel(Messages.getMessage( "ChartDialog.Position" ));
    private JLabel layoutLabel = new JLabel(Messages.getMessage( "ChartDialog.Layout" ));
    private JLabel backgroundColorLabel = new JLabel(Messages.getMessage( "ChartDialog.BackgroundColor" ));
    private JLabel markerShapeLabel = new JLabel(Messages.getMessage( "ChartDialog.MarkerShape" ));
    private JLabel markerSizeLabel = new JLabel(Messages.getMessage( "ChartDialog.MarkerSize" ));
    /**
     * loadElement matches these options by identity (==) against the element's LegendPlacement,
     * and the default selection in initLayout picks index 2, so reordering this array changes the
     * default.
     */
    private ChartOption[] legendPlacements = new ChartOption[]{new ChartOption(LegendPlacement.NONE, Messages.getMessage( "None" )),
    		new ChartOption(LegendPlacement.LEFT, Messages.getMessage( "Left" )), new ChartOption(LegendPlacement.RIGHT, Messages.getMessage( "Right" )),
    		new ChartOption(LegendPlacement.BOTTOM, Messages.getMessage( "Bottom" ))};
    private JComboBox legendCombo = new JComboBox<>(legendPlacements);
    private ChartOption[] pieLegendLayouts = new ChartOption[]{
                                               new ChartOption(PieLegendLayout.SHOW_LABEL, Messages.getMessage( "ChartDialog.Label" )),
                                               new ChartOption(PieLegendLayout.SHOW_LABEL_AND_AMOUNT, Messages.getMessage( "ChartDialog.LabelAmount" )),
                                               new ChartOption(PieLegendLayout.SHOW_LABEL_AND_PERCENTAGE, Messages.getMessage( "ChartDialog.LabelPercentage" )),
                                               new ChartOption(PieLegendLayout.SHOW_LABEL_AND_AMOUNT_AND_PERCENTAGE, Messages.getMessage( "ChartDialog.LabelAmountPercentage" ))};
    private JComboBox pieLegendLayoutCombo = new JComboBox<>(pieLegendLayouts);
    private ColorChooser backgroundColorChooser = new ColorChooser(true);
    private JLabel legendBorderLabel = new JLabel(Messages.getMessage( "ChartDialog.LegendBorder" ));
    private LineStyleChooser borderPanel = new LineStyleChooser();
    /**
     * The first entry, built with the no-argument ItemShape, is the automatic choice. loadElement
     * matches entries only by getShapeType, so each entry needs its own shape type or later ones
     * become unreachable.
     */
    private ChartOption[] markerShapes = new ChartOption[]{
                                           new ChartOption(new ItemShape(), Messages.getMessage( "ChartDialog.Automatic" )),
                                           new ChartOption(new ItemShape(1, 1.0), Messages.getMessage( "ChartDialog.ShapeRectangle" )),
                                           new ChartOption(new ItemShape(2, 1.0), Messages.getMessage( "ChartDialog.ShapeCircle" )),
                                           new ChartOption(new ItemShape(3, 1.0), Messages.getMessage( "ChartDialog.ShapeDiamond" )),
                                           new ChartOption(new ItemShape(4, 1.0), Messages.getMessage( "ChartDialog.ShapeTriangle" ))};
    private JComboBox markerShapeCombo = new JComboBox<>(markerShapes);
    /**
     * Limited to 0..10 in initLayout and preset to 1.0 there.
     */
    private NumberField markerSizeField = new NumberField(1);

    /**
     * initLayout runs before initListeners, so the default selections made in initLayout produce
     * no CHART_PROPERTY events. The cast assumes tab 0 of the dialog is already a
     * ChartStyleChooser; otherwise construction fails with a ClassCastException.
     */
    public GeneralPlotPanel(String title) {
        super(6, title);
        initLayout();
        initListeners();
        ChartStyleChooser chooser = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(0);
        chooser.addPropertyChangeListener("CHART_PROPERTY", this);
        // The listener only reacts to later style changes, so a synthetic event applies the row
        // visibility for the current style right away.
        propertyChange(new PropertyChangeEvent(chooser, null, null, null));
    }

    private void initLayout() {
        markerSizeField.setMinValue(0d, true);
        markerSizeField.setMaxValue(10d, true);
        // Controls sit on the even rows 0..10, with 5-pixel spacer rows between them.
        // propertyChange toggles rows 1–2 (spacer and pie layout) and rows 8–10 (marker shape,
        // spacer, marker size) by these positions, so adding or moving rows means updating those
        // entries too.
        double[][] sizes = {
                {200, 130}, // columns
                {-2.0, 5, -2.0, 5, -2.0, 5, -2.0, 5, -2.0, 5, -2.0} // rows
        };
        TableLayoutPanel panel = new TableLayoutPanel(sizes);
        panel.setHorizontalGap(5);
        panel.add(positionLabel, "0,0");
        panel.add(legendCombo, "1,0");
        panel.add(layoutLabel, "0,2");
        panel.add(pieLegendLayoutCombo, "1,2");
        panel.add(backgroundColorLabel, "0,4");
        panel.add(backgroundColorChooser, "1,4");
        panel.add(legendBorderLabel, "0,6,l,f");
        panel.add(borderPanel, "1,6,f,c");
        panel.add(markerShapeLabel, "0,8");
        panel.add(markerShapeCombo, "1,8");
        panel.add(markerSizeLabel, "0,10");
        panel.add(markerSizeField, "1,10");
        addContent(panel);
        legendCombo.setSelectedIndex(2); // LegendPlacement.RIGHT
        pieLegendLayoutCombo.setSelectedIndex(0); // PieLegendLayout.SHOW_LABEL
        markerShapeCombo.setSelectedIndex(0); // automatic shape
        markerSizeField.setNumber(new Double(1.0));
        // default border color
        borderPanel.getLineStyle().setColor(ColorUtils.toJavaColor(0));
    }

    /**
     * All listeners fire the same event with this panel as old value and null as new value.
     * Because the two always differ, PropertyChangeSupport never suppresses it.
     */
    private void initListeners() {
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }
        };
        // ItemListener is called for both the DESELECTED and the SELECTED item, so one combo
        // change here yields two CHART_PROPERTY events.
        legendCombo.addItemListener(itemListener);
        pieLegendLayoutCombo.addItemListener(itemListener);
        markerShapeCombo.addItemListener(itemListener);
        ChangeListener changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }
        };
        backgroundColorChooser.addChangeListener(changeListener);
        borderPanel.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }
        });
        DocumentListener documentListener = new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }

            public void insertUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }

            public void changedUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", GeneralPlotPanel.this, null);
            }
        };
        // Fires on every insert or remove in the field's document, so partially typed values also
        // trigger a notification.
        markerSizeField.getDocument().addDocumentListener(documentListener);
    }

    /**
     * The event content is ignored; the current style is always read from the dialog. Row 1 and
     * row 2 are shown only when the style's class is exactly PieStyle, so a subclass of PieStyle
     * counts as not pie.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
        TableLayoutPanel tableLayoutPanel = (TableLayoutPanel)getContent();
        boolean enabled = style.getClass() == PieStyle.class;
        TableLayoutPanel.LayoutEntry layout2 = new TableLayoutPanel.LayoutEntry(1, enabled);
        TableLayoutPanel.LayoutEntry layout4 = new TableLayoutPanel.LayoutEntry(2, enabled);
        // True shows rows 8 to 10 (marker shape and size); false hides them.
        boolean enabled2 = ChartUtils.isNotLineStyle(style);
        TableLayoutPanel.LayoutEntry layout6 = new TableLayoutPanel.LayoutEntry(8, enabled2);
        TableLayoutPanel.LayoutEntry layout7 = new TableLayoutPanel.LayoutEntry(9, enabled2);
        TableLayoutPanel.LayoutEntry layout8 = new TableLayoutPanel.LayoutEntry(10, enabled2);
        tableLayoutPanel.setRowVisibilities(new TableLayoutPanel.LayoutEntry[] {layout2, layout4, layout6, layout7, layout8});
    }

    @Override
    public PlotElement createElement() {
        LegendElement legCompData = new LegendElement();
        legCompData.setPlacement(((LegendPlacement)((ChartOption)legendCombo.getSelectedItem()).getValue()));
        legCompData.setLayout(((PieLegendLayout)((ChartOption)pieLegendLayoutCombo.getSelectedItem()).getValue()));
        legCompData.setSelectedIndex(backgroundColorChooser.getColorValue());
        legCompData.setLegendBorder(borderPanel.getLineStyle());
        legCompData.setLegendShape(((ItemShape)((ChartOption)markerShapeCombo.getSelectedItem()).getValue()).copy());
        Number num = markerSizeField.getNumber();
        legCompData.setLegendScale(num == null ? null : new Double(num.doubleValue()));
        return legCompData;
    }

    @Override
    public void loadElement(PlotElement element) {
        if (!(element instanceof LegendElement)) {
            return;
        }
        LegendElement legCompData = (LegendElement)element;
        // Placement and layout are compared with ==, so only the same constant instances match;
        // with no match the combo keeps its previous selection.
        for (ChartOption option : legendPlacements) {
            if (option.getValue() == legCompData.getPlacement()) {
                legendCombo.setSelectedItem(option);
                break;
            }
        }
        for (ChartOption option : pieLegendLayouts) {
            if (option.getValue() == legCompData.getLayout()) {
                pieLegendLayoutCombo.setSelectedItem(option);
                break;
            }
        }
        backgroundColorChooser.setColorValue(legCompData.getSelectedIndex());
        borderPanel.setLineStyle(legCompData.getLegendBorder());
        // Requires getLegendShape() to be non-null. A shape type missing from markerShapes leaves
        // the previous marker selection in place.
        for (ChartOption option : markerShapes) {
            if (legCompData.getLegendShape().getShapeType() == ((ItemShape)option.getValue()).getShapeType()) {
                markerShapeCombo.setSelectedItem(option);
                break;
            }
        }
        markerSizeField.setNumber(legCompData.getLegendScale());
    }

    /**
     * Only placement, background color and border are toggled; the pie layout combo and the marker
     * shape and size controls keep their enabled state.
     */
    public void setControlsEnabled(boolean enabled) {
        legendCombo.setEnabled(enabled);
        backgroundColorChooser.setEnabled(enabled);
        borderPanel.setEnabled(enabled);
    }

}
