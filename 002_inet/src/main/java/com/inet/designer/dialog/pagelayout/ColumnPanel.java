/*
 * Edits the label size and spacing of the page layout, with width, height and both gaps as
 * unit-aware spinners plus manufacturer and label-format combo boxes. refresh reshapes the panel
 * for the model's layout type: multi-column shows only width and the two gaps, label layout shows
 * everything, and any other type hides the panel. Combo selections notify the dialog through item
 * listeners, passing ChangeReason.MANUFACTURER for a manufacturer change and a null reason for a
 * label change. applyValues copies the widgets back into the model, and applyDefaults fills size
 * and spacing from a predefined label format. Programmatic combo updates detach the item listeners
 * first, so they are not reported back to the dialog as user choices.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.LabelManufacturer;
import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.NumericUnitField.Placement;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.i18n.PageFormat;
import com.inet.viewer.RealtimeValidationPopup;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ColumnPanel extends TitledPanel implements PageLayoutPanel {

  /**
   * Row heights for label layout: the combo row and the two spinner rows each get a third of the
   * space.
   */
  private static final double[] LABEL_ROW_WEIGHTS = new double[]{0.33, 0.33, 0.33};
  /**
   * Row heights for multi-column layout: the combo row gets zero height so the hidden combos take
   * no space, and the two spinner rows share the rest.
   */
  private static final double[] MULTICOLUMN_ROW_WEIGHTS = new double[]{0, 0.5, 0.5};

  private final MeasureSpinner labelWidthSpinner;
  private final MeasureSpinner labelHeightSpinner;
  private final MeasureSpinner verticalGapSpinner;
  private final MeasureSpinner horizontalGapSpinner;

  private final JComboBox labelsCombo;
  private final JComboBox manufacturerCombo;
  private final JLabel labelHeightLabel;

  /**
   * Kept as a field because refresh swaps its row weights per layout type; it is created with no
   * rows.
   */
  private final TableLayout tableLayout;
  /**
   * Both listeners are stored so refresh and populateLabels can detach and reattach them around
   * programmatic selection changes.
   */
  private ItemListener labelsItemListener;
  private ItemListener manufacturerItemListener;
  private JLabel labelWidthLabel;
  private JLabel horizontalGapLabel;
  private JLabel verticalGapLabel;

  protected ColumnPanel(final PageLayoutDialog dialog, PageLayoutModel model) {
    super(Messages.getMessage("PageLayoutDialog.Labels"));
    setName("pagelayout_columnPanel");
    labelWidthSpinner = new MeasureSpinner(5, Placement.HORIZONTAL, true, dialog);
    labelHeightSpinner = new MeasureSpinner(5, Placement.VERTICAL, true, dialog);
    horizontalGapSpinner = new MeasureSpinner(5, Placement.HORIZONTAL, true, dialog);
    verticalGapSpinner = new MeasureSpinner(5, Placement.VERTICAL, true, dialog);

    labelWidthSpinner.setName("pagelayout_label_width");
    labelHeightSpinner.setName("pagelayout_label_height");
    horizontalGapSpinner.setName("pagelayout_label_left");
    verticalGapSpinner.setName("pagelayout_label_top");

    // Four columns alternate a preferred-width caption with a stretching field; rows are left
    // empty here and supplied later by refresh through setRow.
    tableLayout = new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL},
                                                 {}});
    setLayout(tableLayout);
    tableLayout.setVGap(10);
    tableLayout.setHGap(10);
    labelWidthLabel = new JLabel(Messages.getColonLabel("PageLayoutDialog.Label_Label_width"));
    labelHeightLabel = new JLabel(Messages.getColonLabel("PageLayoutDialog.Label_Label_height"));
    horizontalGapLabel = new JLabel(Messages.getColonLabel("PageLayoutDialog.Label_Horizontal_gap"));
    verticalGapLabel = new JLabel(Messages.getColonLabel("PageLayoutDialog.Label_Vertical_gap"));
    // Constraints read column, row, horizontal and vertical alignment: width and height sit in
    // columns 0 and 1, the gaps in columns 2 and 3, all on rows 1 and 2, leaving row 0 for the
    // combos.
    add(labelWidthLabel, "0,1,l,c");
    add(labelWidthSpinner, "1,1,f,c");
    add(labelHeightLabel, "0,2,l,c");
    add(labelHeightSpinner, "1,2,f,c");
    add(horizontalGapLabel, "2,1,l,c");
    add(horizontalGapSpinner, "3,1,f,c");
    add(verticalGapLabel, "2,2,l,c");
    add(verticalGapSpinner, "3,2,f,c");

    manufacturerCombo = new JComboBox();
    manufacturerCombo.setName("pagelayout_combo_manufacturer");
    for (LabelManufacturer manufacturer : LabelManufacturer.getManufacturers()) {
      manufacturerCombo.addItem(manufacturer);
    }
    // The combos are filled and selected before either item listener is created, so these initial
    // selections are not reported to the dialog.
    manufacturerCombo.setSelectedItem(model.getManufacturer());
    // Spans columns 0 to 1 of row 0; the label combo below spans columns 2 to 3 of the same row.
    add(manufacturerCombo, "0,0,1,0,f,c");

    labelsCombo = new JComboBox();
    labelsCombo.setName("pagelayout_combo_labels");
    // Sizes the combo from this sample text rather than from its longest item.
    labelsCombo.setPrototypeDisplayValue("C2070");
    add(labelsCombo, "2,0,3,0,f,c");
    // The label list for the model's manufacturer is loaded first, because a non-editable combo
    // only selects an item already in its list.
    populateLabels(model.getManufacturer());
    labelsCombo.setSelectedItem(model.getLabelFormat());

    labelsItemListener = new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // ItemEvent fires for both deselection and selection; reacting only to SELECTED yields one
        // refresh per change.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          dialog.refresh((ChangeReason)null);
        }
      }
    };
    labelsCombo.addItemListener(labelsItemListener);

    manufacturerItemListener = new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          // The MANUFACTURER reason lets applyValues repopulate the label list and pick that
          // manufacturer's first label.
          dialog.refresh(ChangeReason.MANUFACTURER);
        }
      }
    };
    manufacturerCombo.addItemListener(manufacturerItemListener);

    labelHeightSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    horizontalGapSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    verticalGapSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    labelWidthSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);

    // Initial refresh with PAPER so visibility, enabling, spinner values and the unit are all set
    // from the model.
    refresh(model, ChangeReason.PAPER);
    // Add spinnerBinder to sync view with model.
    new SpinnerBinder(labelHeightSpinner);
    new SpinnerBinder(labelWidthSpinner);
    new SpinnerBinder(horizontalGapSpinner);
    new SpinnerBinder(verticalGapSpinner);
  }

  /**
   * Enables or disables the four spinners and their captions together; the combo boxes are handled
   * separately in refresh.
   */
  private void setControlsEnabled(boolean enabled) {
    labelHeightSpinner.setEnabled(enabled);
    labelWidthSpinner.setEnabled(enabled);
    verticalGapSpinner.setEnabled(enabled);
    horizontalGapSpinner.setEnabled(enabled);
    labelHeightLabel.setEnabled(enabled);
    labelWidthLabel.setEnabled(enabled);
    horizontalGapLabel.setEnabled(enabled);
    verticalGapLabel.setEnabled(enabled);
  }

  /**
   * Set the unit to all {@link MeasureSpinner}s
   * 
   * @param unit
   */
  public void setUnit(PageFormat.Unit unit) {
    // Converts the report page unit once and applies it to each spinner, so all four show the same
    // unit.
    MeasureUnit measureUnit = MeasureUnit.fromPageUnit(unit);
    labelHeightSpinner.setUnit(measureUnit);
    labelWidthSpinner.setUnit(measureUnit);
    verticalGapSpinner.setUnit(measureUnit);
    horizontalGapSpinner.setUnit(measureUnit);
  }

  @Override
  public void refresh(PageLayoutModel model, ChangeReason reason) {
    LayoutType layoutType = model.getLayoutType();
    switch (layoutType) {
    // Multi-column layout has no label height or label choice, so those widgets are hidden and the
    // remaining spinners are always editable.
    case MULTICOLUMN: {
      setTitle(Messages.getMessage("PageLayoutDialog.columns.title-columns"));
      labelHeightLabel.setVisible(false);
      labelHeightSpinner.setVisible(false);
      labelsCombo.setVisible(false);
      manufacturerCombo.setVisible(false);
      setControlsEnabled(true);
      updateSpinners(model, reason);
      // With row 0 collapsed to zero height, only the width and gap rows take space.
      tableLayout.setRow(MULTICOLUMN_ROW_WEIGHTS);
      setVisible(true);
      invalidate();
      break;
    }

    case LABEL: {
      setTitle(Messages.getMessage("PageLayoutDialog.columns.title-labels"));
      labelHeightLabel.setVisible(true);
      labelHeightSpinner.setVisible(true);
      labelsCombo.setVisible(true);
      manufacturerCombo.setVisible(true);
      LabelFormat labelFormat = model.getLabelFormat();
      LabelManufacturer manufacturer = model.getManufacturer();
      // The model's manufacturer differs from the combo: reload its labels, then select
      // manufacturer and format with the listeners detached so that syncing the view does not
      // trigger another dialog refresh.
      if (!manufacturer.equals(manufacturerCombo.getSelectedItem())) {
        populateLabels(manufacturer);
        manufacturerCombo.removeItemListener(manufacturerItemListener);
        // The manufacturer is selected through the format's group rather than through the model's
        // manufacturer field.
        manufacturerCombo.setSelectedItem(labelFormat.getGroup());
        manufacturerCombo.addItemListener(manufacturerItemListener);
        labelsCombo.removeItemListener(labelsItemListener);
        labelsCombo.setSelectedItem(labelFormat);
        labelsCombo.addItemListener(labelsItemListener);
      }
      // Covers a format change within the same manufacturer; the selection is made silently for
      // the same reason as above.
      if (!labelsCombo.getSelectedItem().equals(labelFormat)) {
        manufacturerCombo.removeItemListener(manufacturerItemListener);
        manufacturerCombo.setSelectedItem(labelFormat.getGroup());
        manufacturerCombo.addItemListener(manufacturerItemListener);
        labelsCombo.removeItemListener(labelsItemListener);
        labelsCombo.setSelectedItem(labelFormat);
        labelsCombo.addItemListener(labelsItemListener);
      }
      // The label combo is disabled while the user-defined manufacturer is selected; the spinners
      // are editable only for the user-defined format, because applyDefaults overwrites the sizes
      // of any predefined one.
      labelsCombo.setEnabled(!manufacturerCombo.getSelectedItem().equals(LabelManufacturer.userDefined));
      setControlsEnabled(labelFormat == LabelFormat.USER_DEFINED);
      updateSpinners(model, reason);
      tableLayout.setRow(LABEL_ROW_WEIGHTS);
      setVisible(true);
      invalidate();
      break;
    }

    // Standard layout and any other type have no labels or columns to configure here, so the whole
    // panel is hidden.
    default: {
      setVisible(false);
      break;
    }
    }
    // Runs for every layout type, hidden panel included: a paper change switches the spinners to
    // the paper's unit unless the paper format id is 256.
    if (reason == ChangeReason.PAPER && model.getPaperFormat().getId() != 256) {
      setUnit(model.getPaperFormat().getUnit());
    }
  }

  /**
   * Rebuilds the label list for one manufacturer with the label listener detached, so clearing and
   * refilling the combo does not notify the dialog.
   */
  private void populateLabels(LabelManufacturer manufacturer) {
    labelsCombo.removeItemListener(labelsItemListener);
    labelsCombo.removeAllItems();
    for (LabelFormat label : manufacturer.getLabels()) {
      labelsCombo.addItem(label);
    }
    labelsCombo.addItemListener(labelsItemListener);
  }

  /**
   * A FIELDVALUE change leaves the spinners as typed; every other reason, null included, resyncs
   * them from the model's twip values.
   */
  private void updateSpinners(PageLayoutModel model, ChangeReason reason) {
    if (reason == ChangeReason.FIELDVALUE) {
      // Skip if only field values change.
      return;
    }
    // Update the spinners only where their value differs from the model.
    if (!PanelUtils.hasValue(labelHeightSpinner, model.getLabelHeight())) {
      labelHeightSpinner.setTwips(model.getLabelHeight());
    }
    if (!PanelUtils.hasValue(labelWidthSpinner, model.getLabelWidth())) {
      labelWidthSpinner.setTwips(model.getLabelWidth());
    }
    if (!PanelUtils.hasValue(verticalGapSpinner, model.getVerticalGap())) {
      verticalGapSpinner.setTwips(model.getVerticalGap());
    }
    if (!PanelUtils.hasValue(horizontalGapSpinner, model.getHorizontalGap())) {
      horizontalGapSpinner.setTwips(model.getHorizontalGap());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyValues(PageLayoutModel model, ChangeReason reason) {
    // Copies every widget into the model regardless of layout type, so hidden widgets still write
    // their last values.
    model.setLabelFormat((LabelFormat)labelsCombo.getSelectedItem());
    model.setManufacturer((LabelManufacturer)manufacturerCombo.getSelectedItem());
    model.setLabelHeight(labelHeightSpinner.parseTwips());
    model.setLabelWidth(labelWidthSpinner.parseTwips());
    model.setHorizontalGap(horizontalGapSpinner.parseTwips());
    model.setVerticalGap(verticalGapSpinner.parseTwips());

    // If we changed the manufacturer we need to set a label format of that manufacturer.
    if (model.getLayoutType() == LayoutType.LABEL && reason == ChangeReason.MANUFACTURER) {
      // Replaces the format with the first label of the newly chosen manufacturer so the model's
      // format belongs to it; this expects the manufacturer to offer at least one label.
      populateLabels(model.getManufacturer());
      model.setLabelFormat(model.getManufacturer().getLabels().iterator().next());
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyDefaults(PageLayoutModel model, ChangeReason reason) {
    // Predefined label formats dictate size and spacing: choosing one overwrites any typed width,
    // height or gap with the format's values, while USER_DEFINED keeps the spinner values. Other
    // layout types are left untouched.
    LabelFormat labelFormat = model.getLabelFormat();
    boolean isUserDefined = labelFormat == LabelFormat.USER_DEFINED;
    if (model.getLayoutType() == LayoutType.LABEL && !isUserDefined) {
      model.setLabelHeight(labelFormat.getHeight());
      model.setLabelWidth(labelFormat.getWidth());
      model.setVerticalGap(labelFormat.getVerticalSpacing());
      model.setHorizontalGap(labelFormat.getHorizontalSpacing());
    }
  }

}
