package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.JoinListVO;
import com.inet.adhoc.client.page.TSComponent;
import com.inet.adhoc.server.visualdb.CommandCreationException;
import com.inet.adhoc.server.visualdb.IVLCommand;
import com.inet.designer.Designer;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.DesignerUtils;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.remote.RemoteManager;
import com.inet.designer.swing.widgets.TableLayoutPanel;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.help.swing.HelpManager;
import com.inet.swing.InetTitlePanel;
import com.inet.swing.LaF;
import com.inet.swing.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The visual database wizard.
 *
 * Uses {@link VisualDbPane} as its main content.
 */
public class VisualDatabaseWizardDialog extends JDialog implements ActionListener {

    private StatusLine statusLine = new StatusLine();
    private VisualDbPane wizardModel;

    private VisualDatabaseWizardDialog(Frame owner, IVLCommand command) {
        super(owner, true);
        // The dialog is modal but blocks only windows of the same document. setVisible(true)
        // returns after dispose.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        if (command.isRemote()) {
            setTitle(
                    LanguageMessages.format(
                            "VisualLinking.Visual_Database_Wizard_Remote",
                            command.getDestinationName()
                    )
            );
        } else {
            setTitle(LanguageMessages.getMessage("VisualLinking.Visual_Database_Wizard"));
        }
        // This must exist before buildLayout, which adds it and registers the buttons in its tool
        // components.
        wizardModel = new VisualDbPane(command);

