/*
 * Builds the context menu of the field browser tree. For a selected field it adds edit, rename,
 * duplicate, delete and new items, plus a References submenu listing the objects that hold a
 * reference to the field. For a node without a field it adds creation or database items chosen by
 * the node kind. Each menu item wraps an action from one of the private FieldBrowserAction
 * subclasses. Each action's constructor registers it as a tree selection listener, so valueChanged
 * can recompute its enabled state; on a click, actionPerformed passes the item's "reference"
 * client property to performAction, which opens the matching dialog or locates the element. The
 * rename and duplicate helpers also live here and record undo steps on the active editor once a
 * change has gone through.
 */
package com.inet.designer.fieldbrowser;

import com.inet.adhoc.server.visualdb.VisualDbException;
import com.inet.adhoc.server.visualdb.VisualDbService;
import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.CancelledException;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.actions.menu.InsertMenu;
import com.inet.designer.actions.menu.MenuBuilder;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.dialog.SqlUtils;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldState;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorLabels;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.properties.PropertiesEditorInit;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RemoteReports;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.ReportUtils;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.report.Chart2;
import com.inet.report.CrossTab;
import com.inet.report.DatabaseField;
import com.inet.report.DatabasePicture;
import com.inet.report.DatabaseTables;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FacturXSettings;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.FieldPart;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.GroupField;
import com.inet.report.Join;
import com.inet.report.PromptField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.SortField;
import com.inet.report.SubreportLink;
import com.inet.report.SummaryField;
import com.inet.report.TableSource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Holds no state of its own apart from the tree it serves and the References submenu built while
 * the current popup is being filled.
 */
public class FieldBrowserMenu {

    /**
     * Submenu of reference items for the field whose popup is being filled. addFieldActions resets
     * it to null, and addReferenceItems creates it lazily on the first usable item, so it stays
     * null when no holder yields an item.
     */
    private JMenu referenceMenu;

    /**
     * Tree this menu serves: actions read its selection and register on it as selection listeners
     * through configure.
     */
    private FieldBrowser fieldTree;

    FieldBrowserMenu( FieldBrowser fieldtree ) {
        fieldTree = fieldtree;
        referenceMenu = null;
    }

    /**
     * Creates the menu-item for the action. Only formula, SQL, summary and goto actions keep their icon.
     *
     * @param action the action associated to the menu-item
     * @return the menu-item
     */
    private JMenuItem createMenuItem( Action action ) {
        JMenuItem menuItem;
        // The sort toggle becomes a check-box item whose selected state is read live from the
        // action, so the check mark follows the model's current sort flag rather than the value at
        // creation time.
        if( action instanceof SortAlphabeticallyAction ) {
            SortAlphabeticallyAction sortAlphaAction = (SortAlphabeticallyAction)action;
            menuItem = new JCheckBoxMenuItem( action ) {

                @Override
                public boolean isSelected() {
                    return sortAlphaAction.isSelected();
                }
            };
            // Also seeds the stored selection of the item's button model with the current value,
            // alongside the overridden isSelected.
            menuItem.setSelected( sortAlphaAction.isSelected() );
        } else {
            menuItem = new JMenuItem( action );
        }
        boolean withIcon = action instanceof OpenFormulaAction || action instanceof OpenSqlAction || action instanceof OpenSummaryAction
            || action instanceof GotoViewAction;
        if( !withIcon ) {
            menuItem.setIcon( null );
        }
        // Tooltips are cleared because configure sets the short description to the same text as
        // the label, which would only repeat it.
        menuItem.setToolTipText( null );
        return menuItem;
    }

    /**
     * With fullName false the NAME value is removed, so a component built from the action gets no
     * label text. The same action instance is returned so calls can be chained.
     */
    private Action applyNameFlag( Action action, boolean fullName ) {
        if( !fullName ) {
            action.putValue( Action.NAME, null );
        }

        return action;
    }

    /**
     * Return a new action based on the constant argument
     *
     * @param actionId the action Id
     * @param fullName true if full name required
     * @return the action
     */
    public Action actionFor( int actionId, boolean fullName ) {
        // Every call builds a new action instance, and its constructor adds that instance to the
        // tree's selection listeners. Ids 4 and 16 both yield the non-join database wizard action,
        // while 8 and 14 differ only in the icon GotoViewAction receives. An id outside 0 to 18
        // returns null.
        switch( actionId ) {
            case 0:
                return applyNameFlag( new NewOrEditFieldAction( true ), fullName );
            case 1:
                return applyNameFlag( new NewOrEditFieldAction( false ), fullName );
            case 2:
                return applyNameFlag( new DeleteFieldAction(), fullName );
            case 3:
                return applyNameFlag( new RenameAction(), fullName );
            case 4:
                return applyNameFlag( new OpenDatabaseWizardAction( false ), fullName );
            case 5:
                return applyNameFlag( new OpenSortRecordsAction(), fullName );
            case 6:
                return applyNameFlag( new OpenRecordSelectionAction(), fullName );
            case 7:
                return applyNameFlag( new OpenGroupSelectionFormulaAction(), fullName );
            case 8:
                return applyNameFlag( new GotoViewAction( false ), fullName );
            case 9:
                return applyNameFlag( new InsertCrossTabAction(), fullName );
            case 10:
                return applyNameFlag( new OpenChartAction(), fullName );
            case 11:
                return applyNameFlag( new EditGroupAction(), fullName );
            case 12:
                return applyNameFlag( new OpenSubreportLinkAction(), fullName );
            case 13:
                return applyNameFlag( new OpenDatabaseWizardAction( true ), fullName );
            case 14:
                return applyNameFlag( new GotoViewAction( true ), fullName );
            case 15:
                return applyNameFlag( new DuplicateFieldAction(), fullName );
            case 16:
                return applyNameFlag( new OpenDatabaseWizardAction( false ), fullName );
            case 17:
                return applyNameFlag( new SortAlphabeticallyAction(), fullName );
            case 18:
                return applyNameFlag( new FacturXAction(), fullName );
            default:
                return null;
        }
    }

