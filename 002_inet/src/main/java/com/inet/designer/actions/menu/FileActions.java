/*
 * Builds the actions of the designer's File menu and the static routines behind them: creating,
 * opening, reopening, saving, closing and exporting reports, folder import and export, repository
 * access and exiting. Each action is a static anonymous NamedAction or MenuAction whose
 * actionPerformed forwards to a static method here. Those methods work through
 * DesignerApp.dataModel, the active editor from DesignerFrame.instance and the editor list in
 * ActiveViews. updateActionStates recomputes the enabled state of the file actions other than Exit
 * and the two submenus; it runs when the menu opens and on each 'reportEditorChanged' model event.
 * exitApplication asks about unsaved work and then calls shutdown, which tears the frame down in a
 * fixed order.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.BasicDesignerDataModel;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.ActiveViews;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.util.AppUtil;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.DesignerUtils;
import com.inet.lib.util.IOFunctions;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReportException;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.SuppressFBWarnings;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * Contains all actions that have been assigned to the item for the main "File" menu.
 */
public class FileActions extends DesignerAction
{
    /**
     * Text for the New action..
     */
    public static final String NEW_NAME = Messages.getMsg( "FileActions.New_" );

    /**
     * Description of the New action.
     */
    public static final String NEW_DESC = Messages.getMsg( "FileActions.Create_a_new_report" );

    /**
     * Text for the Open action..
     */
    public static final String OPEN_NAME = Messages.getMsg( "FileActions.Open_" );

    /**
     * Description of the Open action.
     */
    public static final String OPEN_DESC = Messages.getMsg( "FileActions.Open_an_existing" );

    /**
     * Text for the Reopen in the "File" menu..
     */
    public static final String REOPEN = Messages.getMsg( "FileActions.Reopen" );

    /**
     * Caption of the repository submenu
     */
    public static final String REPOSITORY = Messages.getMsg( "FileActions.Repository" );

    /**
     * Text for the "Open from repo" action.
     */
    public static final String OPEN_FROM_REPO = Messages.getMsg( "FileActions.Open_from_repo" );

    /**
     * Description for the "Open from repo" action.
     */
    public static final String OPEN_FROM_REPO_DESC = Messages.getMsg( "FileActions.Open_from_repo_Desc" );

    /**
     * Text for the "Save to repo" action.
     */
    public static final String SAVE_TO_REPO = Messages.getMsg( "FileActions.Save_to_repo" );

    /**
     * Description for the "Save to repo" action.
     */
    public static final String SAVE_TO_REPO_DESC = Messages.getMsg( "FileActions.Save_to_repo_Desc" );

    /**
     * Text for the Save action..
     */
    public static final String SAVE = Messages.getMsg( "Save" );

    /**
     * Description and Name of the Save All action.
     */
    public static final String SAVE_ALL = Messages.getMsg( "FileActions.SaveAll" );

    /**
     * Text for the Save As action..
     */
    public static final String SAVE_AS = Messages.getMsg( "FileActions.Save_As_" );

    /**
     * Text for the Close action.
     */
    public static final String CLOSE = Messages.getMsg( "Close" );

    /**
     * Description and Name of the Close All action.
     */
    public static final String CLOSE_ALL = Messages.getMsg( "FileActions.CloseAll" );

    /**
     * Text for the Exit action..
     */
    public static final String EXIT = Messages.getMsg( "FileActions.Exit" );

    /**
     * Description for the Exit action.
     */
    public static final String QUIT_DESIGNER = Messages.getMsg( "FileActions.Quit_Designer" );

    /**
     * Main text for the folder save functions.
     */
    public static final String EXPORT = Messages.getMsg( "FileActions.Export_" );

    /**
     * Description for the Export action.
     */
    public static final String EXPORT_TO_DIR = Messages.getMsg( "FileActions.ExportToDir" );

    /**
     * Main text for the folder open functions.
     */
    public static final String IMPORT = Messages.getMsg( "FileActions.Import_" );

    /**
     * Main text for the folder save functions.
     */
    public static final String FOLDER_SAVE = Messages.getMsg( "FileActions.foldersave" );

    /**
     * Description for the Import action.
     */
    public static final String IMPORT_FROM_DIR = Messages.getMsg( "FileActions.ImportFromDir" );

    /**
     * Text for the "Configure Repository" action.
     */
    public static final String CONFIGURE_REPO = Messages.getMsg( "FileActions.Configure_repo" );

