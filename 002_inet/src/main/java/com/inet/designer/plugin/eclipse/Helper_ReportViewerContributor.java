package com.inet.designer.plugin.eclipse;

import com.inet.designer.actions.menu.EditMenu;
import com.inet.designer.actions.menu.HelpActions;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.actions.toolbar.FontToolBar;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Swing side of the tool bar and menus that the Eclipse editor contributor shows for a report: each entry runs an
 * action of the Designer in the Swing event thread and follows its enabled state.
 */
public class Helper_ReportViewerContributor {

    /**
     * The helper of the contributor that was created last.
     */
    public static Helper_ReportViewerContributor instance;

    private final Eclipse_ReportViewerContributor contributor;

    private final List<SwingAction> actions = new ArrayList<>();

    private final List<StyleAction> styleActions = new ArrayList<>();

    /**
     * Creates the helper of a contributor.
     *
     * @param contributor the contributor of the Eclipse editor
     */
    public Helper_ReportViewerContributor( Eclipse_ReportViewerContributor contributor ) {
        this.contributor = contributor;
        // Each new helper replaces the static instance, so updateButtons only reaches the helper
        // created last.
        instance = this;
    }

    /**
     * Fills the groups of the tool bar.
     */
    void initToolbar() {
        // The tool bar offers fewer insert actions than the menu; sections and cross tabs are only
        // in the menu.
        for( javax.swing.Action a : new javax.swing.Action[] { InsertMenu.TEXT_ACTION, InsertMenu.GROUP_ACTION, InsertMenu.SUMMARY_ACTION,
            InsertMenu.SUBREPORT_ACTION, InsertMenu.CHART_ACTION, InsertMenu.LINE_ACTION, InsertMenu.BOX_ACTION, InsertMenu.PICTURE_ACTION } ) {
            contributor.appendToGroup( Eclipse_ReportViewerContributor.INSERT, wrap( a ) );
        }
        for( Object style : new Object[] { StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Underline } ) {
            // Style entries are not wrapped, so updateButtons leaves them alone.
            // setFontToolBarEnabled and updateToolBarFontAttributes drive them.
            StyleAction action = new StyleAction( style );
            styleActions.add( action );
            contributor.appendToGroup( Eclipse_ReportViewerContributor.FONT, action );
        }
        for( javax.swing.Action a : new javax.swing.Action[] { ReportMenuActions.recordSelectionAction, ReportMenuActions.groupSelectionAction,
            ReportMenuActions.sortRecordsAction, ReportMenuActions.pageLayoutAction } ) {
            contributor.appendToGroup( Eclipse_ReportViewerContributor.REPORT, wrap( a ) );
        }
        contributor.appendToGroup( Eclipse_ReportViewerContributor.DATABASE, wrap( ReportMenuActions.visualLinkingAction ) );
        contributor.appendToGroup( Eclipse_ReportViewerContributor.EDIT, wrap( EditMenu.undoAction ) );
        contributor.appendToGroup( Eclipse_ReportViewerContributor.EDIT, wrap( EditMenu.redoAction ) );
        contributor.appendToGroup( Eclipse_ReportViewerContributor.HELP, wrap( HelpActions.HELP_ACTION ) );
        // Gives the new entries the current state of their actions at once.
        updateButtons();
    }

    /**
     * Fills the menus of the contributor.
     */
    void initMenu() {
        for( javax.swing.Action a : new javax.swing.Action[] { InsertMenu.TEXT_ACTION, InsertMenu.GROUP_ACTION, InsertMenu.SUMMARY_ACTION,
            InsertMenu.SECTION_ACTION, InsertMenu.CROSS_TAB_ACTION, InsertMenu.SUBREPORT_ACTION, InsertMenu.CHART_ACTION, InsertMenu.LINE_ACTION,
            InsertMenu.BOX_ACTION, InsertMenu.PICTURE_ACTION } ) {
            contributor.addToMenu( contributor.insertMenu, wrap( a ) );
        }
        for( javax.swing.Action a : new javax.swing.Action[] { ReportMenuActions.recordSelectionAction, ReportMenuActions.groupSelectionAction,
            ReportMenuActions.changeGroupAction, ReportMenuActions.sortRecordsAction, ReportMenuActions.subreportLinksAction,
            ReportMenuActions.documentPropertiesAction, ReportMenuActions.pageLayoutAction } ) {
            contributor.addToMenu( contributor.reportMenu, wrap( a ) );
        }
        contributor.addToMenu( contributor.databaseMenu, wrap( ReportMenuActions.visualLinkingAction ) );
        contributor.addToMenu( contributor.optionsMenu, wrap( EditMenu.propertiesAction ) );
        // Only the help menu may be absent; the other menus are used without a check.
        if( contributor.helpMenu != null ) {
            contributor.addToMenu( contributor.helpMenu, wrap( HelpActions.HELP_ACTION ) );
        }
        updateButtons();
    }