    /**
     * This helper and the three below wrap a field-specific action that keeps the field it opens.
     * They differ from actionFor only in taking that field, and they share its name flag handling.
     */
    private Action promptAction( PromptField field, boolean fullName ) {

        return applyNameFlag( new OpenPromptAction( field ), fullName );
    }

    private Action formulaAction( FormulaField field, boolean fullName ) {

        return applyNameFlag( new OpenFormulaAction( field ), fullName );
    }

    private Action sqlAction( SQLField field, boolean fullName ) {

        return applyNameFlag( new OpenSqlAction( field ), fullName );
    }

    private Action summaryAction( SummaryField field, boolean fullName ) {
        return applyNameFlag( new OpenSummaryAction( field ), fullName );
    }

    private void addTreeActions( JPopupMenu popupMenu, FieldTreeNode node, int kind ) {
        // Kinds 14 and 10 get no items at all. Kind 12 gets none while the global group insert
        // action is disabled, and kind 17 gets none when the editor's field registry reports no
        // SQL field support.
        if( kind == 14 || kind == 10 ) {
            return;
        }
        if( kind == 12 && !InsertMenu.GROUP_ACTION.isEnabled() ) {
            return;
        }
        ReportEditor editor = fieldTree.getEditorContext();
        if( editor != null && editor.getFieldRegistry() != null && kind == 17 ) {
            try {
                // The registry query is run through LockPane.callAndWait on the editor's main
                // panel and its Boolean result is unboxed. If that call throws, the exception is
                // swallowed and the menu is filled as if SQL fields were supported.
                boolean b = (Boolean)LockPane.callAndWait( editor.getMainPanel(), new AsyncWorker<Boolean, Void>() {
                    @Override
                    public Boolean call() throws Exception {
                        return editor.getFieldRegistry().supportsSqlFields();
                    }

                    @Override
                    public void onFailure( Throwable cause ) {
                    }

                    @Override
                    public void onSuccess( Boolean result ) {
                    }
                } );

                if( !b ) {
                    return;
                }
            } catch( Exception e ) {
                //ignore
            }
        }

        // the database nodes offer the database wizard instead of a new field
        if( kind != 5020 && kind != 5001 ) {
            // Every kind that reaches this point other than 5020 and 5001 gets a single New item.
            popupMenu.add( createMenuItem( actionFor( 0, true ) ) );
        } else {
            // Kinds 5020 and 5001 both get the database wizard. Kind 5020 adds Rename, which
            // renameSelected routes to renameTableAlias for a node without a field; kind 5001 adds
            // the alphabetical sort toggle.
            popupMenu.add( createMenuItem( actionFor( 4, true ) ) );
            if( kind == 5020 ) {
                popupMenu.add( createMenuItem( actionFor( 3, true ) ) );
            } else {
                popupMenu.add( createMenuItem( actionFor( 17, true ) ) );
            }
        }
    }

    private void addFieldActions( JPopupMenu popupMenu, FieldTreeNode node, Field field ) {
        // The kind here is the field's own type, not the node kind that addTreeActions receives.
        int kind = field.getType();

        if( kind == 16 ) {
            PromptField promptField = (PromptField)field;
            // The parameter item comes first, and only when the prompt's table source array is
            // non-null; an empty array still qualifies.
            if( promptField.getTableSources() != null ) {
                popupMenu.add( createMenuItem( promptAction( promptField, true ) ) );
                popupMenu.addSeparator();
            }
        }

        // Kinds 13, 17, 11 and 16 get Edit, Rename, Duplicate, Delete and New in this order. Kind
        // 12 gets only Edit, Delete and New, and only while group insertion is enabled. Any other
        // kind gets no edit items and shows at most the references.
        if( ((kind == 13) || (kind == 17) || (kind == 11) || (kind == 16)) ) {
            popupMenu.add( createMenuItem( actionFor( 1, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 3, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 15, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 2, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 0, true ) ) );
        } else if( kind == 12 && InsertMenu.GROUP_ACTION.isEnabled() ) {
            popupMenu.add( createMenuItem( actionFor( 1, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 2, true ) ) );
            popupMenu.add( createMenuItem( actionFor( 0, true ) ) );
        }

        // Must be reset before references are collected; otherwise the submenu from an earlier
        // popup would be reused and the new items appended to it.
        referenceMenu = null;
        int refCount = addReferenceItems( popupMenu, field );
        // The label is set only after filling because the count is known only then. In debug mode
        // it compares added items with the field's real reference count; for example, three added
        // items out of four real references gives the message text followed by (3/4).
        if( referenceMenu != null ) {
            String text = Messages.getMsg( "FieldsBrowserTree.References" );
            if( DesignerUtils.DEBUG ) {
                text += "(" + refCount + "/" + field.getRealReferenceCount() + ")";
            }
            referenceMenu.setText( text );
        }
    }

