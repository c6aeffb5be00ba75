/*
 * Builds the chart dialog's option panel for data point labels and converts between its widgets
 * and a DataPointElement. The constructor creates the widgets and places them on a grid, recording
 * the row of each one. It then wires listeners and subscribes to the style chooser on tab 0 of
 * ChartPropertiesDialog, so that propertyChange can show or hide rows for the current chart style.
 * Any widget change re-fires "CHART_PROPERTY" to listeners of this panel. createElement reads the
 * widgets into a new element and loadElement writes one back, both converting the three size
 * combos between whole percents and fractions.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartModelConverter;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.gui.chartformat.ChartFormatDialog;
import com.inet.designer.chart.plot.model.DataPointElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.designer.swing.widgets.TableLayoutPanel.LayoutEntry;
import com.inet.designer.DesignerFrame;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.format.ChartFormat;
import com.inet.report.chart.plot.AreaStyle;
import com.inet.report.chart.plot.BarStyle;
import com.inet.report.chart.plot.Chart3DStyle;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.ContinuousBarStyle;
import com.inet.report.chart.plot.LineStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.swing.LaF;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides basic layouting for the most basic object within a {@link PlotElement}, the
 * {@link DataPointElement}. This is a generic panel which decides what components need
 * to be displayed based upon the current {@link ChartStyle}
 */
public class PlotOptionsPanel extends PlotElementComponent implements PropertyChangeListener {

    private JCheckBox showIdentifierBox, showValuesBox;
    private JButton formattingButton;
    private ChartAware itemLabelFormula;
    private JRadioButton absoluteValuesButton, cumulativeValuesButton;
    private JCheckBox totalBox;

    private JLabel positionLabel;
    /**
     * Supplies the labels for the position combo keys 10 to 13 from messages; any other key gets a
     * fixed English text instead of a translated one.
     */
    private ChartOptionLabeler positionFormatter = new ChartOptionLabeler() {

        @Override
        protected String getLabel(ChartOption parameter) {
            switch (parameter.getKey()) {
                case 10:
                    return Messages.getMsg("ChartDialog.OutsideOfMax");
                case 11:
                    return Messages.getMsg("ChartDialog.InsideOfMax");
                case 12:
                    return Messages.getMsg("ChartDialog.Center");
                case 13:
                    return Messages.getMsg("ChartDialog.Basis");
                default:
                    return "Unknown position type";
            }
        }
    };
    private JComboBox positionCombo;

    private JLabel alignmentLabel;
    /**
     * Supplies the labels for the alignment combo keys 0 to 2 from messages; any other key falls
     * back to a fixed English text.
     */
    private ChartOptionLabeler alignmentFormatter = new ChartOptionLabeler() {

        @Override
        protected String getLabel(ChartOption parameter) {
            switch (parameter.getKey()) {
                case 0:
                    return Messages.getMsg("ChartDialog.Automatic");
                case 1:
                    return Messages.getMsg("ChartDialog.Vertical");
                case 2:
                    return Messages.getMsg("ChartDialog.Horizontal");
                default:
                    return "Unknown alignment";
            }
        }
    };
    private JComboBox alignmentCombo;

    private JLabel barWidthLabel;
    private Integer[] barWidthValues;
    private ValueComboBox barWidthCombo;

    private Integer[] barMarginValues;
    private ValueComboBox barMarginCombo;

    private JLabel distanceLabel;
    private Integer[] distanceValues;
    private ValueComboBox distanceCombo;

    /**
     * Label format handed on unchanged to createElement; it stays null until loadElement or the
     * formatting dialog assigns it.
     */
    private ChartFormat chartFormat;

    /**
     * Maps each component placed on the option grid to its row index, filled once after layout;
     * propertyChange looks rows up here, so only components added to that grid can be queried.
     */
    private Hashtable<Component, Integer> componentIndexes;

