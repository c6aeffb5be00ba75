package com.inet.designer.checker;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action that triggers a list of AbstractActions wrapped within this action.
 */
public class AutoFixAction extends AbstractAction {

  private List<AbstractAction> actions;

  protected AutoFixAction(String name) {
    super(name, DesignerIcons.getIcon("action.gif"));
    actions = new ArrayList<>(2);
  }

  public void addAction(AbstractAction action) {
    actions.add(action);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Wrapped actions run in insertion order with the same event, before the undo hint is shown
    // and highlights are reset.
    for (AbstractAction action : actions) {
      action.actionPerformed(e);
    }

    ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
    if (activeEditor != null) {
      activeEditor.addUndoStep(Messages.getMessage("ReportChecker.AutoFix.undoComment"), true);
    }

    EditorComponent activeTab = ActiveViews.getActiveTab(false);
    if (activeTab != null) {
      // Highlights are cleared and field visibility updated on every engine tab, so the pages
      // reflect the report after the actions ran.
      for (DesignerDocument dd : activeTab.getEngineTabs()) {
        dd.getPage().selectEditors(); //clear all highlights
        dd.getPage().refreshElementLayout(); //update field visibilities
      }
    }

    // Requests the same mask that setEditor uses, so every part is checked again.
    ReportChecker.getInstance().requestRefresh(255);
  }

  /**
   * Creates and returns a new AutoFixAction
   *
   * @param actions AbstractActions that should be contained in the AutoFixAction
   * @param name    Name of the new AutoFixAction
   * @return The newly created AutoFixAction
   */
  public static AutoFixAction create(List<AbstractAction> actions, String name) {
    AutoFixAction newAutoFix = new AutoFixAction(name);
    // The actions are copied into the new action's own list; later changes to the given list do
    // not affect it.
    for (AbstractAction action : actions) {
      newAutoFix.addAction(action);
    }

    return newAutoFix;
  }
}
