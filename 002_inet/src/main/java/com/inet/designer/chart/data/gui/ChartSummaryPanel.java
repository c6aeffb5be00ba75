/*
 * Edits one chart summary data field in a dialog panel: the user picks a source field, a summary
 * operation and, where the operation needs it, a second field or an n/p number, plus a name and a
 * percentage flag. Choosing a first field rebuilds the operation list so it holds only the
 * operations that DChartUtilities reports no error for. A change of operation shows or hides the
 * second-field chooser and the number field. While the auto-name box is checked, each relevant
 * change writes a fresh unique name into the name field. verify checks the operation, the number
 * range and the name, and commit writes every value back to the DataField and sets the flag that
 * showEditor returns.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerFrame;
import com.inet.designer.HelpControl;
import com.inet.designer.DesignerIcons;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.FieldComboBox;
import com.inet.designer.swing.FieldFilter;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;
import com.inet.swing.widgets.NumberField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChartSummaryPanel extends ControlPanel {

    /**
     * Builds the combo text for an operation key: the localized summary name, then a prompt for
     * any extra input the operation takes. For example, a key that needs a second field gets ", "
     * plus the append-with label and a colon, and key 14 gets the p label where other nth keys get
     * the n label.
     */
    private ChartOptionLabeler operationLabeler = new ChartOptionLabeler() {
        @Override
        public String getLabel(ChartOption option) {
            int key = option.getKey();
            String result = DChartUtilities.getLocalizedSumName(key);
            // The checks are exclusive, so a key that passes the second-field test never gets an n
            // or p prompt.
            if (DChartUtilities.isSecondFieldRequired(key)) {
                result += ", " + appendWithLabel + ":";
            } else if (DChartUtilities.isNthRequired(key)) {
                // operation 14 asks for a p value, the other nth operations for an n value
                if (key == 14) {
                    result += ", " + pthLabel + ":";
                } else {
                    result += ", " + nthLabel + ":";
                }
            }
            return result;
        }
    };

    /**
     * Combo model with two lists: summaryOperations keeps every option in a fixed display order,
     * while the model's own elements are the subset allowed for the current first field.
     */
    class OperationModel extends DefaultComboBoxModel {

        private ArrayList<ChartOption> summaryOperations = new ArrayList<ChartOption>();

        /**
         * Only the master list is filled here; the model's visible elements stay empty until
         * rebuildForField adds them.
         */
        public OperationModel() {
            summaryOperations.add(operationLabeler.createOption(20));
            summaryOperations.add(operationLabeler.createOption(0));
            summaryOperations.add(operationLabeler.createOption(1));
            summaryOperations.add(operationLabeler.createOption(2));
            summaryOperations.add(operationLabeler.createOption(3));
            summaryOperations.add(operationLabeler.createOption(4));
            summaryOperations.add(operationLabeler.createOption(5));
            summaryOperations.add(operationLabeler.createOption(6));
            summaryOperations.add(operationLabeler.createOption(9));
            summaryOperations.add(operationLabeler.createOption(10));
            summaryOperations.add(operationLabeler.createOption(11));
            summaryOperations.add(operationLabeler.createOption(13));
            summaryOperations.add(operationLabeler.createOption(17));
            summaryOperations.add(operationLabeler.createOption(15));
            summaryOperations.add(operationLabeler.createOption(16));
            summaryOperations.add(operationLabeler.createOption(18));
            summaryOperations.add(operationLabeler.createOption(14));
            summaryOperations.add(operationLabeler.createOption(7));
            summaryOperations.add(operationLabeler.createOption(8));
            summaryOperations.add(operationLabeler.createOption(12));
        }

        /**
         * Linear search over the visible elements only; if the key was filtered out or the model
         * is empty, the selection is left unchanged and nothing is reported.
         */
        public void selectOperation(int operation) {
            for (int i = 0; i < getSize(); i++) {
                ChartOption o = (ChartOption)getElementAt(i);
                if (o.getKey() == operation) {
                    setSelectedItem(o);
                    return;
                }
            }
        }

        /**
         * -1 means no selection, and verify and refreshAutoName both treat it as no operation
         * chosen.
         */
        public int getSelectedOperation() {
            ChartOption o = (ChartOption)getSelectedItem();
            if (o == null) {
                return -1;
            }
            return o.getKey();
        }

        /**
         * True while the model is cleared and refilled, so the operationCombo listener ignores the
         * selection events that removeAllElements, addElement and setSelectedItem(null) fire in
         * between.
         */
        boolean rebuilding = false;

        /**
         * Each master option is checked against the first chooser's field in master order, and an
         * empty error message means the option is allowed. The old selection is kept if it is
         * allowed again; otherwise the first allowed option wins. For example, if key 9 was
         * selected and is still allowed it stays, and if not, key 20 is chosen when it passes the
         * check.
         */
        public void rebuildForField(Field field) {
            Object currentSelection = getSelectedItem();

            rebuilding = true;
            super.removeAllElements();
            Chart2 chart = ChartPropertiesDialog.getInstance().getChart();
            // True only when the group type is 5 and the summary source is not 2; the check
            // receives it, so the allowed operations depend on the kind of summary being edited.
            boolean isChartSummary = (summaryField.getGroupType() == 5 &&
                    summaryField.getSummarySource() != 2);
            for (int i = 0; i < summaryOperations.size(); i++) {
                ChartOption co = summaryOperations.get(i);
                String error = DChartUtilities.createErrorMessageForCheckSummaryField(
                        firstFieldChooser.getSelectedField(), // check the field directly, not the summaryField
                        co.getKey(), true, chart, isChartSummary);
                if (error.length() == 0) {
                    addElement(co); // no error -> add.
                }
            }
            // Clearing the selection before rebuilding is reset means a non-null item set below is
            // always a real change and reaches the listener with rebuilding false, so visibility
            // and the auto name are updated.
            setSelectedItem(null);
            rebuilding = false;

            // currentSelection is an object taken from summaryOperations, so if the rebuild added
            // the same object back, it is found again here.
            if (getIndexOf(currentSelection) == -1) {
                //the former selected item is no longer available, select the first possibility
                setSelectedItem(getElementAt(0));
            } else {
                //the former selected item is still available, don't select the first possibility
                setSelectedItem(currentSelection);
            }

        }
    }

    private OperationModel operationModel = new OperationModel();

    private String appendWithLabel = Messages.getMessage("ChartSum.summaryoperation.append_with");
    private String nthLabel = Messages.getMessage("ChartSum.summaryoperation.n_is");
    private String pthLabel = Messages.getMessage("ChartSum.summaryoperation.p_is");

    private JLabel firstFieldLabel = new JLabel(Messages.getMessage("ChartSum.firstfield"));
    private JLabel operationLabel = new JLabel(Messages.getMessage("ChartSum.summaryoperation"));
    private JLabel nameLabel = new JLabel(Messages.getMessage("ChartSum.name"));
    private com.inet.lib.swing.widgets.CheckBox autoNameCheckBox = new com.inet.lib.swing.widgets.CheckBox(Messages.getMessage("ChartSum.autoname"));
    private JTextField nameField = new JTextField();

    /**
     * Holds n (must be at least 1) or, for key 14, p (0 to 100); it is hidden until the selected
     * operation needs it.
     */
    private NumberField nthField = new NumberField(0);

    /**
     * Both choosers get the same base filter in the constructor; the second one is also limited by
     * type mask 3 in initLayout.
     */
    private FieldComboBox firstFieldChooser = new FieldComboBox(23, false);
    private FieldComboBox secondFieldChooser = new FieldComboBox(23, false);
    private JComboBox operationCombo = new JComboBox(operationModel);
    private JCheckBox percentageCheckBox = new com.inet.lib.swing.widgets.CheckBox(Messages.getMessage("ChartSum.show_as_a_percentage"));
    private SummaryListener listener = new SummaryListener();

    /**
     * The summary being edited; only commit writes to it, so closing the dialog without commit
     * leaves it as it was.
     */
    private DataFieldList.DataField summaryField = null;
    /**
     * Set only by commit and read by showEditor once the dialog is no longer shown.
     */
    private boolean committed = false;

    public ChartSummaryPanel(Engine engine, DataFieldList.DataField summary) {
        super(Messages.getMessage("ChartSum.title"));
        this.summaryField = summary;

        // Runs before the stored values are selected, so the choosers already have their engine
        // and listeners when the selections below are made.
        initLayout(engine);
        firstFieldChooser.selectField(summary.getField());
        operationModel.selectOperation(summary.getOperation());
        // The second field and the number are restored only when the stored operation uses them;
        // otherwise those controls keep their defaults.
        if (DChartUtilities.isSecondFieldRequired(summary.getOperation())) {
            secondFieldChooser.selectField(summary.getSecondField());
        }
        if (DChartUtilities.isNthRequired(summary.getOperation())) {
            nthField.setNumber(summary.getN());
        }

        percentageCheckBox.setSelected(summary.isPercentage());
        nameField.setText(summary.getName());
        String autoName = summary.createUniqueName(DataFieldList.createSummary(summary));
        // Starts checked only when the stored name equals the unique name generated for a new
        // summary built from this one, so a name the user chose keeps auto naming off.
        autoNameCheckBox.setSelected(summary.getName().equals(autoName));
        // The percentage option is disabled for group type 5.
        percentageCheckBox.setEnabled(summary.getGroupType() != 5);
        final DataFieldList.DataField summaryParam = summary;
        // Any field whose validation against this summary is not enabled is left out of both
        // choosers.
        FieldFilter baseFilter = new FieldFilter() {
            @Override
            public boolean accepts(Field field) {
                // depending on the summary type, check if it is allowed to add it.
                return DataFieldList.validateField(field, summaryParam).isEnabled();
            }
        };

        firstFieldChooser.setFilter(baseFilter);
        secondFieldChooser.setFilter(baseFilter);

    }

    /*
     * Show the editor
     * 
     * @param engine   The engine to get field list.
     * 
     * @param summary  The summary to modify
     * 
     * @return true if confirmed, false if not confirmed
     */
    public static boolean showEditor(Engine engine, DataFieldList.DataField summary) {
        ChartSummaryPanel panel = new ChartSummaryPanel(engine, summary);
        // The panel is wrapped in a HelpControl and shown in a ControlDialog over the designer's
        // desktop pane; committed is read after setVisible returns.
        JDialog dialog = ControlDialog.create(new HelpControl(panel,null), DesignerFrame.instance.getDesktopPane(), Messages.getMessage("ChartSum.title"));
        dialog.pack();
        dialog.setVisible(true);
        return panel.committed;
    }

    private void initLayout(Engine engine) {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        add(nameField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 10, 0, 10), 0, 0));

        add(autoNameCheckBox, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 30, 0, 10), 0, 0));

        add(firstFieldLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        add(firstFieldChooser, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        add(operationLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
        add(operationCombo, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        // The second-field chooser and the number field share one grid row inside
        // FieldAndNthPanel.
        add(new FieldAndNthPanel(), new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        // Only this last row has weighty 1.0, so it takes the extra height and the rows above stay
        // packed at the top.
        add(percentageCheckBox, new GridBagConstraints(0, 8, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));

        firstFieldChooser.setEngine(engine);
        secondFieldChooser.setEngine(engine);

        // Both stay hidden until an operation change makes one of them visible.
        secondFieldChooser.setVisible(false);
        nthField.setVisible(false);
        secondFieldChooser.setTypeFilterMask(3);
        firstFieldChooser.addItemListener(listener);
        operationCombo.addItemListener(listener);
        nameField.getDocument().addDocumentListener(listener);
        autoNameCheckBox.addItemListener(listener);
        percentageCheckBox.addItemListener(listener);
        // Edits to the number regenerate the auto name so it shows the current n or p;
        // changedUpdate is empty because plain text documents fire it only for attribute changes.
        nthField.getDocument().addDocumentListener(new DocumentListener() {
            public void removeUpdate(DocumentEvent ev) {
                refreshAutoName();
            }

            public void insertUpdate(DocumentEvent ev) {
                refreshAutoName();
            }

            public void changedUpdate(DocumentEvent ev) {
            }
        });
    }

    public String getDescription() {
        return Messages.getMessage("ChartSum.description"); //$NON-NLS-1$
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/summary_32.gif"); //$NON-NLS-1$
    }

    /**
     * Returns null when all input is valid, otherwise a Message of type 1. The checks run in this
     * order: operation selected, number range, name not empty, name unique. For example, p = 101
     * with key 14 fails the range check, and n = 0 fails for any other nth operation.
     */
    @Override
    public Message verify(boolean commit) {
        int opcode = operationModel.getSelectedOperation();
        if (opcode == -1) {
            return new Message(1, Messages.getMessage("ChartSum.summaryoperation"));
        }
        if (DChartUtilities.isNthRequired(opcode)) {
            Number nth = nthField.getNumber();
            if (opcode == 14) {
                if (nth == null || nth.intValue() < 0 || nth.intValue() > 100) {
                    return new Message(1, Messages.getMessage("ChartSum.invalid.pth"));
                }
            } else {
                if (nth == null || nth.intValue() < 1) {
                    return new Message(1, Messages.getMessage("ChartSum.invalid.nth"));
                }
            }
        }

        ArrayList allSummaries = summaryField.getAllSummaries();
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            return new Message(1, Messages.getMessage("ChartSum.invalid.name"));
        }
        // Other summaries are compared to the trimmed name; the edited summary is skipped by
        // identity, so keeping its own name passes.
        for (int i = 0; i < allSummaries.size(); i++) {
            DataFieldList.DataField summary = (DataFieldList.DataField)allSummaries.get(i);
            if (summary != summaryField) {
                if (summary.getName() != null && summary.getName().equals(name)) {
                    return new Message(1, Messages.getMessage("ChartSum.exists.name"));
                }
            }
        }
        return null;
    }

    @Override
    public void commit() {

        summaryField.setField(firstFieldChooser.getSelectedField());
        int opcode = operationModel.getSelectedOperation();
        summaryField.setOperation(opcode);
        if (DChartUtilities.isSecondFieldRequired(opcode)) {
            summaryField.setSecondField(secondFieldChooser.getSelectedField());
        } else {
            summaryField.setSecondField(null);
        }
        if (DChartUtilities.isNthRequired(opcode)) {
            Number nth = nthField.getNumber();

            if (nth == null) {
                summaryField.setN(0);
            } else {
                summaryField.setN(nth.intValue());
            }
        } else {
            summaryField.setN(0);
        }
        summaryField.setName(nameField.getText());
        summaryField.setPercentage(percentageCheckBox.isSelected());
        committed = true;
    }

    /**
     * Handles item events from both choosers and both checkboxes, and document events from the
     * name field.
     */
    class SummaryListener implements ItemListener, DocumentListener {
        /*
         * @see ItemListener#itemStateChanged(ItemEvent)
         */
        public void itemStateChanged(ItemEvent e) {
            // Checkbox events pass on both check and uncheck; for the combos only non-DESELECTED
            // events pass, so a selection change, which fires DESELECTED and then SELECTED, is
            // handled once.
            if (e.getSource() == percentageCheckBox || //
                    e.getSource() == autoNameCheckBox || //
                    e.getStateChange() != ItemEvent.DESELECTED) {
                // A new first field rebuilds the operation list, which may change the selected
                // operation and come back through the operationCombo branch.
                if (e.getSource() == firstFieldChooser) {
                    Field lastSelectedField = firstFieldChooser.getSelectedField();
                    operationModel.rebuildForField(lastSelectedField);
                    refreshAutoName();
                }
                // second and nth field chooser
                if (e.getSource() == operationCombo) {
                    // Events fired during a rebuild are skipped; the final selection after the
                    // rebuild arrives with rebuilding false.
                    if (operationModel.rebuilding) {
                        return;
                    }
                    // this listener will make sure to update the enabling-cases of the second and
                    // nth field chooser
                    int op = operationModel.getSelectedOperation();
                    boolean nthVisible = DChartUtilities.isNthRequired(op);
                    boolean secondVisible = DChartUtilities.isSecondFieldRequired(op);

                    nthField.setVisible(nthVisible);
                    secondFieldChooser.setVisible(secondVisible);

                    // When nothing is selected in the second chooser, its first field is
                    // preselected so the chooser has a value if it is shown.
                    if (secondFieldChooser.getSelectedField() == null && secondFieldChooser.getFirstField() != null) {
                        secondFieldChooser.selectField(secondFieldChooser.getFirstField());
                    }

                    // A default is set only when the number is empty: 50 for p (key 14), 1
                    // otherwise, and both pass verify's range checks.
                    if (nthField.getNumber() == null) {
                        if (op == 14) {
                            nthField.setNumber(50);
                        } else {
                            nthField.setNumber(1);
                        }
                    }
                    refreshAutoName();

                    // Showing or hiding the two controls changes the layout, so the panel is laid
                    // out and painted again.
                    revalidate();
                    repaint();
                } else if (e.getSource() == autoNameCheckBox) {
                    // The name can be typed only while auto naming is off; turning it on
                    // overwrites the name at once.
                    nameField.setEnabled(!autoNameCheckBox.isSelected());
                    if (autoNameCheckBox.isSelected()) {
                        refreshAutoName();
                    }
                } else if (e.getSource() == percentageCheckBox) {
                    refreshAutoName();
                }
            }
        }

        /**
         * Any edit to the name field asks the panel to run verification again.
         */
        public void changedUpdate(DocumentEvent ev) {
            requestVerify();
        }

        public void insertUpdate(DocumentEvent ev) {
            requestVerify();
        }

        public void removeUpdate(DocumentEvent ev) {
            requestVerify();
        }

    }

    /**
     * Does nothing unless auto naming is on and an operation is selected; an empty number counts
     * as 0. The base name comes from DChartUtilities with the fourth argument fixed at 0, and
     * createUniqueName makes it unique among the summaries. Setting the text fires the name
     * field's document listener, which asks for verification again.
     */
    private void refreshAutoName() {
        if (!autoNameCheckBox.isSelected()) {
            return;
        }

        int opcode = operationModel.getSelectedOperation();
        if (opcode == -1) {
            return;
        }

        int nth = nthField.getNumber() == null ? 0 : nthField.getNumber().intValue();
        String baseSumName = DChartUtilities.generateLocalizedSummaryFieldName(//
                firstFieldChooser.getSelectedField(), opcode, nth, 0, percentageCheckBox.isSelected());

        String name = summaryField.createUniqueName(baseSumName);
        nameField.setText(name);
    }

    /*
     * A panel that holds the second field chooser and the nth field.
     */
    class FieldAndNthPanel extends JPanel {

        /**
         * Puts the second-field chooser above the number field in a vertical box; which of them
         * shows depends on the visibility the listener sets.
         */
        public FieldAndNthPanel() {
            super.setLayout(new java.awt.BorderLayout());
            Box box = Box.createVerticalBox();

            add(box, BorderLayout.CENTER);
            box.add(secondFieldChooser);

            JPanel nthPanel = new JPanel(new BorderLayout());
            nthPanel.add(nthField, BorderLayout.CENTER);
            box.add(nthPanel);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.Component#getPreferredSize()
         */
        @Override
        public Dimension getPreferredSize() {
            // The height is the larger of the two children's preferred heights rather than the
            // box's stacked height; the width comes from the normal layout.
            java.awt.Dimension ddl = secondFieldChooser.getPreferredSize();
            java.awt.Dimension fcl = nthField.getPreferredSize();
            int maxheight = Math.max(ddl.height, fcl.height);
            int widthsum = super.getPreferredSize().width;
            return new java.awt.Dimension(widthsum, maxheight);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.Component#getMaximumSize()
         */
        @Override
        public Dimension getMaximumSize() {
            // Returning the preferred size keeps the row from being stretched past it.
            return getPreferredSize();
        }
    }

    @Override
    public String help() {
        // Key returned as this panel's help topic.
        return "ChartProps_Data_Sum";
    }

}