    /**
     * Constructor
     * 
     * @param title The component title. This is the title for the panel and the title for the
     *            corresponding list entry
     */
    public PlotOptionsPanel(String title) {
        super(1, title);
        showIdentifierBox = new CheckBox(Messages.getMsg("ChartDialog.ShowIdentifier"));
        showValuesBox = new CheckBox(Messages.getMsg("ChartDialog.ShowValues"));
        formattingButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getMsg("ChartDialog.Formatting"));
        absoluteValuesButton = new InsetRadioButton(Messages.getMsg("ChartDialog.ShowAbsoluteValues"), true);
        cumulativeValuesButton = new InsetRadioButton(Messages.getMsg("ChartDialog.ShowCumulativeValues"));
        totalBox = new CheckBox(Messages.getMsg("ChartDialog.ShowTotal"));
        positionLabel = new JLabel(Messages.getMsg("ChartDialog.Position"));
        // Both combos hold ChartOption items, which createElement casts back to read the selected
        // key.
        positionCombo = new JComboBox(new ChartOption[] { positionFormatter.createOption(10),
                positionFormatter.createOption(11),
                positionFormatter.createOption(12), positionFormatter.createOption(13) });
        alignmentLabel = new JLabel(Messages.getMsg("ChartDialog.Alignment"));
        alignmentCombo = new JComboBox(new ChartOption[] {
                alignmentFormatter.createOption(0),
                alignmentFormatter.createOption(1),
                alignmentFormatter.createOption(2) });
        barWidthLabel = new JLabel(Messages.getMsg("ChartDialog.BarWidth"));

        barWidthValues = new Integer[20];
        for (int i = 0; i < barWidthValues.length; i++) {
            // With i from 0 to 19 this yields 5, 10, ... 100, the percent choices for bar width.
            barWidthValues[i] = new Integer(5 * (i + 1));
        }
        barWidthCombo = new ValueComboBox(barWidthValues);
        barMarginValues = new Integer[11];
        for (int i = 0; i < barMarginValues.length; i++) {
            // Yields 0, 5, ... 50 percent for the bar margin.
            barMarginValues[i] = 5 * i;
        }
        barMarginCombo = new ValueComboBox(barMarginValues);
        distanceLabel = new JLabel(Messages.getMsg("ChartDialog.Distance"));
        distanceValues = new Integer[7];
        for (int i = 0; i < distanceValues.length; i++) {
            // Yields 0, 5, ... 30 percent for the distance.
            distanceValues[i] = new Integer(5 * i);
        }
        distanceCombo = new ValueComboBox(distanceValues);

        componentIndexes = new Hashtable<Component, Integer>();

        // Layout must run first because it creates itemLabelFormula, which attachListeners
        // registers on; attaching afterwards also keeps the default selections made during layout
        // from firing events.
        layoutComponents();
        attachListeners();

