/*
 * Builds the designer's main horizontal tool bar and keeps its controls in step with the active
 * report editor. getToolBar creates the bar lazily. It fills it group by group (file, edit,
 * insert, report, database, page layout and checker, then font style), with separators between the
 * groups. refresh re-derives the enabled state of the file, edit, insert and report actions. It
 * also highlights the insert button that matches the active insert mode and records it in the
 * shared selectedButton field. setLocked disables every control except the font ones and later
 * restores each control from its action.
 */
package com.inet.designer.actions.toolbar;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.InsertItemKind;
import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.checker.ReportChecker;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.swing.ActionToolBar;
import com.inet.designer.util.DesignerPrefs;
import com.inet.swing.ButtonFactory;
import com.inet.swing.layout.ToolBarLayout;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Wrapper class for the main tool bar
 */
public class DesignerToolBar extends ToolBarPanel {
    // main tool bar
    private static JToolBar toolBar = null;

    /**
     * The buttons are static, so all callers share one set of components. Each is built from an
     * action and a message text by ButtonFactory.
     */
    private static JButton newButton = ButtonFactory.createToolBarButton( FileActions.NEW_ACTION, Messages.getMessage("FileToolBarPanel.new") );

    private static JButton saveButton = ButtonFactory.createToolBarButton( FileActions.SAVE_ACTION, Messages.getMessage("FileToolBarPanel.save") );

    /**
     * Created once at class load with the undo action. addEditButtons replaces it with a fresh
     * instance each time the bar is built, and only that instance goes onto the bar.
     */
    private static ActionToolBar openDropDown = new ActionToolBar(new ArrayList<Action>(){
        {
            add(EditMenu.undoAction);
        }
    }, EditMenu.undoAction);

    /**
     * Same as above for the redo action; addEditButtons also replaces this field.
     */
    private static ActionToolBar importExportDropDown = new ActionToolBar(new ArrayList<Action>(){
        {
            add(EditMenu.redoAction);
        }
    }, EditMenu.redoAction);


    private static JButton transferPropsButton = ButtonFactory.createToolBarButton( EditMenu.transferPropsAction, Messages.getMessage("EditActions.TransferProps.Tooltip") );

    /**
     * Each button carries the action given here whatever its field name says, e.g. alignButton
     * holds InsertMenu.GROUP_ACTION. refresh highlights seven of these buttons by insert mode.
     */
    private static JButton insertTextButton = ButtonFactory.createToolBarButton( InsertMenu.TEXT_ACTION, InsertMenu.TEXT_TITLE );

    private static JButton alignButton = ButtonFactory.createToolBarButton( InsertMenu.GROUP_ACTION, InsertMenu.GROUP_TITLE );

    private static JButton sizeButton = ButtonFactory.createToolBarButton( InsertMenu.SECTION_ACTION, InsertMenu.SECTION_TITLE );

    private static JButton colorButton = ButtonFactory.createToolBarButton( InsertMenu.CROSS_TAB_ACTION, InsertMenu.CROSS_TAB_TITLE );

    private static JButton linkButton = ButtonFactory.createToolBarButton( InsertMenu.SUBREPORT_ACTION, InsertMenu.SUBREPORT_TITLE );

    private static JButton chartButton = ButtonFactory.createToolBarButton( InsertMenu.CHART_ACTION, InsertMenu.CHART_TITLE );

    private static JButton pageButton = ButtonFactory.createToolBarButton( InsertMenu.LINE_ACTION, InsertMenu.LINE_TITLE );

    private static JButton tableButton = ButtonFactory.createToolBarButton( InsertMenu.BOX_ACTION, InsertMenu.BOX_TITLE );

    private static JButton imageButton = ButtonFactory.createToolBarButton( InsertMenu.PICTURE_ACTION, InsertMenu.PICTURE_TITLE );

    private static JButton barcodeButton = ButtonFactory.createToolBarButton( InsertMenu.DOCUMENT_ACTION, InsertMenu.DOCUMENT_TITLE );

    private static JButton fieldButton = ButtonFactory.createToolBarButton( InsertMenu.JAVA_BEAN_ACTION, InsertMenu.JAVA_BEAN_TITLE );

    /**
     * These buttons trigger the report menu actions. refresh sets the enabled state of
     * visualLinkingAction and pageLayoutAction directly.
     */
    private static JButton groupButton = ButtonFactory.createToolBarButton( ReportMenuActions.changeGroupAction, ReportMenuActions.groupPropertiesText );

    private static JButton sectionButton = ButtonFactory.createToolBarButton( ReportMenuActions.groupSelectionAction, ReportMenuActions.editGroupSelectionText );

