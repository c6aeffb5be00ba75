/*
 * Edits a PieElement: an ignore-null checkbox, a start angle of 0..360, a slice thickness of
 * 1..100, a comma-separated list of 1-based slice numbers to pull out, and a pull-out percentage
 * from 10 to 100. createElement turns the slice numbers into 0-based indexes and the percentage
 * into a ratio; loadElement reverses both. The pull-out text is checked on every edit: invalid
 * text turns the field red and disables the percentage combo. The panel listens to the chart style
 * chooser on tab 0 of the dialog and enables slice thickness only for the RING2D and RING3D
 * styles.
 */
package com.inet.designer.chart.plot.gui;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.plot.model.PieElement;
import com.inet.designer.chart.plot.model.PlotElement;
import com.inet.designer.chart.style.gui.ChartStyleChooser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.lib.swing.widgets.CheckBox;
import com.inet.report.chart.plot.ChartStyle;
import com.inet.report.chart.plot.PieStyle;
import com.inet.swing.widgets.NumberField;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The PieOptionsPanel shows start-angle, slice thickness and pull-out slice attributes.
 */
@SuppressWarnings("serial")
public class PieOptionsPanel extends PlotElementComponent implements PropertyChangeListener {

    /**
     * Used both to split the pull-out text and to join it in loadElement, so the two stay in step.
     */
    private final String separator = ",";
    private JCheckBox ignoreNullValuesCheck = new CheckBox(Messages.getMessage( "ChartDialog.IgnoreNullValues" ));
    private JLabel startAngleLabel = new JLabel(Messages.getMessage( "ChartDialog.StartAngle" ));
    private NumberField startAngleField = new NumberField(1);
    private JLabel sliceThicknessLabel = new JLabel(Messages.getMessage( "ChartDialog.PieSliceThickness" ));
    private NumberField sliceThicknessField = new NumberField(0);
    private JLabel pieSliceLabel = new JLabel(Messages.getMessage( "ChartDialog.PieSlice" ));
    private JTextField pullOutField = new JTextField();
    private JLabel pullOutLabel = new JLabel(Messages.getMessage( "ChartDialog.PullOut" ));
    /**
     * Filled in the constructor with 10, 20, ... 100 (10 * (i + 1) for i = 0..9).
     */
    private Integer[] pullOutValues = new Integer[10];
    private ValueComboBox pullOutCombo;

    /**
     * pullOutCombo must exist before initLayout, which sets its formatter and default selection.
     */
    public PieOptionsPanel(String title) {
        super(3, title);
        for (int i = 0; i < pullOutValues.length; i++) {
            pullOutValues[i] = new Integer(10 * (i + 1));
        }
        pullOutCombo = new ValueComboBox(pullOutValues);
        initLayout();
        initListeners();
    }

