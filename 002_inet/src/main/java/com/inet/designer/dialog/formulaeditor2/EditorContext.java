package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerFrame;
import com.inet.designer.DesignerIcons;
import com.inet.designer.DesignerMessages;
import com.inet.designer.editor.DocumentUndoManager;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.editor.Undoable;
import com.inet.designer.dialog.formulaeditor2.completion.CompletionProvider;
import com.inet.designer.dialog.formulaeditor2.editor.EditorListeners;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditor;
import com.inet.designer.dialog.formulaeditor2.editor.FormulaEditorPane;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaCategory;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaEntry;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaStructure;
import com.inet.designer.dialog.formulaeditor2.navigator.BaseFormulaNode;
import com.inet.designer.dialog.formulaeditor2.navigator.FormulaItemNode;
import com.inet.designer.dialog.formulaeditor2.navigator.FormulaNavigator;
import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorTree;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.DesignerPrefs;
import com.inet.designer.util.ReportUtils;
import com.inet.guilib.AsyncWorker;
import com.inet.guilib.LockPane;
import com.inet.lib.core.OS;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.FieldElement;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.ReferenceHolder;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.ReportExceptionFactory;
import com.inet.report.SQLField;
import com.inet.report.formula.debug.PropertyKeyGenerator;
import com.inet.report.formula.highlighter.Descriptor;
import com.inet.report.formula.userfunctions.UserFunction;
import com.inet.report.i18n.ReportErrorCode;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlPanel;
import com.inet.swing.control.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.tree.TreePath;

/**
 * This is the main entry point for the formula editor framework.
 */
public class EditorContext extends ControlPanel
{
    
    /**
     * Coding context for formulas.
     */
    public static enum ContextKind {
        /** A SQL expression */
        SQL, 
        /** The basic syntax */
        BASIC, 
        /** The crystal syntax */
        CRYSTAL 
    }

    /**
     * Handler listener for selection changes. Whenever the main tree selects another field, the changed field is passed to child components. The
     * formula contents are also verified in order to prevent losing formula contents during selection changes.
     */
    private class SelectionListener implements PropertyChangeListener, VetoableChangeListener, ChangeListener
    {
        @Override
        public void vetoableChange( final PropertyChangeEvent evt ) throws PropertyVetoException
        {
            if( currentFormula != null )
            {
                // The new value may be a single path or an array of paths. For an array the last
                // path decides; an empty array leaves node null.
                BaseFormulaNode node = null;
                if( evt.getNewValue() instanceof TreePath )
                {
                    node = (BaseFormulaNode)( (TreePath)evt.getNewValue() ).getLastPathComponent();
                }
                else if( evt.getNewValue() instanceof TreePath[] )
                {
                    TreePath[] paths = (TreePath[])evt.getNewValue();
                    if( paths.length > 0 )
                    {
                        node = (BaseFormulaNode)paths[paths.length - 1].getLastPathComponent();
                    }
                }
                // Verification is skipped when the selection stays on the item being edited.
                // Selection formulas never block a selection change.
                if( !( node instanceof FormulaItemNode && ( (FormulaItemNode)node ).getFormula() == currentFormula )
                    && currentFormula.getKind() != EditorItem.Kind.SELECTIONFORMULA )
                {
                    // verify(true) commits the current item. Any result type other than -1 vetoes
                    // the change and keeps the user on that item.
                    Message msg = verify( true );
                    if( msg.getType() != -1 )
                    {
                        throw new PropertyVetoException( msg.getMessage(), evt );
                    }
                    // The item is being left, so it stops reporting to this listener.
                    // updateSelection attaches the listener to the next item.
                    currentFormula.removePropertyChangeListener( selectionListener );
                }
            }
        }