    private static JButton layerButton = ButtonFactory.createToolBarButton( ReportMenuActions.recordSelectionAction, ReportMenuActions.editRecordSelectionText );

    private static JButton guideButton = ButtonFactory.createToolBarButton( ReportMenuActions.sortRecordsAction, ReportMenuActions.sortRecordsText );

    private static JButton rulerButton = ButtonFactory.createToolBarButton( ReportMenuActions.subreportLinksAction, ReportMenuActions.subreportLinksText );

    private static JButton dbWizardButton = ButtonFactory.createToolBarButton( ReportMenuActions.visualLinkingAction, ReportMenuActions.databaseWizardText );

    private static JButton printButton = ButtonFactory.createToolBarButton( ReportMenuActions.pageLayoutAction, ReportMenuActions.pageLayoutText );

    /**
     * A toggle rather than a plain button: refresh keeps its selected state equal to
     * ReportChecker.isOpened().
     */
    private static JToggleButton checkerToggle = ButtonFactory.createToggleButton( ReportMenuActions.reportCheckerAction, ReportMenuActions.reportCheckerText );

    private static JButton toolsButton = ButtonFactory.createToolBarButton( HelpActions.HELP_ACTION, HelpActions.HELP_TEXT );

    private static JButton optionsButton = ButtonFactory.createToolBarButton( HelpActions.ABOUT_ACTION, HelpActions.ABOUT_TEXT );

    /**
     * This is the background restored to a button when its highlight ends. It holds GRAY only
     * until addTextButtons copies imageButton's background.
     */
    private static Color defaultBackground = Color.GRAY;

    /**
     * Holds the insert button currently highlighted, or null. Only updateSelection writes it.
     */
    private static JButton selectedButton = null;

    static {
        // Component names let these controls be found through getName. The open group is
        // identified by its action command key instead.
        newButton.setName( "designer.toolbar.new" );
        chartButton.setName( "designer.toolbar.chart" );
        dbWizardButton.setName( "designer.toolbar.dbwizard" );
        insertTextButton.setName( "designer.toolbar.inserttext" );
    }

    /**
     * Returns the main tool bar, creating it on first use
     * 
     * @return the main tool bar
     */
    public static JToolBar getToolBar() {
        // The first call builds and fills the bar. Later calls return the same instance.
        if( toolBar == null ) {
            createToolBar();
        }
        return toolBar;
    }

    /**
     * creates or manages the toolbar
     */
    private static void createToolBar() {
        toolBar = ButtonFactory.createFixedToolBar( SwingConstants.HORIZONTAL );
        toolBar.setLayout( new ToolBarLayout() );
        toolBar.setName( "designer.toolbar" );
       
        // The call order here is the left-to-right order on the bar. Each helper appends to the
        // static toolBar, so toolBar must be assigned before they run.
        addFileButtons();
        toolBar.addSeparator();
        addEditButtons();
        toolBar.addSeparator();
        addTextButtons();
        toolBar.addSeparator();
        addAlignButtons();
        toolBar.addSeparator();
        addDatabaseButton();
        toolBar.addSeparator();
        toolBar.add( printButton );
        toolBar.add( checkerToggle );
        toolBar.addSeparator();
        addStyleButtons();
        // Runs after every control is on the bar, so the file actions get their initial enabled
        // state.
        FileActions.updateActionStates();
    }

    /**
     * Returns the font style tool bar
     * 
     * @return the font style tool bar
     */
    public FontToolBar getStyleBar() {
        // Returns the same singleton whose controls addStyleButtons placed on this bar.
        return FontToolBar.getInstance();
    }

    /**
     * Adds the new, open and save buttons to the toolbar
     */
    private static void addFileButtons() {
        //Open button
        ArrayList<Action> actions = new ArrayList<Action>();
        // OPEN_ACTION appears in the list and is also passed as the group's main action.
        actions.add(FileActions.OPEN_ACTION);
        actions.add(FileActions.OPEN_FROM_REPO_ACTION);
        actions.add(FileActions.IMPORT_FROM_DIR_ACTION);
        // All three open actions share one action command key.
        FileActions.OPEN_ACTION.putValue("ActionCommandKey", "designer.toolbar.open");
        FileActions.OPEN_FROM_REPO_ACTION.putValue("ActionCommandKey", "designer.toolbar.open");
        FileActions.IMPORT_FROM_DIR_ACTION.putValue("ActionCommandKey", "designer.toolbar.open");
        ActionToolBar openGroup = new ActionToolBar(actions, FileActions.OPEN_ACTION);
        ButtonFactory.createDropDownButton(openGroup.getMainButton(), openGroup.getDropdownButton());
        openGroup.setSmallIcons(true);
        // Import from a directory is enabled only when the user preference allowImportExport is
        // true. It defaults to false, so a missing preference leaves the action disabled. The
        // preference is read only when the bar is built.
        boolean importExportAllowed = DesignerPrefs.getUserBoolean("prefs", "allowImportExport", false);
        FileActions.IMPORT_FROM_DIR_ACTION.setEnabled(importExportAllowed);

        //Save button
        ArrayList<Action> saveActions = new ArrayList<Action>();
        saveActions.add(FileActions.SAVE_ACTION);
        saveActions.add(FileActions.SAVE_TO_REPO_ACTION);
        ActionToolBar saveGroup = new ActionToolBar(saveActions, FileActions.SAVE_ACTION);
        ButtonFactory.createDropDownButton(saveGroup.getMainButton(), saveGroup.getDropdownButton());
        saveGroup.setSmallIcons(true);

        // Order on the bar: new, then the open group, then the save group.
        toolBar.add( newButton );
        toolBar.add(openGroup);
        toolBar.add( saveGroup );
    }

