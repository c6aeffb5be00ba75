package com.inet.report.filechooser.actions;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.inet.report.filechooser.model.FileEntry;
import com.inet.report.filechooser.model.FolderEntry;
import com.inet.report.filechooser.model.RootEntry;
import com.inet.report.filechooser.model.json.RemoteFolder;
import com.inet.report.filechooser.search.SearchModel;
import com.inet.report.filechooser.search.SearchResult2;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.selection.SelectionEvent;
import com.inet.report.filechooser.selection.SelectionListener;
import com.inet.report.filechooser.structure.TreeStructure;
import com.inet.report.filechooser.transferable.ClipboardFileCopier;
import com.inet.report.filechooser.transferable.FileTransferable;

/**
 * Provides the <b>Actions</b> for working (Tags, Search, Create, Edit, Delete, Copy and Paste) with {@link FileEntry}s and {@link FolderEntry}s.
 */
public class FileActions implements SelectionListener {
    private final FileSelection selection;

    private final ClipboardFileCopier transferHandler;

    private final TreeStructure structure;

    private final SearchModel search;

    private Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    /**
     * copy {@link FileEntry}s
     *
     * @see #getCopyFilesAction()
     */
    private AbstractAction copyFilesAction;

    /**
     * copy {@link FolderEntry}s
     * 
     * @see #getCopyFolderAction()
     */
    private AbstractAction copyFolderAction;

    /**
     * paste copied {@link FileEntry}s or {@link FolderEntry}s
     * 
     * @see #getPasteAction()
     */
    private AbstractAction pasteAction;

    /**
     * delete {@link FileEntry}s
     * 
     * @see #getDeleteAction()
     */
    private AbstractAction deleteAction;

    /**
     * edit a single {@link FileEntry}
     * 
     * @see #getEditAction()
     */
    private AbstractAction editAction;

    /**
     * reload {@link FileEntry}s
     * 
     * @see #getRefreshAction()
     */
    private AbstractAction refreshAction;

    /**
     * reload {@link FolderEntry}s
     * 
     * @see #getReloadAction()
     */
    private AbstractAction reloadAction;

    /**
     * search for {@link FileEntry}s
     * 
     * @see #getSearchAction()
     */
    private AbstractAction searchAction;

    /**
     * Edit the keywords (Tags)
     * 
     * @see #getKeywordsAction()
     */
    private AbstractAction keywordsAction;

    // Actions for FolderEntry
    /**
     * new {@link FolderEntry}
     * 
     * @see #getNewFolderAction()
     */
    private AbstractAction newFolderAction;

    /**
     * edit {@link FolderEntry}
     * 
     * @see #getEditItemAction()
     */
    private AbstractAction editItemAction;

    /**
     * delete {@link FolderEntry}
     * 
     * @see #getDeleteItemAction()
     */
    private AbstractAction deleteItemAction;

    /**
     * Background thread that computes the enabled state of all actions for the current selection.
     * Each selection change replaces it.
     */
    private volatile Thread actionUpdater;

    /**
     * new instance
     *
     * @param selection selection
     * @param structure tree structure
     * @param transferHandler handler for copy handling
     * @param search search model, to trigger search
     */
    public FileActions( FileSelection selection, TreeStructure structure, ClipboardFileCopier transferHandler, SearchModel search ) {
        this.selection = selection;
        this.structure = structure;
        this.transferHandler = transferHandler;
        this.search = search;
        // Every action must exist before the listener is registered and before onSelectionChanged
        // runs, because that method calls setEnabled on every action field.
        createRefreshActions();
        createCopyActions();
        createSearchActions();
        createEditActions();
        createFolderActions();
        selection.addListener( this );
        // The initial call passes null, which is fine because the event is never read; it sets the
        // starting enabled state from the current selection.
        onSelectionChanged( null );
    }

    /**
     * Create the reload and refresh-actions
     */
    private void createRefreshActions() {
        refreshAction = new RefreshFilesAction( selection, structure, this );
        reloadAction = new RefreshFoldersAction( selection, structure );
    }

    private void createCopyActions() {
        copyFilesAction = new CopyAction( transferHandler, selection, true );
        copyFolderAction = new CopyAction( transferHandler, selection, false );
        pasteAction = new PasteAction( transferHandler, selection, structure );
    }

