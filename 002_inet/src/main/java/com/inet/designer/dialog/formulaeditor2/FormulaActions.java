/*
 * Builds the New, Rename, Delete and Enter-to-activate Swing actions of a formula navigator and
 * forwards each one's work to the owning FormulaNavigatorPanel. The toolbar and popup lists hold
 * the same action instances in different orders, so an enabled state set once shows in both.
 * Enabled states are refreshed through the change listener that the constructor registers on the
 * owner.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.DesignerIcons;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormulaActions implements ChangeListener {

    private ArrayList<FormulaAction> toolBarActions = new ArrayList<FormulaAction>(3);

    private ArrayList<FormulaAction> popupActions = new ArrayList<>();

    /**
     * Read by every action's prepare and actionPerformed. The field initializers above create the
     * actions before the constructor sets this field, but owner is only dereferenced when those
     * methods run, after construction.
     */
    FormulaNavigatorPanel owner;

    private FormulaAction newAction = new FormulaAction(Messages.getMsg("New"), "new_field.gif", KeyStroke.getKeyStroke(KeyEvent.VK_N, DesignerAction.getMenuShortcutMask())) {

        @Override
        public void prepare() {
            setEnabled(owner.canCreate());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.createNew();
        }
    };

    /**
     * Public so the panel can register it with its view. It is not in the toolbar list, so
     * stateChanged does not re-evaluate its focus-based enabled state.
     */
    public FormulaAction activateAction = new FormulaAction("", "arrow_right_16.png", KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)) {

        @Override
        public void prepare() {
            setEnabled(owner.hasFocus());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.activate();
        }
    };

    private FormulaAction renameAction = new FormulaAction(Messages.getMsg("Rename"), "rename_16.gif", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0)) {

        @Override
        public void prepare() {
            setEnabled(owner.canRename());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Defers startRename to a later turn of the event queue, after the current action
            // event has finished.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    owner.startRename();
                }
            });
        }
    };

    private FormulaAction deleteAction = new FormulaAction(Messages.getMsg("Delete"), "delete_field_16.png", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)) {

        @Override
        public void prepare() {
            setEnabled(owner.canDelete());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.deleteSelected();
        }
    };

    public FormulaActions(FormulaNavigatorPanel owner) {
        this.owner = owner;
        toolBarActions.add(newAction);
        toolBarActions.add(renameAction);
        toolBarActions.add(deleteAction);
        // This call goes through to the owner's view, so the view must already exist when this
        // constructor runs.
        this.owner.addChangeListener(this);

        popupActions.add(renameAction);
        popupActions.add(deleteAction);
        popupActions.add(newAction);
    }

    public abstract class FormulaAction extends DesignerAction.NamedAction {

        public FormulaAction(String name, String icon, KeyStroke accelerator) {
            super(name, DesignerIcons.getIcon(icon), null, accelerator);
        }

        @Override
        public abstract void prepare();
    }

    /**
     * Returns a new list on each call, so a caller can change it without touching the toolbar
     * list, though the actions inside are shared.
     */
    public ArrayList<FormulaAction> getDefaultActions() {
        ArrayList<FormulaAction> result = new ArrayList<>();
        result.add(newAction);
        result.add(renameAction);
        result.add(deleteAction);
        return result;
    }

    public ArrayList<FormulaAction> getToolBarActions() {
        return toolBarActions;
    }

    /**
     * The node argument is not used: every node gets the same shared list.
     */
    public ArrayList<FormulaAction> getPopupActions(FormulaNavigatorPanel.NavigatorNode item) {
        return popupActions;
    }

    /**
     * Called on every view change. Each toolbar action's prepare queries the owner and sets its
     * own enabled state.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        for (int i = 0; i < toolBarActions.size(); i++) {
            toolBarActions.get(i).prepare();
        }
    }

}
