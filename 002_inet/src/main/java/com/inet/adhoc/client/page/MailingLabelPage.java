/*
 * Swing page for choosing a mailing label layout: a list of MailingLabel presets, a unit combo,
 * eight number fields for size, gaps and margins, and an across-then-down option. Choosing a
 * preset shows its twip values converted to the current unit and disables the fields, while the
 * custom entry enables them for input. The unit field remembers which unit the fields currently
 * show, so a unit change converts custom numbers through twips and getModel2 can turn them back.
 * getModel2 returns the selected preset or a newly built custom label, and setModel restores the
 * selection, unit and option from a label.
 */
package com.inet.adhoc.client.page;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.MailingLabel;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MailingLabelPage extends BasePage {

    /**
     * Lists MailingLabel.presets; the selected entry decides whether the fields show a preset or
     * take custom input.
     */
    private JList unitList = new JList();

    /**
     * Unit codes offered in the combo: 0 inch, 1 cm and 2 mm, as the combo renderer and the twip
     * conversions below map them.
     */
    private Integer[] unitValues = new Integer[]{0, 1, 2};

    private JComboBox unitCombo = new JComboBox(unitValues);

    /**
     * Unit the numbers in the fields are currently expressed in; the combo listener updates it
     * after converting, and getModel2 and setModel use it.
     */
    private int unit = 1;

    private NumberField2 widthField, heightField, horGapField, verGapField, topField, leftField, bottomField,
            rightField;

    private JCheckBox acrossThenDownBox;

    public MailingLabelPage(WizardPanel client) {
        super(PageType.MailingLabel, client);
        widthField = new NumberField2(false);
        heightField = new NumberField2(false);
        horGapField = new NumberField2(false);
        verGapField = new NumberField2(false);
        // Margins, like size and gap fields, accept decimals.
        topField = new NumberField2(false);
        leftField = new NumberField2(false);
        bottomField = new NumberField2(false);
        rightField = new NumberField2(false);
        acrossThenDownBox = new JCheckBox(Messages.getMessage("mailingLabels.across_then_down"))
        {
            @Override
            public Insets getInsets() {
                Insets insets = super.getInsets();
                if(insets != null) {
                    // remove the left inset
                    insets = new Insets(insets.top, 0, insets.bottom, insets.right);
                }
                return insets;
            }
        };

        widthField.setName("fieldWidth");
        heightField.setName("fieldHeight");
        horGapField.setName("fieldHorGap");
        verGapField.setName("fieldVerGap");
        topField.setName("fieldTop");
        leftField.setName("fieldLeft");
        bottomField.setName("fieldBottom");
        rightField.setName("fieldRight");

        unitList.setListData(MailingLabel.presets);
        unitList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        unitList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                // Preset entries hold a message key as their name, which is translated for
                // display.
                return super.getListCellRendererComponent(list, Messages.getMessage(((MailingLabel)value).getName()),
                                                          index, isSelected, cellHasFocus);
            }
        });
        unitList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A preset fills the fields in the unit now chosen in the combo. Fields are
                // editable only for the custom entry and stay disabled when nothing is selected.
                MailingLabel label = (MailingLabel)unitList.getSelectedValue();
                boolean custom = isCustomLabel(label);
                if (label != null && !custom) {
                    int unit = (Integer)unitCombo.getSelectedItem();
                    showLabel(label, unit);
                }
                setFieldsEnabled(custom);
            }
        });

        unitCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                switch ((Integer)value) {
                    case 0:
                        value = Messages.getMessage("unit.inch");
                        break;
                    case 1:
                        value = Messages.getMessage("unit.cm");
                        break;
                    case 2:
                        value = Messages.getMessage("unit.mm");
                        break;
                }
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        unitCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MailingLabel label = (MailingLabel)unitList.getSelectedValue();
                int unit = (Integer)unitCombo.getSelectedItem();
                // For the custom entry, the typed numbers are converted from the previous unit
                // held in the unit field; a preset is simply redisplayed from its twip values.
                try {
                    if (isCustomLabel(label)) {
                        convertFieldUnits(MailingLabelPage.this.unit, unit);
                    } else if (label != null) {
                        showLabel(label, unit);
                    }
                } finally {
                    // The finally block records the new unit even if conversion throws, so the
                    // field always names the unit the combo shows.
                    MailingLabelPage.this.unit = unit;
                }
            }
        });

        // Users in the US or Canada start with inches; everyone else starts with centimetres.
        String country = Locale.getDefault().getCountry();
        if (Locale.US.getCountry().equals(country) || Locale.CANADA.getCountry().equals(country)) {
            unit = 0;
        }
        unitCombo.setSelectedItem(unit);

        double p = -2;
        double[][] layout =
                {{p, p, 100, 50, p, p},
                        {p, p, p, p, p, p, -1}};

        TableLayoutPanel panel = new TableLayoutPanel(layout);
        panel.setHorizontalGap(10);
        panel.setVerticalGap(10);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        panel.add(new JScrollPane(unitList), "0,0,0,6,f,f");
        panel.add(new JLabel(Messages.getMessage("unit.unit")), "1,0,l,c");
        panel.add(unitCombo, "2,0,5,0,f,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.width")), "1,1,l,c");
        panel.add(widthField, "2,1,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.top")), "4,1,l,c");
        panel.add(topField, "5,1,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.height")), "1,2,l,c");
        panel.add(heightField, "2,2,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.left")), "4,2,l,c");
        panel.add(leftField, "5,2,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.hGap")), "1,3,l,c");
        panel.add(horGapField, "2,3,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.bottom")), "4,3,l,c");
        panel.add(bottomField, "5,3,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.vGap")), "1,4,l,c");
        panel.add(verGapField, "2,4,l,c");
        panel.add(new JLabel(Messages.getMessage("mailingLabels.right")), "4,4,l,c");
        panel.add(rightField, "5,4,l,c");
        panel.add(acrossThenDownBox, "2,5,5,5,l,c");
    }

    private void showLabel(MailingLabel label, int unit) {
        // Preset sizes are stored in twips and converted to the chosen unit for display.
        widthField.setNumericValue(fromTwips(label.getWidth(), unit));
        heightField.setNumericValue(fromTwips(label.getHeight(), unit));
        horGapField.setNumericValue(fromTwips(label.getHgap(), unit));
        verGapField.setNumericValue(fromTwips(label.getVgap(), unit));
        topField.setNumericValue(fromTwips(label.getMargins().top, unit));
        leftField.setNumericValue(fromTwips(label.getMargins().left, unit));
        bottomField.setNumericValue(fromTwips(label.getMargins().bottom, unit));
        rightField.setNumericValue(fromTwips(label.getMargins().right, unit));
    }

    private void convertFieldUnits(int oldUnit, int unit) {
        // Each value goes through twips to the new unit: 2.54 in cm becomes 1440 twips and then 1
        // inch.
        double w = fromTwips(toTwips(widthField.getNumber().doubleValue(), oldUnit), unit);
        widthField.setValue(w);
        double h = fromTwips(toTwips(heightField.getNumber().doubleValue(), oldUnit), unit);
        heightField.setValue(h);
        double hgap = fromTwips(toTwips(horGapField.getNumber().doubleValue(), oldUnit), unit);
        horGapField.setValue(hgap);
        double vgap = fromTwips(toTwips(verGapField.getNumber().doubleValue(), oldUnit), unit);
        verGapField.setValue(vgap);
        double top = fromTwips(toTwips(topField.getNumber().doubleValue(), oldUnit), unit);
        topField.setValue(top);
        double left = fromTwips(toTwips(leftField.getNumber().doubleValue(), oldUnit), unit);
        leftField.setValue(left);
        double bottom = fromTwips(toTwips(bottomField.getNumber().doubleValue(), oldUnit), unit);
        bottomField.setValue(bottom);
        double right = fromTwips(toTwips(rightField.getNumber().doubleValue(), oldUnit), unit);
        rightField.setValue(right);
    }

    private boolean isCustomLabel(MailingLabel label) {
        // The custom entry is recognised only by its message key name.
        return label != null && "mailingLabels.custom".equals(label.getName());
    }

    private void setFieldsEnabled(boolean enabled) {
        widthField.setEnabled(enabled);
        heightField.setEnabled(enabled);
        horGapField.setEnabled(enabled);
        verGapField.setEnabled(enabled);
        topField.setEnabled(enabled);
        leftField.setEnabled(enabled);
        bottomField.setEnabled(enabled);
        rightField.setEnabled(enabled);
    }

    @Override
    public ModelElement getModel2() {
        // commit text if possible
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (comp instanceof NumberField2) {
            try {
                ((NumberField2)comp).commitEdit();
            } catch (ParseException e) {
                // ignore
            }
        }

        MailingLabel selected = (MailingLabel)unitList.getSelectedValue();
        if (selected != null) {
            if (isCustomLabel(selected)) {
                // Custom sizes are turned back into twips and truncated to int, with width and
                // height at least 1. For example, 2.5 cm gives 2.5 * 1440 / 2.54 ≈ 1417.3, stored
                // as 1417.
                double w = toTwips(widthField.getNumber().doubleValue(), unit);
                double h = toTwips(heightField.getNumber().doubleValue(), unit);
                double hgap = toTwips(horGapField.getNumber().doubleValue(), unit);
                double vgap = toTwips(verGapField.getNumber().doubleValue(), unit);
                double top = toTwips(topField.getNumber().doubleValue(), unit);
                double left = toTwips(leftField.getNumber().doubleValue(), unit);
                double bottom = toTwips(bottomField.getNumber().doubleValue(), unit);
                double right = toTwips(rightField.getNumber().doubleValue(), unit);
                Insets insets = new Insets((int)top, (int)left, (int)bottom, (int)right);
                selected = new MailingLabel("mailingLabels.custom", Math.max(1, (int)w), Math.max(1, (int)h),
                                            (int)hgap, (int)vgap, insets);
            }
            // Unit and fill order are written onto whichever label is returned, preset or newly
            // built.
            selected.setUnitType(unit);
            selected.setRightDown(acrossThenDownBox.isSelected());
        }
        // Null when no list entry is selected.
        return selected;
    }

    @Override
    public void setModel(ModelElement model) {
        MailingLabel label = (MailingLabel)model;
        if (label != null) {
            // Stored before the combo is changed below, so a combo listener run sees old and new
            // unit equal and converts nothing.
            unit = label.getUnitType();
            if (!isCustomLabel(label)) {
                // Finds the preset with the same name and selects it, and the selection listener
                // then fills and disables the fields. A name without a match leaves the selection
                // unchanged.
                int i = -1;
                for (MailingLabel l : MailingLabel.presets) {
                    i++;
                    if (l.getName().equals(label.getName())) {
                        unitList.setSelectedIndex(i);
                        break;
                    }
                }
            } else {
                // The custom case selects the first list entry, then shows the label's own values
                // in its stored unit.
                unitList.setSelectedIndex(0);
                showLabel(label, label.getUnitType());
            }
            unitCombo.setSelectedItem(label.getUnitType());
            acrossThenDownBox.setSelected(label.isRightDown());
        }
    }

    public static double fromTwips(double value, int unitType) {
        switch (unitType) {
            case 0:
                // With 1440 twips per inch, 1440 twips give 1 inch, 2.54 cm or 25.4 mm; any other
                // unit code returns the value unchanged.
                return value / 1440;
            case 1:
                return (value * 2.54) / 1440;
            case 2:
                return (value * 2.54 * 10) / 1440;
        }
        return value;
    }

    public static double toTwips(double value, int unitType) {
        switch (unitType) {
            case 0:
                // Inverse of fromTwips: 25.4 mm gives 25.4 * 1440 * 0.1 / 2.54 = 1440 twips.
                return value * 1440;
            case 1:
                return (value * 1440) / 2.54;
            case 2:
                return (value * 1440 * 0.1) / 2.54;
        }
        return value;
    }

    private class NumberField2 extends JFormattedTextField {

        /**
         * When true, values are parsed with an integer format and shown as whole numbers.
         */
        private boolean integerOnly;

        public NumberField2(boolean integerOnly) {
            super(integerOnly ? NumberFormat.getIntegerInstance() : NumberFormat.getNumberInstance());
            setDocument(new PlainDocument() {
                @Override
                public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                    if (str != null) {
                        // Minus signs are stripped from typed or pasted text, so no negative
                        // number can be entered.
                        str = str.replace("-", "");
                    }
                    super.insertString(offs, str, a);
                }
            });
            this.integerOnly = integerOnly;
            setColumns(10);
        }

        public void setNumericValue(double value) {
            if (integerOnly) {
                // Integer fields drop the fraction, so 2.7 shows as 2.
                super.setValue((int)value);
            } else {
                super.setValue(value);
            }
        }

        public Number getNumber() {
            Object o = super.getValue();
            // An empty field reads as 0.0 rather than null.
            return o == null ? 0.0 : (Number)o;
        }

        @Override
        public Object getValue() {
            // Routes every value read through getNumber, so callers never get null.
            return getNumber();
        }
    }
}
