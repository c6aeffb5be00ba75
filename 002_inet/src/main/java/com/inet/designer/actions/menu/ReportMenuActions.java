/*
 * Builds the Report menu as a set of shared static Swing actions that open report dialogs, mostly
 * through DesignerApp.dataModel. Most actions first reset the active insert tool and then call a
 * static helper that checks for an active editor or engine before opening its dialog. menuSelected
 * calls updateEnabled each time the menu opens. updateEnabled combines helper predicates that read
 * the selected Engine's record and group selection formulas, group count and subreport count; each
 * predicate returns false when the engine throws a ReportException. getActions fixes the menu
 * order and adds the Factur-X entry only when the "facturx" plugin is loaded.
 */
package com.inet.designer.actions.menu;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.InsertItem;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.dialog.translation.TranslationDialog;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.checker.ReportChecker;
import com.inet.designer.i18n.Messages;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.Engine;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.ReportException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.event.MenuEvent;

/**
 * Implements the reports menu and its actions
 *
 */
public class ReportMenuActions extends DesignerAction {

    /** I18N */
    public final static String databaseWizardText = Messages.getMsg( "DatabaseActions.Database_Wizard" );

    /** I18N */
    public final static String editRecordSelectionText = Messages.getMsg( "ReportActions.Edit_Record_Selection" );

    /** I18N */
    public final static String editGroupSelectionText = Messages.getMsg( "ReportActions.Edit_Group_Selection" );

    /** I18N */
    public final static String groupPropertiesText = Messages.getMsg( "Group_Properties_" );

    /** I18N */
    public final static String sortRecordsText = Messages.getMsg( "ReportActions.Sort_Records_" );

    /** I18N */
    public final static String subreportLinksText = Messages.getMsg( "Subreport_Links_" );

    /** I18N */
    public final static String translationsText = Messages.getMsg( "Translations.Translations" )+"...";

    /** I18N */
    public final static String documentPropertiesText = Messages.getMsg( "Document_Properties" )+"...";

    /** I18N */
    public final static String pageLayoutText = Messages.getMsg( "Page_Layout" )+"...";

    /** I18N */
    public final static String reportCheckerText = Messages.getMsg( "ReportChecker.ToolbarButtonName" );

    /**
     * Label for facturAction; the trailing "..." marks it as an entry that opens a dialog.
     */
    private static final String facturText = Messages.getMsg( "FacturDialog.title" )+"...";

    /**
     * The action item visual linking.
     */
    public final static NamedAction visualLinkingAction =
            new NamedAction( databaseWizardText, DesignerIcons.getIcon( "vislinking_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    // Resets the active insert tool to none before the dialog opens; the other
                    // dialog actions below start the same way.
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openVisualDatabaseWizard();
                }
            };

    /**
     * The action item for the record selection formula
     */
    public final static NamedAction recordSelectionAction =
            new NamedAction( editRecordSelectionText, DesignerIcons.getIcon( "rsf_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openRecordSelectionDialog();
                }
            };

    /**
     * The action item for the group selection formula
     */
    public final static NamedAction groupSelectionAction =
            new NamedAction( editGroupSelectionText, DesignerIcons.getIcon( "gsf_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openGroupSelectionDialog();
                }
            };

    /**
     * The action item for change group
     */
    public final static NamedAction changeGroupAction =
            new NamedAction( groupPropertiesText, DesignerIcons.getIcon( "change_group_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openGroupDialog();
                }
            };

    /**
     * The action item for sorting the records
     */
    public final static NamedAction sortRecordsAction =
            new NamedAction( sortRecordsText, DesignerIcons.getIcon( "Sort_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openSortRecordsDialog();
                }
            };

