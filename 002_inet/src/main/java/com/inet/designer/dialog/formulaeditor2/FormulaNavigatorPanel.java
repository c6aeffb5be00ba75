/*
 * Abstract navigator panel: a NavigatorView supplied by a subclass sits in a scroll pane whose
 * column header holds an action toolbar, and a right-click popup offers actions for the node under
 * the mouse. Subclasses decide what creating, deleting, renaming and activating do and whether
 * creation is allowed, while canDelete and canRename ask the selected node. Order matters: buildUi
 * first creates the view through getView, then refreshToolBar creates the FormulaActions, which
 * registers itself on that view. Both factory methods run from this superclass constructor, so
 * overrides run before the subclass's own field initializers.
 */
package com.inet.designer.dialog.formulaeditor2;

import com.inet.swing.ButtonFactory;
import com.inet.swing.LaF;
import com.inet.viewer.ViewerUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;

public abstract class FormulaNavigatorPanel extends JPanel {

    private FormulaActions actions;

    private JToolBar toolBar = ButtonFactory.createFixedToolBar(0);

    private NavigatorView view;

    private JPopupMenu popupMenu = new JPopupMenu();

    public FormulaNavigatorPanel() {
        buildUi();
    }

    private void buildUi() {
        setName("NavigatorPanel");
        setLayout(new BorderLayout());

        // First call to getView, which creates the view. The rest of buildUi and the listener
        // methods use the view field directly and rely on this.
        JScrollPane scrollPane = new JScrollPane(getView().getContentComponent());

        ScrollFitPanel toolBarContainer = new ScrollFitPanel();
        toolBarContainer.add(toolBar, BorderLayout.CENTER);
        toolBarContainer.setBorder(LaF.getBorder(2));
        // As the column header, the toolbar stays at the top while the content scrolls.
        scrollPane.setColumnHeaderView(toolBarContainer);
        add(scrollPane, BorderLayout.CENTER);

        view.addPopupListener(new PopupMouseListener());

        // Its getActions call creates the FormulaActions, which the direct uses of the actions
        // field below rely on.
        refreshToolBar();
        // Escape closes the popup menu
        popupMenu.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "esc");
        popupMenu.getActionMap().put("esc", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                popupMenu.setVisible(false);
            }
        });
        // Registers the Enter activation action and the New, Rename and Delete actions with the
        // view; the view implementation decides how they are triggered.
        view.addAction(actions.activateAction);
        for (FormulaActions.FormulaAction action : actions.getDefaultActions()) {
            view.addAction(action);
        }
    }

    /**
     * Clears and refills the toolbar, so repeated calls give no duplicate buttons. The button text
     * is the action name plus the accelerator text in parentheses. For example, Rename is followed
     * by whatever keyStrokeToString gives for F2. When that text is null or empty, only the name
     * is used.
     */
    private void refreshToolBar() {
        toolBar.removeAll();
        ArrayList<FormulaActions.FormulaAction> acts = getActions().getToolBarActions();
        for (int i = 0; i < acts.size(); i++) {
            String name = acts.get(i).getValue(Action.NAME).toString();
            KeyStroke accelerator = (KeyStroke)acts.get(i).getValue(Action.ACCELERATOR_KEY);
            String acceleratorString = ViewerUtils.keyStrokeToString(accelerator);
            String stripText = "";
            if (name != null) {
                stripText = name;
            }
            if (acceleratorString != null && !acceleratorString.isEmpty()) {
                stripText = stripText + " (" + acceleratorString + ")";
            }
            JButton jButton = (JButton)toolBar.add(ButtonFactory.createToolBarButton(acts.get(i), stripText));
            // The component name is built from the action's NAME value, which for New, Rename and
            // Delete comes from Messages.
            jButton.setName("Navigator_" + acts.get(i).getValue(Action.NAME));
        }
    }

    protected NavigatorView getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    private FormulaActions getActions() {
        if (actions == null) {
            actions = createActions();
        }
        return actions;
    }

    protected FormulaActions createActions() {
        return new FormulaActions(this);
    }

    protected abstract NavigatorView createView();

    /**
     * Listeners are attached to the view rather than to this panel.
     */
    @Override
    public void addVetoableChangeListener(VetoableChangeListener l) {
        view.addVetoableChangeListener(l);
    }

    public void addChangeListener(ChangeListener l) {
        view.addChangeListener(l);
    }

    public NavigatorNode getSelectedNode() {
        return view.getSelectedNode();
    }

    public abstract boolean canCreate();

    /**
     * False when nothing is selected; otherwise the selected node decides. canRename follows the
     * same rule with isRenamable.
     */
    public boolean canDelete() {
        if (getSelectedNode() != null) {
            return getSelectedNode().isDeletable();
        } else {
            return false;
        }
    }

    public boolean canRename() {
        if (getSelectedNode() != null) {
            return getSelectedNode().isRenamable();
        } else {
            return false;
        }
    }

    /**
     * Shows nothing when the mouse is over no node. Otherwise it selects that node first and opens
     * the menu only if the view really ended up with that node selected. The menu is rebuilt on
     * each call from the popup actions.
     */
    protected void showPopup(MouseEvent e) {
        NavigatorNode node = view.getItemAt(e.getX(), e.getY());
        if (node != null) {
            view.select(node);
            if (view.getSelectedNode() == node) {
                popupMenu.removeAll();
                ArrayList<FormulaActions.FormulaAction> actionList = actions.getPopupActions(getSelectedNode());
                for (FormulaActions.FormulaAction action : actionList) {
                    popupMenu.add(action).setName(action.getValue(Action.NAME).toString());
                }
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public abstract void activate();

    public abstract void deleteSelected();

    public abstract void createNew();

    public abstract void startRename();

    public static interface NavigatorView {

        public JComponent getContentComponent();

        public void addAction(Action action);

        public FormulaNavigatorPanel.NavigatorNode getSelectedNode();

        public void addVetoableChangeListener(VetoableChangeListener l);

        public void addChangeListener(ChangeListener l);

        public FormulaNavigatorPanel.NavigatorNode getItemAt(int x, int y);

        public void addPopupListener(MouseListener mouseListener);

        public void select(FormulaNavigatorPanel.NavigatorNode node);
    }

    public static interface NavigatorNode {

        public boolean isDeletable();

        public boolean isRenamable();
    }

    /**
     * Both press and release are checked because platforms differ in which of the two events is
     * the popup trigger.
     */
    class PopupMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }
    }
}
