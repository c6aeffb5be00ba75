/*
 * Edits the four page margins as unit-aware spinners in a two-by-two grid. refresh enables the
 * panel unless the model is read-only or uses a predefined label format, copies margins from the
 * model into spinners that disagree with it, and follows paper changes with the paper's unit.
 * applyValues writes the spinners back, and applyDefaults takes the margins from a predefined
 * label format, which is why the panel is locked in that case.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.NumericUnitField.Placement;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.report.i18n.PageFormat;
import com.inet.viewer.RealtimeValidationPopup;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

/**
 * Panel for editing the report margins.
 *
 *
 */
public class MarginsPanel extends TitledPanel implements PageLayoutPanel {

  private MeasureSpinner leftSpinner;
  private MeasureSpinner rightSpinner;
  private MeasureSpinner topSpinner;
  private MeasureSpinner bottomSpinner;

  /**
   * Panel for editing the margins of a report
   *
   * @param dialog the dialog
   * @param model the model
   */
  public MarginsPanel(final PageLayoutDialog dialog, PageLayoutModel model) {

    super(Messages.getMessage("PageLayoutDialog.Label_Margins"));

    bottomSpinner = new MeasureSpinner(5, Placement.VERTICAL, true, dialog);
    topSpinner = new MeasureSpinner(5, Placement.VERTICAL, true, dialog);
    leftSpinner = new MeasureSpinner(5, Placement.HORIZONTAL, true, dialog);
    rightSpinner = new MeasureSpinner(5, Placement.HORIZONTAL, true, dialog);

    bottomSpinner.setName("pagelayout_margin_bottom");
    topSpinner.setName("pagelayout_margin_top");
    leftSpinner.setName("pagelayout_margin_left");
    rightSpinner.setName("pagelayout_margin_right");

    // Captions go in preferred-width columns 0 and 2 and spinners in stretching columns 1 and 3;
    // left and right share row 0, top and bottom row 1, each row half the height.
    TableLayout layout = new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.FILL},
                                                        {0.5, 0.5}});

    setLayout(layout);
    add(leftSpinner, "1,0,f,c");
    add(rightSpinner, "3,0,f,c");
    add(topSpinner, "1,1,f,c");
    add(bottomSpinner, "3,1,f,c");

    JLabel leftLabel = new JLabel(Messages.getColonLabel("Left"));
    JLabel rightLabel = new JLabel(Messages.getColonLabel("Right"));
    JLabel topLabel = new JLabel(Messages.getColonLabel("Top"));
    JLabel bottomLabel = new JLabel(Messages.getColonLabel("Bottom"));

    add(leftLabel, "0,0");
    add(rightLabel, "2,0");
    add(topLabel, "0,1");
    add(bottomLabel, "2,1");

    layout.setVGap(10);
    layout.setHGap(10);

    bottomSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    leftSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    rightSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);
    topSpinner.getTextField().setBackground(RealtimeValidationPopup.POPUP_BGCOLOR_NORMAL);

    // Initial refresh with PAPER so enabling, spinner values and the unit all come from the model.
    refresh(model, ChangeReason.PAPER);
    // Add spinnerBinder to sync view with model.
    new SpinnerBinder(bottomSpinner);
    new SpinnerBinder(leftSpinner);
    new SpinnerBinder(rightSpinner);
    new SpinnerBinder(topSpinner);

  }

  @Override
  public void refresh(PageLayoutModel model, ChangeReason reason) {
    boolean isCustomLabel = model.getLabelFormat() == LabelFormat.USER_DEFINED;
    boolean isReadOnly = model.isReadOnly();
    boolean isLabelLayout = model.getLayoutType() == LayoutType.LABEL;
    // Margins are editable only if not read only and not a predefined label format.
    DesignerUtils.setContainerEnabled(this, !isReadOnly && (!isLabelLayout || isCustomLabel));
    // For example, a label layout with a predefined format disables the panel, while the same
    // layout with USER_DEFINED, or a standard layout, enables it unless the model is read-only.
    if (reason != ChangeReason.FIELDVALUE) {
      // A FIELDVALUE change leaves the spinners as typed; other reasons overwrite only spinners
      // whose value differs from the model, so an unchanged value is not reset.
      if (!PanelUtils.hasValue(bottomSpinner, model.getBottomMargin())) {
        bottomSpinner.setTwips(model.getBottomMargin());
      }
      if (!PanelUtils.hasValue(leftSpinner, model.getLeftMargin())) {
        leftSpinner.setTwips(model.getLeftMargin());
      }
      if (!PanelUtils.hasValue(rightSpinner, model.getRightMargin())) {
        rightSpinner.setTwips(model.getRightMargin());
      }
      if (!PanelUtils.hasValue(topSpinner, model.getTopMargin())) {
        topSpinner.setTwips(model.getTopMargin());
      }
    }
    // Only a paper change switches the unit, and not when the paper format id is 256.
    if (reason == ChangeReason.PAPER && model.getPaperFormat().getId() != 256) {
      setUnit(model.getPaperFormat().getUnit());
    }

    invalidate();
  }

  @Override
  public void applyValues(PageLayoutModel model, ChangeReason reason) {
    // Each spinner's text is parsed to twips and stored, whether or not the panel is enabled.
    model.setBottomMargin(bottomSpinner.parseTwips());
    model.setTopMargin(topSpinner.parseTwips());
    model.setLeftMargin(leftSpinner.parseTwips());
    model.setRightMargin(rightSpinner.parseTwips());
  }

  /**
   * Set the unit to all {@link MeasureSpinner}s
   *
   * @param unit
   */
  public void setUnit(PageFormat.Unit unit) {
    // Converts the report page unit once and gives it to all four spinners.
    MeasureUnit measureUnit = MeasureUnit.fromPageUnit(unit);
    bottomSpinner.setUnit(measureUnit);
    topSpinner.setUnit(measureUnit);
    leftSpinner.setUnit(measureUnit);
    rightSpinner.setUnit(measureUnit);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyDefaults(PageLayoutModel model, ChangeReason reason) {
    boolean isCustomLabel = model.getLabelFormat() == LabelFormat.USER_DEFINED;
    boolean isLabelLayout = model.getLayoutType() == LayoutType.LABEL;
    // Predefined label formats fix all four margins; user-defined formats and other layouts keep
    // the entered margins.
    if (!isCustomLabel && isLabelLayout) {
      model.setBottomMargin(model.getLabelFormat().getBottomMargin());
      model.setLeftMargin(model.getLabelFormat().getLeftMargin());
      model.setRightMargin(model.getLabelFormat().getRightMargin());
      model.setTopMargin(model.getLabelFormat().getTopMargin());
    }
  }

}
