/*
 * Builds a dialog panel that edits the summary-based sorting of a SortOrderModel: the data field
 * to sort by, the sort type, the sort direction, N, and how the remaining values are treated. The
 * constructor copies the model's current values into Swing widgets, show wraps the panel in a
 * dialog and remembers its bounds per class, and commit writes the widget values back into the
 * model and marks the panel confirmed. verify rejects input when a name for the others entry is
 * required but blank. SortActionHandler and updateEnabledState together decide which widgets are
 * editable for the chosen sort type.
 */
package com.inet.designer.chart.data.gui;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.HelpControl;
import com.inet.designer.chart.ChartOption;
import com.inet.designer.chart.ChartOptionLabeler;
import com.inet.designer.chart.data.model.DataFieldList;
import com.inet.designer.chart.data.model.SortOrderModel;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.swing.InetTitleLine;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;
import com.inet.swing.widgets.NumberField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The sort by summary panel
 */
public class BySummarySortPanel extends ControlPanel {

    /**
     * The sort type names
     */
    private ChartOptionLabeler sortTypeNames = new ChartOptionLabeler() {
        /**
         * {@inheritDoc}
         */
        @Override
        protected String getLabel(ChartOption opt) {
            // Maps the keys 51 to 55 to localized labels; any other key falls back to a fixed
            // English text.
            switch (opt.getKey()) {
                case 51:
                    return Messages.getMessage("ChartBySummary.all");
                case 52:
                    return Messages.getMessage("ChartBySummary.topN");
                case 53:
                    return Messages.getMessage("ChartBySummary.bottomN");
                case 54:
                    return Messages.getMessage("ChartBySummary.topNPercentage");
                case 55:
                    return Messages.getMessage("ChartBySummary.bottomNPercentage");
                default:
                    return "unknown sort type";
            }
        }
    };

    /**
     * The sort order names
     */
    private ChartOptionLabeler sortOrderNames = new ChartOptionLabeler() {
        /**
         * {@inheritDoc}
         */
        @Override
        public String getLabel(ChartOption opt) {
            // Only keys 1 and 2 have localized labels; any other key gets the fixed English
            // fallback.
            switch (opt.getKey()) {
                case 1:
                    return Messages.getMessage("ChartBySummary.ascending");
                case 2:
                    return Messages.getMessage("ChartBySummary.descending");
                default:
                    return "unknown sort order";
            }
        }
    };

    /**
     * The sort types
     */
    private ComboBoxModel sortTypeModel;

    /**
     * The sort orders
     */
    private ComboBoxModel sortOrderModel;

    private InetTitleLine fieldTitle;

    private InetTitleLine sortTitle;

    private InetTitleLine othersTitle;

    private JComboBox fieldCombo;

    private JLabel sortTypeLabel;

    private JComboBox sortTypeCombo;

    private JLabel sortOrderLabel;

    private JComboBox sortOrderCombo;

    private JLabel nLabel;

    /**
     * Holds N; it is editable only for sort types other than 51, and commit reads its number back.
     */
    private NumberField nField;

    private JRadioButton discardOthersButton;

    private JRadioButton oneOthersButton;

    private JTextField othersNameField;

    /**
     * One listener shared by the sort type combo, which sends item events, and both radio buttons,
     * which send action events.
     */
    private SortActionHandler actionHandler;

    /**
     * Set only by commit; show returns it, so it stays false unless commit ran.
     */
    private boolean confirmed;

    /**
     * The model being edited; the constructor reads from it and only commit writes to it.
     */
    private SortOrderModel summaryModel;

    /**
     * Source of the field combo entries and of the mapping from a chosen entry back to its index.
     */
    private DataFieldList fieldModel;

