/*
 * Lets the user choose portrait or landscape with two grouped radio buttons and reports each real
 * change of orientation to the dialog as ChangeReason.ORIENTATION. The landscapeSelected field
 * remembers the last reported state, so repeated clicks on the selected button are ignored.
 * refresh mirrors the model's orientation and locks the panel when the model is read-only or a
 * predefined label format fixes the page.
 */
package com.inet.designer.dialog.pagelayout;

import com.inet.designer.LabelFormat;
import com.inet.designer.dialog.pagelayout.PageLayoutDialog.ChangeReason;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Panel for the page orientation.
 *
 *
 */
public class OrientationPanel extends TitledPanel implements PageLayoutPanel {

  private JRadioButton portraitButton;
  private JRadioButton landscapeButton;
  /**
   * True when the orientation last reported to the dialog, or loaded in the constructor, was
   * landscape.
   */
  private boolean landscapeSelected;

  /**
   * Panel for the page orientation.
   *
   * @param dialog The Dialog
   * @param model The model
   */
  public OrientationPanel(final PageLayoutDialog dialog, PageLayoutModel model) {
    super(Messages.getMessage("PageLayoutDialog.Label_Orientation"));
    // double line
    setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {0.5, 0.5}}));
    setName("pagelayout_orientationPanel");
    portraitButton = new JRadioButton(Messages.getMessage("PageLayoutDialog.Button_Portrait"));
    landscapeButton = new JRadioButton(Messages.getMessage("PageLayoutDialog.Button_Landscape"));

    landscapeButton.setName("pagelayout_orient_landscape");
    portraitButton.setName("pagelayout_orient_portrait");

    ButtonGroup group = new ButtonGroup();
    group.add(landscapeButton);
    group.add(portraitButton);
    add(portraitButton, "0,0");
    add(landscapeButton, "0,1");

    ActionListener listener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // Notifies only when the selection differs from the remembered state; for example,
        // clicking portrait while portrait is already selected sends nothing.
        if (landscapeSelected && portraitButton.isSelected() || !landscapeSelected && landscapeButton.isSelected()) {
          dialog.refresh(ChangeReason.ORIENTATION);
          // Updated after the dialog refresh, so the remembered state is still the old one while
          // the dialog reacts.
          landscapeSelected = landscapeButton.isSelected();
        }
      }
    };
    landscapeButton.addActionListener(listener);
    portraitButton.addActionListener(listener);
    int orientation = model.getOrientation();
    // 1 = portrait, 2 = landscape
    landscapeButton.setSelected(orientation == 2);
    portraitButton.setSelected(orientation == 1);
    landscapeSelected = orientation == 2;
    // The DEFAULT refresh sets the enabled state; its button selection repeats what was just set
    // above.
    refresh(model, ChangeReason.DEFAULT);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void refresh(PageLayoutModel model, ChangeReason reason) {
    landscapeButton.setSelected(model.getOrientation() == 2);
    portraitButton.setSelected(model.getOrientation() == 1);
    // Editable unless read-only, and in label layout only with the user-defined format.
    boolean enabled = !model.isReadOnly() && (model.getLayoutType() != LayoutType.LABEL
                                                || model.getLabelFormat() == LabelFormat.USER_DEFINED);
    DesignerUtils.setContainerEnabled(this, enabled);
    invalidate();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyValues(PageLayoutModel model, ChangeReason reason) {
    // Any state other than portrait selected is stored as landscape, value 2.
    model.setOrientation(portraitButton.isSelected() ? 1 : 2);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void applyDefaults(PageLayoutModel model, ChangeReason reason) {
    // nothing here
  }

}
