package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteConnections;
import com.inet.designer.swing.GridBagHelper;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.guilib.AsyncCallback;
import com.inet.guilib.LockPane;
import com.inet.lib.util.IOFunctions;
import com.inet.report.filechooser.UnifiedFileChooser;
import com.inet.report.filechooser.model.FileResolver;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.FsEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.local.LocalFolder;
import com.inet.report.filechooser.state.ViewState;
import com.inet.swing.InetTitleLine;
import com.inet.swing.LaF;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.concurrent.CancellationException;

import javax.annotation.SuppressFBWarnings;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Extended ControlPanel that presents the user with the subreport options.
 */
public class SubreportDialog extends ControlPanel {

    /** the string for the empty report */
    private static final String emptyReportItem = Messages.getString("AddSubreportDialog.emptyReport");

    /** the string for the existing report */
    private static final String existingReportItem = Messages.getString("AddSubreportDialog.existingReport");

    /** the string for a report with the report wizard */
    private static final String wizardReportItem = Messages.getString("AddSubreportDialog.reportWithWizard");

    /** choose the report type */
    private JComboBox reportTypeCombo =
            new JComboBox(new Object[] {emptyReportItem, existingReportItem, wizardReportItem});

    /** the on demand selection when load the data of subreports */
    private boolean onDemandRemembered = false;

    /** the on demand button */
    private JCheckBox onDemandCheck = new JCheckBox(Messages.getString("AddSubreportDialog.onDemand"));

    /** the name of the subreport */
    private JTextField nameField = new JTextField(20);

    /** the label of the name of the subreport */
    private JLabel nameLabel = new JLabel(Messages.getString("AddSubreportDialog.subreportName"));

    /** the button to show the file browser */
    private JButton browseButton = LaF.BUTTONFACTORY.createPlainButton(Messages.getString("AddSubreportDialog.browseForFile"));

    /**
     * Filled only by commit; it stays null when the dialog is cancelled, which showSubreportDialog
     * returns to the caller.
     */
    private String name;

    /**
     * 1 means an empty report, 2 an existing report and 3 the wizard, as set in commit; it stays 0
     * until commit runs.
     */
    private int type;

    private boolean onDemand;

    /**
     * Creates a new SubreportDialog with the specified title.
     *
     * @param title the dialog's title
     */
    public SubreportDialog(String title) {
        super(title);
        init();
    }