    /**
     * Description for the "Configure Repository" action.
     */
    public static final String CONFIGURE_REPO_DESC = Messages.getMsg( "FileActions.Configure_repo_Desc" );

    /**
     * The action for the creation of new reports.
     */
    public static final DesignerAction.NamedAction NEW_ACTION = new DesignerAction.NamedAction( NEW_NAME,
                                                                                               DesignerIcons.getIcon( "new_16.gif" ),
                                                                                               NEW_DESC,
                                                                                               KeyStroke.getKeyStroke( KeyEvent.VK_N, DesignerAction.getMenuShortcutMask(), false ) )
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Sets the active tool to null before the report is created; the Open, Save, Save All,
            // Save As, Export, Import and Exit actions take the same first step, whereas the
            // repository and close actions skip it.
            DesignerApp.setActiveTool( null );
            FileActions.newReport();
        }
    };

    /**
     * Action to export a Report to a directory.
     */
    public static final DesignerAction.NamedAction EXPORT_ACTION = new DesignerAction.NamedAction( EXPORT, EXPORT_TO_DIR )
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            FileActions.exportToDir();
        }
    };

    /**
     * Action to import a report from a directory.
     */
    public static final DesignerAction.NamedAction IMPORT_FROM_DIR_ACTION = new DesignerAction.NamedAction( IMPORT,
                                                                                                            DesignerIcons.getIcon( "open_report_folder_16.png" ),
                                                                                                            IMPORT_FROM_DIR )
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            FileActions.openFromFolder();
        }
    };

    /**
     * The action that is used to display recently opened reports.
     */
    public static final DesignerAction.NamedAction REOPEN_ACTION = new DesignerAction.MenuAction( REOPEN )
    {
        @Override
        public Action[] getActions()
        {
            // Returns an empty array because the Reopen submenu has no fixed actions; menuSelected
            // clears and refills that submenu from the recently opened list each time the File
            // menu opens.
            return new Action[0];
        }
    };

    /**
     * Action to open a report from the repository.
     */
    public static final DesignerAction.NamedAction OPEN_FROM_REPO_ACTION = new DesignerAction.NamedAction( OPEN_FROM_REPO,
                                                                                                           DesignerIcons.getIcon( "repo_open_16.png" ),
                                                                                                           OPEN_FROM_REPO_DESC )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FileActions.openFromRepository();
        }
    };

    /**
     * Action to save the report on the repository.
     */
    public static final DesignerAction.NamedAction SAVE_TO_REPO_ACTION = new DesignerAction.NamedAction( SAVE_TO_REPO,
                                                                                                         SAVE_TO_REPO_DESC )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FileActions.saveToRepository();
        }
    };

    /**
     * The submenu for saving and loading folder based reports.
     */
    public static final DesignerAction.NamedAction FOLDER_MENU = new DesignerAction.MenuAction( FOLDER_SAVE )
    {
        @Override
        public Action[] getActions()
        {
            // The folder submenu lists Import before Export; menuSelected shows or hides the whole
            // submenu from the allowImportExport user preference, which defaults to false.
            return new Action[]{IMPORT_FROM_DIR_ACTION, EXPORT_ACTION};
        }
    };

    /**
     * The action that is used to call the "Open Report" dialog.
     */
    public static final DesignerAction.NamedAction OPEN_ACTION = new DesignerAction.NamedAction( OPEN_NAME,
                                                                                                 DesignerIcons.getIcon( "folder_open_16.png" ),
                                                                                                 OPEN_DESC,
                                                                                                 KeyStroke.getKeyStroke( KeyEvent.VK_O,
                                                                                                                         DesignerAction.getMenuShortcutMask(),
                                                                                                                         false ) )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            FileActions.openReport();
        }

        @Override
        public void setEnabled( boolean newValue )
        {
            super.setEnabled( newValue );
        }
    };

    /**
     * The action that is used to call the "Save Report" dialog.
     */
    public static final DesignerAction.NamedAction SAVE_ACTION = new DesignerAction.NamedAction( SAVE, DesignerIcons.getIcon( "floppy_16.png" ),
                                                                                                 SAVE, KeyStroke.getKeyStroke( KeyEvent.VK_S,
                                                                                                                               DesignerAction.getMenuShortcutMask(),
                                                                                                                               false ) )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            try
            {
                // saveReport already catches Throwable and shows it; this outer catch covers
                // anything raised outside that, and the boolean result is ignored here.
                FileActions.saveReport();
            }
            catch( Exception ex )
            {
                DesignerMessages.showError( ex );
            }
        }

    };

    /**
     * The action that is used to call the "Save All Reports" dialog.
     */
    public static final DesignerAction.NamedAction SAVE_ALL_ACTION = new DesignerAction.NamedAction( SAVE_ALL,
                                                                                                     DesignerIcons.getIcon( "floppy3x_16.png" ),
                                                                                                     SAVE_ALL,
                                                                                                     KeyStroke.getKeyStroke( KeyEvent.VK_S,
                                                                                                                             DesignerAction.getMenuShortcutMask()
                                                                                                                                     | InputEvent.SHIFT_DOWN_MASK,
                                                                                                                             false ) )
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            // Saves every modified editor without a dialog; a failure in one editor is shown and
            // does not stop the others.
            FileActions.saveAllReports();
        }

    };

    /**
     * The action that is used to save the report with a new name. Displays the "Save Report" dialog.
     */
    public static final DesignerAction.NamedAction SAVE_AS_ACTION = new DesignerAction.NamedAction( SAVE_AS,
                                                                                                    null,
                                                                                                    SAVE_AS,
                                                                                                    KeyStroke.getKeyStroke( KeyEvent.VK_S,
                                                                                                                            DesignerAction.getMenuShortcutMask()
                                                                                                                                    | InputEvent.ALT_DOWN_MASK
                                                                                                                                    | InputEvent.SHIFT_DOWN_MASK,
                                                                                                                            false ) )
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            // Runs the save with the dialog flag set to true, so the user can choose a new name;
            // saveCurrentReport shows its own errors.
            FileActions.saveCurrentReport();
        }

    };

    /**
     * The action that is used to close the currently selected report.
     */
    public static final DesignerAction.NamedAction CLOSE_ACTION = new DesignerAction.NamedAction( CLOSE,
                                                                                                 CLOSE,
                                                                                                 KeyStroke.getKeyStroke( KeyEvent.VK_W,
                                                                                                                         DesignerAction.getMenuShortcutMask(),
                                                                                                                         false ) )
    {

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // Closes only the active editor's frame and does nothing when no editor is active.
            FileActions.closeReport();
        }
    };

    /**
     * The action that is used to close all reports.
     */
    public static final DesignerAction.NamedAction CLOSE_ALL_ACTION = new DesignerAction.NamedAction( CLOSE_ALL,
                                                                                                     CLOSE_ALL,
                                                                                                     KeyStroke.getKeyStroke( KeyEvent.VK_W,
                                                                                                                             DesignerAction.getMenuShortcutMask()
                                                                                                                                     | InputEvent.SHIFT_DOWN_MASK,
                                                                                                                             false ) )
    {

        /**
         * {@inheritDoc}
         */
        @Override
        public void actionPerformed( ActionEvent e )
        {
            FileActions.closeAllReports();
        }

    };

    /**
     * The action that exits the designer application.
     */
    public static final DesignerAction.NamedAction EXIT_ACTION = new DesignerAction.NamedAction( EXIT, QUIT_DESIGNER )
    {
        @Override
        public void actionPerformed( ActionEvent e )
        {
            DesignerApp.setActiveTool( null );
            // The boolean from exitApplication is dropped: if the user cancels or a save fails,
            // the application simply stays open.
            FileActions.exitApplication();
        }
    };

    static
    {
        // Runs once when the class is loaded and needs DesignerFrame.instance to be set by then;
        // each 'reportEditorChanged' property change refreshes the enabled states, so the actions
        // follow the active editor even while the menu is closed.
        DesignerFrame.instance.getModel().addChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                if( "reportEditorChanged".equals( evt.getPropertyName() ) )
                {
                    updateActionStates();
                }
            }
        } );
    }

    @Override
    public void menuSelected( MenuEvent e )
    {
        // Recomputes enabled states before the menu is shown. Both submenus are found by their
        // action and cast to JMenu, so the File menu must hold REOPEN_ACTION and FOLDER_MENU as
        // submenus.
        updateActionStates();
        JMenu fileMenu = (JMenu)e.getSource();
        JMenu reopenMenu = (JMenu)findMenuItemByAction( fileMenu, REOPEN_ACTION );
        JMenu importExportMenu = (JMenu)findMenuItemByAction( fileMenu, FOLDER_MENU );
        importExportMenu.setVisible( DesignerPrefs.getUserBoolean( "prefs", "allowImportExport", false ) );

        // fill the details of the "Reopen" menu
        reopenMenu.removeAll();
        ArrayList urlList = DesignerApp.getLastOpened();
        // Walks the recently opened list from its last entry to its first, so the entry at the
        // highest index appears at the top of the submenu; with a list [a, b], b is added first
        // and a below it.
        for( int i = urlList.size(); i-- > 0; )
        {
            final String reportPath = (String)urlList.get( i );
            String iconName = DesignerApp.getIconForPath( reportPath );
            JMenuItem current = new JMenuItem( reportPath, DesignerIcons.getIcon( iconName ) );
            reopenMenu.add( current );
            current.addActionListener( new ActionListener()
            {
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    // Each entry is first tried as a full URL; a string without a scheme throws
                    // MalformedURLException and is converted by IOFunctions.getURLFromString
                    // instead.
                    URL url = null;
                    try
                    {
                        url = new URL( reportPath );
                    }
                    catch( MalformedURLException ex )
                    {
                        url = IOFunctions.getURLFromString( reportPath );
                    }
                    DesignerApp.openUrl( url );

                }
            } );
        }
        // The Reopen submenu is disabled unless all four hold: opening is allowed, the data model
        // is a BasicDesignerDataModel, the list has at least one entry and reopening is allowed.
        // Its items are still built above even when it ends up disabled.
        if( !DesignerApp.dataModel.isOpenAllowed()
            || !( DesignerApp.dataModel instanceof BasicDesignerDataModel )
            || DesignerApp.getLastOpened().size() <= 0
            || !DesignerApp.dataModel.isReopenAllowed() )
        {
            reopenMenu.setEnabled( false );
        }
        else
        {
            reopenMenu.setEnabled( true );
        }
    }

    /**
     * Updates the enabled-status of this actions group.
     */
    public static void updateActionStates()
    {
        // Reads the active editor once and derives three flags from it; a null editor counts as
        // having no engine and no changes.
        ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
        boolean hasEngine = activeEditor != null && activeEditor.getSelectedEngine() != null;
        boolean hasChanged = activeEditor != null && activeEditor.isModified();
        // A repository counts as configured once the 'host' value under 'repository' in the user
        // preferences is set; both repository actions depend on it.
        boolean hasRepo = DesignerPrefs.getUserString( "repository", "host", null ) != null;

        // Close and Close All also need the data model to allow closing; Close All needs at least
        // one editor in ActiveViews rather than an active one.
        CLOSE_ACTION.setEnabled( activeEditor != null && DesignerApp.dataModel.isCloseAllowed() );
        CLOSE_ALL_ACTION.setEnabled( ActiveViews.getEditors().size() > 0 && DesignerApp.dataModel.isCloseAllowed() );
        SAVE_ACTION.setEnabled( hasChanged && DesignerApp.dataModel.isSaveAllowed() );
        // Save All starts from the active editor's state and only scans the other editors when the
        // active one is clean. Example: active editor unchanged and a second editor modified gives
        // Save disabled and Save All enabled.
        boolean hasChangedInSession = hasChanged;

        if( !hasChanged )
        {
            List<ReportEditor> editors = ActiveViews.getEditors();
            for( int i = 0; i < editors.size(); i++ )
            {
                if( editors.get( i ).isModified() )
                {
                    hasChangedInSession = true;
                    break;
                }
            }
        }
        SAVE_ALL_ACTION.setEnabled( hasChangedInSession && DesignerApp.dataModel.isSaveAllowed() );
        // Save As needs only an active editor, while Save to repository and Export also need an
        // engine; New and Open depend only on the data model allowing opening.
        SAVE_AS_ACTION.setEnabled( activeEditor != null && DesignerApp.dataModel.isSaveAsAllowed() );
        SAVE_TO_REPO_ACTION.setEnabled( hasRepo && hasEngine && DesignerApp.dataModel.isSaveAsAllowed() );
        OPEN_FROM_REPO_ACTION.setEnabled( hasRepo );
        OPEN_ACTION.setEnabled( DesignerApp.dataModel.isOpenAllowed() );
        IMPORT_FROM_DIR_ACTION.setEnabled( DesignerApp.dataModel.isOpenAllowed() && IMPORT_FROM_DIR_ACTION.isEnabled() );
        EXPORT_ACTION.setEnabled( hasEngine && DesignerApp.dataModel.isSaveAsAllowed() );
        NEW_ACTION.setEnabled( DesignerApp.dataModel.isOpenAllowed() );
    }

    /**
     * Opens a folder chooser dialog and loads an engine from the choosen directory.
     */
    @SuppressFBWarnings(value = {"PATH_TRAVERSAL_IN"}, justification = "Only used on client side")
    public static void openFromFolder()
    {
        Window activeFrame = DesignerApp.getRootWindow();

        JFileChooser fileChooser = new JFileChooser();
        // The stored 'saveLoadPath' preference, falling back to the user directory URL, becomes
        // the chooser's start folder only when it begins with 'file' and converts to a File;
        // otherwise the exception is dropped and the chooser opens at its default location.
        String savePath = DesignerPrefs.getUserString( "paths", "saveLoadPath", DesignerApp.getUserDirUrl().toString() );
        if( savePath.startsWith( "file" ) )
        {
            try
            {
                URL url = new URL( savePath );
                fileChooser.setCurrentDirectory( new File( url.toURI() ) );
            }
            catch( Exception ex )
            {
            }
        }
        // Directories only, because RDC.loadEngine reads the report from the chosen folder rather
        // than from a single file.
        fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        if( fileChooser.showOpenDialog( activeFrame ) == JFileChooser.APPROVE_OPTION )
        {
            File dir = fileChooser.getSelectedFile();
            try
            {
                // Records the parent of the chosen folder, not the folder itself, both as the user
                // directory URL and as the saveLoadPath preference.
                DesignerApp.setUserDirUrl( dir.getParentFile().toURI().toURL() );
            }
            catch( MalformedURLException e1 )
            {
            }
            DesignerPrefs.putUserString( "paths", "saveLoadPath", dir.getParentFile().getAbsolutePath() );
            try
            {
                // Loading or opening errors are shown in an error dialog; the remembered paths
                // above are already updated by this point.
                DesignerApp.openEngine( RDC.loadEngine( dir ), false );
            }
            catch( Exception ex )
            {
                DesignerMessages.showError( ex );
            }
        }
    }

    /**
     * Opens a folder chooser dialog and exports the report to the directory.
     */
    @SuppressFBWarnings(value = {"PATH_TRAVERSAL_IN"}, justification = "Only used on client side")
    public static void exportToDir()
    {
        // Export needs both an open tab and an engine in it; without either the method returns
        // before any dialog appears.
        EditorComponent activeFrame = DesignerFrame.instance.getModel().currentTab();
        if( activeFrame == null )
        {
            return;
        }
        Engine selectedEngine = activeFrame.getEngine();
        if( selectedEngine == null )
        {
            return;
        }

        JFileChooser fileChooser = new JFileChooser();
        File savePath = null;
        // Start folder: a 'file' URL preference wins; otherwise the report's own location is used
        // when it is a directory. Any exception here leaves the chooser at its default folder.
        String prefSavePath = DesignerPrefs.getUserString( "paths", "saveLoadPath", DesignerApp.getUserDirUrl().toString() );
        try
        {
            if( prefSavePath.startsWith( "file" ) )
            {
                savePath = new File( new URL( prefSavePath ).toURI() );
            }
            else
            {
                File report = new File( selectedEngine.getReportFile().toURI() );
                if( report.isDirectory() )
                {
                    savePath = report;
                }
            }
            fileChooser.setCurrentDirectory( savePath );
        }
        catch( Exception ex )
        {
        }
        fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
        // The dialog repeats until the user cancels or picks an accepted folder. A folder counts
        // as existing content only when it contains content.xml and the overwrite warning is
        // enabled; then Yes saves, Cancel ends without saving and No reopens the chooser.
        boolean retry = true;
        while( retry )
        {
            switch( fileChooser.showSaveDialog( activeFrame ) )
            {
                case JFileChooser.APPROVE_OPTION:
                    try
                    {
                        DesignerApp.setUserDirUrl( fileChooser.getSelectedFile().getParentFile().toURI().toURL() );
                    }
                    catch( MalformedURLException e1 )
                    {
                    }
                    savePath = fileChooser.getSelectedFile();
                    File existingContent = new File( savePath, "content.xml" );
                    if( savePath.exists() && existingContent.exists()
                        && DialogSettings.isWarningEnabled( DialogSettings.OVERWRITE_FILE_WARNING ) )
                    {
                        // The continue statements act on the enclosing while loop: after Yes,
                        // retry is false so the loop ends and the save below runs; after No or
                        // closing the prompt, the chooser is shown again.
                        switch( JOptionPane.showConfirmDialog( activeFrame, Messages.getMsg( "FileActions.File_exists_overwrite" ) ) )
                        {
                            case JOptionPane.CANCEL_OPTION:
                                return;
                            case JOptionPane.YES_OPTION:
                                retry = false;
                                continue;
                            default:
                                retry = true;
                                continue;
                        }
                    }
                    else
                    {
                        retry = false;
                    }
                    break;
                case JFileChooser.CANCEL_OPTION:
                    return;
                default:
                    // Any other chooser result, such as an error, shows the chooser again.
                    retry = true;
            }
        }

        try
        {
            // Reaches this point with savePath set to the confirmed target folder. A
            // ReportException is shown to the user in an error dialog.
            RDC.saveEngineToDir( savePath, selectedEngine );
            // The folder is added to the recently opened list and the welcome frame refreshed only
            // after the save succeeds; neither happens when it throws.
            DesignerApp.addFileToLastOpened( savePath );
            DesignerFrame.instance.refreshWelcomeFrame();
        }
        catch( ReportException ex )
        {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * Creates a new report using the designer data model.
     */
    public static void newReport()
    {
        // Only a BasicDesignerDataModel offers the wizard; other data models create the report
        // through createNewReport. A null engine opens nothing, and any Throwable is shown rather
        // than passed on.
        Window window = DesignerApp.getRootWindow();
        try
        {
            Engine newEngine;
            if( DesignerApp.dataModel instanceof BasicDesignerDataModel )
            {
                newEngine = ( (BasicDesignerDataModel)DesignerApp.dataModel ).createNewReportWithWizard( window );
            }
            else
            {
                newEngine = DesignerApp.dataModel.createNewReport( window );
            }
            if( newEngine != null )
            {
                // Opens with true as the second argument, while the loading paths in this class
                // pass false.
                DesignerApp.openEngine( newEngine, true );
            }
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
        }
    }

    /**
     * Opens a report or a set of reports using a file chooser dialog.
     */
    public static void openReport()
    {
        openReports( null );
    }

    /**
     * Loads one or more report from the given directory into individual tabs.
     *
     * @param selectedFolder the input folder, if null, the current working folder is used.
     */
    public static void openReports( File selectedFolder )
    {
        Window window = DesignerApp.getRootWindow();
        try
        {
            // A non-null folder is made canonical before conversion, so relative paths and '..'
            // segments reach the data model as an absolute file URL.
            Engine[] engines = DesignerApp.dataModel.loadReportsFrom( window, selectedFolder == null ? null
                                                                                               : selectedFolder.getCanonicalFile().toURI().toURL() );
            if( engines != null )
            {
                // Each engine opens in its own try, so one report that fails to open is reported
                // and the rest still open; a null array opens nothing.
                for( Engine engine : engines )
                {
                    try
                    {
                        DesignerApp.openEngine( engine, false );
                    }
                    catch( Throwable e )
                    {
                        DesignerMessages.showError( e );
                    }
                }
            }
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
        }
    }

    /**
     * Saves the active report with the full set of save options. It either opens the "Save report" dialog or it saves
     * the report without dialog into its home directory or using the default name.
     *
     * @return true, if the save was successfull.
     */
    public static boolean saveReport()
    {
        // Delegates with the active editor, so with no active editor or an unmodified one nothing
        // is written and true is returned.
        return saveModifiedReport( DesignerFrame.instance.getModel().getActiveEditor() );
    }

    /**
     * Saves the report of the given editor if it is modified, without a save-as dialog.
     *
     * @param editor the editor to save.
     * @return true, if the save was successfull.
     */
    private static boolean saveModifiedReport( ReportEditor editor )
    {
        try
        {
            // Only a non-null, modified editor is saved, and false asks the data model for a save
            // without the dialog. A false result means the model did not save, and the editor
            // keeps its modified flag.
            if( editor != null && editor.isModified() )
            {
                Engine engine = editor.getEngine();
                if( !DesignerApp.dataModel.saveReport( editor.getComponent(), engine, false ) )
                {
                    return false;
                }
                // The post-save steps run only after success and in this order: clear the modified
                // flag, retitle the editor from the engine, notify listeners, then store the URL,
                // which is read from the engine after saveReport returns.
                editor.clearModified();
                editor.setFileName( DesignerUtils.getReportDisplayTitle( engine ) );
                DesignerFrame.instance.fireReportSaved( engine.getReportFile() );
                editor.setReportUrl( engine.getReportFile() );
            }
            return true;
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
            return false;
        }
    }

    /**
     * Saves all the modified reports in all currently active designers (incl. the active one) without any confirmation.
     */
    private static void saveAllReports()
    {
        // Loop through all active report designers and save the modified ones
        List<ReportEditor> reportDesigners = ActiveViews.getEditors();
        // Editors are handled one at a time, each in its own try; a declined save skips to the
        // next editor and an exception is shown before moving on, so one report does not block the
        // others.
        for( int index = 0; index < reportDesigners.size(); index++ )
        {
            try
            {
                if( reportDesigners.get( index ).isModified() )
                {
                    Engine engine = reportDesigners.get( index ).getEngine();

                    if( !DesignerApp.dataModel.saveReport( reportDesigners.get( index ).getComponent(), engine, false ) )
                    {
                        continue;
                    }

                    reportDesigners.get( index ).getMainEditor().clearModified();
                    reportDesigners.get( index ).setFileName( DesignerUtils.getReportDisplayTitle( engine ) );
                    DesignerFrame.instance.fireReportSaved( engine.getReportFile() );
                    reportDesigners.get( index ).setReportUrl( engine.getReportFile() );
                }
            }
            catch( Throwable e )
            {
                DesignerMessages.showError( e );
            }
        }
    }

    /**
     * Requests the active report designer to save the report with a new name. Opens the "Save report"-dialog where the
     * user can specify the new filename.
     */
    static void saveCurrentReport()
    {
        ReportEditor editor = DesignerFrame.instance.getModel().getActiveEditor();
        try
        {
            saveEditorReport( editor );
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
        }
    }

    /**
     * Saved the report of the given editor.
     *
     * @param editor the editor to save.
     * @return true, if the report was saved.
     */
    private static boolean saveEditorReport( ReportEditor editor )
    {
        try
        {
            // With no editor or no engine there is nothing to save and true is returned, so
            // callers treat that case as a success.
            if( editor == null )
            {
                return true;
            }
            Engine engine = editor.getEngine();
            if( engine == null )
            {
                return true;
            }

            // True asks the data model for the save dialog where the user picks the new name; a
            // false result leaves the editor unchanged.
            if( !DesignerApp.dataModel.saveReport( editor.getComponent(), engine, true ) )
            {
                return false;
            }

            editor.getMainEditor().clearModified();
            editor.setFileName( DesignerUtils.getReportDisplayTitle( engine ) );
            DesignerFrame.instance.fireReportSaved( engine.getReportFile() );
            editor.setReportUrl( engine.getReportFile() );
            // The result tab's title depends on where the report now lives: repository engines get
            // the ResultFromRepo text, others the plain Result text.
            String title = null;
            if( RemoteReports.isRemoteEngine( engine ) )
            {
                title = Messages.getMsg( "ReportEditor.ResultFromRepo" );
            }
            else
            {
                title = Messages.getMsg( "ReportEditor.Result" );
            }
            // Only an EditorComponent has tabs; tab 0 is used just to find the JTabbedPane, and
            // the title goes on the pane's last index, for example index 1 in a pane with two
            // tabs.
            if( editor instanceof EditorComponent )
            {
                // the last tab shows the result page; the first one is the design of the report
                JTabbedPane tabbedPane = (JTabbedPane)((EditorComponent)editor).getTab( 0 ).getParent();
                tabbedPane.setTitleAt( tabbedPane.getTabCount() - 1, title );
            }
            return true;
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
            return false;
        }
    }

    static void closeReport()
    {
        ReportEditor currentEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( currentEditor != null )
        {
            DesignerApp.closeFrame( DesignerApp.fieldBrowser, currentEditor.getFrame() );
            return;
        }
    }

    /**
     * Requests all the active report designers to close.
     */
    private static void closeAllReports()
    {
        List<ReportEditor> reportEditors = ActiveViews.getEditors();
        // Closes from the last index down to zero, so if a close removes its editor from the list
        // the indices still to visit are unaffected.
        for( int i = reportEditors.size() - 1; i >= 0; i-- )
        {
            DesignerApp.closeFrame( DesignerApp.fieldBrowser, reportEditors.get( i ).getFrame() );
        }
    }

    static void saveToRepository()
    {
        // Repository saving and opening are handled entirely by the data model; these wrappers add
        // no checks of their own.
        DesignerApp.dataModel.saveOnRepository();
    }

    static void openFromRepository()
    {
        DesignerApp.dataModel.openFromRepository();
    }

    /**
     * Exits the application. If any report was modified it shows the "save changes" dialog.
     *
     * @return TRUE if the designer can be closed.
     */
    @SuppressFBWarnings(value = {"PATH_TRAVERSAL_IN"}, justification = "Only used on client side")
    public static boolean exitApplication()
    {
        // First pass: uglyReports counts editors with unsaved changes, and every editor whose
        // engine has a report file, modified or not, is added to the recently opened list through
        // EmbeddedUtils. A ReportException while reading the file is logged as a warning and the
        // loop goes on.
        int uglyReports = 0;
        for( int i = 0; i < ActiveViews.getEditorCount(); i++ )
        {
            ReportEditor currentDesigner = ActiveViews.getEditor( i );

            if( currentDesigner.isModified() )
            {
                uglyReports++;
            }
            Engine engine = currentDesigner.getEngine();
            File reportFile = null;
            try
            {
                URL url = engine == null ? null : engine.getReportFile();
                if( url != null )
                {
                    reportFile = new File( url.getPath() );
                    EmbeddedUtils.addFileToLastOpened( reportFile );
                }
            }
            catch( ReportException e )
            {
                DesignerLog.logWarn( e );
            }
        }

        // The prompt appears only when at least one report is modified and the unsaved-changes
        // warning is enabled; otherwise the designer shuts down at once. The count picks the
        // message: 1 gives the singular text, 3 gives the plural text with 3 filled in.
        if( uglyReports != 0 && DialogSettings.isWarningEnabled( DialogSettings.UNSAVED_CHANGES_WARNING ) )
        {
            String report_count_message = ( uglyReports == 1 ? Messages.getMsg( "FileActions.Unsaved_Report" )
                                                             : Messages.getMsg( "FileActions.Unsaved_Reports",
                                                                           new Integer( uglyReports ) ) );

            // If the data model forbids saving, the prompt is skipped and the designer shuts down
            // without saving the changes.
            if( !DesignerApp.dataModel.isSaveAllowed() )
            {
                shutdown();

                // allows no save
                return true;
            }
            // Yes saves every modified editor and then shuts down; No shuts down without saving;
            // Cancel or closing the prompt returns false and keeps the designer open.
            switch( JOptionPane.showConfirmDialog( DesignerApp.getRootWindow(), report_count_message ) )
            {
                case JOptionPane.YES_OPTION:
                    // Each modified editor is saved in turn.
                    for( int i = 0; i < ActiveViews.getEditorCount(); i++ )
                    {
                        // Modified editors are saved in index order; those saved before a failing
                        // one stay saved.
                        if( ActiveViews.getEditor( i ).isModified() )
                        {
                            if( !saveModifiedReport( ActiveViews.getEditor( i ) ) )
                            {
                                // A failed or declined save returns false without shutting down.
                                return false;
                            }
                        }
                    }
                    shutdown();
                    break;
                case JOptionPane.NO_OPTION:
                    shutdown();
                    break;
                default:
                    return false;
            }
        }
        else
        {
            shutdown();
        }
        return true;
    }

    private static void shutdown()
    {
        // Keeps a local reference because the static DesignerFrame.instance is set to null below,
        // yet the closing flag and dispose are still needed afterwards.
        DesignerFrame instance = DesignerFrame.instance;

        // Listeners hear about the close first, then all reports are closed and the model cleaned
        // up while DesignerFrame.instance is still set, and only then is the static field cleared
        // under DesignerFrame.lock.
        instance.fireDesignerClosing();
        DesignerApp.closeAllReports();
        instance.getModel().cleanUp();
        synchronized( DesignerFrame.lock )
        {
            DesignerFrame.instance = null;
        }
        // When the frame's closing flag is false the JVM ends with exit code 0; when it is true
        // the process keeps running, the packer is stopped and only the window is disposed.
        if( !instance.closing )
        {
            System.exit( 0 );
        }
        else
        {
            AppUtil.stopPacker();
            instance.dispose();
        }
    }

    @Override
    public Action[] getActions()
    {
        // Defines the File menu order; REOPEN_ACTION and FOLDER_MENU must stay in this list
        // because menuSelected looks both up and uses the results without a null check.
        return new Action[]{NEW_ACTION, OPEN_ACTION, REOPEN_ACTION, SEPARATOR, SAVE_ACTION, SAVE_AS_ACTION, SAVE_ALL_ACTION, CLOSE_ACTION, CLOSE_ALL_ACTION, FOLDER_MENU, SEPARATOR, EXIT_ACTION};
    }
}
