/*
 * Builds the designer's File menu as shared static Swing actions for creating, opening, saving,
 * closing, importing, exporting and exiting. Each action's actionPerformed hands off to a static
 * helper. The helpers work on the current editor from Designer.instance's editor manager and on
 * the list from OpenEditors. They also use DesignerUtils.dataModel, which decides whether each
 * operation is allowed and does the actual loading and saving. updateActionStates recomputes which
 * actions are enabled; it runs on every "reportEditorChanged" event and whenever the menu opens,
 * when menuSelected also rebuilds the recent-files submenu. Exit counts unsaved editors, may
 * prompt and save them, then tears down the designer and clears the shared instance.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.BasicDesignerDataModel;
import com.inet.designer.DesignerUtils;
import com.inet.designer.Designer;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.EmbeddedUtils;
import com.inet.designer.OpenEditors;
import com.inet.designer.ToolCursor;
import com.inet.designer.actions.ShortcutKeys;
import com.inet.designer.dialog.DialogStrings;
import com.inet.designer.editor.DesignerEditor;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.remote.RemoteManager;
import com.inet.designer.util.DesignerConfig;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.EngineUtils;
import com.inet.designer.util.ShutdownUtils;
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

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;

/**
 * Designer Menu
 */
public class FileMenu extends ShortcutKeys {


	/**
	 * Labels and descriptions are looked up once, when the class is loaded, so a language change
	 * made afterwards does not reach these strings or the actions built from them.
	 */
	public static final String newLabel                     = LanguageMessages.getMessage( "FileActions.New_" );
	public static final String newDescription               = LanguageMessages.getMessage("FileActions.Create_a_new_report");
	public static final String newDataViewLabel             = LanguageMessages.getMessage( "FileActions.NewDV_" );
	public static final String newDataViewDescription       = LanguageMessages.getMessage("FileActions.Create_a_new_data_view");

	public static final String openLabel                    = LanguageMessages.getMessage( "FileActions.Open_" );
	public static final String openDescription              = LanguageMessages.getMessage("FileActions.Open_an_existing");

	public static final String reopenLabel                  = LanguageMessages.getMessage( "FileActions.Reopen" );
	public static final String repositoryLabel              = LanguageMessages.getMessage( "FileActions.Repository" );

	public static final String openFromRepoLabel            = LanguageMessages.getMessage( "FileActions.Open_from_repo" );
	public static final String openFromRepoDescription      = LanguageMessages.getMessage( "FileActions.Open_from_repo_Desc" );
	public static final String saveToRepoLabel              = LanguageMessages.getMessage( "FileActions.Save_to_repo" );
	public static final String saveToRepoDescription        = LanguageMessages.getMessage( "FileActions.Save_to_repo_Desc" );

	public static final String saveLabel                    = LanguageMessages.getMessage( "Save" );
	public static final String saveAllLabel					= LanguageMessages.getMessage( "FileActions.SaveAll" );
	public static final String saveAsLabel                  = LanguageMessages.getMessage( "FileActions.Save_As_" );

	public static final String closeLabel                   = LanguageMessages.getMessage( "Close" );
	public static final String closeAllLabel		        = LanguageMessages.getMessage( "FileActions.CloseAll" );

	public static final String exitLabel                    = LanguageMessages.getMessage( "FileActions.Exit" );
	public static final String quitLabel                    = LanguageMessages.getMessage( "FileActions.Quit_Designer" );

	public static final String exportLabel                  = LanguageMessages.getMessage( "FileActions.Export_" );
	public static final String exportToDirLabel             = LanguageMessages.getMessage( "FileActions.ExportToDir" );
	public static final String importLabel                  = LanguageMessages.getMessage( "FileActions.Import_" );
	public static final String folderSaveLabel              = LanguageMessages.getMessage( "FileActions.foldersave" );
	public static final String importFromDirLabel           = LanguageMessages.getMessage( "FileActions.ImportFromDir" );