    /**
     * Adds the undo, redo and transfer properties buttons to the toolbar
     */
    private static void addEditButtons() {
        // Fresh groups replace the instances created at class load, so the fields point at the
        // components that are actually on the bar.
        openDropDown = new ActionToolBar(new ArrayList<Action>(){
            {
                add(EditMenu.undoAction);
            }
        }, EditMenu.undoAction);

        importExportDropDown = new ActionToolBar(new ArrayList<Action>(){
            {
                add(EditMenu.redoAction);
            }
        }, EditMenu.redoAction);


        // Joins each group's main button and drop-down button before the groups are added.
        ButtonFactory.createDropDownButton(openDropDown.getMainButton(), openDropDown.getDropdownButton());
        ButtonFactory.createDropDownButton(importExportDropDown.getMainButton(), importExportDropDown.getDropdownButton());
        toolBar.add( openDropDown );
        toolBar.add( importExportDropDown );
        toolBar.addSeparator();
        toolBar.add( transferPropsButton );

    }

    private static void addTextButtons() {
        // Captured from a button that refresh never highlights, so it is the plain background that
        // updateSelection restores.
        defaultBackground = imageButton.getBackground();
        toolBar.add( insertTextButton );
        toolBar.add( alignButton );
        toolBar.add( sizeButton );
        toolBar.add( colorButton );
        toolBar.add( linkButton );
        toolBar.add( chartButton );
        toolBar.add( pageButton );
        toolBar.add( tableButton );
        toolBar.add( imageButton );
        toolBar.add( barcodeButton );
        toolBar.add( fieldButton );
    }

    private static void addAlignButtons() {

        toolBar.add( groupButton );
        toolBar.add( sectionButton );
        toolBar.add( layerButton );
        toolBar.add( guideButton );
        toolBar.add( rulerButton );

    }

    private static void addDatabaseButton() {
        toolBar.add( dbWizardButton );
    }

    private static void addStyleButtons() {
        FontToolBar fontBar = FontToolBar.getInstance();
        // Fixed struts of 3 and 2 pixels space the font boxes and the color chooser apart from
        // their neighbours and separators.
        toolBar.add( fontBar.fontNameBox );
        toolBar.add( Box.createHorizontalStrut( 3 ) );
        toolBar.add( fontBar.fontSizeBox );
        toolBar.add( Box.createHorizontalStrut( 3 ) );
        toolBar.addSeparator();
        toolBar.add( Box.createHorizontalStrut( 2 ) );
        toolBar.add( fontBar.colorChooser );
        toolBar.add( Box.createHorizontalStrut( 2 ) );
        toolBar.addSeparator();
        toolBar.add( fontBar.boldButton );
        fontBar.boldButton.setName( "designer.toolbar.bold" );
        toolBar.add( fontBar.italicButton );
        toolBar.add( fontBar.underlineButton );
        toolBar.addSeparator();
        toolBar.add( fontBar.alignLeftButton );
        toolBar.add( fontBar.alignCenterButton );
        toolBar.add( fontBar.alignRightButton );
        toolBar.add( fontBar.alignJustifyButton );
    }