        // let this being notified whenever the ChartStyleChooser
        // updates its selected style
        ChartStyleChooser chooser = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(0);
        chooser.addPropertyChangeListener("CHART_PROPERTY", this);
        // update the enabledness of our components
        propertyChange(new PropertyChangeEvent(chooser, null, null, null));
    }

    /**
     * Adds all needed widgets
     */
    private void layoutComponents() {
        ButtonGroup valueGroup = new ButtonGroup();
        valueGroup.add(absoluteValuesButton);
        valueGroup.add(cumulativeValuesButton);

        barWidthCombo.setValueFormatter(ValueComboBox.ValueFormatter.createPercentFormatter());
        barMarginCombo.setValueFormatter(ValueComboBox.ValueFormatter.createPercentFormatter());
        distanceCombo.setValueFormatter(ValueComboBox.ValueFormatter.createPercentFormatter());

        ReportEditor editor = DesignerFrame.getCurrentDocument();
        itemLabelFormula = new ChartAware(editor.getReport(), 11, "ItemLabelFormula");

        int indent = 10;
        int hGap = 5;
        int vGap = 5;
        // Constraints below use indices 0 to 4 of this six-entry array in their first position and
        // indices 0 to 18 of the 19-entry array in their second, so the second array holds the
        // stacked lines of widgets; the second entry here is 200 - 10 - 5 = 185.
        double[] rows = new double[] { indent, 200 - indent - 5, 130.0, vGap, 25.0,
                vGap };

        // even entries take the preferred size, odd entries are gaps
        double[] cols = new double[19];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = ((i & 0x01) == 0 ? -2.0 : hGap);
        }
        TableLayoutPanel optionPanel = new TableLayoutPanel(new double[][] { rows, cols });
        optionPanel.setHorizontalGap(5);
        optionPanel.setVerticalGap(5);

        // adds all components
        optionPanel.add(showIdentifierBox, "0,0,1,0,l,f");
        optionPanel.add(showValuesBox, "0,2,1,2,l,f");
        optionPanel.add(formattingButton, "2,2");
        optionPanel.add(itemLabelFormula, "4,2");
        optionPanel.add(absoluteValuesButton, "1,4,l,f");
        optionPanel.add(cumulativeValuesButton, "1,6,l,f");
        optionPanel.add(totalBox, "1,8,l,f");
        optionPanel.add(positionLabel, "0,10,1,10");
        optionPanel.add(positionCombo, "2,10");
        optionPanel.add(alignmentLabel, "0,12,1,12");
        optionPanel.add(alignmentCombo, "2,12");
        optionPanel.add(barWidthLabel, "0,14,1,14");
        optionPanel.add(barWidthCombo, "2,14");
        optionPanel.add(distanceLabel, "0,16,1,16");
        optionPanel.add(distanceCombo, "2,16");
        optionPanel.add(new JLabel(Messages.getMsg("ChartDialog.BarMargin")), "0,18,1,18");
        optionPanel.add(barMarginCombo, "2,18");

        addContent(optionPanel);

        // store the row of each component
        Component[] components = optionPanel.getComponents();
        for (Component component : components) {
            // Labels and combos sharing a line get the same row, for example positionLabel and
            // positionCombo both on row 10, so toggling that row later hides or shows both
            // together.
            componentIndexes.put(component, new Integer(optionPanel.getRowOf(component)));
        }

        // Defaults are the first position, the first alignment, 100 percent width, 20 percent
        // margin and 5 percent distance; the int casts truncate the products, so 0.2 * 100.0 gives
        // 20.
        positionCombo.setSelectedIndex(0);
        alignmentCombo.setSelectedIndex(0);
        barWidthCombo.setSelectedItem(new Integer((int)(1.0 * 100.0)));
        barMarginCombo.setSelectedItem(new Integer((int)(0.2 * 100.0)));
        distanceCombo.setSelectedItem(new Integer((int)(0.05 * 100.0)));
    }

    /**
     * Code which ties all event types to this panel
     */
    private void attachListeners() {
        ItemListener itemListener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // the show values box and the radio buttons influence which components are shown
                if (e.getSource() == showValuesBox || e.getSource() instanceof JRadioButton) {
                    propertyChange(null);
                }
                // The old value is this panel and the new value null, which differ, so the event
                // is always delivered; combo boxes report a deselect and a select per change, so
                // listeners can be notified twice.
                firePropertyChange("CHART_PROPERTY", PlotOptionsPanel.this, null);
            }
        };
        showIdentifierBox.addItemListener(itemListener);
        showValuesBox.addItemListener(itemListener);
        absoluteValuesButton.addItemListener(itemListener);
        cumulativeValuesButton.addItemListener(itemListener);
        totalBox.addItemListener(itemListener);
        positionCombo.addItemListener(itemListener);
        alignmentCombo.addItemListener(itemListener);
        barWidthCombo.addItemListener(itemListener);
        barMarginCombo.addItemListener(itemListener);
        distanceCombo.addItemListener(itemListener);

        formattingButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel's window must be a JDialog for this cast to succeed; the current
                // chartFormat is handed to the format dialog as its starting value.
                JDialog dialog = (JDialog)SwingUtilities.getWindowAncestor(formattingButton);
                ChartFormatDialog formatDialog = new ChartFormatDialog(dialog, chartFormat);
                if (!formatDialog.isConfirmed()) {
                    chartFormat = formatDialog.getFormat();
                    firePropertyChange("CHART_PROPERTY", PlotOptionsPanel.this, null);
                }
            }
        });

        // Edits to the label formula only need re-notification, since they never change which rows
        // are visible.
        itemLabelFormula.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                firePropertyChange("CHART_PROPERTY", PlotOptionsPanel.this, null);
            }
        });
    }

    /**
     * Invoked whenever the chart style changes
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The style is read from the dialog rather than from the event, which lets this method run
        // with a null or synthetic event.
        ChartPropertiesDialog dialog = ChartPropertiesDialog.getInstance();
        ChartStyle chartStyle = dialog.getChartStyle();
        int styleType = ChartModelConverter.getStyleType(chartStyle);

        // disable certain components if the style is a 3D surface
        boolean disableAll = chartStyle instanceof Chart3DStyle && ((Chart3DStyle)chartStyle).isSurface();
        showIdentifierBox.setEnabled(!disableAll);
        showValuesBox.setEnabled(!disableAll);
        formattingButton.setEnabled(!disableAll);
        boolean simpleChart = isSimpleChart(chartStyle);
        itemLabelFormula.setVisible(showValuesBox.isEnabled() & simpleChart);

        TableLayoutPanel content = (TableLayoutPanel)getContent();
        // store if the show value box is currently selected
        boolean valuesBoxSelected = showValuesBox.isSelected();

        // disable certain components based upon selection for the style
        boolean enableCumulativeValues = valuesBoxSelected && isPercentOrStacked(chartStyle);
        // Absolute and cumulative buttons always share visibility: both appear only when values
        // are shown and the style is percent or stacked.
        boolean enabledAbsoluteValues = enableCumulativeValues;
        // The total box appears only for the stacked or boxed bar styles, and only while absolute
        // values are selected or values are not shown; for example BAR2D_STACKED with values
        // unchecked shows it, while cumulative values hide it.
        boolean enableTotalBox = (chartStyle.equals(BarStyle.BAR2D_STACKED)
                || chartStyle.equals(BarStyle.BAR3D_STACKED) || chartStyle
                        .equals(BarStyle.BAR2D_BOXED)) & (absoluteValuesButton.isSelected() || !valuesBoxSelected);
        // The numeric style types come from ChartModelConverter; any AreaStyle also gets the
        // position combo, whatever its type code.
        boolean enablePositionCombo = styleType == 2
                || styleType == 5 || styleType == 7
                || chartStyle instanceof AreaStyle;
        boolean enableAlignmentCombo = styleType == 2 || styleType == 7;
        boolean enableBarWidthCombo = styleType == 2;
        boolean enableDistanceCombo = styleType == 4;

        LayoutEntry entry1 = new LayoutEntry(componentIndexes.get(absoluteValuesButton).intValue(),
                enabledAbsoluteValues);
        LayoutEntry entry2 = new LayoutEntry(componentIndexes.get(cumulativeValuesButton).intValue(),
                enableCumulativeValues);
        LayoutEntry entry3 = new LayoutEntry(componentIndexes.get(totalBox).intValue(), enableTotalBox);
        LayoutEntry entry4 = new LayoutEntry(componentIndexes.get(positionCombo).intValue(), enablePositionCombo);
        LayoutEntry entry5 = new LayoutEntry(componentIndexes.get(alignmentCombo).intValue(), enableAlignmentCombo);
        LayoutEntry entry6 = new LayoutEntry(componentIndexes.get(barWidthCombo).intValue(), enableBarWidthCombo);
        LayoutEntry entry7 = new LayoutEntry(componentIndexes.get(distanceCombo).intValue(), enableDistanceCombo);
        // The bar margin row follows the bar width flag rather than having a condition of its own.
        LayoutEntry entry8 = new LayoutEntry(componentIndexes.get(barMarginCombo).intValue(), enableBarWidthCombo);
        // Each component row is paired with the gap row above it so both disappear together, for
        // example the total box on row 8 with gap row 7.
        content.setRowVisibilities(new LayoutEntry[] { entry1, createOffsetEntry(entry1), entry2,
                createOffsetEntry(entry2), entry3, createOffsetEntry(entry3), entry4, createOffsetEntry(entry4), entry5,
                createOffsetEntry(entry5), entry6, createOffsetEntry(entry6), entry7, createOffsetEntry(entry7), entry8,
                createOffsetEntry(entry8) });
        // Row visibility changes alter the layout, so the panel is laid out again and redrawn.
        revalidate();
        repaint();
    }

    /**
     * Checks if the chart style is a simple one: a simple bar, line or continuous bar or a percent area
     * 
     * @param chartStyle The chart style to check
     * @return <code>true</code> if the chart style is a simple one, <code>false</code> otherwise
     */
    public boolean isSimpleChart(ChartStyle chartStyle) {
        // Starts as true, so any style not matched below, or a bar, line, area or continuous bar
        // that passes its own check, counts as simple; pie and 3D styles are never simple.
        boolean simpleChart = true;
        if (chartStyle instanceof BarStyle && !((BarStyle)chartStyle).isSimpleBar()) {
            simpleChart = false;
        } else if (chartStyle instanceof LineStyle && !((LineStyle)chartStyle).isSimpleLine()) {
            simpleChart = false;
        } else if (chartStyle instanceof AreaStyle && !((AreaStyle)chartStyle).isPercentArea()) {
            simpleChart = false;
        } else if (chartStyle instanceof ContinuousBarStyle && !((ContinuousBarStyle)chartStyle).isSimpleBar()) {
            simpleChart = false;
        } else if (chartStyle instanceof PieStyle) {
            simpleChart = false;
        } else if (chartStyle instanceof Chart3DStyle) {
            simpleChart = false;
        }
        return simpleChart;
    }

    /**
     * Checks if the given chart is either a percent or stacked one
     * 
     * @param chartStyle The chart style to check
     * @return <code>true</code> if the chart style is a percent or stacked one, <code>false</code>
     *         otherwise
     */
    private static boolean isPercentOrStacked(ChartStyle chartStyle) {
        // Only bar and line styles are checked for percent or stacked variants; every AreaStyle
        // counts, and all other styles return false.
        if (chartStyle instanceof BarStyle) {
            BarStyle barStyle = (BarStyle)chartStyle;
            return barStyle.isPercentBar() || barStyle.isStackedBar();
        }
        if (chartStyle instanceof LineStyle) {
            LineStyle lineStyle = (LineStyle)chartStyle;
            return lineStyle.isPercentLine() || lineStyle.isStackedLine();
        }
        if (chartStyle instanceof AreaStyle) {
            return true;
        }

        return false;
    }

    /**
     * Creates an entry for the row above the given one with the same visibility
     */
    private LayoutEntry createOffsetEntry(LayoutEntry original) {
        // For a component on row 10 this produces an entry for gap row 9 with the same visibility.
        return new LayoutEntry(original.getRowIndex() - 1, original.isVisible());
    }

    /**
     * Creates the representation of this {@link PlotOptionsPanel}
     */
    @Override
    public PlotElement createElement() {
        // Widgets map to element properties as follows: the identifier box to show values, the
        // values box to show categories, the cumulative button to show series names, the total box
        // to show percent, the position key to max points and the alignment key to label offset;
        // loadElement reads them back in the same pairs.
        DataPointElement element = new DataPointElement();
        element.setShowValues(showIdentifierBox.isSelected());
        element.setShowCategories(showValuesBox.isSelected());
        // A hidden formula field, which occurs for non-simple or surface styles, stores null so no
        // formula is kept for those styles.
        if (itemLabelFormula.isVisible()) {
            element.setLabelFormula(itemLabelFormula.getFormula());
        } else {
            element.setLabelFormula(null);
        }
        element.setLabelFormat(chartFormat);
        element.setShowSeriesNames(cumulativeValuesButton.isSelected());
        element.setShowPercent(totalBox.isSelected());
        element.setMaxPoints(((ChartOption)positionCombo.getSelectedItem()).getKey());
        element.setLabelOffset(((ChartOption)alignmentCombo.getSelectedItem()).getKey());
        Integer width = (Integer)barWidthCombo.getSelectedItem();
        // Combo values are whole percents converted to fractions, so a selected 20 becomes 0.2.
        element.setPointSize(new Double(width.doubleValue() / 100));// percentage value
        Integer margin = (Integer)barMarginCombo.getSelectedItem();
        element.setHitRadius(new Double(margin.doubleValue() / 100));// percentage value
        Integer dist = (Integer)distanceCombo.getSelectedItem();
        element.setHitTolerance(new Double(dist.doubleValue() / 100));// percentage value
        return element;
    }

    /**
     * Loads the given {@link PlotElement} if it is a {@link DataPointElement}
     */
    @Override
    public void loadElement(PlotElement element) {
        // Elements of other types are ignored and the widgets keep their current state.
        if (!(element instanceof DataPointElement)) {
            return;
        }
        DataPointElement dataElement = (DataPointElement)element;
        // Setting selections here fires the item listeners, so loading also recomputes row
        // visibility and emits CHART_PROPERTY events.
        showIdentifierBox.setSelected(dataElement.getShowValues());
        showValuesBox.setSelected(dataElement.getShowCategories());
        itemLabelFormula.setFormula(dataElement.getLabelFormula());
        chartFormat = dataElement.getLabelFormat();
        // Selecting one radio button clears the other through their ButtonGroup, so exactly one
        // ends up selected.
        if (dataElement.getShowSeriesNames()) {
            cumulativeValuesButton.setSelected(true);
        } else {
            absoluteValuesButton.setSelected(true);
        }
        totalBox.setSelected(dataElement.getShowPercent());
        int maxPoint = dataElement.getMaxPoints();
        // A new option is built from the stored key, and selection succeeds only if it matches one
        // of the listed options.
        positionCombo.setSelectedItem(positionFormatter.createOption(maxPoint));
        int offset = dataElement.getLabelOffset();
        alignmentCombo.setSelectedItem(alignmentFormatter.createOption(offset));
        // we have to load some special data here as the combo boxes don't have any special
        // internal value behind the scenes so we have to transform our percentage value
        // to the closest possible one
        Double pointSize = dataElement.getPointSize();
        if (pointSize != null) {
            // The fraction is truncated to a whole percent: 0.375 gives 37, which lies between 5
            // and 100 and is passed to insertSorted before being selected; 0.02 gives 2 and is
            // raised to 5, while 1.5 gives 150 and is lowered to 100.
            int percentageSize = (int)(pointSize * 100);// percentage value
            if (percentageSize < 5) {// first value in combo box
                barWidthCombo.setSelectedItem(new Integer(5));
            } else if (percentageSize > 100) {// last value in combo box
                barWidthCombo.setSelectedItem(new Integer(100));
            } else {
                Integer ps = new Integer(percentageSize);
                barWidthCombo.insertSorted(ps);
                barWidthCombo.setSelectedItem(ps);
            }
        }
        Double pointMargin = dataElement.getHitRadius();
        if (pointMargin != null) {
            int percentageMargin = (int)(pointMargin * 100);// percentage value
            // Bounds come from the list itself, here 0 and 50, so out-of-range margins snap to the
            // nearest end.
            int minMargin = barMarginValues[0];
            int maxMargin = barMarginValues[barMarginValues.length - 1];
            if (percentageMargin < minMargin) {
                barMarginCombo.setSelectedItem(new Integer(minMargin));
            } else if (percentageMargin > maxMargin) {
                barMarginCombo.setSelectedItem(new Integer(maxMargin));
            } else {
                Integer pm = new Integer(percentageMargin);
                barMarginCombo.insertSorted(pm);
                barMarginCombo.setSelectedItem(pm);
            }
        }
        Double hitTolerance = dataElement.getHitTolerance();
        if (hitTolerance != null) {
            int percentageDistance = (int)(hitTolerance * 100);// percentage value
            final int minDist = 0;
            // 30 matches the last entry of distanceValues, 5 times 6.
            final int maxDist = 30;
            if (percentageDistance < minDist) {
                distanceCombo.setSelectedItem(new Integer(minDist));
            } else if (percentageDistance > maxDist) {
                distanceCombo.setSelectedItem(new Integer(maxDist));
            } else {
                Integer pd = new Integer(percentageDistance);
                distanceCombo.insertSorted(pd);
                distanceCombo.setSelectedItem(pd);
            }
        }
    }

    /**
     * Little helper class to remove the left inset of a radio button
     */
    private class InsetRadioButton extends JRadioButton {

        public InsetRadioButton(String text) {
            this(text, false);
        }

        public InsetRadioButton(String text, boolean selected) {
            super(text, selected);
        }

        @Override
        public Insets getInsets() {
            Insets boader = super.getInsets();
            if (boader != null) {
                return new Insets(boader.top, 0, boader.bottom, boader.right);
            }
            return boader;
        }
    }
}