    public static final String configureRepoLabel           = LanguageMessages.getMessage( "FileActions.Configure_repo" );
    public static final String configureRepoDescription     = LanguageMessages.getMessage( "FileActions.Configure_repo_Desc" );

	/**
	 * Menu action "New".
	 */
	public static final MenuAction newReportAction = new MenuAction( newLabel, DesignerIcons.loadIcon( "new_16.gif" ), newDescription,
			KeyStroke.getKeyStroke( KeyEvent.VK_N, getShortcutMask(), false ) ) {

		// Clears the selected tool first, as most actions here do, so no tool stays active while
		// the new report is created.
		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			newReport();
		}

	};

    /**
     * Menu action "new data view".
     */
    public static final MenuAction newDataViewAction = new MenuAction( newDataViewLabel, DesignerIcons.loadIcon( "dataViewIcon_16.png" ),
            newDataViewDescription ) {

        // Builds an empty report, names it with the next untitled name (argument true), and opens
        // it with a true second flag. openReports passes that same flag as true for data-view
        // URLs.
        public void actionPerformed( ActionEvent e ) {
            DesignerUtils.setSelectedTool( (ToolCursor) null );
            try {
                Engine engine = DesignerUtils.createEmptyReport();
                engine.setReportTitle( DesignerUtils.nextUntitledName( true ) );
                DesignerUtils.openEngine( engine, true, true );
            } catch( Throwable ex ) {
                DesignerMessages.showError( ex );
            }
        }
    };

	/**
	 * Menu action "Export to Directory".
	 */
	public static final MenuAction exportToDirAction = new MenuAction( exportLabel, exportToDirLabel ) {

		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			exportToDirectory();
		}

	};

	/**
	 * Menu action "Import from Directory".
	 */
	public static final MenuAction importFromDirAction = new MenuAction( importLabel, DesignerIcons.loadIcon( "open_report_folder_16.png" ),
			importFromDirLabel ) {

		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			importFromDirectory();
		}

	};

	/**
	 * Sub menu with the recently opened reports.
	 */
	public static final MenuAction reopenAction = new SubMenuAction( reopenLabel ) {

		// Always empty: the items of this submenu are not Actions but are rebuilt as plain menu
		// items by menuSelected each time the menu opens.
		public Action[] getActions() {
			return new Action[0];
		}

	};

	/**
	 * Menu action "Open from Repository".
	 */
	public static final MenuAction openFromRepoAction = new MenuAction( openFromRepoLabel, DesignerIcons.loadIcon( "repo_open_16.png" ),
			openFromRepoDescription ) {

		public void actionPerformed( ActionEvent e ) {
			openFromRepository();
		}

	};

	/**
	 * Menu action "Save to Repository".
	 */
	public static final MenuAction saveToRepoAction = new MenuAction( saveToRepoLabel, saveToRepoDescription ) {

		public void actionPerformed( ActionEvent e ) {
			saveOnRepository();
		}

	};

	/**
	 * Sub menu action for importing and exporting reports from and to directories.
	 */
	public static final MenuAction repositoryAction = new SubMenuAction( folderSaveLabel ) {

		// Groups import from and export to a directory; whether this submenu is shown at all is
		// decided in menuSelected from configuration.
		public Action[] getActions() {
			return new Action[] { importFromDirAction, exportToDirAction };
		}

	};

	/**
	 * Menu action "Open".
	 */
	public static final MenuAction openAction = new MenuAction( openLabel, DesignerIcons.loadIcon( "folder_open_16.png" ),
			openDescription, KeyStroke.getKeyStroke( KeyEvent.VK_O, getShortcutMask(), false ) ) {

		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			openReport();
		}

		public void setEnabled(boolean newValue) {
			super.setEnabled(newValue);
		}
	};

	/**
	 * Menu action "Save".
	 */
	public static final MenuAction saveAction = new MenuAction( saveLabel, DesignerIcons.loadIcon( "floppy_16.png" ), saveLabel,
			KeyStroke.getKeyStroke( KeyEvent.VK_S, getShortcutMask(), false ) ) {

		// Any exception from the save is shown to the user; the boolean result of saveReport is
		// not used here.
		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			try {
				saveReport();
			} catch( Exception ex ) {
				DesignerMessages.showError( ex );
			}
		}

	};

	/**
	 * Menu action "Save All".
	 */
	public static final MenuAction saveAllAction = new MenuAction( saveAllLabel, DesignerIcons.loadIcon("floppy3x_16.png"), saveAllLabel,
			KeyStroke.getKeyStroke( KeyEvent.VK_S, getShortcutMask() | InputEvent.SHIFT_DOWN_MASK, false ) ) {

				// Shortcut is the platform mask plus Shift plus S, next to plain Save (mask plus
				// S) and Save As (mask plus Alt plus Shift plus S).
				public void actionPerformed( ActionEvent e ) {
					DesignerUtils.setSelectedTool( (ToolCursor) null );
					saveAllReports();
				}

	};

	/**
	 * Menu action "Save As".
	 */
	public static final MenuAction saveAsAction = new MenuAction( saveAsLabel, null, saveAsLabel,
			KeyStroke.getKeyStroke( KeyEvent.VK_S, getShortcutMask() | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK,
					false ) ) {

		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			saveActiveReport();
		}

	};

	/**
	 * Menu action "Close"
	 */
	public static final MenuAction closeAction = new MenuAction( closeLabel, closeLabel, KeyStroke.getKeyStroke( KeyEvent.VK_W, getShortcutMask(), false ) ) {

		public void actionPerformed( ActionEvent e ) {
			closeReport();
		}

	};

	/**
	 * Menu action "Close All"
	 */
	public static final MenuAction closeAllAction = new MenuAction( closeAllLabel, closeAllLabel, KeyStroke.getKeyStroke( KeyEvent.VK_W, getShortcutMask() | InputEvent.SHIFT_DOWN_MASK, false ) ) {

                public void actionPerformed( ActionEvent e ) {
                    closeAllReports();
                }

    };

	/**
	 * Menu action "Exit"
	 */
	public static final MenuAction exitAction = new MenuAction( exitLabel, quitLabel ) {

		public void actionPerformed( ActionEvent e ) {
			DesignerUtils.setSelectedTool( (ToolCursor) null );
			exit();
		}

	};

    // a listener to monitor changes of active editor. used to update the state of actions.
    static {
        // Class initialization reads Designer.instance, so this class must first be used after the
        // designer exists; afterwards every change of the active editor re-runs
        // updateActionStates.
        Designer.instance.getEditorManager().addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange( PropertyChangeEvent evt ) {
                if( "reportEditorChanged".equals( evt.getPropertyName() ) ) {
                    FileMenu.updateActionStates();
                }
            }} );
    }

	/**
	 * Enable/disable the actions of the "File" menu depending on the current open file. This method is invoked by the menu
	 * model when the referring menu is selected.
	 * 
	 * @param s
	 *            the selection changed event
	 */
	public void menuSelected( MenuEvent s ) {
		// Enable states are refreshed before the submenus are rebuilt, so the opened menu reflects
		// the current editor.
		updateActionStates();

		JMenu menu = (JMenu) s.getSource();
		JMenu subMenu = (JMenu) getMenuComponent( menu, reopenAction );
        JMenu repositoryMenu = (JMenu) getMenuComponent (menu, repositoryAction );
        // The import/export submenu is visible only if the "prefs" setting "allowImportExport" is
        // true; it defaults to false.
        repositoryMenu.setVisible( DesignerConfig.getBoolean( "prefs", "allowImportExport", false ) );
		// The recent-files submenu is emptied and refilled on each opening, so it never shows
		// stale entries.
		subMenu.removeAll();

		ArrayList<String> lastOpened = DesignerUtils.getLastOpened();
		// Walks the list from its last element down to index 0, so the last entry in the list
		// appears at the top of the submenu; for a list [a, b, c] the items appear as c, b, a.
		int i = lastOpened.size();
		while( i-- > 0 ) {
			final String reportPath = lastOpened.get( i );
			String iconName = DesignerUtils.getReportIconName( reportPath );
			JMenuItem item = new JMenuItem( reportPath, DesignerIcons.loadIcon( iconName ) );
			subMenu.add( item );
			item.addActionListener( new ActionListener() {

				// Each stored path is first tried as a URL; if that fails it is treated as a local
				// file path and converted through File.toURI. If both conversions fail, only a
				// warning is logged and the URL passed on stays null.
				public void actionPerformed( ActionEvent ae ) {
					URL reportURL = null;
					try {
						reportURL = new URL( reportPath );
					} catch( MalformedURLException e1 ) {
						try {
							reportURL = new File( reportPath ).toURI().toURL();
						} catch( MalformedURLException e2 ) {
							DesignerLog.warning( e2 );
						}
					}
					DesignerUtils.openUrl( reportURL );
				}

			} );
		}

		// The submenu is enabled only when opening and reopening are both allowed, the data model
		// is a BasicDesignerDataModel, and at least one recent entry exists.
		if( DesignerUtils.dataModel.isOpenAllowed() && (DesignerUtils.dataModel instanceof BasicDesignerDataModel )
				&& DesignerUtils.getLastOpened().size() > 0 && DesignerUtils.dataModel.isReopenAllowed() ) {
			subMenu.setEnabled( true );
		} else {
			subMenu.setEnabled( false );
		}
	}

	/**
	 * Update the enable states of the actions on the file menu.
	 */
	public static void updateActionStates() {
		// reportLoaded requires an editor with a selected engine, while reportChanged requires
		// only a modified editor; the two flags gate different actions below.
		DesignerEditor editor = Designer.instance.getEditorManager().getCurrentEditor();
		boolean reportLoaded = editor != null && editor.getSelectedEngine() != null;
		boolean reportChanged = editor != null && editor.isModified();

		// A repository counts as available whenever a "repository" host is configured, whatever
		// its value.
		boolean repositoryAvailable = DesignerConfig.getString( "repository", "host", null ) != null;

		closeAction.setEnabled( editor != null && DesignerUtils.dataModel.isCloseAllowed() );
		closeAllAction.setEnabled( OpenEditors.getEditors().size() > 0 && DesignerUtils.dataModel.isCloseAllowed() );
		// saving the active report is possible if an editor is active and it is modified.
		saveAction.setEnabled( reportChanged && DesignerUtils.dataModel.isSaveAllowed() );
		// Save All stays usable even when the active editor is unchanged, as long as any open
		// editor is modified; the loop stops at the first modified one it finds.
		boolean isAllowed = reportChanged;
		if ( !isAllowed ) {
			List editors = OpenEditors.getEditors();
			for ( int i = 0; i < editors.size(); i++ ) {
				if ( ((DesignerEditor)editors.get( i )).isModified() ) {
					isAllowed = true;
					break;
				}
			}
		}
		saveAllAction.setEnabled( isAllowed && DesignerUtils.dataModel.isSaveAllowed() );
		saveAsAction.setEnabled( editor != null && DesignerUtils.dataModel.isSaveAsAllowed() );

		// Saving to the repository needs a configured host, a loaded report and permission to save
		// under a new name; opening from it needs only the host.
		saveToRepoAction.setEnabled( repositoryAvailable && reportLoaded && DesignerUtils.dataModel.isSaveAsAllowed() );
		openFromRepoAction.setEnabled( repositoryAvailable );
        openAction.setEnabled( DesignerUtils.dataModel.isOpenAllowed() );
        importFromDirAction.setEnabled( DesignerUtils.dataModel.isOpenAllowed() && importFromDirAction.isEnabled() );
        exportToDirAction.setEnabled( reportLoaded && DesignerUtils.dataModel.isSaveAsAllowed() );
        newReportAction.setEnabled( DesignerUtils.dataModel.isOpenAllowed() );
	}

	/**
	 * Import a report from a directory.
	 */
	public static void importFromDirectory() {
		Window parentFrame = DesignerUtils.getRootWindow();
		JFileChooser fc = new JFileChooser();
		// The last load/save location is used as the start directory only when it is a "file" URL;
		// any failure converting it is ignored and the chooser keeps its default directory.
		String path = DesignerConfig.getString( "paths", "saveLoadPath", DesignerUtils.getUserDirUrl().toString() );
		if( path.startsWith( "file" ) ) {
			try {
				fc.setCurrentDirectory( new File( new URL( path ).toURI() ) );
			} catch (Exception ex) {
			}
		}
		// Only directories can be chosen, because a directory-based report is loaded from the
		// directory itself.
		fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		if( fc.showOpenDialog( parentFrame ) == JFileChooser.APPROVE_OPTION ) {
			File file = fc.getSelectedFile();
			try {
				// The parent of the chosen directory is remembered both as the user directory URL
				// and as the config path. The URL conversion failing is ignored and does not stop
				// the import.
				DesignerUtils.setUserDirUrl( file.getParentFile().toURI().toURL() );
			} catch( MalformedURLException e ) {
			}
			DesignerConfig.setString( "paths", "saveLoadPath", file.getParentFile().getAbsolutePath() );
			try {
				// The engine is loaded from the directory by RDC.loadEngine and opened with both
				// flags false; load failures are shown in a dialog.
				DesignerUtils.openEngine( RDC.loadEngine( file ), false, false );
			} catch( Exception ex ) {
				DesignerMessages.showError( ex );
			}
		}
	}

	/**
	 * Export the current report to a directory.
	 */
	public static void exportToDirectory() {
		// Returns quietly when no editor component or engine is active, so the shortcut does
		// nothing rather than showing an error.
		EditorComponent css = Designer.instance.getEditorManager().getCurrentEditorComponent();
		if( css == null ) {
			return;
		}
		Engine engine = css.getEngine();
		if( engine == null ) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		File currentDirectory = null;
		String path = DesignerConfig.getString( "paths", "saveLoadPath", DesignerUtils.getUserDirUrl().toString() );
		try {
			// The start directory comes from the saved path when it is a "file" URL. Otherwise it
			// is the report's own file location, used only if that location is a directory; any
			// exception here leaves the chooser at its default.
			if( path.startsWith( "file" ) ) {
				currentDirectory = new File( new URL( path ).toURI() );
			} else {
				File f = new File( engine.getReportFile().toURI() );
				if( f.isDirectory() ) {
					currentDirectory = f;
				}
			}
			fc.setCurrentDirectory( currentDirectory );
		} catch( Exception ex ) {
		}
		fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		// The loop re-shows the chooser until the user saves, cancels or declines overwriting.
		// Inside the switch, continue starts another loop pass and return leaves the method.
		while( true ) {
			switch( fc.showSaveDialog( css ) ) {
				case JFileChooser.APPROVE_OPTION:
					try {
						DesignerUtils.setUserDirUrl( fc.getSelectedFile().getParentFile().toURI().toURL() );
					} catch( MalformedURLException e ) {
					}
					File dir = fc.getSelectedFile();
					File contentFile = new File( dir, "content.xml" );
					// A directory counts as an existing export only when it contains
					// "content.xml". In that case the user is asked only if overwrite confirmation
					// is enabled; otherwise the export overwrites without asking.
					if( dir.exists() && contentFile.exists() ) {
						if( DialogStrings.isConfirmEnabled( DialogStrings.CONFIRM_OVERWRITE ) ) {
							switch( JOptionPane.showConfirmDialog( css,
									LanguageMessages.getMessage( "FileActions.File_exists_overwrite" ) ) ) {
								// YES breaks out of the inner switch only, so execution falls to
								// the save below. NO or a dismissed dialog re-shows the chooser,
								// and CANCEL abandons the export.
								case JOptionPane.YES_OPTION:
									break;
								case JOptionPane.NO_OPTION:
									continue;
								case JOptionPane.CANCEL_OPTION:
									return;
								default:
									continue;
							}
						}
					}
					try {
						// On success the directory is added to the recent files and the
						// recent-files display is refreshed. A ReportException is only logged, not
						// shown, and the method returns either way.
						RDC.saveEngineToDir( dir, engine );
						DesignerUtils.addFileToLastOpened( dir );
						Designer.instance.updateRecentFiles();
						return;
					} catch( ReportException ex ) {
						DesignerMessages.logError( ex.getMessage() );
					}
					return;
				case JFileChooser.CANCEL_OPTION:
					return;
				// A chooser error re-shows the dialog instead of ending the export.
				case JFileChooser.ERROR_OPTION:
					continue;
			}
		}
	}

	/**
	 * With a BasicDesignerDataModel the new report comes from its wizard, otherwise from the data
	 * model's createNewReport. A null engine opens nothing, and any Throwable is shown to the
	 * user.
	 */
	public static void newReport() {
		Window parentFrame = DesignerUtils.getRootWindow();
		try {
			Engine engine;
			if( DesignerUtils.dataModel instanceof BasicDesignerDataModel ) {
				engine = ((BasicDesignerDataModel) DesignerUtils.dataModel).createNewReportWithWizard( parentFrame );
			} else {
				engine = DesignerUtils.dataModel.createNewReport( parentFrame );
			}
			if( engine != null ) {
				DesignerUtils.openEngine( engine, false, true );
			}
		} catch( Throwable ex ) {
			DesignerMessages.showError( ex );
		}
	}

	public static void openReport() {
		// Delegates with a null directory, so the data model picks the location itself.
		openReports( null );
	}

    /**
     * @param directory the directory to open the reports in case of the file-browser
     */
    public static void openReports( File directory ) {
        // A non-null directory is made canonical and turned into a URL before being handed to the
        // data model. Each returned engine is opened in its own try, so one failing report does
        // not stop the rest from opening.
        Window parentFrame = DesignerUtils.getRootWindow();
        try {
            Engine[] engines = DesignerUtils.dataModel.loadReportsFrom( parentFrame,
                    directory == null ? null : directory.getCanonicalFile().toURI().toURL() );
            if( engines != null ) {
                for( Engine engine : engines ) {
                    try {
                        DesignerUtils.openEngine( engine, DesignerUtils.isDataviewUrl( engine.getReportFile() ), false );
                    } catch( Throwable ex ) {
                        DesignerMessages.showError( ex );
                    }
                }
            }
        } catch( Throwable ex ) {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * Otherwise the result is that of saveEditor, which saves without asking for a new name.
     */
    public static boolean saveReport() {
		DesignerEditor css = Designer.instance.getEditorManager().getCurrentEditor();
		// An editor that is missing or unmodified counts as success, and nothing is written.
		return css == null || !css.isModified() || saveEditor( css );
	}

    /**
     * Save all opened and modified reports.
     */
    private static void saveAllReports() {
        // Each modified editor is saved in its own try, so a failure is shown and the loop goes on
        // with the next editor. An editor whose save returns false keeps its modified state.
        List editors = OpenEditors.getEditors();
        for ( int i = 0; i < editors.size(); i++ ) {
            try {
                if ( ((DesignerEditor)editors.get( i )).isModified() ) {
                    Engine engine = ((DesignerEditor)editors.get( i )).getEngine();
                    // After a successful save, the modified flag is reset on the root editor, then
                    // the title, the designer's saved-report notice and the editor's report URL
                    // are updated from the engine's report file.
                    if ( DesignerUtils.dataModel.saveReport( ((DesignerEditor)editors.get( i )).getOwnerComponent(), engine, false ) ) {
                        ((DesignerEditor)editors.get( i )).getRootEditor().resetModified();
                        ((DesignerEditor)editors.get( i )).setEditorTitle( EngineUtils.getReportDisplayTitle( engine ) );
                        Designer.instance.reportSaved( engine.getReportFile() );
                        ((DesignerEditor)editors.get( i )).setReportUrl( engine.getReportFile() );
                    }
                }
            } catch( Throwable ex ) {
                DesignerMessages.showError( ex );
            }
        }
    }

    /**
     * Save the report of the active editor under a new name.
     */
    static void saveActiveReport() {
        // The true/false result is not used here; failures already reach the user through the
        // dialogs inside saveReportWithResult.
        DesignerEditor css = Designer.instance.getEditorManager().getCurrentEditor();
        try {
            saveReportWithResult( css );
        } catch( Throwable ex ) {
            DesignerMessages.showError( ex );
        }
    }

    /**
     * Save the report of the editor under a new name and update the editor and result tab titles.
     * 
     * @param css a visible report editor
     * @return true if there was nothing to save or the report was saved without errors.
     */
    private static boolean saveReportWithResult( DesignerEditor css ) {
        // A null editor or engine counts as success with nothing saved. A false result from the
        // data model (save as, third argument true) returns false before any editor state changes.
        try {
            if( css == null )
                return true;
            Engine engine = css.getEngine();
            if( engine == null )
                return true;
            // save engine
            if( !DesignerUtils.dataModel.saveReport( css.getOwnerComponent(), engine, true ) ) {
                return false;
            }
            // update title and last changes
            css.getRootEditor().resetModified();
            css.setEditorTitle( EngineUtils.getReportDisplayTitle( engine ) );

            Designer.instance.reportSaved( engine.getReportFile() );
            css.setReportUrl( engine.getReportFile() );
            // update tab title
            String resultTabTitle = null;
            // Reports that come from the repository get a different result-tab title than local
            // ones.
            if( RemoteManager.isRepositoryReport( engine ) ) {
                resultTabTitle = LanguageMessages.getMessage( "ReportEditor.ResultFromRepo" );
            } else {
                resultTabTitle = LanguageMessages.getMessage( "ReportEditor.Result" );
            }
            if( css instanceof EditorComponent ) {
                EditorComponent editorComponent = (EditorComponent) css;
                // Expects the editor's last page to sit inside a JTabbedPane and renames that
                // pane's last tab. A different parent raises an exception, which the catch below
                // shows and turns into false.
                JTabbedPane tabbed = (JTabbedPane) editorComponent.getPage( editorComponent.getPageCount() - 1 ).getParent();
                tabbed.setTitleAt( tabbed.getTabCount() - 1, resultTabTitle );
            }
        } catch( Throwable ex ) {
            DesignerMessages.showError( ex );
            return false;
        }
        return true;
    }
	static void closeReport() {
		DesignerEditor css = Designer.instance.getEditorManager().getCurrentEditor();
		if( css != null ) {
			// Only the active editor is closed, through the shared field browser; without an
			// active editor nothing happens.
			DesignerUtils.closeEditor( DesignerUtils.fieldBrowser, css.getEditorPanel() );
		}
	}
    private static void closeAllReports() {
        List editors = OpenEditors.getEditors();
        // Closes from the last index down, which keeps the lower indices pointing at the same
        // editors if closing removes entries from the list.
        for ( int i = editors.size() - 1 ; i >= 0 ; i-- ) {
            DesignerUtils.closeEditor( DesignerUtils.fieldBrowser, ((DesignerEditor)editors.get( i )).getEditorPanel() );
        }
    }

	/**
	 * Both repository actions hand off entirely to the data model; neither clears the selected
	 * tool.
	 */
	static void saveOnRepository() {
		DesignerUtils.dataModel.saveOnRepository();
	}

	static void openFromRepository() {
		DesignerUtils.dataModel.openFromRepository();
	}

	public static boolean exit() {
		// Every open editor, modified or not, has its report file added to the last-opened list by
		// its URL path before anything is decided. A ReportException while reading the file only
		// goes to the debug log.
		int changedOpenCount = 0;

		for( int i = 0; i < OpenEditors.getEditorCount(); i++ ) {
			DesignerEditor editor = OpenEditors.getEditor( i );
			if( editor.isModified() ) {
				changedOpenCount++;
			}
			// add all opened files to LastOpenedFile List
			Engine engine = editor.getEngine();
			URL reportFile = null;
			try {
				reportFile = engine.getReportFile();
				if( reportFile != null ) {
					EmbeddedUtils.addFileToLastOpened( new File( reportFile.getPath() ) );
				}
			} catch( ReportException e ) {
				DesignerLog.debug( e );
			}
		}

		// The user is asked only if at least one editor is modified and the unsaved-exit
		// confirmation is enabled; otherwise the designer quits at once. The message is singular
		// for one report and formatted with the count for two or more.
		if( changedOpenCount != 0 && DialogStrings.isConfirmEnabled( DialogStrings.CONFIRM_EXIT_UNSAVED ) ) {
			String saveMessage = (changedOpenCount == 1) ? LanguageMessages.getMessage( "FileActions.Unsaved_Report" )
					: LanguageMessages.format( "FileActions.Unsaved_Reports", Integer.valueOf( changedOpenCount ) );
			// check if save is possible
			if( !DesignerUtils.dataModel.isSaveAllowed() ) {
				quit();
				return true;
			}
			// choose operation
			switch( JOptionPane.showConfirmDialog( DesignerUtils.getRootWindow(), saveMessage ) ) {
				// YES saves each modified editor in order and then deliberately falls through into
				// NO's break, so quit runs after the saves.
				case JOptionPane.YES_OPTION:
					// save all reports that have been modified
					for( int i = 0; i < OpenEditors.getEditorCount(); i++ ) {
						if( OpenEditors.getEditor( i ).isModified() ) {
							if( !saveEditor( OpenEditors.getEditor( i ) ) ) {
								return true;
							}
						}
					}
				case JOptionPane.NO_OPTION:
					break;
				// Cancel or closing the dialog returns false and leaves the designer running with
				// all editors untouched.
				case JOptionPane.CANCEL_OPTION:
				default:
					return false;
			}
		}
		quit();

		return true;
	}

	private static boolean saveEditor( DesignerEditor css ) {
		// A false result from the data model leaves the editor's modified flag and title as they
		// were.
		try {
			// The save uses the editor's owner component and false as the third argument, the same
			// call Save All makes. On success, the editor's own modified flag is reset and its
			// title and report URL are refreshed.
			Engine engine = css.getEngine();
			if( !DesignerUtils.dataModel.saveReport( css.getOwnerComponent(), engine, false ) ) {
				return false;
			}
			css.resetModified();
			css.setEditorTitle( EngineUtils.getReportDisplayTitle( engine ) );
			Designer.instance.reportSaved( engine.getReportFile() );
			css.setReportUrl( engine.getReportFile() );
		} catch( Throwable ex ) {
			DesignerMessages.showError( ex );
			return false;
		}
		return true;
	}

	private static void quit() {
		// The designer is kept in a local variable because the shared Designer.instance is cleared
		// partway through while later steps still need it.
		Designer designer = Designer.instance;
		// Order matters: exit is prepared, engines are closed and editors cleaned up while
		// Designer.instance is still set; only then is the field cleared under instanceLock.
		designer.prepareExit();
		DesignerUtils.closeAllEngines();
		designer.getEditorManager().cleanUp();
		synchronized( Designer.instanceLock ) {
			Designer.instance = null;
		}
		// A standalone designer ends the JVM with status 0. An embedded one only runs the shutdown
		// cleanup and disposes its window, so the host application keeps running.
		if( !designer.embedded ) {
			System.exit( 0 );
		} else {
			ShutdownUtils.cleanUp();
			designer.dispose();
			designer = null;
		}
	}

	public Action[] getActions() {
		// Fixes the menu order, with SEPARATOR entries between groups. reopenAction and
		// repositoryAction appear as submenus whose contents menuSelected fills in or shows each
		// time the menu opens.
		return new Action[] { newReportAction, openAction, reopenAction, SEPARATOR, saveAction, saveAsAction, saveAllAction,
                closeAction, closeAllAction, repositoryAction, SEPARATOR, newDataViewAction, SEPARATOR, exitAction
                };
	}

}