    /**
     * The action subreport links
     */
    public final static NamedAction subreportLinksAction =
            new NamedAction( subreportLinksText, DesignerIcons.getIcon( "subreportlink_16.png" ) )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openSubreportLinks();
                }
            };

    /**
     * Action for string translations.
     */
    public final static NamedAction translationsAction =
            new NamedAction( translationsText, DesignerIcons.getIcon( "translation_16.png" ), translationsText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    // Does nothing unless there is an active editor with a selected engine,
                    // because TranslationDialog.show works on that editor.
                    ReportEditor actEditor = DesignerFrame.instance.getModel().getActiveEditor();
                    if( actEditor != null && actEditor.getSelectedEngine() != null )
                    {
                        TranslationDialog.show( actEditor );
                    }
                }
            };

    /**
     * Action for the document properties dialog.
     */
    public final static NamedAction documentPropertiesAction =
            new NamedAction( documentPropertiesText, documentPropertiesText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openSummaryInfo();
                }
            };

    /**
     * Action for page layout dialog.
     */
    public final static NamedAction pageLayoutAction =
            new NamedAction( pageLayoutText, DesignerIcons.getIcon( "pagelayout.gif" ), pageLayoutText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    openPageLayoutDialog();
                }
            };

	/**
	 * Action for report checker.
	 */
	public final static NamedAction reportCheckerAction =
			new NamedAction( "", DesignerIcons.getIcon( "report-checker.png" ), reportCheckerText)
			{
				// Unlike the other actions, this one leaves the active insert tool alone and is
				// not touched by updateEnabled.
				public void actionPerformed(ActionEvent e) {
					// Flips the checker's visibility from its current state: an open checker is
					// hidden and a closed one is shown.
					DesignerFrame.instance.setCheckerVisible(!ReportChecker.isOpened());
            }
	};

    /**
     * Action for the facturx dialog.
     */
    public final static NamedAction facturAction =
            new NamedAction( facturText, facturText )
            {
                public void actionPerformed( ActionEvent e )
                {
                    DesignerApp.setActiveTool( ( InsertItem )null );
                    // Opens the mapping dialog with a null argument; whether the action can run is
                    // decided only by updateEnabled.
                    DesignerApp.dataModel.openFacturMappingDialog( null );
                }
            };

    /**
     * Recomputes enabled states on every opening, so the menu matches whichever editor is active
     * at that moment.
     */
    public void menuSelected( MenuEvent e )
    {
        updateEnabled();
    }

    /**
     * @return true if the selected report has a record selection formula.
     */
    static boolean hasRecordSelection()
    {
        // Both guards must pass before the active editor's selected engine is read.
        if( !hasOpenDocument() || isEditorEmpty() )
        {
            return false;
        }
        Engine actEngine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
        try
        {
            // The record selection formula counts only if the field exists and is non-empty, so a
            // formula set to "" reports false.
            return actEngine.getSFField() != null && !actEngine.getSFField().isEmpty();
        }
        catch( ReportException e )
        {
            return false;
        }
    }


    /**
     * @return true if the selected report has a group selection formula.
     */
    static boolean hasGroupSelection()
    {
        if( !hasOpenDocument() || isEditorEmpty() )
        {
            return false;
        }
        Engine actEngine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
        try
        {
            // Same rule as hasRecordSelection, applied to the group selection formula.
            return actEngine.getGFField() != null && !actEngine.getGFField().isEmpty();
        }
        catch( ReportException e )
        {
            return false;
        }
    }

    /**
     * Unlike its siblings, this checks only isEditorEmpty. In updateEnabled it is evaluated only
     * after hasSQLAliases is true, and that flag already requires hasReportEditor.
     */
    static boolean hasGroups()
    {
        if( isEditorEmpty() )
        {
            return false;
        }
        Engine actEngine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
        try
        {
            return actEngine.getGroupCount() > 0;
        }
        catch( ReportException e )
        {
            return false;
        }
    }

    static boolean hasSubReports()
    {
        if( !hasOpenDocument() || isEditorEmpty() )
        {
            return false;
        }
        Engine actEngine = DesignerFrame.instance.getModel().getActiveEditor().getSelectedEngine();
        try
        {
            // True as soon as the selected engine contains at least one subreport.
            return actEngine.getSubReportCount() > 0;
        }
        catch( ReportException e )
        {
            return false;
        }
    }

    /**
     * Update the enabled properties
     */
    public static void updateEnabled()
    {
        // hasSQLAliases needs SQL aliases, a non-empty editor and a report editor, and it gates
        // Group Properties and Sort Records.
        boolean hasSQLAliases = hasSqlAliases() && !isEditorEmpty() && hasReportEditor();
        // Record selection stays editable when a formula already exists, even without SQL aliases.
        // For example, hasSqlAliases false and hasRecordSelection true enables Record Selection,
        // while Group Properties and Sort Records stay disabled.
        boolean hasReportOrRecordSelection = ( hasSqlAliases() && !isEditorEmpty() ) || hasRecordSelection();
        // Because of short-circuit evaluation, hasGroups and hasGroupSelection run only when
        // hasSQLAliases is true. Group selection then also needs either a group or an existing
        // group formula.
        boolean hasReportOrGroupSelection = hasSQLAliases && ( hasGroups() || hasGroupSelection() );
        // The visual linking wizard also requires the data model to permit table changes.
        visualLinkingAction.setEnabled( hasOpenDocument() && !isEditorEmpty() && DesignerApp.dataModel.isTablesChangeAllowed() );
        translationsAction.setEnabled( hasOpenDocument() && !isEditorEmpty() );
        changeGroupAction.setEnabled( hasSQLAliases );
        groupSelectionAction.setEnabled( hasReportOrGroupSelection );
        recordSelectionAction.setEnabled( hasReportOrRecordSelection );
        sortRecordsAction.setEnabled( hasSQLAliases );
        // Subreport links are offered only when the selected engine holds at least one subreport.
        subreportLinksAction.setEnabled( hasReportEditor() && !isEditorEmpty() && hasSubReports() );
        pageLayoutAction.setEnabled( hasReportEditor() && !isEditorEmpty() );
        documentPropertiesAction.setEnabled( hasReportEditor() && !isEditorEmpty() );
        facturAction.setEnabled( hasReportEditor() && !isEditorEmpty() );
    }

    /**
     * Opens the wizard only when the active editor has a selected engine; the wizard itself is
     * given no argument.
     */
    static void openVisualDatabaseWizard()
    {
        ReportEditor actEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( actEditor != null && actEditor.getSelectedEngine() != null )
        {
            DesignerApp.dataModel.openVisualDatabaseWizardDialog();
        }

    }
    public static void openRecordSelectionDialog()
    {
        // Takes the editor from the frame model, whereas openGroupSelectionDialog asks ActiveViews
        // for the active report editor.
        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( reportEditor == null )
        {
            return;
        }
        try
        {
            // When no record selection formula exists, an empty one is created first, so the
            // dialog receives a FormulaField to edit.
            if( reportEditor.getSelectedEngine().getSFField() == null )
            {
                reportEditor.getSelectedEngine().setSF( "" );
            }
            // Re-reads the field after the possible setSF call so the newly created formula is the
            // one passed on.
            FormulaField formula = reportEditor.getSelectedEngine().getSFField();

            DesignerApp.dataModel.openRecordSelectionFormulaDialog( formula );
        }
        catch( Throwable e )
        {
            // Any Throwable raised while preparing or opening the dialog is reported to the user
            // instead of propagating.
            DesignerMessages.showError( e );
        }
    }

    public static void openGroupSelectionDialog()
    {
        DesignerDocument actEditor = ActiveViews.getActiveReportEditor( true );
        if( actEditor == null )
        {
            return;
        }

        try
        {
            // Mirrors the record selection case: an empty group formula is created when none
            // exists before the dialog opens.
            if( actEditor.getEngine().getGFField() == null )
            {
                actEditor.getEngine().setGF( "" );
            }
            FormulaField formula = actEditor.getEngine().getGFField();
            DesignerApp.dataModel.openGroupSelectionFormulaDialog( formula );
        }
        catch( Throwable e )
        {
            DesignerMessages.showError( e );
        }
    }

    static void openSummaryInfo()
    {
        // Delegates directly without an editor check; updateEnabled only enables this action when
        // a non-empty report editor exists.
        DesignerApp.dataModel.openSummaryInfoDialog();
    }

    static void openPageLayoutDialog()
    {
        DesignerApp.dataModel.openPageLayoutDialog();
    }

    /**
     * Passes the engine's group at index 1 to the dialog when the engine has any group, otherwise
     * null.
     */
    static void openGroupDialog()
    {
        DesignerDocument actReport = ActiveViews.getActiveReportEditor( true );
        if( actReport == null )
        {
            return;
        }
        if( actReport.getEngine() == null )
        {
            return;
        }
        try
        {
            if( actReport.getEngine().getGroupCount() >= 0 )
            {
                Group group = null;
                if( actReport.getEngine().getGroupCount() > 0 )
                {
                    group = actReport.getEngine().getGroup( 1 );
                }
                DesignerApp.dataModel.openGroupDialog( group );
                // Repaints the design page once openGroupDialog returns, provided the document has
                // a page.
                if( actReport.getPage() != null )
                {
                    actReport.getPage().repaint();
                }
            }
        }
        catch( ReportException e )
        {
        }
    }

    static void openSortRecordsDialog()
    {
        // Sort Records needs an active report editor; the dialog is then opened without arguments.
        if( ActiveViews.getActiveReportEditor( true ) == null )
        {
            return;
        }

        DesignerApp.dataModel.openSortRecordsDialog();
    }

    static void openSubreportLinks()
    {
        // Subreport links need an active tab; the dialog gets null as its argument.
        if( ActiveViews.getActiveTab( true ) == null )
        {
            return;
        }
        DesignerApp.dataModel.openSubreportLinksDialog( null );
    }

    /**
     * {@inheritDoc}
     */
    public Action[] getActions()
    {
        // Builds the menu order on each call: visual linking, selection and sorting actions,
        // subreport links, then layout, translations and document properties, with separators
        // between the blocks.
        ArrayList<Action> menuItems = new ArrayList<Action>();
        menuItems.add( visualLinkingAction );
        menuItems.add( SEPARATOR );
        menuItems.add( recordSelectionAction );
        menuItems.add( changeGroupAction );
        menuItems.add( groupSelectionAction );
        menuItems.add( sortRecordsAction );
        menuItems.add( SEPARATOR );
        menuItems.add( subreportLinksAction );
        menuItems.add( SEPARATOR );
        menuItems.add( pageLayoutAction );
        menuItems.add( translationsAction );
        menuItems.add( documentPropertiesAction );
        // The plugin check runs on every call, so the Factur-X block appears only while the plugin
        // is loaded; otherwise the menu ends with document properties.
        if ( ServerPluginManager.getInstance().isPluginLoaded( "facturx" ) ) {
            menuItems.add( SEPARATOR );
            menuItems.add(facturAction);
        }
        return menuItems.toArray( new Action[0] );
    }
}