    /**
     * Adds the references of the field to the references sub menu, which is created on demand.
     *
     * @param popupMenu the popup menu
     * @param field the referenced field
     * @return the count of added reference items
     */
    private int addReferenceItems( JPopupMenu popupMenu, Field field ) {
        ReferenceHolder[] refHolder = field.getReferenceHolders();
        int count = 0;
        for( int r = 0; r < refHolder.length; r++ ) {
            // An internal summary field is not listed itself. Its own holders are added
            // recursively in its place, into the same submenu, and their count is included in the
            // total.
            if( refHolder[r] instanceof SummaryField && ((SummaryField)refHolder[r]).isInternalField() ) {
                count += addReferenceItems( popupMenu, (SummaryField)refHolder[r] );
            } else {
                // A holder for which createReferenceItem returns null is skipped and not counted.
                JMenuItem mi = createReferenceItem( field, refHolder[r] );
                if( mi != null ) {
                    // The submenu is created and attached on the first usable item, preceded by a
                    // separator only if the popup already has entries. A field with no listable
                    // references therefore gets no References entry.
                    if( referenceMenu == null ) {
                        referenceMenu = new JMenu();
                        MenuBuilder.addMenuPadding( referenceMenu );
                        if( popupMenu.getComponentCount() > 0 ) {
                            popupMenu.addSeparator();
                        }
                        popupMenu.add( referenceMenu );
                    }
                    referenceMenu.add( mi );
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * For summary type 1 the item points at the first CrossTab among the summary's own holders. It
     * is built through createReferenceItem, so its stored reference is that cross tab. With no
     * CrossTab holder the result is null and the summary is left out. Any other summary type gets
     * an item that opens the summary dialog.
     */
    private JMenuItem summaryReferenceItem( SummaryField sumField ) {
        JMenuItem item = null;
        ReferenceHolder[] reference = sumField.getReferenceHolders();
        if( sumField.getSummaryFieldType() == 1 ) {
            for( int i = 0; i < reference.length; i++ ) {
                if( reference[i] instanceof CrossTab ) {
                    item = createReferenceItem( sumField, reference[i] );
                    return item;
                }
            }
        } else {
            item = createMenuItem( summaryAction( sumField, true ) );
        }
        return item;
    }

    private JMenuItem createReferenceItem( Field field, Object obj ) {
        JMenuItem item = null;
        // data is what the item's action later receives. It is usually the holder itself, but
        // becomes the subreport title for a link, the owning group for a group field, and the
        // paragraph text for a field part.
        Object data = obj;
        if( obj instanceof FormulaField ) {
            FormulaField uField = (FormulaField)obj;
            // Formula types 0 and 3 open the formula itself, and types 1 and 2 open record
            // selection and group selection. Any other type leaves item null, so the holder is
            // skipped.
            switch( uField.getFormulaType() ) {
                case 0:
                    item = createMenuItem( formulaAction( uField, true ) );
                    break;

                case 1:
                    item = createMenuItem( actionFor( 6, true ) );
                    break;

                case 2:
                    item = createMenuItem( actionFor( 7, true ) );
                    break;

                case 3:
                    item = createMenuItem( formulaAction( uField, true ) );
                    break;

            }
        } else if( obj instanceof SQLField ) {
            SQLField uField = (SQLField)obj;
            item = createMenuItem( sqlAction( uField, true ) );
        } else if( obj instanceof SubreportLink ) {
            try {
                // If the subreport engine or its title cannot be read, item stays null and the
                // link is not listed.
                Engine subreportEngine = ((SubreportLink)obj).getSubEngine();
                data = subreportEngine.getReportTitle();
                item = createMenuItem( actionFor( 12, true ) );
            } catch( ReportException e ) {
                DesignerLog.logDebug( "sub report name could not be read" );
            }
        } else if( obj instanceof Group ) {
            item = createMenuItem( actionFor( 11, true ) );
        } else if( obj instanceof GroupField ) {
            data = ((GroupField)obj).getGroup();
            item = createMenuItem( actionFor( 11, true ) );
        } else if( obj instanceof CrossTab ) {
            data = obj;
            item = createMenuItem( actionFor( 9, true ) );
        } else if( obj instanceof SummaryField ) {
            item = summaryReferenceItem( (SummaryField)obj );
        } else if( obj instanceof Chart2 ) {
            item = createMenuItem( actionFor( 10, true ) );
        } else if( obj instanceof FieldElement ) {
            item = createMenuItem( actionFor( 8, true ) );
        } else if( obj instanceof FieldPart ) {
            FieldPart fieldPart = (FieldPart)obj;
            item = createMenuItem( actionFor( 8, true ) );
            data = fieldPart.getParentParagraph().getText();
        } else if( obj instanceof DatabasePicture ) {
            item = createMenuItem( actionFor( 14, true ) );
        } else if( obj instanceof SortField ) {
            item = createMenuItem( actionFor( 5, true ) );
        } else if( obj instanceof PromptField ) {
            PromptField prompt = (PromptField)obj;
            item = createMenuItem( promptAction( prompt, true ) );
        } else if( obj instanceof Join ) {
            item = createMenuItem( actionFor( 13, true ) );
        } else if( obj instanceof TableSource ) {
            item = createMenuItem( actionFor( 16, true ) );
        } else if( obj instanceof FacturXSettings ) {
            item = createMenuItem( actionFor( 18, true ) );
        } else {
            // An unknown holder type is only logged at debug level and produces no item.
            DesignerLog
                .logDebug( "unhandled reference class for field " + field.getClass() + " please forward this log to Acme Reports: "
                    + obj.getClass() );
        }
        // The reference is stored only if the item has none yet. summaryReferenceItem may already
        // have stored the cross tab through a nested call, and that value must not be replaced by
        // the summary field.
        if( item != null && item.getClientProperty( "reference" ) == null ) {
            item.putClientProperty( "reference", data );
        }
        return item;
    }

    /**
     * Add the context menu items
     *
     * @param jpopup the popup menu to fill
     * @param node the selected tree node
     * @param field the selected field or null
     * @param component the kind of the selected tree node, used if no field is selected
     */
    public void addContextMenuItems( JPopupMenu jpopup, FieldTreeNode node, Field field, int component ) {
        // A non-null field always decides the items; the component kind is used only for nodes
        // that carry no field.
        if( field == null ) {
            addTreeActions( jpopup, node, component );
        } else {
            addFieldActions( jpopup, node, field );
        }

    }

    // Implementation

    /**
     * Definition of a generic action used for the treepath.
     */
    private class FieldBrowserAction extends AbstractAction implements TreeSelectionListener {

        /**
         * Constructor
         */
        public FieldBrowserAction() {
            //init nothing
        }

        /**
         * Called when the selected node had been changed
         *
         * @param e the event that characterizes the change.
         */
        public void valueChanged( TreeSelectionEvent e ) {
            // nothing to do
        }

        /**
         * Configures the action.
         *
         * @param command the command name of the action
         * @param label   the displayed label of the action
         * @param iconStr the displayed icon of the action
         */
        protected void configure( String command, String label, String iconStr ) {
            putValue( Action.ACTION_COMMAND_KEY, command );
            putValue( Action.NAME, label );
            putValue( Action.SHORT_DESCRIPTION, label );
            if( iconStr != null ) {
                putValue( Action.SMALL_ICON, DesignerIcons.getIcon( iconStr ) );
            }
            // Each configured action listens to the tree's selection. Subclasses that override
            // valueChanged update their enabled state only when the selection next changes; until
            // then an action keeps the enabled default of AbstractAction.
            fieldTree.addTreeSelectionListener( this );
        }

        /**
         * Executes the action with the reference stored at the menu item.
         */
        @Override
        public final void actionPerformed( ActionEvent ev ) {
            // Only works for events whose source is a JComponent. The client property is the data
            // stored by createReferenceItem, or null for items built elsewhere, and the boolean
            // returned by performAction is not used here.
            performAction( ((JComponent)ev.getSource()).getClientProperty( "reference" ) );
        }

        /**
         * Executes an dependent action on the treeNode selected at the tree.
         *
         * @param data the userdata
         */
        protected boolean performAction( Object data ) {
            // The base action does nothing and reports success; subclasses override this to act on
            // the data.
            return true;
        }

    }

    /**
     * An action that opens the parameter dialog
     */
    private class OpenPromptAction extends FieldBrowserAction {

        private PromptField promptField;

        /**
         * @param promptField the parameter field
         */
        public OpenPromptAction( PromptField promptField ) {

            // The label and icon depend on the first table source. With sources, the label names
            // that source's alias; without sources (a null or empty array), it names the prompt
            // itself as a cascading parent.
            this.promptField = promptField;
            String tableAlias = "";
            String iconId = "f_sp_16.png";
            TableSource[] src = promptField.getTableSources();

            if( src != null && src.length > 0 ) {
                tableAlias = src[0].getAlias();
                try {
                    // The icon changes only while the source's datasource has a valid connection:
                    // type 3 gets the SQL icon and type 2 keeps the default. A ReportException
                    // also leaves the default icon.
                    if( src[0].getDatasource().hasValidConnection() ) {
                        int type = src[0].getType();
                        if( type == 3 ) {
                            iconId = "f_sql_16.png";
                        } else if( type == 2 ) {
                            iconId = "f_sp_16.png";
                        }
                    }
                } catch( ReportException e1 ) {
                    // keep the default icon
                }
                configure( "cmd.openprompt", Messages.getMessage1( "FieldsBrowserTree.parameterFor", tableAlias ), iconId );
            } else {
                tableAlias = promptField.getName();
                configure( "cmd.openprompt", Messages.getMessage1( "FieldsBrowserTree.cascadingParent", tableAlias ), iconId );
            }

        }

        /**
         * Open the parameter dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            // Ignores the menu data and always opens the dialog for the prompt given at
            // construction.
            DesignerApp.dataModel.openParameterDialog( promptField );
            return true;
        }

    }

    /**
     * A action open the formula dialog
     */
    private class OpenFormulaAction extends FieldBrowserAction {

        private FormulaField formulaField;

        /**
         * @param formulaField the formula field
         */
        public OpenFormulaAction( FormulaField formulaField ) {

            this.formulaField = formulaField;
            ReportComponent parent = null;
            String name = this.formulaField.getName();
            // For property formulas (type 3) the label is built in steps. A name known to
            // PropertyConstants is replaced by its navigator label, the owner's type string is
            // prefixed in parentheses when the owner is an Element, and the result is wrapped in
            // the Property_Formula message. For example, an owner whose type string is X turns
            // name into (X) name before the wrapping.
            if( formulaField.getFormulaType() == 3 ) {
                if( PropertyConstants.toToken( name ) >= 0 ) {
                    name = NavigatorLabels.getLabel( name );
                }
                parent = this.formulaField.getElementOfPropertyFormula();
                if( parent instanceof Element ) {
                    element = (Element)parent;
                    name = "(" + element.getTypeAsString() + ") " + name;
                }
                name = Messages.getMessage1( "Property_Formula", name );
            }
            configure( "cmd.openformula", name, "f_formula_16.png" );
        }

        /**
         * Owner remembered by the constructor for property formulas and passed to the property
         * dialog. It stays null for other formula types or for owners that are not Elements. It
         * has no initializer, so the value set in the constructor is kept even though the
         * declaration comes after it.
         */
        private Element element;

        /**
         * Open the formula dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            // a normal formula opens the simple dialog, a property formula opens the property formula dialog
            if( formulaField.getFormulaType() == 0 ) {
                DesignerApp.dataModel.openUserFormulaDialog( formulaField );
            } else if( formulaField.getFormulaType() == 3 ) {
                PropertyConstants.toToken( formulaField.getName() );
                // The snapshot is taken before the dialog opens so that the comparison afterwards
                // sees any change made in the dialog.
                FormulaFieldState visuPropFormula = new FormulaFieldState( formulaField );
                int expected = PropertyConstants.expectedReturnValueForName( formulaField.getName() );
                // The state decides the undo step: an undo entry is only added when the
                // formula field no longer matches it.
                DesignerApp.dataModel.openPropertyFormulaDialog( formulaField, expected, element, null, "", false );
                boolean b = visuPropFormula.matches( formulaField );
                if( !b ) {
                    ActiveViews.getActiveTab( false ).addUndoStep( Messages.getMsg( "DField.Change_Formula" ), true );
                }

            }
            // Formula types other than 0 and 3 reach this point without opening anything.
            return true;
        }

    }

    /**
     * Opens the SQL field dialog for the field bound at construction and ignores the menu data. It
     * shares the cmd.openformula command name with the formula action.
     */
    private class OpenSqlAction extends FieldBrowserAction {

        private SQLField sqlField;

        public OpenSqlAction( SQLField uf ) {

            this.sqlField = uf;
            String label = this.sqlField.getName();
            configure( "cmd.openformula", label, "f_sql_16.png" );
        }

        /**
         * Open the SQL dialog.
         */
        @Override
        public boolean performAction( Object data ) {

            DesignerApp.dataModel.openSQLDialog( sqlField );
            return true;
        }

    }

    /**
     * Opens the summary dialog for the summary bound at construction and ignores the menu data.
     */
    private class OpenSummaryAction extends FieldBrowserAction {

        private SummaryField summaryField;

        public OpenSummaryAction( SummaryField sf ) {

            this.summaryField = sf;
            configure( "cmd.opensummaryfield", this.summaryField.getName(), "f_sum_16.png" );
        }

        @Override
        public boolean performAction( Object data ) {
            DesignerApp.dataModel.openSumDialog( summaryField );
            return true;
        }

    }

    /**
     * A action open the table wizard
     */
    private class OpenDatabaseWizardAction extends FieldBrowserAction {

        /**
         * @param join open DatabaseJoin Dialog
         */
        public OpenDatabaseWizardAction( boolean join ) {
            // The join flag changes only the command, label and icon; both variants open the same
            // visual database wizard.
            if( join ) {
                configure( "cmd.openjoin", Messages.getMsg( "FieldsBrowser.join" ), "db_16.png" );
            } else {
                configure( "cmd.openvisualdb", Messages.getMsg( "FieldsBrowser.Contextmenu.OpenDBWizard" ), "vislinking_16.png" );
            }
        }

        @Override
        public boolean performAction( Object data ) {
            DesignerApp.dataModel.openVisualDatabaseWizardDialog();
            return true;
        }
    }

    /**
     * Opens the record sorting dialog; createReferenceItem uses it for SortField holders.
     */
    private class OpenSortRecordsAction extends FieldBrowserAction {

        public OpenSortRecordsAction() {
            configure( "cmd.opensortrecords", Messages.getMsg( "Sorting" ), "Sort_16.png" );
        }

        @Override
        public boolean performAction( Object data ) {

            DesignerApp.dataModel.openSortRecordsDialog();
            return true;
        }

    }

    private class OpenChartAction extends FieldBrowserAction {

        public OpenChartAction() {
            configure( "cmd.openchart", Messages.getMsg( "Chart" ), "chart.png" );
        }

        @Override
        public boolean performAction( Object data ) {
            // The data must be the Chart2 holder stored by createReferenceItem; any other non-null
            // type fails the cast.
            Chart2 chart = (Chart2)data;
            DesignerApp.applyToElements( new Element[] { chart }, null );
            return true;
        }

    }

    private class EditGroupAction extends FieldBrowserAction {

        public EditGroupAction() {
            configure( "cmd.editgroupfield", Messages.getMsg( "Group" ), "f_group_16.png" );
        }

        /**
         * Open the group dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            // The data is the Group holder itself or, for a GroupField holder, its group. Null
            // data opens nothing.
            Group group = (Group)data;
            if( group != null ) {
                DesignerApp.dataModel.openGroupDialog( group );
            }
            return true;
        }

    }

    private class OpenSubreportLinkAction extends FieldBrowserAction {

        public OpenSubreportLinkAction() {
            configure( "cmd.opensubreportlink", Messages.getMsg( "fieldsbrowser.subreportlink" ), null );
        }

        /**
         * Open the subreport links dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            // The data is the subreport title read in createReferenceItem, passed to the links
            // dialog as its identifier. Null data, for example from an item built elsewhere, opens
            // nothing.
            String subRptID = (String)data;
            if( subRptID != null ) {
                DesignerApp.dataModel.openSubreportLinksDialog( subRptID );
            }
            return true;
        }

    }

    private class OpenRecordSelectionAction extends FieldBrowserAction {

        public OpenRecordSelectionAction() {
            configure( "cmd.openrecordselection", Messages.getMsg( "Record_Selection" ), "rsf_16.png" );
        }

        /**
         * Open the record selection dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            // Opens the dialog through the report menu actions rather than the data model, and
            // ignores the menu data.
            ReportMenuActions.openRecordSelectionDialog();
            return true;
        }
    }

    private class OpenGroupSelectionFormulaAction extends FieldBrowserAction {

        public OpenGroupSelectionFormulaAction() {
            configure( "cmd.opengroupselectionformula", Messages.getMsg( "Group_selection_formula" ), "gsf_16.png" );
        }

        /**
         * Open the group selection dialog.
         */
        @Override
        public boolean performAction( Object data ) {
            ReportMenuActions.openGroupSelectionDialog();

            return true;
        }

    }

    /**
     * Set focus to an object selected at the FieldBrowser.
     */
    private class GotoViewAction extends FieldBrowserAction {

        /**
         * @param showPicture toggle picture
         */
        public GotoViewAction( boolean showPicture ) {
            // The flag only picks the icon; the label, command and behaviour are the same for both
            // variants.
            String icon = "editorpage.gif";
            if( showPicture ) {
                icon = "picture_16.png";
            }
            configure( "cmd.selectview", Messages.getMsg( "FieldsBrowserTree.goto" ), icon );
        }

        /**
         * Locate the selected object.
         */
        @Override
        public boolean performAction( Object data ) {
            // The stored reference is cast to Element, such as the FieldElement or DatabasePicture
            // holder stored by createReferenceItem.
            DesignerApp.updateElement( (Element)data );
            return true;
        }

    }

    private class InsertCrossTabAction extends FieldBrowserAction {

        public InsertCrossTabAction() {
            configure( "cmd.insertcrosstab", Messages.getMsg( "InsertActions.Cross_Tab_" ), "crosstab.gif" );
        }

        /**
         * Opens the properties of the referenced cross tab.
         */
        @Override
        public boolean performAction( Object data ) {

            CrossTab crossTab = (CrossTab)data;
            if( crossTab != null ) {

                // A selection containing only this cross tab is built from the designer frame's
                // active editor, so an active editor must exist when the item is used.
                PropertiesEditorInit.showEditorDialog( DesignerFrame.instance.getModel().getActiveEditor().createSelection(
                    new Element[] { crossTab } ), null );

            }
            return true;
        }

    }

    /**
     * An action to delete the selected field
     */
    private class DeleteFieldAction extends FieldBrowserAction {

        public DeleteFieldAction() {
            configure( "cmd.delete", Messages.getMsg( "Delete" ), "delete_field_16.png" );
        }

        /**
         * Refresh the EnableState if the tree have changed.
         */
        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            // Enabled only while every selected node can be removed.
            this.setEnabled( fieldTree.areAllSelectedRemovable() );
        }

        /**
         * Delete the selected fields.
         */
        @Override
        public boolean performAction( Object data ) {
            // Every path returns true. deleted is set before the removal loop, so an undo step is
            // still added when a later removal throws a ReportException that is only shown.
            boolean deleted = false;
            try {
                FieldVerifierRegistry reg = fieldTree.getValidator();
                Field[] fields = fieldTree.getSelectedFields();
                // A declined confirmation ends here with no change and no undo step.
                if( !ReportUtils.confirmRemoveFields( fields, fieldTree ) ) {
                    return true;
                }
                // Row and kind are captured before removal so that a nearby node can be selected
                // afterwards.
                int row = fieldTree.getSelectedRowIndex();
                int kind = fieldTree.getSelectedNodeKind();
                boolean fieldsRemoved = false;
                deleted = (fields.length > 0);
                for( int i = 0; i < fields.length; i++ ) {
                    // Type 12 fields are removed by deleting their group from the active editor's
                    // section list, which then needs a layout refresh. All other fields go through
                    // the verifier registry.
                    if( fields[i].getType() == 12 ) {
                        ActiveViews.getActiveReportEditor( false ).getPage().sectionList.removeGroup( fields[i].getGroup() );
                        fieldsRemoved = true;
                    } else
                        reg.removeField( fields[i] );
                }
                if( fieldsRemoved ) {
                    ActiveViews.getActiveReportEditor( false ).refreshLayout();
                }
                // Reselects the same row. If the node now at that row has a different kind than
                // before, the previous row is chosen instead; for example, deleting at row 5
                // selects row 5, or row 4 when row 5 now holds another kind.
                fieldTree.setSelectionRow( row );
                if( kind != fieldTree.getSelectedNodeKind() ) {
                    fieldTree.setSelectionRow( row - 1 );
                }
            } catch( ReportException err ) {
                DesignerMessages.showError( err );
            }
            if( deleted ) {
                DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMsg( "Delete" ),
                    true );
            }
            return true;
        }

    }

    private class DuplicateFieldAction extends FieldBrowserAction {

        public DuplicateFieldAction() {
            super();
            configure( "cmd.duplicate", Messages.getMsg( "EditActions.Duplicate" ), "duplicate_16.gif" );
        }

        @Override
        public boolean performAction( Object data ) {
            // Works on the last selected tree node, not on the menu data.
            FieldTreeNode node = (FieldTreeNode)fieldTree.getLastSelectedPathComponent();
            Field field = node.getField();
            if( field != null ) {
                try {
                    String oldName = field.getName();
                    // The dialog starts with the old name. Cancelling or entering blank input
                    // returns false without any change.
                    String newName = JOptionPane.showInputDialog( fieldTree, Messages.getMessage1( "FieldsBrowser.RenameField",
                        field.getName() ), oldName );
                    if( newName != null ) {
                        newName = newName.trim();
                    }
                    if( newName == null || newName.length() == 0 ) {
                        return false;
                    }
                    Field newField;
                    // Keeping the unchanged name produces a distinct one: for a field named Total,
                    // the new name is the CopyOf message text, a space, and Total.
                    if( field.getName().equals( newName ) ) {
                        newName = Messages.getMsg( "EditActions.Duplicate.CopyOf" ) + " " + field.getName();
                    }

                    // remote SQL fields are duplicated through the visual database service
                    if( field instanceof SQLField
                        && RemoteReports.isRemoteEngine( fieldTree.getEditorContext().getSelectedEngine() ) ) {
                        // For a remote engine, the engine's connections are checked first and the
                        // copy is made by the visual database service. The engine returned by the
                        // service is then attached to the current tab, if there is one.
                        try {
                            Engine selectedEngine = fieldTree.getEditorContext().getSelectedEngine();
                            DesignerApp.checkConnections( selectedEngine );
                            VisualDbService visualDbService = RemoteReports.getInstance().create( selectedEngine );
                            newField = visualDbService.duplicateSqlField( (SQLField)field, newName );

                            EditorComponent currentTab = DesignerFrame.instance.getModel().currentTab();
                            if( currentTab != null ) {
                                currentTab.attachEngine( visualDbService.getEngine2() );
                            }
                        } catch( ReportException | CancelledException e ) {
                            // These failures show or log an error and return before any undo step
                            // is recorded.
                            DesignerMessages.showError( e );
                            return true;
                        } catch( VisualDbException par ) {
                            DesignerMessages.logWithDetail( Messages.getMsg( "RemoteConnection.error.connectorInvalid" ),
                                Messages.getMsg( "RemoteConnection.error.connectorInvalid.help" ) );
                            return true;
                        }
                    } else {
                        newField = field.duplicate( newName );
                    }

                    // The undo step is recorded before the new node is looked up. The new node is
                    // selected only if the field model already contains it.
                    DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMsg( "EditActions.Duplicate" ), true );
                    FieldTreeNode newNode = fieldTree.getFieldModel().findNodeByField( fieldTree.getFieldModel().getRootNode(),
                        newField );
                    if( newNode != null ) {
                        TreePath path = new TreePath( newNode.getPath() );
                        fieldTree.setSelectionPath( path );
                    }
                    // Returns false after a successful duplicate and true on errors;
                    // actionPerformed ignores both.
                    return false;
                } catch( IllegalArgumentException ex ) {
                    DesignerMessages.showError( ex );
                    return true;
                } catch( UnsupportedOperationException ex ) {
                    DesignerLog.logError( ex );
                    return true;
                }

            }
            return true;
        }

        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            // Enabled only when exactly one editable node is selected.
            this.setEnabled( fieldTree.isSingleSelectedEditable() );
        }

    }

    private class RenameAction extends FieldBrowserAction {

        public RenameAction() {
            configure( "cmd.rename", Messages.getMsg( "Rename" ), "rename_16.gif" );
        }

        @Override
        public boolean performAction( Object data ) {
            // Ignores its data, renames whatever is selected in the tree, and discards the new
            // name.
            renameSelected();
            return true;
        }

        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            setEnabled( fieldTree.isSingleSelectedEditable() );
        }
    }

    /**
     * Renames the current selection from tree.
     *
     * @return new name of the renamed field
     */
    public String renameSelected() {
        FieldTreeNode node = (FieldTreeNode)fieldTree.getLastSelectedPathComponent();
        // Branch order matters. A node with a field and a kind other than 7003 renames the field,
        // a field-less node of kind 5020 renames a table alias, and a kind 7003 node with a field
        // is treated as a DatabaseField and renamed through its column label. Anything else
        // returns null.
        if( node.getField() != null && node.getKind() != 7003 ) {
            return renameField( node.getField() );
        } else if( node.getKind() == 5020 ) {
            return renameTableAlias( node );
        } else if( node.getField() != null && node.getKind() == 7003 ) {
            return renameDatabaseField( (DatabaseField)node.getField() );
        }
        return null;
    }

    /**
     * Renames the given table alias.
     *
     * @param node the tree node of the table
     * @return the new name of the table, or the original if something went wrong
     */
    private String renameTableAlias( FieldTreeNode node ) {
        // The node's display text is taken as the current alias and is used to find the table
        // source.
        String currentAlias = node.toString();
        DatabaseTables root = fieldTree.getValidator().getDatabaseTables();
        String newAlias = "";
        String msg = Messages.getMessage1( "DatabaseWizard.ChangeAliasFromTo", currentAlias );
        String value = currentAlias;
        // Prompts until ReportUtils.isAliasValid accepts the input, reusing the last input as the
        // default. Cancelling returns null with nothing changed.
        while( true ) {
            value = JOptionPane.showInputDialog( fieldTree, msg, value );
            if( value == null ) {
                return null;
            }
            if( ReportUtils.isAliasValid( root, value ) ) {
                break;
            }
        }
        newAlias = quoteAlias( value ); // put quotes around the input name if needed
        try {
            TableSource ds = ReportUtils.findTableSource( root, currentAlias );
            if( ds == null ) {
                throw new ReportException( "Old Alias does not exist?", 47 );
            }
            ds.changeAliasReferences( newAlias );
            // The alias is read back from the table source after the change, so the node and the
            // return value show what the source actually stores.
            newAlias = ds.getAlias();
        } catch( ReportException e ) {
            // On failure the node is left unchanged, no undo step is added, and the old alias is
            // returned.
            DesignerMessages.showError( e );
            return currentAlias;
        }
        // The node's user object is replaced and the field model is notified, so the tree shows
        // the new alias.
        node.setUserObject( newAlias );
        fieldTree.getFieldModel().nodeChanged( node );
        ReportEditor activeEditor = DesignerFrame.instance.getModel().getActiveEditor();
        if( activeEditor != null ) {
            activeEditor.addUndoStep( Messages.getMessage1( "DatabaseWizard.ChangeAlias", currentAlias ), true );
        }
        return newAlias;
    }

    /**
     * Renames a database field.
     *
     * @param field the current field
     * @return new name of the field, or null if the rename was cancelled
     */
    private String renameDatabaseField( DatabaseField field ) {
        String oldName = field.getColumnLabel();
        String newName = JOptionPane.showInputDialog( fieldTree, Messages.getMessage1( "FieldsBrowser.RenameField", oldName ),
            oldName );
        if( newName != null ) {
            newName = newName.trim();
        }
        // Cancelling or entering blank input returns null with no change and no undo step.
        if( newName == null || newName.length() == 0 ) {
            return null;
        }

        field.setColumnLabel( newName );

        // Only the column label changes. It is read back from the field for both the undo text and
        // the returned name.
        newName = field.getColumnLabel();
        DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMsg(
            "FieldsBrowser.undo.RenameField", oldName, newName ), true );
        return newName;
    }