    /**
     * Initialize this Dialog.
     */
    private void init() {

        setLayout(new GridBagLayout());

        browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                browseForFile();
            }
        });

        // Browsing is only possible for an existing report, and the listener enables this button
        // when that type is selected.
        browseButton.setEnabled(false);

        nameField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                requestVerify();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                requestVerify();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // do nothing
            }
        });

        SubreportListener subListener = new SubreportListener();
        onDemandCheck.addActionListener(subListener);
        reportTypeCombo.addActionListener(subListener);

        //Layout components
        GridBagHelper gbh = new GridBagHelper(new Insets(10, 10, 10, 4));
        gbh.setGridWidth(1);
        gbh.setFill(GridBagConstraints.HORIZONTAL);
        gbh.setInsets(new Insets(10, 4, 0, 10));
        add(reportTypeCombo, gbh.createWeightedConstraints(1, 0, 0.0, 0.0));
        add(nameLabel, gbh.createWeightedConstraints(0, 1, 0.0, 0.0));
        gbh.setInsets(new Insets(10, 4, 0, 10));
        add(nameField, gbh.createConstraints(1, 1));
        add(browseButton, gbh.createWeightedConstraints(2, 1, 0.0, 0.0));

        gbh.setGridWidth(3);
        gbh.setInsets(new Insets(10, 10, 0, 10));
        add(new InetTitleLine(Messages.getString("Options")), gbh.createConstraints(0, 2));
        gbh.setInsets(new Insets(10, 5, 0, 10));
        add(onDemandCheck, gbh.createConstraints(0, 3));

        // Deferred so the focus request runs after the dialog has been shown; before that the
        // field cannot take focus.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                nameField.grabFocus();
            }
        });

    }

    /**
     * Show a file dialog to open an existing report.
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "Only used on client side")
    protected void browseForFile() {
        UnifiedFileChooser fc;
        try {
            // Building the chooser may have to resolve remote roots, so it runs behind a lock pane
            // that the user can cancel.
            fc = (UnifiedFileChooser)LockPane.callAndWait(SubreportDialog.this, new AsyncCallback<UnifiedFileChooser, Void>() {

                @Override
                public UnifiedFileChooser call() throws Exception {
                    UnifiedFileChooser fc = new UnifiedFileChooser();
                    fc.setSelectionMode(0);
                    RootEntry[] roots = RemoteConnections.getModels();
                    for (RootEntry root : roots) {
                        fc.addEntry(root);
                    }

                    // add the default saved folder
                    URL currentLocation = IOFunctions.getURLFromString(DesignerPrefs.getUserString("paths", "saveLoadPath",
                                                                                                   DesignerApp.getUserDirUrl()
                                                                                                           .toString()));
                    if (currentLocation != null) {
                        // now navigate the folder in the file chooser
                        setMessage(Messages.getMsg("FileActions.OpeningLocation", currentLocation.toString()));
                        // The last used location is resolved against the current connections
                        // before it is opened as the start folder.
                        fc.setCurrentDirectory((FolderEntry)FileResolver.resolve(RemoteConnections.getModels(), currentLocation, false));
                    }
                    // set the owner window and the file filter
                    fc.setOwner(SwingUtilities.getWindowAncestor(SubreportDialog.this));
                    fc.addFilter(DesignerApp.reportFileFilter);
                    return fc;
                }
            });
        } catch (Exception e) {
            if (e instanceof CancellationException) {
                // A cancel from the lock pane ends quietly without an error dialog.
                return;
            }
            DesignerMessages.showError(e);
            return;
        }

        // when it is okay, then we try to open it
        ViewState state = fc.showOpenDialog();
        // Only a result of 1 is treated as a confirmed selection; any other result leaves the name
        // field unchanged.
        if (state.getMode() == 1) {
            try {
                // get the selected file and set it as the report entry
                FolderEntry entry = state.getNode();
                FileEntry[] files = state.getFiles();

                // Local folders are turned into file URLs, while other folders already carry a URL
                // as their path.
                if (entry instanceof LocalFolder) {
                    DesignerApp.setUserDirUrl(new File(((LocalFolder)entry).getPath()).toURI().toURL());
                } else {
                    DesignerApp.setUserDirUrl(new URL(entry.getPath()));
                }
                DesignerPrefs.putUserString("paths", "saveLoadPath", entry.getPath());

                // The field is filled only when exactly one file is chosen; the folder is
                // remembered even when no file is picked.
                if (files != null && files.length == 1) {
                    FileEntry fileEntry = files[0];
                    nameField.setText(fileEntry.getPath());
                    URL url = IOFunctions.getURLFromString(entry.getPath());
                    if (url != null) {
                        DesignerPrefs.putUserString("paths", "saveLoadPath", url.toString());
                    }
                }
            } catch (Throwable t) {
                // open did not work.
                DesignerMessages.showError(t);
            }
        }
    }

    @Override
    public void commit() {
        // Compared by identity, which works because the combo holds exactly these three string
        // objects.
        if (reportTypeCombo.getSelectedItem() == emptyReportItem) {
            type = 1;
        } else if (reportTypeCombo.getSelectedItem() == existingReportItem) {
            type = 2;
        } else {
            type = 3;
        }

        name = nameField.getText();
        onDemand = onDemandCheck.isSelected();

    }

    /**
     * Gets the selected name
     *
     * @return the name of the new sub report or the filename of the existing report
     */
    public String getSubreportName() {
        return name;
    }

    /**
     * Get the selected report type
     *
     * @return the type of the new sub report
     */
    public int getType() {
        return type;
    }

    /**
     * Get the selected on-demand state
     *
     * @return the on demand status for the new sub report
     */
    public boolean isOnDemand() {
        return onDemand;
    }

    /**
     * Show this dialog as a new modal dialog
     * 
     * @param parent the parent component
     * @return the name of the new subreport or the filename of the existing subreport dialog
     */
    public String showSubreportDialog(Component parent) {
        JDialog dialog = ControlDialog.create(new HelpControl(this, null), parent, Messages.getString("AddSubreportDialog.title"));
        dialog.pack();
        dialog.setVisible(true);

        return getSubreportName();
    }

    /**
     * The Listener which enables or disables UI elements in this dialog.
     */
    private class SubreportListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == onDemandCheck) {
                // Records the user's own choice so it can be restored after the wizard type forced
                // on-demand.
                onDemandRemembered = onDemandCheck.isSelected();
                return;
            }

            // existing report was chosen. Now the user can search for the file.
            if (reportTypeCombo.getSelectedItem() == existingReportItem) {
                browseButton.setEnabled(true);
                nameLabel.setText(Messages.getString("AddSubreportDialog.subreportFile"));
            }
            // new report. after insertion, we show automatically the design page for this report.
            else {
                browseButton.setEnabled(false);
                nameLabel.setText(Messages.getString("AddSubreportDialog.subreportName"));
            }

            // Report with wizard was chosen. We force the setting for onDemand.
            if (reportTypeCombo.getSelectedItem() == wizardReportItem) {
                // The user's choice is saved before the box is forced on, so switching away from
                // the wizard restores it.
                onDemandRemembered = onDemandCheck.isSelected();
                onDemandCheck.setSelected(true);
                onDemandCheck.setEnabled(false);
            }
            // not report with wizard. reset the onDemand settings
            else {
                onDemandCheck.setSelected(onDemandRemembered);
                onDemandCheck.setEnabled(true);
            }

            requestVerify();
        }

    }

    @Override
    public String help() {
        return "AddingSubreports";
    }

    @Override
    public Message verify(boolean showMessage) {
        // check if either name or filename is specified
        if (reportTypeCombo.getSelectedItem() != existingReportItem) {
            // A new or wizard report only needs a name that is not empty; nothing is resolved.
            if (nameField.getText() == null || nameField.getText().length() == 0) {
                return new Message(1, Messages.getString("AddSubreportDialog.enterName"));
            }
        }
        // in case of existing report check if file exists
        else {
            if (nameField.getText() == null || nameField.getText().length() == 0) {
                return new Message(1, Messages.getString("AddSubreportDialog.selectFile"));
            }

            // valid filename entered
            FsEntry entry;
            try {
                // The existing file is resolved on each verify, possibly remotely, behind a lock
                // pane; a failure becomes the error message.
                entry = (FsEntry)LockPane.callAndWait(this, new AsyncCallback<FsEntry, Void>() {
                    @Override
                    public FsEntry call() throws Exception {
                        URL url = IOFunctions.getURLFromString(nameField.getText());
                        return FileResolver.resolve(RemoteConnections.getModels(), url, true);
                    }
                });
            } catch (Exception e) {
                DesignerLog.logDebug(e);
                return new Message(1, e.getMessage());
            }
            // A path that resolves to a folder, or to a file that does not exist, is rejected the
            // same way as an empty field.
            if (!(entry instanceof FileEntry) || !((FileEntry)entry).exists()) {
                return new Message(1, Messages.getString("AddSubreportDialog.selectFile"));
            }

        }
        return null;
    }

    public Icon getIcon() {
        return DesignerIcons.getIcon("large/subreport_32.gif");
    }

    public String getDescription() {
        return Messages.getString("AddSubreportDialog.description");
    }
}
