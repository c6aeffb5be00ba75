package com.inet.report.filechooser;

import com.inet.lib.core.OS;
import com.inet.report.filechooser.actions.ChooserActions;
import com.inet.report.filechooser.approve.ApproveActions;
import com.inet.report.filechooser.buttonbar.ButtonBar;
import com.inet.report.filechooser.filter.FileFilters;
import com.inet.report.filechooser.i18n.Msg;
import com.inet.report.filechooser.locationbar.LocationBar;
import com.inet.report.filechooser.model.IFolder;
import com.inet.report.filechooser.model.ILocation;
import com.inet.report.filechooser.model.local.LocalLocation;
import com.inet.report.filechooser.search.FolderSearch;
import com.inet.report.filechooser.selection.FolderSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.state.StateInformation;
import com.inet.report.filechooser.structure.FolderStructure;
import com.inet.report.filechooser.transferable.TransferHandler;
import com.inet.report.filechooser.view.FolderPreloader;
import com.inet.report.filechooser.view.ViewLoader;
import com.inet.report.repository.ssl.RepositoryParentHolder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

/**
 * The {@link UnifiedFileChooser} is a file chooser dialog that handles different locations all in one dialog.
 */
public class UnifiedFileChooser {

    /** Indicates a canceled dialog. */
    public static final int RESULT_CANCELED = 0;

    /** Indicates an approved selection while the dialog has been closed. */
    public static final int RESULT_APPROVED = 1;

    /** Indicates, that this dialog will be the open dialog. */
    public static final int TYPE_OPEN = 0;

    /** Indicates, that tihs dialog will be the save dialog. */
    public static final int TYPE_SAVE = 1;

    /** The Property "packRequired" is requested from the buttonbar and a new pack of the view is required. */
    public static final String PROPERTY_PACKREQUIRED = "packRequired";

    /** The Property "filebrowser" as toggle flag to show or hide the file browser. */
    public static final String PROPERTY_FILEBROWSER = "filebrowser";

    /** The Property "keynavigation". */
    public static final String PROPERTY_KEYNAVIGATION = "keynavigation";

    /**
     * Locations shown in the dialog, kept sorted with local locations first and the rest by
     * display name, ignoring case. Two locations of the same kind whose names differ only in case
     * compare as equal, so the TreeSet keeps only the one added first.
     */
    private TreeSet<ILocation> locations = new TreeSet<>(new Comparator() {
        public int compareLocations(ILocation l1, ILocation l2) {
            if (l1 instanceof LocalLocation && !(l2 instanceof LocalLocation)) {
                return -1;
            } else if (!(l1 instanceof LocalLocation) && l2 instanceof LocalLocation) {
                return 1;
            }
            return l1.getDisplayName().compareToIgnoreCase(l2.getDisplayName());
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareLocations((ILocation)o1, (ILocation)o2);
        }
    });

    /**
     * Set by showOpenDialog or showSaveDialog before any dialog is built, because createDialog and
     * buildContent read it for the title and layout.
     */
    private int dialogType = TYPE_OPEN;

    private FolderSelection folderSelection = new FolderSelection();

    private FolderStructure folderStructure = new FolderStructure();

    private FolderSearch folderSearch = new FolderSearch();

    private FileFilters fileFilters = new FileFilters();

    private FolderPreloader folderPreloader = new FolderPreloader();

    private ViewLoader viewLoader = new ViewLoader();

    private TransferHandler transferHandler = new TransferHandler();

    private ApproveActions approveActions = new ApproveActions();

    /**
     * Field initializers run in textual order, so the selection, structure, transfer handler and
     * search instances must be declared above this line to be non-null here.
     */
    private ChooserActions chooserActions =
            new ChooserActions(folderSelection, folderStructure, transferHandler, folderSearch);

    private StateInformation state = new StateInformation();

    /**
     * Created at once in buildContent for open dialogs. For save dialogs it is created the first
     * time the location bar fires the file browser toggle.
     */
    private FileBrowserPanel fileBrowserPanel;

    private Window parentWindow;

    private String suggestedFilename;

    private boolean warnOverwriteFiles = true;

    private LocationBar locationBar;

    /**
     * Adds the specified location to the list of showed locations. Local locations are sorted before all others,
     * then the locations are sorted by their display name.
     *
     * @param location
     *            the location to be added
     */
    public void addLocation(ILocation location) {
        locations.add(location);
    }

    /**
     * Adds the specified file filter to the list of present filters.
     *
     * @param fileFilter
     *            the new filefilter to be added
     */
    public void addFileFilter(FileFilter fileFilter) {
        fileFilters.addFileFilter(fileFilter);
    }