    /**
     * Renames the field.
     *
     * @param field the current field
     * @return new name of the field, or null if the rename was cancelled
     */
    private String renameField( Field field ) {
        String oldName = field.getName();
        String newName = oldName;
        // Loops until rename succeeds. A ReportException is shown and the dialog reopens with the
        // rejected name as its default. Cancelling or entering blank input returns null with no
        // undo step.
        while( true ) {
            newName = JOptionPane.showInputDialog( fieldTree, Messages.getMessage1( "FieldsBrowser.RenameField", field.getName() ),
                newName );
            if( newName != null ) {
                newName = newName.trim();
            }
            if( newName == null || newName.length() == 0 ) {
                return null;
            }
            try {
                field.rename( newName );
            } catch( ReportException e1 ) {
                DesignerMessages.showError( e1 );
                continue;
            }
            break;
        }
        DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMsg(
            "FieldsBrowser.undo.RenameField", oldName, newName ), true );
        // The undo text uses the trimmed input, while the returned value is read back from the
        // field.
        return field.getName();
    }

    /**
     * Returns the input unchanged when, after trimming, it is already wrapped in double quotes. It
     * is also returned unchanged when it contains no space and no dot, does not start with a
     * digit, and its upper-case form is not an SQL keyword according to SqlUtils. Otherwise the
     * untrimmed input is wrapped in double quotes; for example, t1 stays t1 while order items
     * becomes "order items".
     */
    private String quoteAlias( String alias ) {
        String trimmed = alias.trim();
        if( (trimmed.startsWith( "\"" ) && trimmed.endsWith( "\"" ))
            || (trimmed.indexOf( " " ) == -1 && !Character.isDigit( trimmed
                .charAt( 0 ) ) && trimmed.indexOf( "." ) == -1 && !SqlUtils.isKeyword( alias.toUpperCase() )) ) {
            return alias;
        }
        alias = "\"" + alias + "\"";
        return alias;
    }

    private class NewOrEditFieldAction extends FieldBrowserAction {

        /**
         * True for New and false for Edit. It decides both the enabled check and whether the
         * selected field is passed to the dialog.
         */
        private boolean newMode;

        public NewOrEditFieldAction( boolean newMode ) {
            this.newMode = newMode;

            if( this.newMode ) {
                configure( "cmd.new", Messages.getMsg( "New" ), "new_field.gif" );
            } else {
                configure( "cmd.edit", Messages.getMsg( "Edit" ), "edit_field_16.png" );
            }
        }

        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            // New is enabled when the tree allows creating a field, and Edit only when exactly one
            // editable node is selected.
            setEnabled( this.newMode ? fieldTree.canCreateField() : fieldTree.isSingleSelectedEditable() );
        }

        @Override
        public boolean performAction( Object data ) {
            Field field = fieldTree.getSelectedField();
            // In new mode each dialog receives null instead of the selected field.
            if( this.newMode ) {
                field = null;
            }

            // Dispatches on the selected node's kind; kinds not listed do nothing. For kind 12 the
            // group dialog receives the field's group, or null in new mode.
            switch( fieldTree.getSelectedNodeKind() ) {
                case 11: {
                    DesignerApp.dataModel.openSumDialog( (SummaryField)field );
                    break;
                }
                case 13: {
                    DesignerApp.dataModel.openUserFormulaDialog( (FormulaField)field );
                    break;
                }
                case 17: {
                    DesignerApp.dataModel.openSQLDialog( (SQLField)field );
                    break;
                }
                case 5001:
                    DesignerApp.dataModel.openVisualDatabaseWizardDialog();
                    break;
                case 12:
                    DesignerApp.dataModel.openGroupDialog( field == null ? null : field
                            .getGroup() );
                    break;
                case 16:
                    DesignerApp.dataModel.openParameterDialog( (PromptField)field );
                    break;
            }

            return true;
        }

    }

    private class SortAlphabeticallyAction extends FieldBrowserAction {

        public SortAlphabeticallyAction() {
            super();
            configure( "cmd.sort", Messages.getMsg( "EditActions.SortAphabetically" ), null );
            // Stores the initial toggle state under SELECTED_KEY, so components bound to the
            // action start with the current sort flag.
            putValue( Action.SELECTED_KEY, isSelected() );
        }

        @Override
        public boolean performAction( Object value ) {
            FieldTreeNode node = (FieldTreeNode)fieldTree.getLastSelectedPathComponent();
            // Acts only on a node of kind 5001. It encodes the expanded rows, flips the model's
            // sort flag and notifies the active editor's field registry of a fields reset. It then
            // refreshes SELECTED_KEY and restores the rows encoded before the reset.
            if( node.getKind() == 5001 ) {
                String lastSelectionPath = FieldBrowser.encodeExpandedRows( fieldTree, 0 );
                fieldTree.getFieldModel().setSortDbFields( !isSelected() );
                DesignerFrame.instance.getModel().getActiveEditor().getFieldRegistry().notifyFieldsReset();
                putValue( Action.SELECTED_KEY, isSelected() );
                FieldBrowser.restoreExpandedRows( fieldTree, 0, lastSelectionPath );
            }
            return true;
        }

        public boolean isSelected() {
            // Reported as selected only while the model sorts database fields and the action is
            // enabled, so a disabled toggle shows unchecked. performAction flips the flag based on
            // this combined value.
            return fieldTree.getFieldModel().isSortDbFields() && isEnabled();
        }

        @Override
        public void valueChanged( TreeSelectionEvent e ) {
            // Enabled only when exactly one database node is selected.
            this.setEnabled( fieldTree.isSingleSelectedDatabase() );
        }
    }

    /**
     * A action open the facturx dialog
     */
    private class FacturXAction extends FieldBrowserAction {

        public FacturXAction() {
            configure( "cmd.facturx", Messages.getMsg( "FacturX" ), "facturx_16.png" );
        }

        @Override
        public boolean performAction( Object data ) {
            // Opens the mapping dialog with null, regardless of the menu data.
            DesignerApp.dataModel.openFacturMappingDialog( null );
            return true;
        }

    }
}