        buildLayout();
    }

    private void buildLayout() {
        InetTitlePanel tp = new InetTitlePanel(
                LanguageMessages.getMessage("DatabaseWizard"),
                LanguageMessages.getMessage("DatabaseWizard.description"),
                DesignerIcons.loadIcon("large/vislinking_32.gif")
        );
        getContentPane().add(tp, BorderLayout.NORTH);

        getContentPane().add(wizardModel, BorderLayout.CENTER);
        getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);

        // Handle close events
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // The user is asked for confirmation only while the pane reports a pending status.
                closeDialog(wizardModel.isStatusPending());
            }
        });

        KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escStroke, "escape");
        getRootPane().getActionMap().put("escape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog(wizardModel.isStatusPending());
            }
        });
    }

    /**
     * Creates the button panel for this dialog. At the west side a table layout panel holds the show sql and to sql
     * buttons, on the east side OK, Cancel and Help go to the right corner. The status line is placed below.
     *
     * @return The lower button panel.
     */
    private JComponent createButtonPanel() {

        /* creates a panel of the following form:
         * ----------------------------------
         * | SQL1 SQL2 space OK CA HE       |
         * ----------------------------------
         * | STATUS LINE                    |
         * ----------------------------------
         */

        double preferred = -2.0;
        // Column 2 is the only fill column. It pushes columns 3 to 5 (OK, Cancel, Help) to the
        // right edge.
        double fill = -1.0;
        TableLayoutPanel tableLayout = new TableLayoutPanel(new double[][] {
            {
                preferred,
                preferred,
                fill,
                preferred,
                preferred,
                preferred
            }, {
                preferred
            }
        }
        );
        tableLayout.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tableLayout.setHorizontalGap(10);
        tableLayout.setVerticalGap(10);

        JButton showSql = createButton(
                LanguageMessages.getMessage("showSQL"), "COMMAND_SHOW_SQL", wizardModel);
        JButton toSql = createButton(
                LanguageMessages.getMessage("VisualLinking.toSQL"), "COMMAND_TO_SQL", wizardModel);
        JButton ok = createButton(
                LanguageMessages.getMessage("OK"), "COMMAND_OK", this);
        JButton cancel = createButton(
                LanguageMessages.getMessage("Cancel"), "COMMAND_CANCEL", this);
        JButton help = createButton(
                LanguageMessages.getMessage("Help"), "COMMAND_HELP", this);
        KeyStroke helpStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
        // F1 works anywhere in the dialog and goes through the same COMMAND_HELP path as a click.
        help.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(helpStroke, "help");
        help.getActionMap().put("help", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                VisualDatabaseWizardDialog.this.actionPerformed(
                        new ActionEvent(e.getSource(), e.getID(), "COMMAND_HELP"));
            }
        });
        // not active buttons
        showSql.setEnabled(false);
        toSql.setEnabled(false);
        // buttons
        tableLayout.add(showSql, "0,0,l,c");
        tableLayout.add(toSql, "1,0,l,c");
        JButton[] buttons = {ok, cancel, help};
        // The array order after sorting decides the column order.
        SwingFunctions.sortButtons(buttons);
        // let it at the right corner
        int i = 3;
        for (JButton button : buttons) {
            tableLayout.add(button, (i++) + ",0,r,c");
        }

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(tableLayout);
        buttonPanel.add(new JSeparator());
        buttonPanel.add(statusLine);

        // This key lets the pane reach the status line.
        wizardModel.getToolComponents().put("COMMAND_STATUS_LINE", statusLine);

        return buttonPanel;
    }

    /**
     * Utility method to create a named button, that has the given text, action command and action listener.
     *
     * @param name The label of the button.
     * @param cmd The action command to call the action listener, also used as the name of the button.
     * @param listener The action listener.
     * @return The created button.
     */
    private JButton createButton(String name, String cmd, ActionListener listener) {
        // The action command also becomes the component name and the key in the pane's tool
        // components.
        JButton button = LaF.BUTTONFACTORY.createPlainButton(name);
        button.setActionCommand(cmd);
        button.addActionListener(listener);
        button.setName(cmd);
        // put the button into the set of tool components
        wizardModel.getToolComponents().put(cmd, button);
        return button;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        String command = ae.getActionCommand();

        if ("COMMAND_CANCEL".equals(command)) {
            closeDialog(wizardModel.isStatusPending());
        } else if ("COMMAND_OK".equals(command)) {
            applyChanges();
        } else if ("COMMAND_HELP".equals(command)) {
            LockPane.callShort(this, new AsyncCallback<Void, Void>() {
                @Override
                public Void call() throws Exception {
                    HelpManager.showHelp("VisualDatabaseWizard", VisualDatabaseWizardDialog.this);
                    return null;
                }
            });
        }
    }

    private void applyChanges() {
        // check for invalid joins
        final JoinListVO joins = wizardModel.getCanvas().getJoinListVO();
        // A non-zero result means invalid joins. Only YES (0) continues, and any other answer,
        // including closing the prompt, keeps the dialog open.
        int errors = JoinValidator.validateJoins(joins);
        if (errors != 0) {
            String title = UIManager.getString("OptionPane.titleText");
            if (0 != JOptionPane.showConfirmDialog(this,
                    JoinValidator.buildErrorReport(errors), title, JOptionPane.YES_NO_OPTION)) {
                return;
            }
        }

        // store the changes
        LockPane.callShort(this, new AsyncCallback<Void, Void>(0) {
            @Override
            public Void call() throws Exception {
                // Joins are applied first. The table state is saved in onSuccess, only after this
                // succeeded.
                wizardModel.getCommand().applyJoins(joins);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                // ensure that the local engine is available
                wizardModel.getCommand().getEngine(true);

                TSComponent[] components = wizardModel.getCanvas().getTSComponents();
                Properties props = wizardModel.getCommand().getLocalEngine().getMetaProperties();
                VisualDbUtils.saveTableBounds(components, props);
                VisualDbUtils.saveSortState(components, props);
                VisualDbUtils.saveParameters(components, props);
                VisualDbUtils.saveTsInfo(components, props);
                // showWizard checks this flag after the modal dialog returns, so it has to be set
                // before closing.
                getRootPane().putClientProperty("COMMAND_OK", Boolean.TRUE);

                // No prompt, since the changes were already applied.
                closeDialog(false);
            }

            @Override
            public void onFailure(Throwable cause) {
                // On failure the dialog stays open and no OK flag is set.
                DesignerMessages.showError(cause);
            }
        });
    }

    /**
     * Closes the dialog and removes it from the screen.
     *
     * @param prompt Whether the user should be asked before closing.
     */
    protected void closeDialog(boolean prompt) {
        // check for background tasks
        Component g = getGlassPane();
        // A visible LockPane with an unfinished worker asks whether to abandon the task. A plain
        // JPanel glass pane asks the saving question. Any answer other than YES keeps the dialog
        // open.
        if (prompt) {
            if (g instanceof LockPane && g.isVisible()) {
                AsyncWorker worker = ((LockPane)g).getWorker();
                if (worker != null && !worker.isDone() && JOptionPane.showConfirmDialog(this,
                        LanguageMessages.getMessage("VisualLinking.close_warning"), null,
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    // user said no...
                    return;
                }
                // we are good to go.
            } else if (g instanceof JPanel && JOptionPane.showConfirmDialog(this,
                    LanguageMessages.getMessage("VisualLinking.question.saving.msg"),
                    LanguageMessages.getMessage("VisualLinking.question.saving.title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE)
                                         != JOptionPane.YES_OPTION) {
                return;
            }
        }

        dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        super.dispose();
        // The escape binding is removed so it cannot close the dialog again after dispose.
        getRootPane().getActionMap().remove("escape");
        // save the tree state in the background
        new AsyncCallback<Void, Void>() {
            @Override
            public Void call() throws Exception {
                wizardModel.saveTreeState();
                return null;
            }
        }.execute();
    }

    /**
     * Creates the wizard and fits it on screen.
     *
     * @param parent Parent frame for the wizard dialog.
     * @param designer The designer editor containing this wizard.
     */
    public static void showWizard(Frame parent, DesignerEditor designer) {
        IVLCommand command;
        try {
            // If the command cannot be created, the wizard is never shown and designer.cancel is
            // not called.
            command = RemoteManager.getInstance().create(designer.getSelectedEngine());
        } catch (CommandCreationException e) {
            DesignerMessages.logMessage(LanguageMessages.getMessage("RemoteConnection.error.connectorInvalid"),
                    LanguageMessages.getMessage("RemoteConnection.error.connectorInvalid.help"));
            return;
        }

        VisualDatabaseWizardDialog wizard = new VisualDatabaseWizardDialog(Designer.R, command);

        // set the dialog bounds to a previous size
        Rectangle r = DesignerUtils.getWindowBounds(VisualDatabaseWizardDialog.class);
        // On first use the size is 800x500, centred on the parent. Afterwards the last stored
        // bounds are reused.
        if (r == null) {
            wizard.setSize(800, 500);
            wizard.setLocationRelativeTo(wizard.getParent());
        } else {
            wizard.setBounds(r);
        }
        // This blocks until the modal dialog is disposed.
        wizard.setVisible(true);
        // store the dialog bounds
        DesignerUtils.setWindowBounds(VisualDatabaseWizardDialog.class, wizard.getBounds());
        // Only a successful applyChanges sets this flag.
        boolean hasOk = wizard.getRootPane().getClientProperty("COMMAND_OK") != null;
        if (hasOk) {
            boolean executeReplace = wizard.wizardModel.getClientProperty("REPLACE_EXECUTED") != null;
            // The command's local engine replaces the designer's engine when that engine is remote
            // or when a field replacement was executed.
            if (RemoteManager.isRemoteEngine(designer.getEngine()) || executeReplace) {
                // take over the local engine of the command
                ((ReportEditor)designer).setEngine(command.getLocalEngine());
            }
            // report the changes
            designer.showMessage(LanguageMessages.getMessage("VisualLinking.Visual_Database_Wizard"), true);
        } else {
            // cancel the command
            designer.cancel();
        }
    }
}