    /**
     * Create a new panel
     * 
     * @param engine the current engine
     * @param summaryModel the current summary
     * @param fieldModel the current field
     */
    private BySummarySortPanel(Engine engine, SortOrderModel summaryModel, DataFieldList fieldModel) {
        super(Messages.getMessage("ChartBySummary.title"));
        // Options are listed in fixed key order, so combo index i holds key 51 + i.
        this.sortTypeModel = new DefaultComboBoxModel(new Object[] {sortTypeNames.createOption(51),
                sortTypeNames.createOption(52),sortTypeNames.createOption(53),
                sortTypeNames.createOption(54),sortTypeNames.createOption(55)});
        this.sortOrderModel = new DefaultComboBoxModel(new Object[] {sortOrderNames.createOption(1),
                sortOrderNames.createOption(2)});
        this.fieldTitle = new InetTitleLine(Messages.getMessage("ChartBySummary.field"));
        this.sortTitle = new InetTitleLine(Messages.getMessage("ChartBySummary.sort"));
        this.othersTitle = new InetTitleLine(Messages.getMessage("ChartBySummary.others"));
        this.fieldCombo = new JComboBox();
        this.sortTypeLabel = new JLabel(Messages.getMessage("ChartBySummary.sortType"));
        this.sortTypeCombo = new JComboBox(this.sortTypeModel);
        this.sortOrderLabel = new JLabel(Messages.getMessage("ChartBySummary.sortOrder"));
        this.sortOrderCombo = new JComboBox(this.sortOrderModel);
        this.nLabel = new JLabel(Messages.getMessage("ChartBySummary.n"));
        this.nField = new NumberField(0);
        this.discardOthersButton = new JRadioButton(Messages.getMessage("ChartBySummary.discardOthers"));
        this.oneOthersButton = new JRadioButton(Messages.getMessage("ChartBySummary.oneOthers"));
        this.othersNameField = new JTextField();
        this.actionHandler = new SortActionHandler();
        this.summaryModel = summaryModel;
        this.fieldModel = fieldModel;

        // Layout and listeners are set up before any values are loaded, so the sort type selection
        // made below already reaches the item listener.
        this.setupGUI();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        DataFieldList.DataField selection = null;
        // Only fields whose getField is non-null enter the combo, so combo positions can differ
        // from positions in fieldModel; commit therefore maps back with indexOf. If several
        // entries match the stored summary field, the last one wins.
        for (int i = 0; i < fieldModel.getFieldCount(); i++) {
            DataFieldList.DataField item = fieldModel.getField(i);
            if (item.getField() != null) {
                model.addElement(item);
                // A summary index of -1 or lower means no field is stored yet, and nothing is
                // preselected here.
                if (summaryModel.getSummaryIndex() > -1) {
                    DataFieldList.DataField sum = fieldModel.getField(summaryModel.getSummaryIndex());
                    if (item.matches(sum)) {
                        selection = item;
                    }
                }
            }
        }
        this.fieldCombo.setModel(model);
        // Both combos are cleared first so that a stored key that matches no entry leaves them
        // empty, since a non-editable JComboBox ignores setSelectedItem for an object equal to
        // none of its items.
        this.sortOrderCombo.setSelectedIndex(-1);
        this.sortTypeCombo.setSelectedIndex(-1);
        if (selection == null) {
            // With no matching field the first entry is chosen, or none when the combo is empty.
            this.fieldCombo.setSelectedIndex(model.getSize() > 0 ? 0 : -1);
        } else {
            this.fieldCombo.setSelectedItem(selection);
        }
        // A fresh option is built from the stored key and matched against the list by equality;
        // for example a stored sort type 53 selects the third entry, and the item listener then
        // updates the enabled states.
        this.sortTypeCombo.setSelectedItem(sortTypeNames.createOption(summaryModel.getSortType()));
        this.sortOrderCombo.setSelectedItem(sortOrderNames.createOption(summaryModel.getSortDirection()));
        this.nField.setValue(new Integer(summaryModel.getN()));
        // Other value 1 selects the discard button, and any other value, including 0, selects the
        // one-others button; commit writes back exactly 1 or 0.
        if (summaryModel.getOther() == 1) {
            this.discardOthersButton.setSelected(true);
        } else {
            this.oneOthersButton.setSelected(true);
        }
        this.othersNameField.setText(summaryModel.getOtherName());
        // Called directly because the item listener ignores index -1, which remains when no sort
        // type entry matched the stored key.
        this.updateEnabledState(summaryModel.getSortType());
    }

    /**
     * Show the panel in a dialog
     * 
     * @param engine the current engine
     * @param summaryModel the current summary model
     * @param fieldModel the current field model
     * @return true if the dialog was closed with OK
     */
    public static boolean show(Engine engine, SortOrderModel summaryModel, DataFieldList fieldModel) {
        BySummarySortPanel panel = new BySummarySortPanel(engine, summaryModel, fieldModel);
        JDialog dialog = ControlDialog.create(new HelpControl(panel, null), DesignerFrame.instance.getDesktopPane(),
                Messages.getMessage("BySummaryOrder.By_Summary_Sort_Order"));
        // Bounds saved under the panel class on an earlier use are applied again; on first use the
        // dialog keeps the bounds ControlDialog gives it.
        Rectangle bounds = DesignerApp.getBounds(panel.getClass());
        if (bounds != null) {
            dialog.setBounds(bounds);
        }
        dialog.setVisible(true);
        // The current bounds are stored so the next dialog for this class opens at the same place
        // and size.
        DesignerApp.setBounds(panel.getClass(), dialog.getBounds());
        return panel.confirmed;
    }

