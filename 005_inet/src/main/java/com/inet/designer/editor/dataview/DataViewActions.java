/*
 * Builds four shortcut actions for a data view and keeps their enabled state in step with the
 * model's selection. Move up and move down shift the selected item by one position through the
 * model, move the selection along with it and report the change to the editor. Rename starts alias
 * editing when the model is a DataViewTable, and edit opens the dialog that matches the selected
 * field's kind. A selection listener registered in the constructor recomputes which actions are
 * enabled and refreshes the menus.
 */
package com.inet.designer.editor.dataview;

import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerUtils;
import com.inet.designer.actions.ShortcutKeys;
import com.inet.designer.actions.menu.MenuRefresher;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.Field;
import com.inet.report.FormulaField;
import com.inet.report.PromptField;
import com.inet.report.SQLField;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides the actions of the data view: move up, move down, rename and edit.
 */
public class DataViewActions {
    /**
     * The anonymous actions read these fields only when they fire. Field initializers create those
     * actions before the constructor assigns model and editor, which works because nothing reads
     * them before then.
     */
    private DataViewModel model;
    private DataViewEditor editor;

    /**
     * Labels are looked up once, when the class is initialized, and are shared by all instances.
     */
    public final static String editName = LanguageMessages.getMessage( "Edit" );
    public final static String moveUpName = LanguageMessages.getMessage( "DataViewActions.MoveUp" );
    public final static String moveUpDescription = LanguageMessages.getMessage( "DataViewActions.MoveUpDescr" );
    public final static String renameName = LanguageMessages.getMessage( "Rename" );
    public final static String moveDownName = LanguageMessages.getMessage( "DataViewActions.MoveDown" );
    public final static String moveDownDescription = LanguageMessages.getMessage( "DataViewActions.MoveDownDescr" );
    public final static String renameDescription = LanguageMessages.getMessage( "Rename" );

    private ShortcutKeys.ActionItem moveUpAction = new ShortcutKeys.ActionItem( moveUpName,
                                                                                DesignerIcons.loadIcon( "arrow_up_16.png" ),
                                                                                moveUpDescription,
                                                                                KeyStroke.getKeyStroke( KeyEvent.VK_UP,
                                                                                                        KeyEvent.ALT_DOWN_MASK ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Index 0 (top) and -1 (no selection) fall through without effect. For example, from 2
            // the item moves to 1 and the selection follows it to 1.
            int currentPos = model.getSelectedIndex();
            if( currentPos > 0 ) {
                model.moveItem( currentPos, currentPos - 1 );
                model.setSelectedIndex( currentPos - 1 );
                editor.notifyChange( LanguageMessages.getMessage( "DataViewActions.MoveUp" ), true );
            }

        }
    };
    private ShortcutKeys.ActionItem moveDownAction = new ShortcutKeys.ActionItem( moveDownName,
                                                                                  DesignerIcons.loadIcon( "arrow_down_16.png" ),
                                                                                  moveDownDescription,
                                                                                  KeyStroke.getKeyStroke( KeyEvent.VK_DOWN,
                                                                                                          KeyEvent.ALT_DOWN_MASK ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            int currentPos = model.getSelectedIndex();
            // Moves only when a next item exists; for example, with three items a selection of 2
            // does nothing. The enabled state additionally requires that something is selected.
            if( currentPos < model.getCount() - 1 ) {
                model.moveItem( currentPos, currentPos + 1 );
                model.setSelectedIndex( currentPos + 1 );
                editor.notifyChange( LanguageMessages.getMessage( "DataViewActions.MoveDown" ), true );
            }
        }
    };
    private ShortcutKeys.ActionItem renameAction = new ShortcutKeys.ActionItem( renameName,
                                                                                null,
                                                                                renameDescription,
                                                                                KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 ) ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Alias editing is available only on a DataViewTable model, so for other models the
            // action does nothing.
            if( model instanceof DataViewTable ) {
                int currentPos = model.getSelectedIndex();
                ((DataViewTable)model).startAliasEdit( currentPos );
            }
        }
    };
    private ShortcutKeys.ActionItem editAction = new ShortcutKeys.ActionItem( editName, editName ) {
        @Override
        public void actionPerformed( ActionEvent e ) {
            int currentPos = model.getSelectedIndex();
            // The index check guards against no selection. Field kinds other than formula, SQL and
            // prompt fields open no dialog.
            if( currentPos < model.getCount() && currentPos >= 0 ) {
                Field field = model.getItem( currentPos ).getElement().getField();
                if( field instanceof com.inet.report.FormulaField ) {
                    DesignerUtils.dataModel.openUserFormulaDialog( (FormulaField)field );
                } else if( field instanceof SQLField ) {
                    DesignerUtils.dataModel.openSQLDialog( (SQLField)field );
                } else if( field instanceof PromptField ) {
                    DesignerUtils.dataModel.openParameterDialog( (PromptField)field );
                }
            }
        }
    };

    public DataViewActions( DataViewEditor editor, DataViewModel model ) {
        this.model = model;
        this.editor = editor;
        // Each selection change recomputes the enabled states, and the explicit call below sets
        // them for the initial selection.
        this.model.addSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                updateEnabledState();
            }
        } );
        updateEnabledState();
    }

    private void updateEnabledState() {
        int currentPos = model.getSelectedIndex();
        moveUpAction.setEnabled( currentPos > 0 );
        // Move down needs a selection that is not the last item: with three items it is enabled
        // for 0 and 1 and disabled for -1 and 2.
        moveDownAction.setEnabled( currentPos > -1 && currentPos < model.getCount() - 1 );
        boolean rename = false;
        boolean edit = false;
        ElementWrapper item;

        // A null item, as for no selection, leaves both rename and edit disabled.
        item = model.getItem( model.getSelectedIndex() );
        if( item != null ) {
            // Rename needs an existing alias, and edit is offered for each item that is not a
            // database field.
            rename = item.getAlias() != null;
            edit = !item.isDatabaseField();
        }
        renameAction.setEnabled( rename );
        editAction.setEnabled( edit );

        // Menus are refreshed after every recomputation so that their items reflect the new
        // enabled states.
        MenuRefresher.refresh();
    }

    /**
     * @return the moveDownAction
     */
    public ShortcutKeys.ActionItem getMoveDownAction() {
        return moveDownAction;
    }

    /**
     * @return the moveUpAction
     */
    public ShortcutKeys.ActionItem getMoveUpAction() {
        return moveUpAction;
    }

    /**
     * @return the renameAction
     */
    public ShortcutKeys.ActionItem getRenameAction() {
        return renameAction;
    }

    /**
     * @return the editAction
     */
    public ShortcutKeys.ActionItem getEditAction() {
        return editAction;
    }

}
