package com.inet.report.filechooser.context;

import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.selection.FileSelection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * PopUp Menu which is used in the file chooser
 *
 */
public class FileContextMenu extends JPopupMenu implements PopupMenuListener {

    // The corresponding {@link FileActions} for this {@link FileContextMenu}
    private final FileActions      actions;

    // The {@link JMenuItem} which displays the selected folder / file above all menu items
    private JMenuItem titleItem;
    private final boolean multiSelect;
    private final FileSelection   selection;

    /**
     * Returns a new {@link FileContextMenu}
     *
     * @param actions     The corresponding {@link FileActions} entity
     * @param multiSelect true if it is a context menu for the selected files, false for the selected folder
     */
    public FileContextMenu( FileActions actions, FileSelection selection, boolean multiSelect ) {
        this.actions = actions;
        this.selection = selection;
        this.multiSelect = multiSelect;
        // The flag fixes the item set once; the same instance never switches between the file and
        // folder layouts.
        if (multiSelect) {
            buildMultiSelectMenu();
        } else {
            buildSingleSelectMenu();
        }

        // The menu listens to itself so that the title and action states are recomputed before
        // every showing.
        addPopupMenuListener( this );
    }

    private void buildMultiSelectMenu() {
        // The title item is disabled so it only displays the selection and cannot be clicked.
        titleItem = new JMenuItem();
        titleItem.setEnabled( false );
        add( titleItem );

        add( new JSeparator() );

        add( actions.getRefreshAction() );

        add( actions.getKeywordsAction() );

        add( new JSeparator() );

        add( actions.getCopyFilesAction() );

        add( actions.getPasteAction() );

        add( new JSeparator() );

        add( actions.getEditAction() );

        add( new JSeparator() );

        add( actions.getDeleteAction() );
    }

    private void buildSingleSelectMenu() {
        titleItem = new JMenuItem();
        titleItem.setEnabled( false );
        add( titleItem );

        add( new JSeparator() );

        add( actions.getNewFolderAction() );
        add( actions.getReloadAction() );


        add( new JSeparator() );

        add( actions.getCopyFolderAction() );
        add( actions.getPasteAction() );

        add( new JSeparator() );

        add( actions.getEditItemAction() );


        add( new JSeparator() );

        add( actions.getDeleteItemAction() );
    }


    @Override
    public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
        if (multiSelect) {
            FileEntry[] files = selection.getFiles();
            // The title shows a count for two or more files, the single file's name for exactly
            // one, and a placeholder text when the selection is null or empty, so files[0] is only
            // read when it exists.
            titleItem.setText(files == null || files.length == 0 ? "no file selected" : (files.length > 1 ? (files.length + " files selected") : files[0].getName()));
        } else {
            FolderEntry folder = this.selection.getNode();
            titleItem.setText( folder == null ? "no folder selected" : folder.getName() );
        }

        // Action states are refreshed each time the menu opens, so enabled items match the
        // selection at that moment rather than when the menu was built.
        actions.onSelectionChanged( null );
    }


    @Override
    public void popupMenuCanceled( PopupMenuEvent e ) {
        // nothing to do here
    }


    @Override
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) {
        // nothing to do here
    }

}