    /**
     * Construct the GUI
     */
    private void setupGUI() {
        // Single column: each component gets its own row from 0 to 12 and stretches horizontally
        // with weightx 1.0; titles, labels and radio buttons have a 10 pixel top gap, while each
        // input sits directly under its label with no gap.
        this.setLayout(new GridBagLayout());
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        this.add(this.fieldTitle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.fieldCombo, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.sortTitle, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.sortTypeLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.sortTypeCombo, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        this.add(this.sortOrderLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.sortOrderCombo, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        this.add(this.nLabel, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.nField, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
        this.add(this.othersTitle, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.discardOthersButton, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.oneOthersButton, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.add(this.othersNameField, new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        this.fieldCombo.setRenderer(new DefaultListCellRenderer() {
            /**
             * {@inheritDoc}
             */
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // The combo only ever holds DataFieldList.DataField items, so the cast is valid; the
                // field's name is what gets shown.
                return super.getListCellRendererComponent(list, ((DataFieldList.DataField)value).getName(), index, isSelected,
                        cellHasFocus);
            }
        });

        // Grouping makes the two buttons mutually exclusive, so commit only needs to check
        // discardOthersButton.
        ButtonGroup group = new ButtonGroup();
        group.add(this.discardOthersButton);
        group.add(this.oneOthersButton);

        // The combo's item listener also reacts to selections made in code, while the radio
        // buttons' action events come from clicks and not from setSelected, which is why
        // updateEnabledState reads oneOthersButton directly.
        this.sortTypeCombo.addItemListener(this.actionHandler);
        this.discardOthersButton.addActionListener(this.actionHandler);
        this.oneOthersButton.addActionListener(this.actionHandler);

        // Fixed component names, separate from the visible texts, that getName returns.
        this.discardOthersButton.setName("ChartBySummary.btnDiscard");
        this.oneOthersButton.setName("ChartBySummary.btnOneOthers");
        this.fieldCombo.setName("ChartBySummary.cmbField");
        this.sortOrderCombo.setName("ChartBySummary.cmbSortOrder");
        this.sortTypeCombo.setName("ChartBySummary.cmbSortType");
        this.nField.setName("ChartBySummary.txtN");
        this.othersNameField.setName("ChartBySummary.txtOthersName");
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
        return Messages.getMessage("ChartBySummary.description");
    }

    /**
     * {@inheritDoc}
     */
    public Icon getIcon() {
        return DesignerIcons.getIcon("large/summary_32.gif");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // The chosen entry is turned back into its position in fieldModel, not its position in the
        // combo.
        DataFieldList.DataField field = (DataFieldList.DataField)this.fieldCombo.getSelectedItem();
        this.summaryModel.setSummaryIndex(this.fieldModel.indexOf(field));
        // Stores the key of the selected option; for example the third sort type entry stores 53.
        ChartOption sortType = (ChartOption)this.sortTypeCombo.getSelectedItem();
        this.summaryModel.setSortType(sortType.getKey());
        ChartOption sortOrder = (ChartOption)this.sortOrderCombo.getSelectedItem();
        this.summaryModel.setSortDirection(sortOrder.getKey());
        // The value of the number field is stored through Number.intValue.
        this.summaryModel.setN(this.nField.getNumber().intValue());
        // Writes the same 1 or 0 encoding that the constructor reads.
        if (this.discardOthersButton.isSelected()) {
            this.summaryModel.setOther(1);
        } else {
            this.summaryModel.setOther(0);
        }
        // The name is stored even while its field is disabled, so a name typed earlier is kept
        // when the sort type changes.
        this.summaryModel.setOtherName(this.othersNameField.getText());
        this.confirmed = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify(boolean verifyOnCommit) {
        // A blank others name only fails for sort types other than 51, where the others options
        // are enabled, and only when the one-others option is chosen; a name made only of spaces
        // fails as well because it is trimmed. Returning null accepts the input.
        ChartOption sortType = (ChartOption)this.sortTypeCombo.getSelectedItem();
        if (sortType.getKey() != 51 && this.oneOthersButton.isSelected()) {
            if (this.othersNameField.getText().trim().length() == 0) {
                return new Message(1, Messages.getMessage("ChartBySummary.invalidOthersName"));
            }
        }
        return null;
    }

    /**
     * Enable or disable needed components
     * 
     * @param sortType the current sort type
     */
    private void updateEnabledState(int sortType) {
        // Sort type 51 turns off N and the others options and turns on the sort order combo; every
        // other type does the reverse.
        boolean enableN;
        switch (sortType) {
            case 51:
                enableN = false;
                break;
            default:
                enableN = true;
                break;
        }
        this.discardOthersButton.setEnabled(enableN);
        this.oneOthersButton.setEnabled(enableN);
        // The name field is editable only when the others options are on and one-others is
        // selected, the same rule actionPerformed applies on clicks.
        this.othersNameField.setEnabled(enableN && this.oneOthersButton.isSelected());
        this.nField.setEnabled(enableN);
        this.sortOrderCombo.setEnabled(!enableN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        // Fixed help topic key for this panel.
        return "ChartProps_Data_Sort_BySummary";
    }

    /**
     * The action handler
     */
    class SortActionHandler implements ActionListener, ItemListener {

        /**
         * {@inheritDoc}
         */
        @Override
        public void itemStateChanged(ItemEvent e) {
            // A selection change sends a deselect event and a select event, and both run this with
            // the newly selected entry; the -1 check skips the case where nothing is selected, as
            // after the constructor clears the combo.
            if (e.getSource() == sortTypeCombo && sortTypeCombo.getSelectedIndex() != -1) {
                ChartOption selected = (ChartOption)sortTypeCombo.getSelectedItem();
                updateEnabledState(selected.getKey());
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only the enabled state of the name field changes here; the model is not touched
            // until commit.
            if (e.getSource() == discardOthersButton) {
                othersNameField.setEnabled(false);
            }
            if (e.getSource() == oneOthersButton) {
                othersNameField.setEnabled(true);
            }
        }
    }

}