        @Override
        public void stateChanged( ChangeEvent e )
        {
            updateSelection();
        }

        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            if( currentFormula != null )
            {
                // The structure tree is reloaded for the edited item when it reports a syntax
                // change.
                if( "syntax".endsWith( evt.getPropertyName() ) )
                {
                    structureTree.setEditor( currentFormula );
                }
            }
        }

    }

    /**
     * Handles actions of the structure tree and the field browser by inserting the chosen item into the editor
     */
    private class ActionHandler extends MouseAdapter implements ActionListener
    {

        @Override
        public void actionPerformed( final ActionEvent evt )
        {
            Object src = evt.getSource();
            // Structure entries and field browser selections are inserted into the editor pane. A
            // browser event without a selected field is ignored.
            if( src instanceof FormulaEntry )
            {
                editorPane.insertStructure( (FormulaEntry)src );
            }
            else if( src instanceof FieldBrowser )
            {
                Field selectedField = ( (FieldBrowser)src ).getSelectedField();
                if( selectedField != null )
                {
                    editorPane.insertField( selectedField );
                }
            }
        }

    }

    /** The formulas of the report and their state when the engine state was loaded */
    private HashMap<FormulaField, FormulaFieldState> formulaSnapshots;

    /** The SQL fields of the report and their state when the engine state was loaded */
    private HashMap<SQLField, SQLFieldState> sqlFieldSnapshots;

    /** The user functions of the report and their state when the engine state was loaded */
    private HashMap<UserFunction, UserFunctionState> functionSnapshots;

    /** The formulas that became the current selection without being known when the engine state was loaded */
    private HashMap<FormulaField, FormulaFieldState> addedFormulaSnapshots;

    /** The SQL fields that became the current selection without being known when the engine state was loaded */
    private HashMap<SQLField, SQLFieldState> addedSqlFieldSnapshots;

    /** The user functions that became the current selection without being known when the engine state was loaded */
    private HashMap<UserFunction, UserFunctionState> addedFunctionSnapshots;

    /**
     * This is the state of the property formula's field, taken when the item is first selected and
     * again after each apply. rollback restores it and isModified compares against it.
     */
    private FormulaFieldState propertyFormulaSnapshot;

    /**
     * These are the selection and group formula texts at the last load, or null when the engine
     * had no such field.
     */
    private String originalSelectionFormula;
    private String originalGroupFormula;

    /** The GUI dialog. */
    private JDialog dialog;

    /** The panel beside the editor showing the formula structure. */
    private FormulaEditorPanel toolbar;

    /** The Side-Panel, which contains tabs for verification and debugging. */
    private FormulaInfoPanel sidePanel;

    /** The editor on the right side of the report explorer. */
    private FormulaEditor editorPane;

    /** The tree on the left side of the formul editor. */
    private FormulaNavigator navigatorPanel;

    /** The currently selected item, may be null. */
    private EditorItem currentFormula;
    
    /** The property formula being edited, if any. Necessary for reverting of changes by the {@link #rollback()} method */

    private FormulaFieldItem propertyFormula = null;

    /** The mode of the operation that has raised the editor, e.g. VIEW or EXPERT. */
    private int mode = -1;

    /** The last divider location of the main splits. */

    private int lastDividerLocation;

    /** The current report source. */
    private ReportEditor host;

    /** The calculating engine. */
    private Engine engine;

    /** The main split is the left/right total split. */
    private JSplitPane mainSplit;

    /** The editor split is the editor/side panel top/bottom split. */
    private JSplitPane editorSplit;

    /** The right split holds the editor split and the toolbar side by side. */
    private JSplitPane rightSplit;

    /** The last known position of the navigator split. */

    private int navigatorDividerLocation = -1;

    /** The last known position of the editor split. */

    private int editorDividerLocation = -1;

    /** The last known position of the side panel split. */

    private int outputDividerLocation = -1;

    /** The listening component. */
    private SelectionListener selectionListener = new SelectionListener();

    /** The handler for actions of the structure tree and the field browser. */
    private ActionHandler actionHandler = new ActionHandler();

    /** The structure tree. */
    private FormulaStructure structureTree;
    
    /**
     * This is the last focused component that matters for the help page: the field browser, the
     * formula tree or the editor pane. It is null after the navigator had the focus.
     */
    private Object focusedComponent = null;
    /**
     * This is set once by help(), which also registers focusListener; cleanUp removes that
     * listener.
     */
    private KeyboardFocusManager focusManager = null;
    private PropertyChangeListener focusListener;
    /**
     * When set, a successful verification is reported with the tristate hint.
     */
    private boolean tristate;

    /**
     * Create a user formula context
     * 
     * @param host The report editor
     * @param formula The formula that is to be edited.
     * @param editMode The mode that has requested the editor, e.g. VIEW or EXPERT.
     */
    protected EditorContext( final ReportEditor host, final FormulaField formula, final Field referrer, final int editMode,
                             final String[] names )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        // This must run first because it sets host and engine, which initLayout reads.
        loadEngineState( host );
        mode = editMode;
        navigatorPanel = new FormulaNavigator( host, formula, referrer, editMode, names );
        initLayout();
    }

    /**
     * Create an SQL context
     * 
     * @param host The report editor
     * @param sqlField The SQL field that is to be edited.
     */
    protected EditorContext( final ReportEditor host, final SQLField sqlField )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        loadEngineState( host );
        navigatorPanel = new FormulaNavigator( host, sqlField );
        initLayout();
    }

    /**
     * Create a default property formula context
     * 
     * @param host The report editor
     * @param formulaField The formula that is to be edited.
     * @param mode The mode that has requested the editor, e.g. VIEW or EXPERT.
     */
    protected EditorContext( final ReportEditor host, final FormulaField formulaField, final int mode,
                             final ReportComponent referrer, final Object attribute )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        loadEngineState( host );
        this.mode = mode;
        navigatorPanel = new FormulaNavigator( host, formulaField, mode, referrer, attribute );
        initLayout();
    }

    /**
     * Create a context for a new item of the given kind
     * 
     * @param host The report editor
     * @param type The kind of the new item.
     * @param dataField The initial text passed to the navigator.
     * @param componentForDependencies The report component the formula belongs to
     * @param dataXPath The attribute passed to the navigator
     * @param mode The edit mode that is to be presented as valid in the tree.
     * @param tristate Flag whether a tristate information is shown after a successful verification
     */
    protected EditorContext( final ReportEditor host, final EditorItem.Kind type, final String dataField,
                             final ReportComponent componentForDependencies, final Object dataXPath, final int mode,
                             final boolean tristate )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        loadEngineState( host );
        this.mode = mode;
        this.tristate = tristate;
        // The initial text here is empty; dataField is passed to the navigator as a separate
        // argument.
        navigatorPanel = new FormulaNavigator( host, type, "", mode, componentForDependencies, null, dataXPath, null, dataField, false );
        initLayout();
    }

    /**
     * Create a context for a new item of the given kind
     * 
     * @param host The report editor
     * @param formula The kind of the new item
     */
    protected EditorContext( final ReportEditor host, final EditorItem.Kind formula )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        loadEngineState( host );
        // This constructor never sets mode, so the navigator gets the initial -1. Its initial text
        // is empty; the group formula goes in as the name, which only property formulas use.
        navigatorPanel = new FormulaNavigator( host, formula, "", mode, null, null, null, null, originalGroupFormula, false );
        initLayout();
    }

    /**
     * Create a field definition context
     * 
     * @param host The report editor
     * @param kind The kind of the item
     * @param referrer The field the formula belongs to
     * @param formula The initial formula text
     */
    protected EditorContext( final ReportEditor host, final EditorItem.Kind kind, final Field referrer,
                             final String formula, final int mode, final String[] context, final boolean isConstant )
    {
        super( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        loadEngineState( host );
        this.mode = mode;
        navigatorPanel = new FormulaNavigator( host, kind, formula, mode, null, referrer, null, context, null, isConstant );
        initLayout();
    }

    /**
     * Initialize the overall layout of this component.
     */
    private void initLayout()
    {
        setName( Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        setLayout( new BorderLayout() );
        setPreferredSize( new Dimension( 800, 600 ) );

        FormulaCategory formulaTree = FormulaConstants.loadFormulaTree();
        structureTree = new FormulaStructure( formulaTree, engine );

        // currentFormula is still null here; updateSelection at the end passes the selected item
        // to the toolbar.
        toolbar = new FormulaEditorPanel( currentFormula, structureTree, host );
        toolbar.addActionListener( actionHandler );

        // The same listener both follows selection changes and can veto them while the current
        // item is invalid.
        navigatorPanel.addChangeListener( selectionListener );
        navigatorPanel.addVetoableChangeListener( selectionListener );

        Engine currentEngine = host.getSelectedEngine();

        EditorListeners listener = new EditorListeners( currentEngine, structureTree );
        CompletionProvider provider = new CompletionProvider( currentEngine, structureTree );
        editorPane = new FormulaEditor( currentEngine, listener, provider, navigatorPanel );
        // The side panel gets the engine stored by loadEngineState. The editor pane and its
        // helpers use the engine read from the host just above.
        sidePanel = new FormulaInfoPanel( engine, editorPane, this, mode );

        editorPane.getTextPane().addEditorListener( new EditorListeners.EditorChangeEvent() {

            @Override
            public void onValidityChanged()
            {
                sidePanel.updateValidationStatus();
            }

        } );

        editorSplit = new JSplitPane( JSplitPane.VERTICAL_SPLIT, true, editorPane.getContainer(), sidePanel );
        editorSplit.setOneTouchExpandable( true );
        // The editor takes 95 percent of any extra height, so the side panel keeps its size when
        // the dialog grows.
        editorSplit.setResizeWeight( 0.95 );
        // The three divider fields are still -1 here. restoreDialogSettings applies the stored
        // positions once the dialog exists.
        editorSplit.setDividerLocation( outputDividerLocation );
        editorSplit.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );
        if( OS.isMac() )
        {
            editorSplit.setOpaque( false );
        }

        SplitPaneUI spui = editorSplit.getUI();
        // Only the basic split pane UI exposes a divider whose border can be removed; other UIs
        // keep their border.
        if( spui instanceof BasicSplitPaneUI )
        {
            ( (BasicSplitPaneUI)spui ).getDivider().setBorder( null );
        }

        rightSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, editorSplit, toolbar );
        rightSplit.setOneTouchExpandable( true );
        rightSplit.setDividerLocation( editorDividerLocation );
        rightSplit.setResizeWeight( 0.947368421 );
        rightSplit.setBorder( BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
        if( OS.isMac() )
        {
            rightSplit.setOpaque( false );
        }

        SplitPaneUI rv2 = rightSplit.getUI();
        if( rv2 instanceof BasicSplitPaneUI )
        {
            ( (BasicSplitPaneUI)rv2 ).getDivider().setBorder( null );
        }

        mainSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, true, navigatorPanel, rightSplit );
        mainSplit.setOneTouchExpandable( false );
        mainSplit.setDividerLocation( navigatorDividerLocation );
        // The navigator takes only 5 percent of any extra width.
        mainSplit.setResizeWeight( 0.05 );
        mainSplit.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        SplitPaneUI ui = mainSplit.getUI();
        if( ui instanceof BasicSplitPaneUI )
        {
            ( (BasicSplitPaneUI)ui ).getDivider().setBorder( null );
        }

        add( mainSplit, BorderLayout.CENTER );

        // This must come after all splits and panels exist, since it fills them and may swap the
        // right side of mainSplit.
        updateSelection();
        // This is called for its side effect: the first call registers the focus listener that
        // decides which component the help refers to.
        help(); // registers the focus listener

        // This is deferred to the event queue so the first verification runs after construction
        // has finished.
        SwingUtilities.invokeLater( new Runnable() {

            @Override
            public void run()
            {
                requestVerify();
            }

        } );
    }

    /**
     * Make the current selection known to the other components.
     */
    private void updateSelection()
    {
        if( currentFormula != null )
        {
            // Only the selected item carries the listener, so it is detached from the previous
            // item before switching.
            currentFormula.removePropertyChangeListener( selectionListener );
        }
        currentFormula = navigatorPanel.getSelectedFormula();

        if( currentFormula != null )
        {
            currentFormula.addPropertyChangeListener( selectionListener );

            toolbar.setFormula( currentFormula );
            structureTree.setEditor( currentFormula );
            sidePanel.setFormula( currentFormula );
            // consumeDirty is read once per selection, and its negation is passed to setFormula.
            editorPane.setFormula( currentFormula, !currentFormula.consumeDirty() );

            if( currentFormula instanceof FormulaFieldItem )
            {
                FormulaField formulaField = ( (FormulaFieldItem)currentFormula ).getFormulaField();
                // Formulas and SQL fields unknown at load time get a snapshot each time they are
                // selected, user functions only on their first selection.
                // isModified uses it to let a new item with an empty formula count as unchanged.
                FormulaFieldState state = formulaSnapshots.get( formulaField );
                if( state == null )
                {
                    if( addedFormulaSnapshots == null )
                    {
                        addedFormulaSnapshots = new HashMap<FormulaField, FormulaFieldState>();
                    }
                    addedFormulaSnapshots.put( formulaField, new FormulaFieldState( formulaField ) );
                }
            }
            else if( currentFormula instanceof SQLFieldItem )
            {
                SQLField sqlField = ( (SQLFieldItem)currentFormula ).getSQLField();
                SQLFieldState state = sqlFieldSnapshots.get( sqlField );
                if( state == null )
                {
                    if( addedSqlFieldSnapshots == null )
                    {
                        addedSqlFieldSnapshots = new HashMap<SQLField, SQLFieldState>();
                    }
                    addedSqlFieldSnapshots.put( sqlField, new SQLFieldState( sqlField ) );
                }
            }
            else if( currentFormula instanceof UserFunctionItem )
            {
                UserFunction userFunction = ( (UserFunctionItem)currentFormula ).getFunction();
                UserFunctionState state = functionSnapshots.get( userFunction );
                if( state == null )
                {
                    if( addedFunctionSnapshots == null )
                    {
                        addedFunctionSnapshots = new HashMap<UserFunction, UserFunctionState>();
                    }
                    if( !addedFunctionSnapshots.containsKey( userFunction ) )
                    {
                        addedFunctionSnapshots.put( userFunction, new UserFunctionState( userFunction ) );
                    }
                }
            }

            // remember the first property formula or field properties item and mark the model as changed
            if( isPropertyFormulaType( currentFormula ) && propertyFormula == null )
            {
                // Only the first property-type item is remembered. It stays the target of rollback
                // and of the final property check in isModified, even if another item is selected
                // later.
                propertyFormula = (FormulaFieldItem)currentFormula;
                markPropertyFormulaChanged();
            }

            // should we attach the whole right component? (again)
            if( !rightSplit.equals( mainSplit.getRightComponent() ) )
            {
                mainSplit.setRightComponent( rightSplit );
            }
            // set position of divider
            lastDividerLocation = mainSplit.getDividerLocation();
        }
        else
        {
            // attach an empty panel to the right side
            lastDividerLocation = mainSplit.getDividerLocation();
            mainSplit.setRightComponent( new JPanel() );
        }
        // The divider is re-applied after the right component is swapped, so the navigator keeps
        // its width.
        mainSplit.setDividerLocation( lastDividerLocation );

        // Every selection change triggers a new verification.
        requestVerify();
    }

    /**
     * Checks whether the item is a property formula or a field properties formula
     * 
     * @param item the item to check
     * @return true if the item is of one of these kinds
     */
    private boolean isPropertyFormulaType( EditorItem item )
    {
        return item.getKind() == EditorItem.Kind.PROPERTYFORMULA || item.getKind() == EditorItem.Kind.FIELDPROPERTIES;
    }

    private void markPropertyFormulaChanged()
    {
        // This takes a fresh snapshot of the field. isModified and rollback compare against this
        // state, not the one taken in loadEngineState.
        propertyFormulaSnapshot = new FormulaFieldState( propertyFormula.getFormulaField() );
        // mark the editor's model as changed
        DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getMessage( "FormulaEditor.Property_Formulas" ), true );
    }

    /**
     * Initialize the formula editor for a formula.
     * 
     * @param host The report editor
     * @param formula The formula that is to be edited, or {@code null} to create a new one.
     * @param type The formula type used if no formula is given
     * @param mode The mode that has requested the editor, e.g. VIEW or EXPERT.
     * @param componentForDependencies The report component the formula belongs to
     * @param dataXPath The attribute passed to the navigator
     * @param dataField The initial text passed to the navigator
     * @param tristate Flag whether a tristate information is shown after a successful verification
     * @return the formula field of the property formula, or {@code null}
     */
    public static FormulaField openFormulaEditor( final ReportEditor host, final FormulaField formula, final int type,
                                                  final int mode, final ReportComponent componentForDependencies,
                                                  final Object dataXPath, final String dataField, final boolean tristate )
    {
        EditorContext context;

        if( formula != null )
        {
            FormulaField endpoint = formula;
            ReportComponent referrer = componentForDependencies;
            // Formula type 3 is the property case in the switch below. Without a given component,
            // the referrer is looked up from the engine; anything other than a ReportComponent
            // leaves it null.
            if( referrer == null && formula.getFormulaType() == 3 && host.getSelectedEngine() != null )
            {
                Object data = new PropertyKeyGenerator( host.getSelectedEngine() ).getReferrerForField( endpoint );
                if( data instanceof ReportComponent )
                {
                    referrer = (ReportComponent)data;
                }
            }
            context = new EditorContext( host, formula, mode, referrer, dataXPath );
            // This is set after construction because this constructor has no tristate parameter.
            context.tristate = tristate;
        }
        else
        {
            EditorItem.Kind kind = null;
            switch( type )
            {
                // Types 1 and 2 both open a selection formula. Type 3 is a property formula when a
                // component is given and field properties when not. Any other type leaves kind
                // null.
                case 0:
                    kind = EditorItem.Kind.FORMULA;
                    break;
                case 1:
                case 2:
                    kind = EditorItem.Kind.SELECTIONFORMULA;
                    break;
                case 3:
                    if( componentForDependencies != null )
                    {
                        kind = EditorItem.Kind.PROPERTYFORMULA;
                    }
                    else
                    {
                        kind = EditorItem.Kind.FIELDPROPERTIES;
                    }
                    break;
                default:
                    break;
            }
            context = new EditorContext( host, kind, dataField, componentForDependencies, dataXPath, mode, tristate );
        }
        showDialog( host, context );
        FormulaField resultField = context.getResultFormulaField();
        // An empty or missing result counts as no result. Otherwise the field of the remembered
        // property formula is returned, not resultField itself.
        if( resultField != null && !"".equals( resultField.getFormula() ) )
        {
            return context.getPropertyFormula().getFormulaField();
        }
        else
        {
            return null;
        }
    }

    protected static void showDialog( ReportEditor host, EditorContext context )
    {
        // dialog must be assigned before restoreDialogSettings, which packs and sizes it.
        context.dialog = ControlDialog.create( new UnsavedChangesRollback( context ), host.getComponent(),
                                               Messages.getMessage( "FormulaEditor.Formula_Editor" ) );
        context.restoreDialogSettings();
        context.dialog.setVisible( true );
        // Save size when dialog is closed.
        context.saveDialogSettings();
    }

    /**
     * Start the {@link EditorContext} on a field definition.
     * 
     * <p>
     * This method will restore previous size and position of the dialog. Any changes to size or position done in the dialog will be saved.
     * </p>
     * 
     * @param host The report editor
     * @param existingFormulaField The formula to edit, or {@code null} to create a new one
     * @param referrer The field the formula belongs to
     * @param formula A sample expression shown as comment in a new formula
     * @param contexts The names passed to the navigator
     * @param mode The edit mode
     * @param isConstant The constant flag passed to the navigator
     * @return the formula field when an expression was present and a change has been done, null otherwise.
     */
    public static FormulaField openFieldFormulaEditor( final ReportEditor host, final FormulaField existingFormulaField, final Field referrer,
                                                       final String formula, final String[] contexts, final int mode,
                                                       final boolean isConstant )
    {
        String useFormula = formula;
        EditorContext context;
        if( existingFormulaField != null )
        {
            context = new EditorContext( host, existingFormulaField, referrer, mode, contexts );
        }
        else
        {
            if( useFormula != null && !useFormula.isEmpty() )
            {
                // The sample is turned into comments so it has no effect if saved unchanged. With
                // the message text Sample, "{x}" becomes the two lines "// Sample: " and "//{x}".
                // Only the first line of the sample gets the prefix.
                useFormula = "// " + Messages.getMessage( "Sample" ) + ": \n//" + useFormula;
            }
            context = new EditorContext( host, EditorItem.Kind.FIELDPROPERTIES, referrer, useFormula, mode, contexts, isConstant );
        }
        showDialog( host, context );
        FormulaField resultField = context.getResultFormulaField();
        if( resultField != null && !"".equals( resultField.getFormula() ) )
        {
            // A result equal to the initial text counts as unchanged and gives null. With no
            // initial text, any non-empty result is returned.
            if( useFormula == null || !useFormula.equals( resultField.getFormula() ) )
            {
                return resultField;
            }
        }
        return null;
    }

    /**
     * Opens the editor for an SQL expression field, if the report allows SQL expressions.
     * 
     * @param host The report editor
     * @param initialField The field to edit, or {@code null} to create a new one
     * @return the given field, or {@code null} if SQL expressions are not allowed
     */
    public static SQLField openSqlExpressionEditor( final ReportEditor host, final SQLField initialField )
    {
        try
        {
            boolean onlyTables = LockPane.callAndWait( host.getComponent(), new AsyncWorker<Boolean, Void>() {

                @Override
                public void onSuccess( Boolean result )
                {
                    // do nothing
                }

                @Override
                public void onFailure( Throwable e )
                {
                    // do nothing
                }

                @Override
                public Boolean call() throws Exception
                {
                    return checkOnlyTables();
                }

                private Boolean checkOnlyTables() throws Exception
                {
                    return host.getSelectedEngine().getFields().onlyTablesAndOneConnection();
                }
            } );
            // Only a false result blocks the editor. If the check throws, the exception is logged
            // and the editor opens anyway.
            if( !onlyTables )
            {
                DesignerMessages.showError( ReportExceptionFactory.createReportException( ReportErrorCode.noNewSQLs ) );
                return null;
            }
        }
        catch( ReportException e1 )
        {
            DesignerLog.logDebug( e1 );
        }
        catch( Exception e1 )
        {
            DesignerLog.logDebug( e1 );
        }
        EditorContext context;
        if( initialField != null )
        {
            context = new EditorContext( host, initialField );
        }
        else
        {
            context = new EditorContext( host, EditorItem.Kind.SQLEXPRESSION );
        }
        showDialog( host, context );
        // The given field is returned whether or not it was changed. When a new expression was
        // requested, this returns null.
        return initialField;
    }

    /**
     * Take a snapshot of the current formula settings so we can tell the difference at a later time.
     * 
     * @param host The report editing i.e. the active report.
     */
    private void loadEngineState( final ReportEditor host )
    {
        this.host = host;
        engine = host.getSelectedEngine();

        formulaSnapshots = new HashMap<FormulaField, FormulaFieldState>(); // (re)-reset the lists
        sqlFieldSnapshots = new HashMap<SQLField, SQLFieldState>();
        functionSnapshots = new HashMap<UserFunction, UserFunctionState>();

        try
        {
            // A ReportException in this block is logged and leaves the later snapshots unfilled.
            // The original formula texts keep their values from the previous load.
            boolean hasSqls = ReportUtils.getDatabaseTables( engine ).getSqlAliasCount() > 0;
            boolean hasSf = engine.getSFField() != null && !engine.getSFField().isEmpty();
            boolean hasSqlCommands = hasSqls && ( host instanceof EditorComponent );
            boolean hasGroups = engine.getGroupCount() > 0;
            boolean hasGf = engine.getGFField() != null && !engine.getGFField().isEmpty();

            // The selection formula is created empty only when the report has SQL aliases and has
            // no selection formula yet. Because this happens before the texts are read below, the
            // original text becomes "" rather than null.
            if( ( hasSqls || hasSf ) && engine.getSFField() == null )
            {
                engine.setSF( "" ); // make sure SF exists, if there are SQL commands
            }
            // The group formula is created only for an EditorComponent host whose report has SQL
            // aliases and groups, and only when no group formula exists yet.
            if( hasSqlCommands && ( hasSqls && ( hasGroups || hasGf ) ) && engine.getGFField() == null )
            {
                engine.setGF( "" ); // make sure GF exists, if there are SQL commands
            }

            // Snapshots are taken after the selection and group formulas may have been created, so
            // isModified compares against the adjusted state.
            Engine engineToUse = host.getSelectedEngine();
            Fields fields = engineToUse.getFields();

            for( FormulaField field : (Set<FormulaField>)(Set)new PropertyKeyGenerator( engineToUse ).getAllFields() )
            {
                formulaSnapshots.put( field, new FormulaFieldState( field ) );
            }

            for( int i = 0; i < fields.getSQLExpressionFieldsCount(); i++ )
            {
                SQLField sqlField = fields.getSQLExpressionField( i );
                sqlFieldSnapshots.put( sqlField, new SQLFieldState( sqlField ) );
            }

            for( int i = 0; i < fields.getFunctionsCount(); i++ )
            {
                UserFunction userFunction = fields.getFunction( i );
                functionSnapshots.put( userFunction, new UserFunctionState( userFunction ) );
            }

            // null here means no such field existed; isModified then treats any non-empty field as
            // a change.
            originalSelectionFormula = engineToUse.getSFField() != null ? engineToUse.getSFField().getFormula() : null;
            originalGroupFormula = engineToUse.getGFField() != null ? engineToUse.getGFField().getFormula() : null;
        }
        catch( ReportException reportException )
        {
            DesignerLog.logDebug( reportException );
        }
    }

    /**
     * Save the current dialog settings to the preferences.
     */
    private void saveDialogSettings()
    {
        Dimension size = dialog.getSize();
        if( size != null )
        {
            DesignerPrefs.putUserInt( "prefs", "width_formula", size.width );
            DesignerPrefs.putUserInt( "prefs", "height_formula", size.height );
        }

        // Keys d_1 to d_3 are the main, right and editor split; restoreDialogSettings reads the
        // same keys.
        DesignerPrefs.putUserInt( "prefs", "d_1_formula", mainSplit.getDividerLocation() );
        DesignerPrefs.putUserInt( "prefs", "d_2_formula", rightSplit.getDividerLocation() );
        DesignerPrefs.putUserInt( "prefs", "d_3_formula", editorSplit.getDividerLocation() );
        DesignerApp.setBounds( dialog.getClass(), dialog.getBounds() );
    }

    /**
     * Restore the current dialog settings from the preferences.
     */
    private void restoreDialogSettings()
    {
        // Packing first gives the dialog a valid size before the stored bounds are applied.
        dialog.pack();

        Rectangle rect = DesignerApp.getBounds( dialog.getClass() );
        int width = DesignerPrefs.getUserInt( "prefs", "width_formula", 800 );
        int height = DesignerPrefs.getUserInt( "prefs", "height_formula", 600 );
        if( rect == null )
        {
            rect = dialog.getBounds();
            rect.width = width;
            rect.height = height;
        }
        else
        {
            // A stored size equal to the 800 x 600 default is treated as not set, and the
            // remembered bounds win. For example, a stored width of 1000 replaces the bounds
            // width, while a stored 800 keeps it.
            rect.width = width != 800 ? width : rect.width;
            rect.height = height != 600 ? height : rect.height;
        }
        dialog.setBounds( rect );

        // Without a stored value, each location keeps its current value, which starts as -1.
        navigatorDividerLocation = DesignerPrefs.getUserInt( "prefs", "d_1_formula", navigatorDividerLocation );
        editorDividerLocation = DesignerPrefs.getUserInt( "prefs", "d_2_formula", editorDividerLocation );
        outputDividerLocation = DesignerPrefs.getUserInt( "prefs", "d_3_formula", outputDividerLocation );

        mainSplit.setDividerLocation( navigatorDividerLocation );
        rightSplit.setDividerLocation( editorDividerLocation );
        editorSplit.setDividerLocation( outputDividerLocation );
    }

    /**
     * Returns the description of this panel.
     */
    public String getDescription()
    {
        return Messages.getMessage( "FormulaEditor.userFormula.description" );
    }

    /**
     * Returns the icon of this panel.
     */
    public Icon getIcon()
    {
        return DesignerIcons.getIcon( "large/formula_32.gif" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getButtons()
    {
        return super.getButtons() | 8;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply()
    {
        // isModified also returns true when verification fails, so commit runs in that case as
        // well.
        if( isModified() )
        {
            commit();
            sidePanel.clearBreakpointsModified(); // use changes for debugger
            
            if( propertyFormula != null )
            {
                // A new property snapshot becomes the rollback target.
                markPropertyFormulaChanged();
            }
            // Reloading takes new snapshots, so later calls to isModified compare against the
            // applied state.
            loadEngineState( host );
        }
    }

    /**
     * If the current item contains a formula definition of a field, the corresponding formula field is extracted, checked and returned.
     * 
     * @return The current formula field, or {@code null} if there is none or it has another formula type than 3.
     */
    private FormulaField getResultFormulaField()
    {
        EditorItem currentItem = navigatorPanel.getCurrentFormula();
        if( currentItem instanceof FormulaFieldItem )
        {
            FormulaField formulaField = ( (FormulaFieldItem)currentItem ).getSourceField();

            // Only formula type 3, the property case in openFormulaEditor, counts as a result.
            if( formulaField != null && formulaField.getFormulaType() == 3 )
            {
                return formulaField;
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Message verify( boolean commit )
    {
        if( currentFormula != null )
        {
            // prepare formula for name check
            currentFormula.setFormula( editorPane.getText() );
        }
        // The name check sees the text just copied from the editor pane. With commit set, a valid
        // item is also committed here.
        Message msg = validateFormulaName( commit, currentFormula, host, dialog );

        // A non-null result from the side panel replaces everything below, including the binary
        // question and the tristate hint.
        Message sideMsg = sidePanel.showMessage( msg, commit );
        if( sideMsg != null )
        {
            return sideMsg;
        }

        // Only a successful check leads to the binary question. The cast holds because
        // referencesFieldElement returns true only for a FormulaFieldItem.
        if( msg.getType() == -1 && referencesFieldElement( currentFormula ) )
        {
            FormulaFieldItem formulaFieldItem = (FormulaFieldItem)currentFormula;
            int typeOverride = formulaFieldItem.getValueTypeOverride();
            // 14 is the binary type, as listed in getTypeName. MIN_VALUE means the override
            // already is binary, so nothing was asked.
            int isBinary = confirmBinaryConversion( typeOverride );
            if( isBinary != Integer.MIN_VALUE )
            {
                // 0 is the first option of the yes/no dialog and switches the override to binary.
                // Any other answer, including closing the dialog, keeps the type and turns the
                // result into a type 2 message.
                if( isBinary == 0 )
                {
                    // override string/number types to binary
                    formulaFieldItem.setValueTypeOverride( 14 );
                }
                else
                {
                    msg = new Message( 2, Messages.getMessage1( "FormulaEditor.TypeChangedToBinary",
                                                                ReportUtils.getDataTypeName( typeOverride ) ) );
                }
            }
        }

        // Tristate contexts report success as a type 0 message carrying the tristate hint instead
        // of Message.NONE.
        if( msg.getType() == -1 && tristate )
        {
            return new Message( 0, Messages.getMessage( "FormulaEditor.isTristate" ) );
        }

        return msg;
    }

    /**
     * Validates the name of the given item and commits it.
     * 
     * @param item The item whose name is to be checked
     * @param host The current report source
     * @param parent The UI parent component
     * @return The validation result.
     */
    public static Message verifyFormulaName( final EditorItem item, final ReportEditor host, final Component parent )
    {
        // This always commits, so a valid item is written and a failure also shows an error dialog
        // over parent.
        return validateFormulaName( true, item, host, parent );
    }

    /**
     * Validate the formulas name for its consistency. Property formulas are not checked. Empty names, names that already exist and names
     * with invalid signs are not allowed.
     * 
     * @param commit Flag if the changes should be committed.
     * @param item The item whose name is to be checked
     * @param host The current report source
     * @param parent The UI parent component
     * @return The validation result.
     */
    private static Message validateFormulaName( boolean commit, final EditorItem item, final ReportEditor host, final Component parent )
    {
        // This stays Message.NONE unless a check fails. A type of -1 is what the callers treat as
        // success.
        Message msg = Message.NONE; // default message is ok

        if( item != null )
        {
            try
            {
                if( item.getKind() == EditorItem.Kind.PROPERTYFORMULA )
                {
                    // Property Formula must not be checked
                }
                else
                {
                    // An empty name is rejected for every kind except property formulas, which
                    // skip all name checks.
                    if( item.getName().length() == 0 )
                    {
                        return msg = new Message( 1, Messages.getMessage( "FormulaEditor.Formula_name_missing" ) );
                    }
                    else if( item instanceof FormulaDefaultValueNode )
                    {
                        // Default value nodes are only checked against their own list of excluded
                        // names. A null list allows any non-empty name.
                        String[] excluded = ( (FormulaDefaultValueNode)item ).getExcludedNames();
                        if( excluded != null )
                        {
                            for( String exclusion : excluded )
                            {
                                if( item.getName().equals( exclusion ) )
                                {
                                    return msg = new Message( 1, Messages.getMessage( "FormulaEditor.Name_Already_Exists" ) );
                                }
                            }
                        }
                    }
                    else if( item.getModel() instanceof Field )
                    {
                        Field referrer = (Field)item.getModel();
                        // Keeping the name the field already has is not a clash. Only a different
                        // name is looked up among the engine's fields of the same type.
                        if( !referrer.checkNameExists( item.getName() ) )
                        {
                            Engine engine = host.getSelectedEngine();
                            if( engine.getFields().checkIfNameExists( referrer.getType(), item.getName() ) )
                            {
                                return msg = new Message( 1, Messages.getMessage( "FormulaEditor.Name_Already_Exists" ) );
                            }
                        }
                        char[] charArray = item.getName().toCharArray();
                        for( int i = 0; i < charArray.length; i++ )
                        {
                            // These three signs are rejected even when the name is otherwise
                            // unique. The reported position is 1-based, so "a@b" reports '@' at 2.
                            if( charArray[i] == '{' || charArray[i] == '}' || charArray[i] == '@' )
                            {
                                return msg = new Message( 1, Messages.getMsg( "FormulaEditor.Error_in_name.sign",
                                                                                  Character.valueOf( charArray[i] ), i + 1 ) );
                            }
                        }
                    }
                    // User function names must not start with a digit and must contain only identifier signs
                    if( item.getKind() == EditorItem.Kind.FUNCTION )
                    {
                        char[] charArray = item.getName().toCharArray();
                        // Empty names have already returned above, so the first character exists.
                        // A leading digit is rejected before the per-character scan: "1x" fails
                        // here, while "_x1" passes both checks.
                        if( Character.isDigit( charArray[0] ) )
                        {
                            return msg = new Message( 1, Messages.getMessage( "FormulaEditor.Error_in_name.start" ) );
                        }
                        for( int i = 0; i < charArray.length; i++ )
                        {
                            // Positions in the message are 1-based: for "a-b" the '-' is reported
                            // at position 2.
                            if( !Character.isJavaIdentifierPart( charArray[i] ) )
                            {
                                return msg = new Message( 1, Messages.getMsg( "FormulaEditor.Error_in_name.sign",
                                                                                  Character.valueOf( charArray[i] ), i + 1 ) );
                            }
                        }
                    }
                }
            }
            catch( ReportException e )
            {
                // Engine errors are logged and otherwise ignored
                DesignerLog.logDebug( e );
            }
            finally
            {
                // check if the name is unique only on commit and only if no other error was detected
                if( commit )
                {
                    // The finally block also runs after each early return above. Each of those has
                    // already stored its error in msg, so nothing is committed then, but the name
                    // reset and the error dialog below still happen. A ReportException leaves msg
                    // as Message.NONE, so the item is still committed in that case.
                    if( msg.getType() == -1 )
                    {
                        if( item.getKind() == EditorItem.Kind.FUNCTION )
                        {
                            // A failed commit turns the result into an error even when every check
                            // above passed. Functions and other items report this with different
                            // messages.
                            if( !item.commit() )
                            {
                                msg = new Message( 1, Messages.getMessage( "FormulaEditor.Name_is_already_taken" ) );
                            }
                        }
                        else
                        {
                            if( !item.commit() )
                            {
                                msg = new Message( 1, Messages.getMessage( "FormulaEditor.Error_in_name" ) );
                            }
                        }
                    }
                    // set the name again, the null value in between makes sure the change is not skipped
                    item.setName( null );
                    item.setName( item.getName() );

                    // The user is told directly only in commit mode. Without commit, the message
                    // is just returned to the caller.
                    if( msg.getType() != -1 )
                    {
                        JOptionPane.showMessageDialog( parent, msg.getMessage(), Messages.getMessage( "FormulaEditor.Error" ),
                                                       JOptionPane.ERROR_MESSAGE );
                    }
                }
            }
        }
        return msg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit()
    {
        // If an editor is active commit the changes it may be that selecting a new node in the editor
        // doesn't commit the editor's data.
        if( navigatorPanel.isEditing() )
        {
            navigatorPanel.stopCellEditing();
        }
        // Without a property formula, the active editor is marked as changed for SQL expressions,
        // functions, selection formulas and plain formulas. It is also marked when nothing is
        // selected.
        if( propertyFormula == null )
        {
            ActiveViews views = DesignerFrame.instance.getModel();
            if( currentFormula != null )
            {
                switch( currentFormula.getKind() )
                {
                    case SQLEXPRESSION:
                    case FUNCTION:
                    case SELECTIONFORMULA:
                    case FORMULA:
                        views.getActiveEditor().addUndoStep( Messages.getMessage( "DField.Change_Formula" ), true );
                        break;
                    default:
                        // do nothing
                }
            }
            else
            {
                views.getActiveEditor().addUndoStep( Messages.getMessage( "DField.Change_Formula" ), true );
            }
        }
        else
        {
            // If a property formula is used, the undo manager of the editor is reset
            Undoable undoManager = host.getUndoRedo();
            if( undoManager instanceof DocumentUndoManager )
            {
                ( (DocumentUndoManager)undoManager ).reset(); // last formula has been delivered, so forget all prior undo-operations
            }
        }
    }

    /**
     * Removes all listener from child components in order to allow them to be garbage collected.
     */
    @Override
    public void cleanUp()
    {
        super.cleanUp();
        navigatorPanel.cleanUp();
        editorPane.cleanUp();
        sidePanel.cleanUp();
        // The selected item holds selectionListener until it is removed here.
        if( currentFormula != null )
        {
            currentFormula.removePropertyChangeListener( selectionListener );
        }
        if( focusManager != null )
        {
            // The focus listener sits on the global keyboard focus manager, which keeps a
            // reference to it until it is removed here.
            focusManager.removePropertyChangeListener( "focusOwner", focusListener );
        }
    }

    /**
     * Reset the modified property formula back to its original value.
     */
    @Override
    public void rollback()
    {
        // The host is restored first, and the property field afterwards. With a property
        // formula, the undo history is dropped as well.
        host.restore();
        if( propertyFormulaSnapshot != null )
        {
            propertyFormulaSnapshot.restore();
        }
        if( propertyFormula != null )
        {
            Undoable undoManager = host.getUndoRedo();
            if( undoManager instanceof DocumentUndoManager )
            {
                ( (DocumentUndoManager)undoManager ).reset(); // forget all prior undo-operations
            }
        }
    }

    /**
     * Find out if any of the items referenced by this formula editor instance have been modified.
     * 
     * @return Flag if any item has been modified or the current input is not valid.
     */
    public boolean isModified()
    {
        // verify(true) commits the current item, and an invalid item always counts as modified.
        if( verify( true ).getType() != -1 )
        {
            return true;
        }

        // Modified breakpoints count as a change.
        if( sidePanel.isBreakpointsModified() )
        {
            return true;
        }

        try
        {
            Engine engineToUse = host.getSelectedEngine();

            Fields fields = engineToUse.getFields();

            Set<FormulaField> changedFields = (Set<FormulaField>)(Set)new PropertyKeyGenerator( engineToUse ).getAllFields();
            int checkedSqlExpressionAmount = fields.getSQLExpressionFieldsCount();
            int checkedUserFunctionAmount = fields.getFunctionsCount();

            // If amount of changed Fields doesn't match the amount of remembered ones we can't check afterwards correctly.
            if( changedFields.size() < formulaSnapshots.size() || checkedSqlExpressionAmount < sqlFieldSnapshots.size()
                || checkedUserFunctionAmount < functionSnapshots.size() )
            {
                return true;
            }

            if( originalGroupFormula != null ) // the original group-formula has been retrieved on startup and should remain the same
            {
                if( engineToUse.getGFField() == null || !originalGroupFormula.equals( engineToUse.getGFField().getFormula() ) )
                {
                    return true;
                }
            }
            else
            // originalGroupFormula==null -> no group filter has been set in the main report
            {
                // A group formula that loadEngineState created empty still counts as unchanged.
                if( engineToUse.getGFField() != null && !engineToUse.getGFField().isEmpty() )
                {
                    return true;
                }
            }

            if( originalSelectionFormula != null )
            {
                if( engineToUse.getSFField() == null || !originalSelectionFormula.equals( engineToUse.getSFField().getFormula() ) )
                {
                    return true;
                }
            }
            else
            {
                if( engineToUse.getSFField() != null && !engineToUse.getSFField().isEmpty() )
                {
                    return true;
                }
            }

            // Check all formula fields for modification.
            for( FormulaField qf : changedFields )
            {
                FormulaFieldState remembered = formulaSnapshots.get( qf );
                if( remembered == null )
                {
                    // An item created in this session counts as unchanged only while its formula
                    // is empty and it matches the snapshot taken when it was last selected.
                    if( "".equals( qf.getFormula() ) && addedFormulaSnapshots.get( qf ).matches( qf ) )
                    {
                        continue;
                    }

                    return true;
                }

                if( !remembered.matches( qf ) )
                {
                    return true;
                }
            }

            // Check all SQL Expression Fields for modification.
            for( int i = 0; i < checkedSqlExpressionAmount; i++ )
            {
                SQLField sqlField = fields.getSQLExpressionField( i );
                SQLFieldState queried = sqlFieldSnapshots.get( sqlField );

                if( queried == null )
                {
                    if( "".equals( sqlField.getSQLExpression() ) && addedSqlFieldSnapshots.get( sqlField ).matches( sqlField ) )
                    {
                        continue;
                    }

                    return true;
                }

                if( !queried.matches( sqlField ) )
                {
                    return true;
                }
            }

            // Check all user functions for modification.
            for( int i = 0; i < checkedUserFunctionAmount; i++ )
            {
                UserFunction uf = fields.getFunction( i );
                UserFunctionState queried = functionSnapshots.get( uf );

                if( queried == null )
                {
                    // Unlike fields, a new function only needs to match its first selection snapshot;
                    // its body may be non-empty.
                    if( addedFunctionSnapshots.get( uf ).matches( uf ) )
                    {
                        continue;
                    }

                    return true;
                }

                if( !queried.matches( uf ) )
                {
                    return true;
                }
            }

            if( propertyFormula != null )
            {
                // The property formula is checked last. Matching its snapshot means unchanged, and
                // so does an empty formula marked for force-save.
                if( propertyFormulaSnapshot.matches( propertyFormula.getFormulaField() ) )
                {
                    return false;
                }

                if( propertyFormula.isForceSave() && "".equals( propertyFormula.getFormula() ) )
                {
                    return false;
                }

                // name changes are ignored in property formulas
                if( !"Name".equals( propertyFormulaSnapshot.getMismatch() ) || propertyFormula instanceof FormulaDefaultValueNode )
                {
                    // Any mismatch other than the name counts as a change. For default value
                    // nodes, even a name-only change counts.
                    return true;
                }
            }
        }
        catch( ReportException e )
        {
            // Ignore the exception
            DesignerLog.logDebug( e );
        }

        // A ReportException also ends up here and reports no change.
        return false;
    }
    
    /**
     * A context sensitive help page. The default page is {@code FormulaField}. The contextual help page is being dependent on the current
     * formula nodes item type (e.g. if it is a basic or crystal type). Furthermore if the formula to edit either is a SQL expression or a user
     * function a different help is being presented.
     */
    @Override
    public String help()
    {
        // The focus listener is created on the first call only, and initLayout makes that call.
        if( focusManager == null )
        {
            focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            focusListener = new PropertyChangeListener() {
                
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    Object oldValue = evt.getOldValue();
                    Object newValue = evt.getNewValue();

                    boolean ignored = false;
                    // Losing focus from the field browser, formula tree or editor pane keeps that
                    // component as the help target. Losing it from the navigator, or having no
                    // previous owner, clears the target.
                    if (oldValue instanceof FieldBrowser) {
                        focusedComponent = oldValue;

                    } else if (oldValue instanceof FormulaTree) {
                        focusedComponent = oldValue;

                    } else if (oldValue instanceof FormulaEditorPane) {
                        focusedComponent = oldValue;

                    } else if (oldValue instanceof NavigatorTree) { 
                        focusedComponent = null;
                        
                    } else if(oldValue == null) {
                        focusedComponent = null;
                        
                    }

                    // A newly focused component of interest replaces the help target, and focus on
                    // the navigator clears it. Focus moving anywhere else keeps the current target
                    // and skips the refresh.
                    if (newValue instanceof FieldBrowser) {
                        focusedComponent = newValue;

                    } else if (newValue instanceof FormulaTree) {
                        focusedComponent = newValue;

                    } else if (newValue instanceof FormulaEditorPane) {
                        focusedComponent = newValue;

                    } else if (newValue instanceof NavigatorTree) { 
                        focusedComponent = null;
                    } else
                        ignored = true;

                    if (!ignored) {
                        sidePanel.refreshHelp();
                    }
                }
            };
            focusManager.addPropertyChangeListener( "focusOwner", focusListener);
        }

        if( currentFormula != null )
        {
            String word = null;
            Descriptor descriptor = editorPane.getDescriptor();
            if (descriptor != null) {
                int start  = descriptor.getStart();
                int length = descriptor.getLength();
                word = editorPane.getTextRange(start, length);
            }
            // The word under the caret only counts while the editor pane has the focus.
            if( word != null && word.trim().length() > 0 && ( focusedComponent instanceof FormulaEditorPane ) )
            {
                // The word is lower-cased and trimmed, so "MOD " matches the mod case below.
                String seek = word.toLowerCase().trim();
                // The keyword function opens the user function page for Basic or Crystal syntax.
                // For any other syntax it falls through to the normal lookup.
                if( "function".equalsIgnoreCase( seek ) )
                {
                    if( currentFormula.getSyntax().equals( ContextKind.BASIC ) )
                    {
                        return "uf_basic";
                    }
                    else if( currentFormula.getSyntax().equals( ContextKind.CRYSTAL ) )
                    {
                        return "uf_crystal";
                    }
                }
                // map operators to the names of their help pages
                switch (seek) {
                case "=":
                    seek = "equal";
                    break;
                case "<":
                    seek = "lessthan";
                    break;
                case ">":
                    seek = "greaterthan";
                    break;
                case "<>":
                    seek = "notequals";
                    break;
                case "<=":
                    seek = "lessorequal";
                    break;
                case ">=":
                    seek = "greaterorequal";
                    break;
                case "+":
                    seek = "add";
                    break;
                case "/":
                    seek = "div";
                    break;
                case  "\\":
                    seek = "integerdivide";
                    break;
                case "mod":
                    seek = "modulo";
                    break;
                case "*":
                    seek = "mul";
                    break;
                case "-":
                    seek = "sub";
                    break;
                case "%":
                    seek = "percent";
                    break;
                case "&":
                    seek = "concatenate2";
                    break;
                case "^":
                    seek = "exponentiate";
                    break;
                }
                    // The f_ prefixed page is preferred, then the bare word. For example, "<="
                    // looks for f_lessorequal, then lessorequal. If neither exists, the
                    // focus-based pages below apply.
                    String function = "f_" + seek;
                    HelpAdminBackdoor hab = ServerPluginManager.getInstance().getSingleInstance( HelpAdminBackdoor.class );
                // A null page content means there is no such page for the default locale.
                if( null != hab.getHelpPageContent( Locale.getDefault(), function ) )
                {
                    return function;
                }
                else if( null != hab.getHelpPageContent( Locale.getDefault(), seek ) )
                {
                    return seek;
                }
            }
            // Without a matching word, the focused component decides first and then the item's
            // kind. Anything else falls back to FormulaField.
            if( focusedComponent instanceof FormulaTree ) {
                return toolbar.getHelpPage();
            } else if ( focusedComponent instanceof FieldBrowser) {
                return "ReportFields";
                
            } else if( currentFormula.getKind() == EditorItem.Kind.SQLEXPRESSION )
            {
                return "sqlexpfield";
            }
            else if( currentFormula.getKind() == EditorItem.Kind.FUNCTION )
            {
                return "uf_general";
            }
            else if( currentFormula.isRecordSelection() )
            {
                return "SFEditor";
            }
            else if( currentFormula.isGroupSelection() )
            {
                return "GFEditor";
            }
        }
        else
        {
            // With no current item, the kind selected in the navigator still picks the SQL or
            // function page.
            EditorItem.Kind selectedType = navigatorPanel.getSelectedType();
            if(selectedType != null)
            {
                if( selectedType == EditorItem.Kind.SQLEXPRESSION )
                {
                    return "sqlexpfield";
                }
                else if( selectedType == EditorItem.Kind.FUNCTION )
                {
                    return "uf_general";
                }
            }
        }
        return "FormulaField";
    }
    
    /**
     * Returns the display name of a value type, including range and array prefixes.
     * 
     * @param type The value type
     * @return the type name as formatted String
     */
    public static String getTypeName( int type )
    {
        StringBuilder buf = new StringBuilder();
        // Flags are removed from the highest down: 384 adds the range array prefix, 256 the array
        // prefix and 128 the range prefix. For example, 262 gives array plus Number (6), 139 gives
        // range plus String (11), and 392 gives range array plus Boolean (8).
        if ( type >= 256 + 128 )
        {
            type -= 256 + 128;
            buf.append( Messages.getMessage( "FormulaEditor.RangeArray_" ) );
        }
        if ( type >= 256)
        {
            type -= 256;
            buf.append( Messages.getMessage( "FormulaEditor.Array_" ) );
        }
        if ( type >= 128)
        {
            type -= 128;
            buf.append( Messages.getMessage( "FormulaEditor.Range_" ) );
        }
        switch (type)
        {
            case 8:
                buf.append( Messages.getMessage( "Boolean" ) );
                break;
            case 6:
                buf.append( Messages.getMessage( "Number" ) );
                break;
            case 7:
                buf.append( Messages.getMessage( "Currency" ) );
                break;
            case 15:
                buf.append( Messages.getMessage( "DateTime" ) );
                break;
            case 9:
                buf.append( Messages.getMessage( "Date" ) );
                break;
            case 11:
                buf.append( Messages.getMessage( "String" ) );
                break;
            case 10:
                buf.append( Messages.getMessage( "Time" ) );
                break;
            case 14:
                buf.append( Messages.getMessage( "Binary" ) );
                break;
            default:
                // Any value outside the listed codes, including a negative one, prints UNKNOWN.
                buf.append( "UNKNOWN" );
        }
        return buf.toString();
    }
    
    /**
     * Check if the given formula references a FieldElement.
     * @param item The item to check.
     * @return Flag if any part of item's formula referenced a FieldElement
     */
    private boolean referencesFieldElement(EditorItem item) {
        boolean res = false;
        if( item instanceof FormulaFieldItem ) {
            FormulaFieldItem formulaFieldItem = (FormulaFieldItem) item;
            FormulaField formulaField = formulaFieldItem.getFormulaField();
            // Only binary-typed items whose formula type is 0 are inspected, and the first
            // FieldElement reference ends the scan.
            if( item.getValueType() == 14 && formulaField.getFormulaType() == 0 ) {

                ReferenceHolder[] referenced = formulaField.getReferenceHolders();
                for( int i = 0; i < referenced.length; i++ ) {
                    if( referenced[i] instanceof FieldElement ) {
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }
    
    /**
     * the property formula item remembered by this editor
     * 
     * @return the property formula item, or {@code null}
     */
    public FormulaFieldItem getPropertyFormula()
    {
        return propertyFormula;
    }
    
    /**
     * Asks the user whether the value type shall be changed to binary.
     * 
     * @param valueTypeOverride the current value type
     * @return the chosen option, or {@link Integer#MIN_VALUE} if the type is already binary
     */
    private int confirmBinaryConversion( int valueTypeOverride )
    {
        int isBinary = Integer.MIN_VALUE;
        if( valueTypeOverride != 14 ) // not binary originally, we shall ask now
        {
            // This returns the dialog's option index: 0 for yes, 1 for no, and -1 when the dialog
            // is closed.
            isBinary = JOptionPane.showOptionDialog( this,
                                                     Messages.getMessage1( "FormulaEditor.TypeChangedToBinary",
                                                                           ReportUtils.getDataTypeName( valueTypeOverride ) ),
                                                     Messages.getMessage( "FormulaEditor.Problems" ), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null,
                                                     null );
        }
        return isBinary;
    }

}
