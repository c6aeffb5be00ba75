package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.Browser;
import com.inet.designer.ActiveEditorHolder;
import com.inet.designer.CancelledException;
import com.inet.designer.DesignerApp;
import com.inet.designer.actions.DesignerAction.NamedAction;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * The actions of the OpenTool that the menus of the Designer do not hold: the IDE shows them in its tool bar and
 * popup menus beside the actions of the Designer.
 */
class OpenToolActions {

    /**
     * Shows the fields browser of the IDE window, from which database fields are dragged into the report.
     */
    static final NamedAction insertDatabaseField = new NamedAction( Messages.getMsg( "Database_Field" ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // The IDE window is found from the source of the event. Its fields browser window is
            // created on first use and then only shown.
            DesignerOpenTool.getListener().getFieldsBrowserWindow( Browser.findBrowser( e.getSource() ) ).setVisible( true );
        }
    };

    /**
     * Opens the formula editor to create a new formula field of the active report.
     */
    static final NamedAction insertFormulaField = new NamedAction( Messages.getMsg( "Formula_Field" ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Without an active report editor the action does nothing.
            if( ActiveEditorHolder.getActiveEditor() != null ) {
                DesignerApp.dataModel.openUserFormulaDialog( null );
            }
        }
    };

    /**
     * Opens the section dialog of the active report.
     */
    static final NamedAction sectionExpert = new NamedAction( Messages.getMsg( "Section_Properties_" ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            if( ActiveEditorHolder.getActiveEditor() != null ) {
                DesignerApp.dataModel.openSectionDialog( null );
            }
        }
    };

    /**
     * Checks that every data source of the active report and its subreports can connect.
     */
    static final NamedAction verifyDatabase = new NamedAction( Messages.getMsg( "plugin.verifyDatabase" ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            ReportEditor editor = ActiveEditorHolder.getActiveEditor();
            // Both an active editor and a selected report are needed.
            if( editor != null && editor.getSelectedEngine() != null ) {
                try {
                    // Dialogs are owned by the source of the event when it is a component,
                    // otherwise by the editor's component.
                    DesignerApp.checkAllDatasources( e.getSource() instanceof Component ? (Component)e.getSource() : editor.getComponent(), editor.getSelectedEngine(), true );
                } catch( CancelledException ex ) {
                    // the user cancelled the password prompt
                }
            }
        }
    };
}