    /**
     * Sets the parent window relative to which the dialog will be locate when shown.
     *
     * @param window
     *            the window to which the dialog will be located relative to
     */
    public void setParentWindow(Window window) {
        parentWindow = window;
    }

    /**
     * Sets the initial folder to which the dialog will be focused when shown. Will also set the location of the
     * folder to the selection.
     *
     * @param folder
     *            the newly selected folder
     */
    public void setInitialFolder(IFolder folder) {
        // A null folder still clears the folder selection but leaves the selected location
        // unchanged.
        if (folder != null) {
            folderSelection.setLocation(folder.getLocation());
        }
        folderSelection.setFolder(folder);
    }

    /**
     * Shows the save dialog.
     *
     * @return a StateInformation object with filled method to be called.
     */
    public StateInformation showSaveDialog() {
        // The type must be set before showDialog, since the title and content depend on it.
        dialogType = TYPE_SAVE;
        return showDialog();
    }

    /**
     * Shows the open dialog.
     *
     * @return a StateInformation object with filled method to be called.
     */
    public StateInformation showOpenDialog() {
        dialogType = TYPE_OPEN;
        return showDialog();
    }

    /**
     * Returns the stateinformation of the dialog.
     *
     * @return a StateInformation object with filled method to be called.
     */
    public StateInformation getStateInformation() {
        return state;
    }

    /**
     * Sets the flag for the save behavior handling whether existing files will be allowed to be overwritten.
     *
     * @param warnOverwrite
     *            true if you want to warn about overwriting existing files
     */
    public void setWarnOverwriteFiles(boolean warnOverwrite) {
        this.warnOverwriteFiles = warnOverwrite;
    }

    /**
     * Sets the filter for selection behavior of the filechooser.
     *
     * @param selectionMode
     *            selectionMode the mode
     * @see javax.swing.JFileChooser#FILES_ONLY
     * @see javax.swing.JFileChooser#DIRECTORIES_ONLY
     * @see javax.swing.JFileChooser#FILES_AND_DIRECTORIES
     */
    public void setOpenSelectionMode(int selectionMode) {
        folderSelection.setSelectionMode(selectionMode);
    }

    /**
     * Displays the filechooser for defined dialog type. The dialog is modal.
     *
     * @return the information about the result status
     */
    private StateInformation showDialog() {
        // The dialog stays registered with RepositoryParentHolder only while it is shown. The
        // holder is reset to null once the modal call returns.
        JDialog dialog = createDialog();
        RepositoryParentHolder.getInstance().setParent(dialog);
        folderPreloader.start();
        viewLoader.start();
        buildContent(dialog);
        // Resets the preloader only when the selected folder is a different instance, not on every
        // selection event.
        folderSelection.addSelectionListener(new SelectionListener() {

            private IFolder lastFolder;

            @Override
            public void onSelectionChanged(SelectionEvent e) {
                if (e == null) {
                    return;
                }
                // Only event types 0 and 1 are handled. Any other type leaves lastFolder
                // unchanged.
                if (e.getType() == 0 || e.getType() == 1) {

                    IFolder folder = folderSelection.getFolder();

                    // only reset the folderPreloader when the selection has changed to another folder
                    if (folder != lastFolder) {
                        folderPreloader.reset();

                    }
                    lastFolder = folder;
                }
            }
        });
        // Packing first gives the dialog its final size, so setLocationRelativeTo centers it
        // correctly.
        dialog.pack();
        if (parentWindow != null) {
            dialog.setLocationRelativeTo(parentWindow);
        }

        // This call blocks until the modal dialog closes. The returned state is the same instance
        // that buildContent passed to the ButtonBar.
        dialog.setVisible(true);
        /* modal so here we wait apporve / cancel */
        RepositoryParentHolder.getInstance().setParent(null);
        return state;
    }

    /**
     * Creates the dialog and its content without showing it on screen and disposes it afterwards.
     */
    public void prepareTheDialog() {
        // Builds the content without showing it. No loaders are started and no repository parent
        // is registered.
        JDialog dialog = createDialog();
        buildContent(dialog);
        dialog.dispose();
    }