    /**
     * Locks or unlocks the buttons of the tool bar, e.g. while a text is edited in place. The font controls stay
     * usable. Unlocking gives each button the enabled state of its action again.
     *
     * @param locked true to lock, false to unlock
     */
    public void setLocked( boolean locked ) {
        JToolBar bar = getToolBar();
        FontToolBar fontBar = FontToolBar.getInstance();
        // Walks only the bar's direct children, so a button group is enabled or disabled as one
        // component.
        for( Component c : bar.getComponents() ) {
            // The font controls are skipped when locking and when unlocking, so their own state is
            // left alone.
            if( c == fontBar.fontNameBox || c == fontBar.fontSizeBox || c == fontBar.colorChooser || c == fontBar.boldButton
                || c == fontBar.italicButton || c == fontBar.underlineButton || c == fontBar.alignLeftButton
                || c == fontBar.alignCenterButton || c == fontBar.alignRightButton || c == fontBar.alignJustifyButton ) {
                continue;
            }
            if( locked ) {
                c.setEnabled( false );
            } else if( c instanceof ActionToolBar ) {
                // For a group, the main button's action decides. For example, the undo group
                // unlocks only if undo is currently enabled.
                c.setEnabled( ( (ActionToolBar)c ).getMainButton().getAction().isEnabled() );
            } else if( c instanceof AbstractButton && ( (AbstractButton)c ).getAction() != null ) {
                c.setEnabled( ( (AbstractButton)c ).getAction().isEnabled() );
            } else {
                // Separators, struts and buttons without an action become enabled on unlock.
                c.setEnabled( true );
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // Returns early because there is nothing to sync before the frame exists.
        if( DesignerFrame.instance == null )
            return;
        ReportEditor reportEditor = DesignerFrame.instance.getModel().getActiveEditor();
        // archived is true only for an active editor with unsaved changes. Save is enabled only
        // then, and only if the data model allows saving.
        boolean archived = reportEditor != null && reportEditor.isModified();
        FileActions.SAVE_ACTION.setEnabled( archived && DesignerApp.dataModel.isSaveAllowed() );
        if( reportEditor != null ) {
            JRootPane rootPane = DesignerFrame.instance.getRootPane();
            if( rootPane != null ) {
                // This property is set only while an editor is active, so with no editor it keeps
                // its last value.
                rootPane.putClientProperty( "Window.documentModified", archived );
            }
        }
        // Computed up front and used later to enable visual linking.
        boolean hasQueryService = reportEditor != null && reportEditor.getSelectedEngine() != null;

        EditMenu.updateActionStates();

        InsertMenu.updateItemStates();
        InsertItemKind activeMode = DesignerApp.getActiveMode();
        if( activeMode != null ) {
            // Each listed type id highlights one insert button. An id that is not listed changes
            // nothing, so the previous highlight stays. A null mode clears the highlight.
            switch( activeMode.getTypeId() ) {
                case 42:
                    setActiveButton( chartButton );
                    break;
                case 68:
                    setActiveButton( fieldButton );
                    break;
                case 38:
                    setActiveButton( tableButton );
                    break;// InsertMenu.BOX_TITLE;
                case 37:
                    setActiveButton( pageButton );
                    break;// InsertMenu.LINE_TITLE;
                case 39:
                    setActiveButton( linkButton );
                    break;// InsertMenu.SUBREPORT_TITLE;
                case 49:
                    setActiveButton( colorButton );
                    break;
                case 35:
                    setActiveButton( insertTextButton );
                    break;
            }
        } else {
            updateSelection( null );
        }

        ReportMenuActions.updateEnabled();

        // Visual linking needs both permission to change tables and a selected engine on the
        // active editor.
        ReportMenuActions.visualLinkingAction.setEnabled( DesignerApp.dataModel.isTablesChangeAllowed() && hasQueryService );
        boolean hasEditor = ActiveViews.getActiveReportEditor( false ) != null;
        ReportMenuActions.pageLayoutAction.setEnabled( hasEditor );
        // Brings the toggle in line with whether the report checker is open.
        if( checkerToggle.isSelected() != ReportChecker.isOpened() ) {
            checkerToggle.setSelected( ReportChecker.isOpened() );
        }
        // Enabled when there is an active editor that either is not an EditorComponent or has a
        // selected tab.
        ReportMenuActions.reportCheckerAction.setEnabled( reportEditor != null && ( !( reportEditor instanceof EditorComponent ) || ( (EditorComponent)reportEditor ).getSelectedTab() != null ) );
        // The font bar follows whether ActiveViews reports an editor, not the model's active
        // editor used above.
        FontToolBar.getInstance().setEnabled( hasEditor );
    }

    private static void setActiveButton( JButton button ) {
        // Colours the new button before updateSelection resets the old one. If the same button is
        // chosen again, updateSelection does nothing and the button stays blue.
        button.setSelected( true );
        button.setBackground( Color.BLUE );
        updateSelection( button );
    }

    private static void updateSelection( JButton button ) {
        // Only the previous button is reset, and the new one is stored without styling. A
        // highlight therefore goes through setActiveButton, while passing null just clears it.
        if( selectedButton != button ) {
            if( selectedButton != null ) {
                selectedButton.setSelected( false );
                selectedButton.setBackground( defaultBackground );
            }
            selectedButton = button;
        }
    }

}
