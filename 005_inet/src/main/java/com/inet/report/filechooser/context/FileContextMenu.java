package com.inet.report.filechooser.context;

import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.model.FileItem;
import com.inet.report.filechooser.model.Folder;
import com.inet.report.filechooser.selection.Selection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A context menu that opens for files and folders. The multi select case shows the file actions, the single select case
 * shows the actions for the selected folder.
 */
public class FileContextMenu extends JPopupMenu implements PopupMenuListener {

    private final FileActions fileActions;

    private final Selection   selection;

    private JMenuItem         headerItem;

    private final boolean     multiSelect;

    /**
     * Creates a new file context menu for the given {@link FileActions}.
     * 
     * @param fileActions the file actions, must not be null
     * @param selection the current selection, may not be null
     * @param multiSelect true for the file menu, false for the folder menu
     */
    public FileContextMenu( FileActions fileActions, Selection selection, boolean multiSelect ) {
        this.fileActions = fileActions;
        this.selection = selection;
        this.multiSelect = multiSelect;

        // The menu layout is fixed at construction, so this flag cannot be changed later; only the
        // header text and action states are refreshed on each popup.
        if (multiSelect) {
            buildFileMenu();
        } else {
            buildFolderMenu();
        }

        // The menu listens to itself so the header is rebuilt from the current selection every
        // time it opens, not once at construction.
        addPopupMenuListener(this);
    }

    /**
     * Builds the context menu for the multi select case, in contrast to a single select folder based menu.
     */
    private void buildFileMenu() {
        // The header is a disabled item, so it shows the selection but can never be clicked.
        headerItem = new JMenuItem();
        headerItem.setEnabled(false);
        add(headerItem);

        add(new JSeparator());

        add(fileActions.getOpenFileAction());
        add(fileActions.getNewFileAction());

        add(new JSeparator());

        add(fileActions.getCopyFileAction());
        // The paste action is shared with the folder menu, so changing its state here changes it
        // there too.
        add(fileActions.getPasteAction());

        add(new JSeparator());

        add(fileActions.getRenameFileAction());

        add(new JSeparator());

        add(fileActions.getDeleteFileAction());
    }

    /**
     * Builds the context menu for a single selected folder.
     */
    private void buildFolderMenu() {
        headerItem = new JMenuItem();
        headerItem.setEnabled(false);
        add(headerItem);

        add(new JSeparator());

        add(fileActions.getOpenFolderAction());
        add(fileActions.getNewFolderAction());

        add(new JSeparator());

        add(fileActions.getCopyFolderAction());
        add(fileActions.getPasteAction());

        add(new JSeparator());

        add(fileActions.getRenameFolderAction());

        add(new JSeparator());

        add(fileActions.getDeleteFolderAction());
    }

    @Override
    public void popupMenuCanceled( PopupMenuEvent e ) {
    }

    @Override
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {
    }

    @Override
    public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
        // Null and empty selections both give the "no file selected" text; one file shows its
        // display name; two or more show only the count, for example "3 files selected".
        if (multiSelect) {
            FileItem[] fileItems = selection.getSelectedFiles();
            headerItem.setText(fileItems == null || fileItems.length == 0 ? "no file selected"
                    : (fileItems.length > 1 ? (fileItems.length + " files selected") : fileItems[0].getDisplayName()));
        } else {
            Folder folder = selection.getSelectedFolder();
            headerItem.setText(folder == null ? "no folder selected" : folder.getDisplayName());
        }

        // Update the menu items
        fileActions.updateState(null);
    }

}