    /**
     * Deletes the selected elements, for the Delete command of the workbench.
     */
    void deleteKeyPressed() {
        run( EditMenu.deleteAction );
    }

    /**
     * Shows the font style of the text at the cursor in the tool bar. Must be called in the SWT thread.
     *
     * @param attributes the attributes of the text
     */
    void updateToolBarFontAttributes( AttributeSet attributes ) {
        for( StyleAction action : styleActions ) {
            // A missing attribute or any value other than Boolean.TRUE shows the entry unchecked.
            action.setChecked( Boolean.TRUE.equals( attributes.getAttribute( action.style ) ) );
        }
    }

    /**
     * Enables or disables the font style entries of the tool bar.
     *
     * @param enabled true to enable
     */
    void setFontToolBarEnabled( boolean enabled ) {
        for( StyleAction action : styleActions ) {
            action.setEnabled( enabled );
        }
    }

    /**
     * Shows the font style of the text at the cursor in the tool bar.
     *
     * @param font the attributes of the text
     */
    public void setToolBarFontAttributes( SimpleAttributeSet font ) {
        contributor.setToolBarFontAttributes( font );
    }

    /**
     * Gives each entry of the tool bar and the menus the enabled state of its Designer action.
     */
    public static void updateButtons() {
        // Does nothing before the first helper exists.
        if( instance != null ) {
            for( SwingAction action : instance.actions ) {
                // The entries only follow their actions when this is called; no listener is
                // attached.
                action.setEnabled( action.swingAction.isEnabled() );
            }
        }
    }

    private SwingAction wrap( javax.swing.Action swingAction ) {
        SwingAction action = new SwingAction( swingAction );
        // Every wrapped entry is recorded. The same action wrapped for the tool bar and for a menu
        // gives two entries, and both are updated.
        actions.add( action );
        return action;
    }

    private static void run( javax.swing.Action swingAction ) {
        // Designer actions are Swing code, so they run later in the Swing event thread and not in
        // the caller's thread. The event has the action as its source and no command.
        SwingUtilities.invokeLater( () -> swingAction.actionPerformed( new ActionEvent( swingAction, ActionEvent.ACTION_PERFORMED, null ) ) );
    }

    /**
     * Entry that runs an action of the Designer.
     */
    private static class SwingAction extends Action {

        private final javax.swing.Action swingAction;

        SwingAction( javax.swing.Action swingAction ) {
            // String.valueOf turns a missing name into the text "null" instead of failing.
            super( String.valueOf( swingAction.getValue( javax.swing.Action.NAME ) ) );
            this.swingAction = swingAction;
            Object tip = swingAction.getValue( javax.swing.Action.SHORT_DESCRIPTION );
            if( tip != null ) {
                setToolTipText( tip.toString() );
            }
        }

        @Override
        public void run() {
            Helper_ReportViewerContributor.run( swingAction );
        }
    }

    /**
     * Entry that switches a font style of the selected text.
     */
    private static class StyleAction extends Action {

        private final Object style;

        StyleAction( Object style ) {
            // A check box entry, so the workbench shows the style as on or off.
            super( style.toString(), IAction.AS_CHECK_BOX );
            this.style = style;
        }

        @Override
        public void run() {
            SwingUtilities.invokeLater( () -> {
                FontToolBar bar = FontToolBar.getInstance();
                // Any style other than Bold or Italic uses the underline button. A click on the
                // Swing button applies the style as the font tool bar itself would.
                JToggleButton button = style == StyleConstants.Bold ? bar.boldButton : style == StyleConstants.Italic ? bar.italicButton : bar.underlineButton;
                button.doClick();
            } );
        }
    }
}