    private void createSearchActions() {
        searchAction = new SearchAction( selection, search );
        keywordsAction = new TagAction( selection, structure );

    }

    private void createEditActions() {
        editAction = new RenameFileAction( selection, structure );
        deleteAction = new DeleteFileAction( selection, structure, this );
    }

    private void createFolderActions() {
        newFolderAction = new CreateFolderAction( selection, structure );
        editItemAction = new RenameFolderAction( selection, structure );
        deleteItemAction = new DeleteFolderAction( selection, structure );

    }

    /**
     * Install all necessary actions and their {@link KeyStroke shortcuts}.
     * 
     * @param component - {@link JComponent}
     * @param cutCopy determines, whether the copy action for {@link FileEntry}s (true) or {@link FolderEntry}s (false) should be used
     */
    public void installCopyPaste( JComponent component, boolean cutCopy ) {
        // Each shortcut is bound both for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT and WHEN_FOCUSED, so
        // it works when the component itself or any child has focus. Both copy actions report the
        // same accelerator (menu shortcut key + C), so cutCopy only decides which action sits
        // under "copy".
        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put(
                                                             (KeyStroke)( cutCopy ? copyFilesAction : copyFolderAction ).getValue( Action.ACCELERATOR_KEY ),
                                                             "copy" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)( cutCopy ? copyFilesAction : copyFolderAction ).getValue( Action.ACCELERATOR_KEY ),
                                                                       "copy" );
        component.getActionMap().put( "copy", cutCopy ? copyFilesAction : copyFolderAction );