    private JDialog createDialog() {
        JDialog dialog;
        // The owner depends on the parent's actual type. Any other Window, or null, gives an
        // ownerless dialog.
        if (parentWindow instanceof Frame) {
            Frame parentFrame = (Frame)parentWindow;
            dialog = new JDialog(parentFrame);
        } else if (parentWindow instanceof Dialog) {
            Dialog parentDialog = (Dialog)parentWindow;
            dialog = new JDialog(parentDialog);
        } else {
            dialog = new JDialog();
        }
        dialog.setName("com.inet.report.filechooser.UnifiedFilechooser");
        dialog.setTitle(Msg.getMsg(dialogType == TYPE_OPEN ? "dialog.title.open" : "dialog.title.save"));
        dialog.setModal(true);
        // DISPOSE_ON_CLOSE makes windowClosed fire, and the listener below then stops the loaders
        // and releases the panels.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                folderPreloader.interrupt();
                viewLoader.interrupt();
                // The panel can still be null for a save dialog whose file browser was never
                // toggled.
                if (fileBrowserPanel != null) {
                    fileBrowserPanel.onHide();
                    fileBrowserPanel.cleanUp();
                    fileBrowserPanel = null;
                }
                if (locationBar != null) {
                    locationBar.cleanUp();
                }
            }
        });
        return dialog;
    }

    private void buildContent(final JDialog dialog) {
        // Relies on JDialog's default content pane being a JPanel. Any other content pane type
        // makes this cast throw ClassCastException.
        JPanel rootPane = (JPanel)dialog.getContentPane();
        rootPane.setLayout(new BorderLayout());

        final JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout());
        rootPane.add(centerPanel, BorderLayout.CENTER);

        // One listener instance handles pack requests from both the location bar and the button
        // bar.
        final PackListener packListener = new PackListener(dialog);

        /* the location bar holds the filename inputfield and control buttons */
        locationBar =
                new LocationBar(locations, fileFilters, dialogType, folderSelection, suggestedFilename);

        PropertyChangeListener fileBrowserListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The panel is created and registered with the location bar only once, on the
                // first toggle when it does not exist yet.
                if (fileBrowserPanel == null) {
                    fileBrowserPanel =
                            new FileBrowserPanel(dialogType, locations, folderSelection, folderStructure,
                                    folderPreloader, viewLoader, fileFilters, chooserActions, folderSearch,
                                    transferHandler, approveActions);
                    locationBar.addPropertyChangeListener(fileBrowserPanel);
                }
                // A new value of FALSE shows the browser. Any other value, including null, hides
                // it.
                if (Boolean.FALSE.equals(evt.getNewValue())) {
                    centerPanel.add(fileBrowserPanel, BorderLayout.CENTER);
                    fileBrowserPanel.onShow();
                } else {
                    fileBrowserPanel.onHide();
                    centerPanel.remove(fileBrowserPanel);
                }
            }
        };

        locationBar.addPropertyChangeListener(PROPERTY_PACKREQUIRED, packListener);
        locationBar.addPropertyChangeListener(PROPERTY_FILEBROWSER, fileBrowserListener);
        // The location bar goes below the browser on Windows and above it on other systems.
        centerPanel.add(locationBar, OS.isWindows() ? BorderLayout.SOUTH : BorderLayout.NORTH);

        // Open dialogs show the browser from the start. Save dialogs add it only on toggle.
        if (dialogType == TYPE_OPEN) {
            fileBrowserPanel =
                    new FileBrowserPanel(dialogType, locations, folderSelection, folderStructure, folderPreloader,
                            viewLoader, fileFilters, chooserActions, folderSearch, transferHandler, approveActions);
            locationBar.addPropertyChangeListener(fileBrowserPanel);

            centerPanel.add(fileBrowserPanel, BorderLayout.CENTER);
            fileBrowserPanel.onShow();
        }

        ButtonBar buttonBar =
                new ButtonBar(locations, dialogType, dialog, warnOverwriteFiles, folderSelection, approveActions,
                        locationBar, fileFilters, state);
        buttonBar.addPropertyChangeListener(PROPERTY_PACKREQUIRED, packListener);
        rootPane.add(buttonBar, BorderLayout.SOUTH);
        // init runs after the pack listener is registered, so any pack request it fires is
        // handled.
        buttonBar.init();

        // With this condition the keys work while focus is anywhere inside the content pane,
        // unless the focused component consumes them first.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "approve");
        // Enter with the platform menu shortcut modifier also approves: Ctrl on most systems,
        // Command on macOS.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                "approve");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put("approve", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                approveActions.approve();
            }

        });
        actionMap.put("cancel", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                approveActions.cancel();
            }

        });

    }

    /**
     * Sets the default suggestion for the filename to be shown.
     * 
     * @param suggestedName
     *            the suggested filename
     */
    public void setSuggestedFilename(String suggestedName) {
        this.suggestedFilename = suggestedName;
    }
}
