/*
 * Shows the page layout options as checkboxes: form printing, across-then-down order, group
 * formatting over multiple columns and a tristate suppress-header choice. refresh shows only the
 * options that apply to the model's layout type and resizes the grid rows to match. Form printing
 * is stored separately per layout type, so the one box reads and writes whichever flag belongs to
 * the current type. Every box change reports a null reason to the dialog, and applyValues copies
 * the boxes back into the model.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateCheckBox;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Panel for the page layout options.
 */
public class OptionsPanel extends TitledPanel implements PageLayoutPanel {

  private final TableLayout tableLayout;
  private final JCheckBox acrossThenDownBox;
  private final JCheckBox multicolumnBox;
  private final JCheckBox formPrintBox;
  private final TristateCheckBox suppressHeaderBox;
  /**
   * Four equal rows when all options are shown, which happens in label layout.
   */
  private static final double[] FOUR_ROW_WEIGHTS = new double[]{0.25, 0.25, 0.25, 0.25};
  /**
   * Three rows for multi-column layout, where the suppress-header box is hidden.
   */
  private static final double[] THREE_ROW_WEIGHTS = new double[]{0.33, 0.33, 0.33};
  /**
   * Standard layout: the form print row fills the panel and the three hidden options get zero
   * height.
   */
  private static final double[] STANDARD_ROW_WEIGHTS = new double[]{TableLayout.FILL, 0, 0, 0};
  private ActionListener optionsListener;

  public OptionsPanel(PageLayoutModel model, final PageLayoutDialog dialog) {
    super(Messages.getMessage("PageLayoutDialog.options.title"));

    // Starts with four rows; refresh replaces them for the actual layout type.
    tableLayout = new TableLayout(new double[][]{{TableLayout.PREFERRED}, FOUR_ROW_WEIGHTS});
    setLayout(tableLayout);
    setName("pagelayout_optionsPanel");

    acrossThenDownBox = new JCheckBox(Messages.getMessage("PageLayoutDialog.Checkbox_Across_then_down"));
    multicolumnBox = new JCheckBox(Messages.getMessage("PageLayoutDialog.Checkbox_Format_groups_with_multiple_column"));
    formPrintBox = new JCheckBox(Messages.getMessage("ViewerProperties.formPrint"));
    suppressHeaderBox = PanelUtils.createTristateCheckBox(Messages.getMessage("PageLayoutDialog.options.suppressHeader"));

    acrossThenDownBox.setName("pagelayout_option_accrossthendown");
    multicolumnBox.setName("pagelayout_option_multicolumn");
    formPrintBox.setName("pagelayout_option_formprint");
    suppressHeaderBox.setName("pagelayout_option_suppress");

    suppressHeaderBox.setAllowTristate(true);
    suppressHeaderBox.setTristate(model.isSuppressHeaderTristate());


    add(formPrintBox, "0,0,l,c");
    add(acrossThenDownBox, "0,1,l,c");
    add(multicolumnBox, "0,2,l,c");
    add(suppressHeaderBox, "0,3,l,c");


    acrossThenDownBox.setSelected(model.isAcrossThenDown());
    // Loads the standard-layout flag first; the refresh at the end of the constructor replaces it
    // with the flag for the model's layout type.
    formPrintBox.setSelected(model.isFormPrintStandard());
    multicolumnBox.setSelected(model.isMulticolumn());
    suppressHeaderBox.setState(model.getSuppressHeader());

    optionsListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.refresh((ChangeReason)null);
      }
    };
    acrossThenDownBox.addActionListener(optionsListener);
    formPrintBox.addActionListener(optionsListener);
    multicolumnBox.addActionListener(optionsListener);
    suppressHeaderBox.addActionListener(optionsListener);
    // Listeners are attached before this first refresh; refresh detaches them itself while loading
    // the form print and suppress-header state.
    refresh(model, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refresh(PageLayoutModel model, ChangeReason reason) {
    boolean isStandardLayout = model.getLayoutType() == LayoutType.STANDARD;
    acrossThenDownBox.setVisible(!isStandardLayout);
    multicolumnBox.setVisible(!isStandardLayout);
    // Suppress header applies only to label layout, while across-then-down and multi-column
    // grouping apply to both non-standard layouts.
    suppressHeaderBox.setVisible(model.getLayoutType() == LayoutType.LABEL);

    // Shrink the panel if there is only a single option in it
    tableLayout.setRow(isStandardLayout ? OptionsPanel.STANDARD_ROW_WEIGHTS
                                          : model.getLayoutType() == LayoutType.LABEL ? FOUR_ROW_WEIGHTS : THREE_ROW_WEIGHTS);

    formPrintBox.removeActionListener(optionsListener);
    boolean formPrint = false;
    // Picks the form print flag of the current layout; for example, switching from standard to
    // label shows the label flag, not the value last shown for standard.
    switch (model.getLayoutType()) {
    case STANDARD:
      formPrint = model.isFormPrintStandard();
      break;
    case MULTICOLUMN:
      formPrint = model.isFormPrintMulticolumn();
      break;
    case LABEL:
      formPrint = model.isFormPrintLabel();
      break;
    default:
      break;
    }
    formPrintBox.setSelected(formPrint);
    formPrintBox.addActionListener(optionsListener);
    suppressHeaderBox.removeActionListener(optionsListener);
    suppressHeaderBox.setState(model.getSuppressHeader());
    suppressHeaderBox.addActionListener(optionsListener);
    invalidate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyValues(PageLayoutModel model, ChangeReason reason) {
    // These three options are written for every layout type, including ones where their boxes are
    // hidden.
    model.setAcrossThenDown(acrossThenDownBox.isSelected());
    model.setMulticolumn(multicolumnBox.isSelected());
    model.setSuppressHeader(suppressHeaderBox.getState());

    // Do not overwrite the layout type specific form print settings on a layout change.
    if (reason != ChangeReason.LAYOUT) {
      // The box still holds the flag loaded for the layout shown at the last refresh, so storing
      // it now could copy one layout's setting onto another.
      boolean selected = formPrintBox.isSelected();
      switch (model.getLayoutType()) {
      case STANDARD:
        model.setFormPrintStandard(selected);
        break;
      case MULTICOLUMN:
        model.setFormPrintMulticolumn(selected);
        break;
      case LABEL:
        model.setFormPrintLabel(selected);
        break;
      default:
        break;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyDefaults(PageLayoutModel model, ChangeReason reason) {
    // nothing here
  }

}