        // The keystroke is read from the action's own getValue, which the action classes override,
        // rather than from a value set with putValue.
        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)pasteAction.getValue( Action.ACCELERATOR_KEY ), "paste" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)pasteAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "paste" );
        component.getActionMap().put( "paste", pasteAction );

    }

    /**
     * Install all necessary actions and their {@link KeyStroke shortcuts}.
     * 
     * @param component - {@link JComponent}
     */
    public void installFileActions( JComponent component ) {
        // The keys "refresh", "delete" and "edit" are also used by installFolderActions. On a
        // component given both sets, the later call's actions replace these entries in the
        // ActionMap.
        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)refreshAction.getValue( Action.ACCELERATOR_KEY ), "refresh" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)refreshAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "refresh" );
        component.getActionMap().put( "refresh", refreshAction );

        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)deleteAction.getValue( Action.ACCELERATOR_KEY ), "delete" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)deleteAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "delete" );
        component.getActionMap().put( "delete", deleteAction );

        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)keywordsAction.getValue( Action.ACCELERATOR_KEY ), "keywords" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)keywordsAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "keywords" );
        component.getActionMap().put( "keywords", keywordsAction );

        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)editAction.getValue( Action.ACCELERATOR_KEY ), "edit" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put( (KeyStroke)editAction.getValue( Action.ACCELERATOR_KEY ), "edit" );
        component.getActionMap().put( "edit", editAction );
    }

    /**
     * Install all necessary actions and their {@link KeyStroke shortcuts}.
     * 
     * @param component - {@link JComponent}
     */
    public void installFolderActions( JComponent component ) {
        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)newFolderAction.getValue( Action.ACCELERATOR_KEY ), "new" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)newFolderAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "new" );
        component.getActionMap().put( "new", newFolderAction );

        // The folder variant binds reloadAction under the same "refresh" key that the file variant
        // uses for refreshAction.
        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)reloadAction.getValue( Action.ACCELERATOR_KEY ), "refresh" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)reloadAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "refresh" );
        component.getActionMap().put( "refresh", reloadAction );

        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)deleteItemAction.getValue( Action.ACCELERATOR_KEY ), "delete" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)deleteItemAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "delete" );
        component.getActionMap().put( "delete", deleteItemAction );

        component.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( (KeyStroke)editItemAction.getValue( Action.ACCELERATOR_KEY ), "edit" );
        component.getInputMap( JComponent.WHEN_FOCUSED ).put(
                                                                       (KeyStroke)editItemAction.getValue( Action.ACCELERATOR_KEY ),
                                                                       "edit" );
        component.getActionMap().put( "edit", editItemAction );
    }

    /**
     * Copies the selected {@link FileEntry}s.
     * 
     * @return copyFilesAction
     */
    public AbstractAction getCopyFilesAction() {
        return copyFilesAction;
    }

    /**
     * Copies the selected {@link FolderEntry}.
     * 
     * @return copyFolderAction
     */
    public AbstractAction getCopyFolderAction() {
        return copyFolderAction;
    }

    /**
     * Pastes the copied {@link FileEntry}s or {@link FolderEntry}s to the selected {@link FolderEntry}.
     * 
     * @return pasteAction
     */
    public AbstractAction getPasteAction() {
        return pasteAction;
    }

    /**
     * Deletes the selected {@link FileEntry}s.
     * 
     * @return deleteAction
     */
    public AbstractAction getDeleteAction() {
        return deleteAction;
    }

    /**
     * Edits the selected {@link FileEntry}.
     * 
     * @return editAction
     */
    public AbstractAction getEditAction() {
        return editAction;
    }

    /**
     * Reloads the displayed {@link FileEntry}s.
     * 
     * @return refreshAction
     */
    public AbstractAction getRefreshAction() {
        return refreshAction;
    }

    /**
     * Reloads the displayed {@link FolderEntry}s.
     * 
     * @return reloadAction
     */
    public AbstractAction getReloadAction() {
        return reloadAction;
    }

    /**
     * Searches for {@link FileEntry}s.
     * 
     * @return searchAction
     */
    public AbstractAction getSearchAction() {
        return searchAction;
    }

    /**
     * Edits the keywords of the currently selected {@link FileEntry}s.
     * 
     * @return keywordsAction
     */
    public AbstractAction getKeywordsAction() {
        return keywordsAction;
    }

    /**
     * Creates a new {@link FolderEntry} in the selected folder.
     * 
     * @return newFolderAction
     */
    public AbstractAction getNewFolderAction() {
        return newFolderAction;
    }

    /**
     * Deletes the selected {@link FolderEntry}.
     * 
     * @return deleteItemAction
     */
    public AbstractAction getDeleteItemAction() {
        return deleteItemAction;
    }

    /**
     * Edits the name of the selected {@link FolderEntry}.
     * 
     * @return editItemAction
     */
    public AbstractAction getEditItemAction() {
        return editItemAction;
    }

    /**
     * Sets the enabled state only if the calling thread is still the current action updater.
     *
     * @param action the action
     * @param enabled the new state
     */
    private synchronized void setEnabledIfCurrent( AbstractAction action, boolean enabled ) {
        if( Thread.currentThread() == actionUpdater ) {
            action.setEnabled( enabled );
        }
    }

    /**
     * Every action is switched off synchronously first, so states left over from the old selection
     * cannot be triggered while the updater thread recomputes them.
     */
    @Override
    public void onSelectionChanged( SelectionEvent event ) {
        // set everything off
        editAction.setEnabled( false );
        keywordsAction.setEnabled( false );

        copyFilesAction.setEnabled( false );
        searchAction.setEnabled( false );
        deleteAction.setEnabled( false );
        refreshAction.setEnabled( false );
        pasteAction.setEnabled( false );

        newFolderAction.setEnabled( false );
        editItemAction.setEnabled( false );
        copyFolderAction.setEnabled( false );
        deleteItemAction.setEnabled( false );
        reloadAction.setEnabled( false );

        // Any updater still running for a previous selection is interrupted. Errors here are
        // swallowed, so a new updater is always started.
        try {
            if( actionUpdater != null && actionUpdater.isAlive() ) {
                actionUpdater.interrupt();
            }
        } catch( Throwable th ) {
            // ignore
        }

        // Rights, repository and clipboard queries run on this separate thread, so the caller of
        // onSelectionChanged returns immediately. The enabled states are set from this thread.
        actionUpdater = new Thread( new Runnable() {

            @Override
            public void run() {

                RootEntry folder;
                folder = selection.getFolder();
                FolderEntry node = selection.getNode();
                FileEntry[] files = selection.getFiles();
                int remote = 0;

                // Check rights on the selected node of the selected folder
                int nodeRights = node == null ? 0 : node.getRights();

                // check rights on all selected files.
                int filesHave = files == null || files.length == 0 ? 0 : 7;
                if( files != null ) {
                    for( FileEntry file : files ) {
                        // ANDing keeps only the rights bits shared by all selected files. Example:
                        // rights 7 and 3 give 3, so bit 2 (the one tested for writing below) stays
                        // set. Rights 7 and 5 give 5, and bit 2 is cleared.
                        filesHave &= file.getRights();
                        if( file.getRepository().isRemote() ) {
                            remote++;
                        }
                    }
                }
                // Activates the editAction on a single file
                setEnabledIfCurrent( editAction, files != null && files.length == 1 && ( filesHave & 2 ) > 0 );

                // Activates the keywordsAction for all remote files that are not read-only.
                setEnabledIfCurrent( keywordsAction, remote > 0 && ( filesHave & 2 ) > 0 );

                // Activates the copyFilesAction for files.
                setEnabledIfCurrent( copyFilesAction, !( files == null || files.length == 0 ) );

                // A search-result node is replaced by its getParent2() before the root-folder
                // test, so search is judged by the folder the result belongs to.
                FolderEntry parent = node;
                if( parent instanceof SearchResult2 ) {
                    parent = ( (SearchResult2)parent ).getParent2();
                }
                boolean isRoot = false;
                if( parent != null ) {
                    isRoot = parent.isRootFolder() && parent.getRepository().isRemote();
                }

                // Activate search for root folders of remote repositories, the only ones it searches.
                setEnabledIfCurrent( searchAction, isRoot );

                // Activate delete if all files have write rights
                setEnabledIfCurrent( deleteAction, !( files == null || files.length == 0 ) && ( filesHave & 2 ) > 0 );

                // Activate refresh if a node is selected.
                setEnabledIfCurrent( refreshAction, node != null );

                // Activate paste-Action for folders if at least one of the supportedDataFlavors is
                // available
                boolean flavorsAvailable = false;
                // The clipboard is only queried when a node is selected. One available supported
                // flavor is enough to enable paste.
                if( node != null ) {
                    DataFlavor[] flavors = FileTransferable.getSupportedFlavors();

                    for( DataFlavor flavor : flavors ) {
                        try {
                            // isDataFlavorAvailable can throw when the system clipboard is
                            // unavailable. Such errors are ignored per flavor, so the remaining
                            // flavors are still tried.
                            if( clipboard.isDataFlavorAvailable( flavor ) ) {
                                flavorsAvailable = true;
                                break;
                            }
                        } catch( Throwable ex ) {
                            // ignore
                        }
                    }
                }
                setEnabledIfCurrent( pasteAction, flavorsAvailable && ( nodeRights & 2 ) > 0 );

                // Creating new folders is only possible if a writable folder node is selected.
                setEnabledIfCurrent( newFolderAction, node != null && ( nodeRights & 2 ) > 0 );

                // Only enable edit for non-root folders.
                setEnabledIfCurrent( editItemAction, node != null && node.getParent() != null && ( nodeRights & 2 ) > 0 );

                // Set copy folder action enabled for a real folder node. (not root entry)
                boolean copyFolder = node != null;
                // A node equal to its own root folder is never copyable. A RemoteFolder is
                // copyable only if its repository allows copying folders.
                if( node != null && node.equals( node.getRootFolder() ) ) {
                    copyFolder = false;
                } else if( node instanceof RemoteFolder ) {
                    copyFolder &= ( (RemoteFolder)node ).getConnection2().canCopyFolders();
                }
                setEnabledIfCurrent( copyFolderAction, copyFolder );

                // Only enable delete for non-root folders.
                setEnabledIfCurrent( deleteItemAction, node != null && node.getParent() != null && ( nodeRights & 2 ) > 0 );

                // && binds tighter than ||. Reload is enabled either for a selected node that is
                // not a SearchResult2, or whenever getFolder() returned non-null, whatever the
                // node is.
                setEnabledIfCurrent( reloadAction, node != null && !( node instanceof SearchResult2 ) || folder != null );

            }
        }, "Action Updater" );
        // Daemon, so a pending updater never keeps the JVM alive.
        actionUpdater.setDaemon( true );
        actionUpdater.start();
    }
}
