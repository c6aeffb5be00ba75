/*
 * Lets the user pick the standard, multi-column or label layout with three grouped radio buttons.
 * Each click reports ChangeReason.LAYOUT to the dialog. refresh selects the button that matches
 * the model's layout type, and applyValues writes the selected button's type back into the model.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel for selecting the layout type.
 */
public class LayoutTypePanel extends TitledPanel implements PageLayoutPanel {

  private JRadioButton standardButton;
  private JRadioButton multicolumnButton;
  private JRadioButton labelButton;

  public LayoutTypePanel(final PageLayoutDialog dialog, PageLayoutModel model) {
    super(Messages.getMessage("Layout"));
    // One column with three equal rows, one per button.
    setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL, TableLayout.FILL, TableLayout.FILL}}));

    standardButton = new JRadioButton(LayoutType.STANDARD.getName());
    multicolumnButton = new JRadioButton(LayoutType.MULTICOLUMN.getName());
    labelButton = new JRadioButton(LayoutType.LABEL.getName());

    standardButton.setName("pagelayout_layout_standard");
    multicolumnButton.setName("pagelayout_layout_multicolumn");
    labelButton.setName("pagelayout_layout_label");

    // The button group keeps at most one layout selected at a time.
    ButtonGroup group = new ButtonGroup();
    group.add(standardButton);
    group.add(multicolumnButton);
    group.add(labelButton);
    add(standardButton, "0,0");
    add(multicolumnButton, "0,1");
    add(labelButton, "0,2");

    // A single listener serves all three buttons; it fires on every click, including a click on
    // the button that is already selected.
    ActionListener listener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.refresh(ChangeReason.LAYOUT);
      }
    };
    standardButton.addActionListener(listener);
    multicolumnButton.addActionListener(listener);
    labelButton.addActionListener(listener);

    refreshAll(model);
  }

  private void refreshAll(PageLayoutModel model) {
    // Called with a null reason, since this panel's refresh ignores the reason.
    refresh(model, null);
    invalidate();
  }

  @Override
  public void refresh(PageLayoutModel model, ChangeReason reason) {
    standardButton.setSelected(model.getLayoutType() == LayoutType.STANDARD);
    multicolumnButton.setSelected(model.getLayoutType() == LayoutType.MULTICOLUMN);
    labelButton.setSelected(model.getLayoutType() == LayoutType.LABEL);
  }

  @Override
  public void applyValues(PageLayoutModel model, ChangeReason reason) {
    // If no button is selected, the model keeps its current layout type.
    if (standardButton.isSelected()) {
      model.setLayoutType(LayoutType.STANDARD);
    }
    if (multicolumnButton.isSelected()) {
      model.setLayoutType(LayoutType.MULTICOLUMN);
    }
    if (labelButton.isSelected()) {
      model.setLayoutType(LayoutType.LABEL);
    }
  }

  @Override
  public void applyDefaults(PageLayoutModel model, ChangeReason reason) {
    // nothing here
  }

}