    private void initLayout() {
        // Bounds for the two number fields: angle 0..360, thickness 1..100.
        startAngleField.setMinValue(0.0, true);
        startAngleField.setMaxValue(360.0, true);
        sliceThicknessField.setMinValue(1, true);
        sliceThicknessField.setMaxValue(100, true);
        pullOutCombo.setValueFormatter(ValueComboBox.ValueFormatter.createPercentFormatter());
        double[][] sizes = {
                {200, 130}, // columns
                {-2.0, -2.0, -2.0, -2.0, -2.0} // rows
        };
        TableLayoutPanel panel = new TableLayoutPanel(sizes);
        panel.setHorizontalGap(5);
        panel.setVerticalGap(5);
        panel.add(ignoreNullValuesCheck, "0,0,l,f");
        panel.add(startAngleLabel, "0,1");
        panel.add(startAngleField, "1,1");
        panel.add(pieSliceLabel, "0,2");
        panel.add(pullOutField, "1,2");
        panel.add(pullOutLabel, "0,3");
        panel.add(pullOutCombo, "1,3");
        panel.add(sliceThicknessLabel, "0,4");
        panel.add(sliceThicknessField, "1,4");
        addContent(panel);
        startAngleField.setNumber(90.0);
        sliceThicknessField.setNumber(20);
        // A new Integer(10) equals the first combo item, so this selects the 10% entry.
        pullOutCombo.setSelectedItem(new Integer(10));
        // The field's document is replaced here. initListeners runs afterwards, so its
        // DocumentListener attaches to this custom document rather than the discarded default one.
        pullOutField.setDocument(new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                super.insertString(offs, str, a);
                validatePullOutField();
            }

            public void remove(int offs, int len) throws BadLocationException {
                super.remove(offs, len);
                validatePullOutField();
            }

            // Empty text is valid. Otherwise each comma-separated token, once trimmed, must be a
            // positive integer or a quoted string of at least three characters. StringTokenizer
            // skips empty tokens, so "1,,3" passes, but "1, " yields a blank token and fails; "0"
            // and "x" also fail, while "2, \"ab\"" passes.
            private void validatePullOutField() {
                String text = pullOutField.getText();
                boolean enabled = true;
                if (text != null && text.length() > 0) {
                    StringTokenizer tokenizer = new StringTokenizer(text, separator);
                    while (tokenizer.hasMoreTokens()) {
                        String number = tokenizer.nextToken().trim();
                        boolean isNumber = isPositiveInteger(number);
                        if (!isNumber) {
                            if (number.length() < 3) { // minimum is a single number in quotes
                                enabled = false;
                                break;
                            } else {
                                char c0 = number.charAt(0);
                                char c1 = number.charAt(number.length() - 1);
                                if (c0 != '\"' || c1 != '\"') {
                                    enabled = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (enabled) {
                    // Valid text restores the look-and-feel background, choosing the inactive
                    // color when the field is disabled.
                    pullOutField.setBackground(pullOutField.isEnabled() ? UIManager.getColor("TextField.background") : UIManager.getColor("TextField.inactiveBackground")); //$NON-NLS-1$
                } else {
                    pullOutField.setBackground(new Color(255, 179, 179));
                }
                // The percentage combo is usable only while the slice list is valid.
                pullOutCombo.setEnabled(enabled);
            }

            // Zero, negatives and anything Integer.parseInt rejects (including values beyond int
            // range) count as not a positive integer.
            private boolean isPositiveInteger(String str) {
                try {
                    int i = Integer.parseInt(str);
                    return (i > 0);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    private void initListeners() {
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                firePropertyChange("CHART_PROPERTY", PieOptionsPanel.this, null);
            }
        };
        ignoreNullValuesCheck.addItemListener(itemListener);
        DocumentListener documentListener = new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", PieOptionsPanel.this, null);
            }

            public void insertUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", PieOptionsPanel.this, null);
            }

            public void changedUpdate(DocumentEvent e) {
                firePropertyChange("CHART_PROPERTY", PieOptionsPanel.this, null);
            }
        };
        startAngleField.getDocument().addDocumentListener(documentListener);
        sliceThicknessField.getDocument().addDocumentListener(documentListener);
        pullOutField.getDocument().addDocumentListener(documentListener);
        pullOutCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    firePropertyChange("CHART_PROPERTY", PieOptionsPanel.this, null);
                }
            }
        });
        // Registering here and sending a synthetic event sets the thickness field's enabled state
        // for the current style at construction.
        ChartStyleChooser chooser = (ChartStyleChooser)ChartPropertiesDialog.getInstance().getTabComponent(0);
        chooser.addPropertyChangeListener("CHART_PROPERTY", this);
        propertyChange(new PropertyChangeEvent(chooser, null, null, null));
    }

    public void propertyChange(PropertyChangeEvent evt) {
        ChartStyle style = ChartPropertiesDialog.getInstance().getChartStyle();
        // Only these two ring styles enable thickness; every other style, including other pie
        // styles, disables it.
        sliceThicknessField.setEnabled(PieStyle.RING2D.equals(style) || PieStyle.RING3D.equals(style));
    }

    @Override
    public PlotElement createElement() {
        PieElement pieCompData = new PieElement();
        // The checkbox state is stored through setShowSlices.
        pieCompData.setShowSlices(ignoreNullValuesCheck.isSelected());
        Number angle = startAngleField.getNumber();
        pieCompData.setStartAngle(angle == null ? null : new Double(angle.doubleValue()));
        Number limit = sliceThicknessField.getNumber();
        // An empty thickness field falls back to 20, the same as the default set in initLayout;
        // fractional numbers are truncated by intValue.
        pieCompData.setSliceLimit(limit == null ? 20 : Integer.valueOf(limit.intValue()).intValue());
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        String str = pullOutField.getText();
        // Quoted tokens and non-positive or non-numeric tokens are silently dropped, and
        // duplicates are kept. For example, "2, 5" becomes indexes [1, 4].
        StringTokenizer tokenizer = new StringTokenizer(str, separator);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            try {
                int number = Integer.parseInt(token.trim());
                if (number > 0) {
                    indexes.add(new Integer(number - 1));
                }
            } catch (NumberFormatException e) {
            }
        }
        int[] ints = new int[indexes.size()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = indexes.get(i);
        }
        pieCompData.setExplodedSlices(ints);
        // Every combo item is an Integer, including values added by insertSorted, so this cast
        // holds. For example, 30 becomes a ratio of 0.3.
        Integer percentage = (Integer)pullOutCombo.getSelectedItem();
        pieCompData.setExplodeRatio(new Double(((double)percentage.intValue()) / 100d));
        return pieCompData;
    }

    @Override
    public void loadElement(PlotElement element) {
        if (!(element instanceof PieElement)) {
            return;
        }
        PieElement pieCompData = (PieElement)element;
        ignoreNullValuesCheck.setSelected(pieCompData.getShowSlices());
        startAngleField.setNumber(pieCompData.getStartAngle());
        sliceThicknessField.setNumber(pieCompData.getSliceLimit());
        // pull out slices:
        int[] indexes = pieCompData.getExplodedSlices();
        // Rebuilds the 1-based list without spaces, so [1, 4] is shown as "2,5". A null array
        // clears the field, and setText reruns the validation.
        StringBuilder builder = new StringBuilder();
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++) {
                if (i != 0) {
                    builder.append(separator);
                }
                builder.append(indexes[i] + 1);
            }
        }
        pullOutField.setText(builder.toString());
        // pull out ratio:
        Double ratio = pieCompData.getExplodeRatio();
        if (ratio != null) {
            // The ratio is scaled to a percent and truncated, then clamped to 10..100. For
            // example, 0.05 gives 5 and selects 10, 1.5 gives 150 and selects 100, and 0.35 gives
            // 35, which is inserted in order and shown bold. A null ratio leaves the combo
            // untouched.
            int integer = (int)(100 * ratio.doubleValue());
            int min = 10;
            int max = 100;
            if (integer < min) {
                pullOutCombo.setSelectedItem(new Integer(min));
            } else if (integer > max) {
                pullOutCombo.setSelectedItem(new Integer(max));
            } else {
                Integer value = new Integer(integer);
                pullOutCombo.insertSorted(value);
                pullOutCombo.setSelectedItem(value);
            }
        }
    }

}
