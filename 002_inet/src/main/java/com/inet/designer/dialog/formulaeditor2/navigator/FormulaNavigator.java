/*
 * Builds and drives the formula navigator tree for one report editor. The private constructor
 * takes the editor's selected engine and fills the tree with the report's formula fields, SQL
 * expression fields and user functions, the default property nodes, and per-field nodes that hold
 * prompt, sort and group formulas. Each public constructor then wraps the formula being edited in
 * an EditorItem, stores it as currentFormula and hands it to register, which adds and selects it
 * and enables double-click creation. createItem adds new fields or functions to the engine's
 * Fields and to the tree, and deleteSelected removes them from both.
 */
package com.inet.designer.dialog.formulaeditor2.navigator;

import com.inet.designer.DesignerMessages;
import com.inet.designer.dialog.DialogSettings;
import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.FieldBackedItem;
import com.inet.designer.dialog.formulaeditor2.FormulaDefaultValueNode;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.FormulaNavigatorPanel;
import com.inet.designer.dialog.formulaeditor2.SQLFieldItem;
import com.inet.designer.dialog.formulaeditor2.UserFunctionItem;
import com.inet.designer.editor.EditorComponent;
import com.inet.designer.editor.FieldVerifierRegistry;
import com.inet.designer.editor.ReportEditor;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.report.DefaultValue;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaField;
import com.inet.report.Group;
import com.inet.report.PromptField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.SQLField;
import com.inet.report.SQLValueProvider;
import com.inet.report.SortField;
import com.inet.report.SpecifiedOrder;
import com.inet.report.formula.userfunctions.UserFunction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Implementation of the FormulaNavigatorPanel. Responsible for building and
 * populating the Formula Navigator tree.
 */
public class FormulaNavigator extends FormulaNavigatorPanel
{

    /**
     * Editor this navigator was built for. It supplies the engine, the field verifier for SQL
     * items and the flags masked onto every item.
     */
    private ReportEditor editor;
    /**
     * Assigned in createView. Every add, select, edit and remove in this class goes through it.
     */
    private NavigatorTree tree;
    /**
     * Taken from the editor once, at construction. All fields are read from and added to this
     * engine's Fields, so a later change of the editor's selection does not reach this navigator.
     */
    private Engine engine;
    /**
     * Item being edited when the navigator opened, set by each public constructor. The generic
     * constructor can leave it null when createItem fails.
     */
    private EditorItem currentFormula;

    /**
     * A navigator must be associated with a report editor.
     * 
     * @param editor The report editor of the selected report
     */
    private FormulaNavigator(ReportEditor editor)
    {
        this.editor = editor;
        this.engine = editor.getSelectedEngine();

        // loadFields uses tree, so createView must already have assigned it by this point, or the
        // calls would fail.
        loadFields();
    }

    /**
     * Navigator for a formula field, e.g. a property formula.
     * 
     * @param editor The report editor of the selected report
     * @param field The formula field
     * @param valueType The value type of a property formula
     * @param component The selected report component (can be <code>null</code>)
     * @param payload Additional data for the formula item
     */
    public FormulaNavigator( ReportEditor editor, FormulaField field, int valueType, ReportComponent component, Object payload )
    {
        // The private constructor runs first, so the report's existing fields are already in the
        // tree before the current formula is added.
        this( editor );
        // With no component given, the element that owns the property formula is used instead, but
        // only when it is an Element. Otherwise component stays null.
        if( component == null && field.getElementOfPropertyFormula() instanceof Element )
            component = field.getElementOfPropertyFormula();

        // property formula
        if( field.getFormulaType() == 3 )
        {
            // A property formula gets its value type and component before it is added to the tree,
            // so the tree sees a fully set-up item.
            currentFormula = new FormulaFieldItem( field );
            ((FormulaFieldItem)currentFormula).setValueType( valueType );
            currentFormula.setComponent( component );
            tree.getOrCreateItem( currentFormula );
            if( component != null )
            {
                // Without a component this link is skipped, and the formula field's current field
                // stays as it was.
                field.setCurrentField( currentFormula.getField() );
            }
        }
        else
        {
            // Other formula types are wrapped plainly and are not added to the tree here. register
            // adds them below.
            currentFormula = new FormulaFieldItem( field );
        }
        // Component, payload and the editor's flags are applied in both branches before register
        // adds and selects the item.
        currentFormula.setComponent( component );
        currentFormula.setPayload( payload );
        currentFormula.maskFlags( editor.getFlags() );
        register( currentFormula );
    }

    /**
     * Navigator for a formula field with substitutes.
     * 
     * @param editor The report editor of the selected report
     * @param field The formula field
     * @param selectedField The field to start with (can be <code>null</code>)
     * @param valueType The value type of a property formula
     * @param substitutes The substitutes of the formula
     */
    public FormulaNavigator( ReportEditor editor, FormulaField field, Field selectedField, int valueType, String[] substitutes )
    {
        this( editor );
        // property formula
        if( field.getFormulaType() == 3 )
        {
            // Property formulas here become default value nodes carrying the substitutes, with no
            // display name. The node is then used as a FormulaFieldItem to set its value type.
            currentFormula = new FormulaDefaultValueNode( field, null, substitutes, false, true );
            ((FormulaFieldItem)currentFormula).setValueType( valueType );
            tree.getOrCreateItem( currentFormula );
        }
        else
        {
            currentFormula = new FormulaFieldItem( field );
        }
        // A given selectedField replaces the field the item starts with. Null keeps the original.
        if( selectedField != null )
        {
            currentFormula.setField( selectedField );
        }
        currentFormula.maskFlags( editor.getFlags() );
        register( currentFormula );
    }

    /**
     * SQL
     * 
     * @param editor The report editor of the selected report
     * @param sqlField The sql field
     */
    public FormulaNavigator( ReportEditor editor, SQLField sqlField )
    {
        this( editor );

        // The SQL item is checked by the editor's field verifier.
        currentFormula = new SQLFieldItem( sqlField, editor.getFieldVerifier() );
        currentFormula.maskFlags( editor.getFlags() );
        register( currentFormula );
    }

    public FormulaNavigator( ReportEditor editor, EditorItem.Kind kind, String str, int valueType, ReportComponent component, Field selectedField,
                             Object payload, String[] substitutes, String name, boolean createIfNotSplit )
    {
        this( editor );
        // createItem already adds and selects the item. It returns null for kinds it does not
        // handle, or when no item was made before a ReportException. In that case register still
        // attaches the editor and the mouse listener.
        currentFormula = createItem( kind, str, valueType, component, selectedField, payload, substitutes, name, createIfNotSplit );
        register( currentFormula );
    }

    /**
     * Registers a newly made formula item
     * 
     * @param item The item, can be null
     */
    protected void register( EditorItem item )
    {
        if( item != null )
        {
            tree.getOrCreateItem( item );
            tree.selectItem( item );
        }
        tree.setReportEditor( editor );
        // Each call adds one more listener. Every constructor calls register exactly once.
        tree.addMouseListener( new MouseAdapter()
        {

            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double-click on a category node whose kind allows creation makes a new item of
                // that kind, the same as createNew.
                if( e.getClickCount() >= 2 && canCreate() )
                {
                    if( getSelectedNode() instanceof CategoryNode )
                        createNew();
                }
            }
        } );
    }

    public EditorItem getCurrentFormula()
    {
        return currentFormula;
    }

    /**
     * Adds the formula to the tree of this navigator panel.
     * 
     * @param item the formula to add
     */
    public void addFormula( EditorItem item )
    {
        // SQL items made elsewhere get this editor's verifier before they enter the tree.
        if( item instanceof SQLFieldItem )
            ((SQLFieldItem)item).setValidator( editor.getFieldVerifier() );
        tree.getOrCreateItem( item );
    }

    /**
     * Loads the fields from the selected report and creates nodes
     */
    private void loadFields()
    {
        // Any exception while reading the report disables the whole panel. The categories are
        // still expanded at the end in either case.
        try
        {
            setEnabled( true );
            Fields fields = engine.getFields();

            // Formula fields
            for( int i = 0; i < fields.getFormulaFieldsCount(); i++ )
            {
                // This loop and the two below wrap every field of one kind in its matching item
                // and add it to the tree.
                FormulaFieldItem formula = new FormulaFieldItem( fields.getFormulaField( i ) );
                tree.getOrCreateItem( formula );
            }

            // SQL fields
            for( int i = 0; i < fields.getSQLExpressionFieldsCount(); i++ )
            {
                SQLFieldItem sql = new SQLFieldItem( fields.getSQLExpressionField( i ), editor.getFieldVerifier() );
                tree.getOrCreateItem( sql );
            }

            // Functions
            for( int i = 0; i < fields.getFunctionsCount(); i++ )
            {
                UserFunctionItem function = new UserFunctionItem( fields.getFunction( i ) );
                tree.getOrCreateItem( function );
            }

            // default properties
            tree.addNode( new FormulaNodeBuilder().buildTree( engine, true ) );

            // Prompt, sort and group formulas are added after the default property nodes, each
            // under a node for its owning field.
            loadFieldNodes( fields );

            // These flags decide whether the formulas read through getSFField and getGFField
            // appear in the tree.
            boolean hasSQLDatabase = ReportUtils.getDatabaseTables( engine ).getSqlAliasCount() > 0;
            boolean hasSF = (engine.getSFField() != null && !engine.getSFField().isEmpty());
            boolean hasLocalAlias = editor instanceof EditorComponent;
            boolean hasGroups = engine.getGroupCount() > 0;
            boolean hasGF = (engine.getGFField() != null && !engine.getGFField().isEmpty());

            // SF is shown when the report has SQL aliases or already has non-empty SF text. A
            // missing SF is first set to an empty string on the engine so there is a field to
            // wrap. This changes the report just by opening the navigator.
            if( hasSQLDatabase || hasSF )
            {
                if( engine.getSFField() == null )
                    engine.setSF( "" );
                FormulaFieldItem sf = new FormulaFieldItem( engine.getSFField() );
                tree.getOrCreateItem( sf );
            }
            // GF needs an EditorComponent editor, SQL aliases, and either groups or non-empty GF
            // text. A missing GF is likewise set empty. Example: an EditorComponent with SQL
            // aliases but no groups and no GF text shows SF only.
            if( hasLocalAlias && hasSQLDatabase && ( hasGroups || hasGF ) )
            {
                if( engine.getGFField() == null )
                    engine.setGF( "" );
                FormulaFieldItem gf = new FormulaFieldItem( engine.getGFField() );
                tree.getOrCreateItem( gf );
            }
        }
        catch( Exception e )
        {
            setEnabled( false );
        }
        tree.expandCategories();
    }

    /**
     * Some fields can have Nodes with formula child nodes.
     * 
     * @param fields
     * @throws ReportException
     */
    private void loadFieldNodes( Fields fields ) throws ReportException
    {
        // Prompt fields
        for( int i = 0; i < fields.getPromptFieldsCount(); i++ )
        {
            PromptField promptField = fields.getPromptField( i );
            // Prompt fields whose default values come from an SQLValueProvider get no node at all.
            if( !(promptField.getDefaultValueProvider() instanceof SQLValueProvider) )
            {
                List<FormulaItemNode> formulas = null;
                DefaultValue[] defaultValueList = promptField.getDefaultValues();
                // formulas stays null when there are no default values, and non-formula defaults
                // are skipped. So the field node is added only when at least one formula default
                // exists.
                if( defaultValueList != null )
                {
                    formulas = new ArrayList<>();
                    for( DefaultValue defaultValue : defaultValueList )
                    {
                        if( defaultValue instanceof FormulaDefaultValue )
                        {
                            FormulaField formulaField = ((FormulaDefaultValue)defaultValue).getUnderlyingFormulaField();
                            // Numbering counts only formula defaults. Example: defaults [plain,
                            // formula, formula] give the localized label with #1 and then #2.
                            FormulaDefaultValueNode node = new FormulaDefaultValueNode( formulaField, Messages.getString( "FormulaEditor.newFormulaDefaultValue" ) + "#"
                                + (formulas.size() + 1), null, false, false );
                            // Each default formula takes the prompt field's value type.
                            node.setValueType( promptField.getValueType() );
                            formulas.add( new FormulaItemNode( node ) );
                        }
                    }
                }
                if( formulas != null && formulas.size() > 0 )
                {
                    FieldNavigatorNode node = new FieldNavigatorNode( promptField );
                    for( FormulaItemNode nextFormula : formulas )
                    {
                        node.add( nextFormula );
                    }
                    tree.addNode( node );
                }
            }
        }

        // Sort fields
        for( int i = 0; i < fields.getSortFieldsCount(); i++ )
        {
            SortField sortField = fields.getSortField( i );
            // A sort field gets a node only when it has a direction formula. That node then has
            // exactly one child, whose label carries no number.
            if( sortField.getSortDirectionFormula() != null )
            {
                FormulaDefaultValueNode node = new FormulaDefaultValueNode( sortField.getSortDirectionFormula(), Messages.getString( "FormulaEditor.newFormulaDefaultValue" ),
                                                                            null, false, false );
                node.setValueType( sortField.getValueType() );
                FieldNavigatorNode fieldNode = new FieldNavigatorNode( sortField );
                fieldNode.add( new FormulaItemNode( node ) );
                tree.addNode( fieldNode );
            }
        }

        // Group fields
        for( int i = 0; i < engine.getGroupCount(); i++ )
        {
            // Groups are fetched 1-based while i starts at 0, so i + 1 is both the group number
            // and the number in the node label.
            Group group = engine.getGroup( i + 1 );
            List<FormulaItemNode> formulas = new ArrayList<>();
            // Labels are numbered by position in this group's list. With both direction and name
            // formulas they get #1 and #2; with only a name formula it gets #1.
            if( group.getGroupDirectionFormula() != null )
            {
                FormulaField groupDirection = group.getGroupDirectionFormula();
                FormulaDefaultValueNode node = new FormulaDefaultValueNode( groupDirection, Messages.getString( "FormulaEditor.newFormulaDefaultValue" ) + "#"
                    + (formulas.size() + 1), null, false, false );
                // Direction, name and specified-order formulas each get a fixed value type code
                // here, not one taken from the group.
                node.setValueType( 6 );
                formulas.add( new FormulaItemNode( node ) );
            }
            if( group.getGroupNameFormula() != null )
            {
                FormulaField groupName = group.getGroupNameFormula();
                FormulaDefaultValueNode node = new FormulaDefaultValueNode( groupName, Messages.getString( "FormulaEditor.newFormulaDefaultValue" ) + "#"
                    + (formulas.size() + 1), null, false, false );
                node.setValueType( 11 );
                formulas.add( new FormulaItemNode( node ) );
            }
            SpecifiedOrder specifiedOrder = group.getSpecifiedOrder();
            if( specifiedOrder != null && specifiedOrder.getCount() > 0 )
            {
                // All names of the specified order are gathered first, so each formula can get the
                // other names as substitutes. Example: names A, B, C give A {B, C}, B {A, C} and C
                // {A, B}. Duplicate names collapse in the set.
                Set<String> nameList = new HashSet<>();
                for( int e = 0; e < specifiedOrder.getCount(); e++ )
                    nameList.add( specifiedOrder.getFormulaField( e ).getName() );
                for( int e = 0; e < specifiedOrder.getCount(); e++ )
                {
                    FormulaField field = specifiedOrder.getFormulaField( e );
                    HashSet<String> substitute = new HashSet<>( nameList );
                    substitute.remove( field.getName() );
                    // Unlike the direction and name formulas, these are labelled with their own
                    // field name.
                    FormulaDefaultValueNode node = new FormulaDefaultValueNode( field, field.getName(),
                                                                                substitute.toArray( new String[substitute.size()] ), false, true );
                    node.setValueType( 8 );
                    formulas.add( new FormulaItemNode( node ) );
                }
            }
            // Groups with no formulas get no node. Example: for i = 1 the label is "# 2 :"
            // followed by the group name field's name.
            if( formulas.size() > 0 )
            {
                FieldNavigatorNode node = new FieldNavigatorNode( group.getGroupNameField(), "# " + (i + 1) + " :"
                    + group.getGroupNameField().getName() );
                for( FormulaItemNode nextFormula : formulas )
                {
                    node.add( nextFormula );
                }
                tree.addNode( node );
            }
        }
    }

    @Override
    protected NavigatorView createView()
    {
        // Overrides the panel's view hook. The new tree is also kept in the tree field for every
        // other method.
        tree = new NavigatorTree( false );
        return tree;
    }

    @Override
    public void createNew()
    {
        // Uses the selected category with empty text, value type -1, and no component, field,
        // payload, substitutes or name. createItem returns null and changes nothing for a category
        // it does not handle.
        createItem( tree.getSelectedCategory(), "", -1, null, null, null, null, null, true );
    }

    /**
     * Creates a new field or function of the specified kind and adds it to the tree.
     * 
     * @param selectedKind The kind of the item to create
     * @param str The formula text
     * @param type The value type of a property formula
     * @param component The report component of a property formula (can be <code>null</code>)
     * @param selectedField The field to select (can be <code>null</code>)
     * @param payload Additional data for the property default
     * @param substitutes The substitutes of the formula
     * @param fieldName The name of a property formula
     * @param createIfNotSplit Passed to the created default value node
     * @return the created item or <code>null</code>
     */
    private EditorItem createItem( EditorItem.Kind selectedKind, String str, int type, ReportComponent component, Field selectedField, Object payload,
                                   String[] substitutes, String fieldName, boolean createIfNotSplit )
    {
        EditorItem createdFormula = null;
        try
        {
            Fields fields = engine.getFields();
            if( selectedKind == EditorItem.Kind.FORMULA )
            {
                // The name is made unique before the field is added. Syntax and null behavior come
                // from DialogSettings and are set after creation.
                String name = uniqueFieldName( fields, 13, Messages.getString( "FormulaEditor.newFormulaField" ) );
                FormulaField field = fields.addFormulaField( name, str, 0 );
                createdFormula = new FormulaFieldItem( field );
                field.setSyntax( DialogSettings.getDefaultSyntax() );
                field.setNullBehavior( DialogSettings.getDefaultNullBehavior().getCode() );
            }
            else if( selectedKind == EditorItem.Kind.SQLEXPRESSION )
            {
                String name = uniqueFieldName( fields, 17, Messages.getString( "FormulaEditor.newSQLField" ) );
                SQLField field = fields.addSQLField( name, str );
                createdFormula = new SQLFieldItem( field, editor.getFieldVerifier() );
            }
            else if( selectedKind == EditorItem.Kind.FUNCTION )
            {
                UserFunction func = createUniqueFunction( fields, Messages.getString( "FormulaEditor.newFunction" ) );
                createdFormula = new UserFunctionItem( func );
            }
            else if( selectedKind == EditorItem.Kind.PROPERTYFORMULA || selectedKind == EditorItem.Kind.FIELDPROPERTIES )
            {
                // Property and field-property formulas are added under the given fieldName with
                // formula type 3. They get the default syntax and null behavior, then the property
                // default derived from payload and type.
                FormulaField field = fields.addFormulaField( fieldName, str, 3 );
                field.setSyntax( DialogSettings.getDefaultSyntax() );
                field.setNullBehavior( DialogSettings.getDefaultNullBehavior().getCode() );
                PropertyConstants.setPropertyDefault( field, payload, type );
                // A property formula without substitutes becomes a FormulaFieldItem. A
                // field-property formula, or one with substitutes, becomes a default value node
                // that receives the substitutes and createIfNotSplit.
                if( substitutes == null && selectedKind != EditorItem.Kind.FIELDPROPERTIES )
                {
                    createdFormula = new FormulaFieldItem( field, true );
                }
                else
                    createdFormula = new FormulaDefaultValueNode( field, Messages.getString( "FormulaEditor.newFormulaDefaultValue" ), substitutes, true, createIfNotSplit );
                createdFormula.setComponent( component );
                if( component != null )
                    field.setCurrentField( createdFormula.getField() );
            }
        }
        catch( ReportException e )
        {
            // The error is shown to the user. If it came before an item was made, createdFormula
            // is null and none of the steps below run.
            DesignerMessages.showError( e );
        }
        if( createdFormula != null )
        {
            if( selectedField != null )
                createdFormula.setField( selectedField );
            // A new item is marked dirty and masked with the editor's flags before it is added and
            // selected.
            createdFormula.markDirty();
            createdFormula.maskFlags( editor.getFlags() );
            tree.getOrCreateItem( createdFormula );
            tree.selectItem( createdFormula );

            // Editing starts on a later event-queue turn, so it acts on the selection just made.
            SwingUtilities.invokeLater( new Runnable()
            {

                @Override
                public void run()
                {
                    tree.editSelectedItem();
                }
            } );
        }
        return createdFormula;
    }

    /**
     * Returns a unique field name of the specified type based on the specified
     * base name. If the base name is already used, then ascending numbers are
     * added until a free name is found.
     * 
     * @param fields the fields
     * @param fieldType the field type
     * @param baseName the base name
     * @return String the unique field name
     */
    private String uniqueFieldName( Fields fields, int fieldType, String baseName )
    {
        // Example: if "X" and "X 1" both exist, the loop returns "X 2". A free base name is
        // returned unchanged.
        int i = 1;
        String name = baseName;
        while( fields.checkIfNameExists( fieldType, name ) )
        {
            name = baseName + " " + i++;
        }
        return name;
    }

    /**
     * Creates and returns a new function whose name is unique based on the specified base name. The
     * function name is found by ascending numbers are added until a free name is found.
     * 
     * @param fields the fields
     * @param baseName the base name
     * @return the new function
     */
    private UserFunction createUniqueFunction( Fields fields, String baseName )
    {
        String functionName = baseName;
        // Starting text of every new function: comment lines explaining parameter declarations,
        // then an empty Function header.
        String newValJsFunction = "" + //
            "// To define parameters for the function, simply insert normal variable\n" + //
            "// declarations separated by a comma, scopes are not allowed. E.g:\n" + //
            "//    Function( numbervar param1, stringvar param2 )\n" + //
            "// The implementation has to start on the next line.\n" + //
            "// ******************************************************\n" + //
            "\n" + //
            "Function (  )\n" + //
            "    // Here goes your implementation. \n";
        int code = 1001;
        int i = 1;
        UserFunction function = null;
        // Names are tried as base, base1, base2 and so on, with no space, unlike uniqueFieldName.
        // Any IllegalArgumentException from addFunction counts as a failed attempt, and the loop
        // ends only once a call succeeds.
        while( function == null )
        {
            try
            {
                function = fields.addFunction( functionName, newValJsFunction, code );
            }
            catch( IllegalArgumentException e )
            {
                // ignore
            }
            functionName = baseName + i++;
        }

        return function;
    }

    @Override
    public void deleteSelected()
    {
        // Only formula items are handled. Category and field nodes are ignored.
        if( tree.getSelectedNode() instanceof FormulaItemNode )
        {
            FormulaItemNode node = (FormulaItemNode)tree.getSelectedNode();
            EditorItem selectedFormula = node.getFormula();
            EditorItem.Kind type = selectedFormula.getKind();
            if( type == EditorItem.Kind.FORMULA || type == EditorItem.Kind.SQLEXPRESSION )
            {
                try
                {
                    FieldBackedItem item = (FieldBackedItem)selectedFormula;
                    Field field = item.getBackingField();
                    // A field still in use is kept, and only an info message is logged. Otherwise
                    // the user must confirm before the field leaves the tree and then the
                    // verifier.
                    if( field.isUsed() )
                    {
                        // active field 
                        DesignerMessages.logInfo( Messages.getString( "FormulaEditor.RemoveUsedField" ) );
                    }
                    else if( ReportUtils.confirmRemoveFields( new Field[] { field }, this ) )
                    {
                        FieldVerifierRegistry fieldVerifier = editor.getFieldVerifier();
                        tree.removeItem( item );
                        fieldVerifier.removeField( field );
                    }
                }
                catch( ReportException e )
                {
                    DesignerMessages.showError( e );
                }
            }
            else if( type == EditorItem.Kind.FUNCTION )
            {
                // A function is removed from the report at once, with no usage check and no
                // confirmation.
                UserFunctionItem item = (UserFunctionItem)selectedFormula;
                item.getFunction().remove();
                tree.removeItem( item );
            }
        }
    }

    @Override
    public void activate()
    {
        // With focus and a selection, the selection is cleared and the same path is set again on a
        // later event. This makes a new selection change, so selection listeners run again.
        if( tree.hasFocus() && tree.getSelectionPath() != null )
        {
            final TreePath path = tree.getSelectionPath();
            tree.clearSelection();
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    tree.setSelectionPath( path );
                }
            } );
        }
    }

    @Override
    public void startRename()
    {
        if( tree.getSelectedNode() instanceof FormulaItemNode )
            tree.editSelectedItem();
    }

    @Override
    public boolean canCreate()
    {
        // Only the formula, SQL expression and function categories allow creation. This gates both
        // the double-click listener and the panel's create action.
        if( tree.getSelectedCategory() == EditorItem.Kind.SQLEXPRESSION || tree.getSelectedCategory() == EditorItem.Kind.FORMULA || tree.getSelectedCategory() == EditorItem.Kind.FUNCTION )
            return true;
        return false;
    }

    /**
     * @return the Kind of the selected category node. <code>null</code> if no category is
     *         selected.
     */
    public EditorItem.Kind getSelectedType()
    {
        // Returns null unless the selected node is itself a CategoryNode.
        if( tree.getSelectedNode() instanceof CategoryNode )
            return ((CategoryNode)tree.getSelectedNode()).getCategory();
        return null;
    }

    /**
     * @return the formula or <code>null</code> is no formula is selected
     */
    public EditorItem getSelectedFormula()
    {
        if( tree.getSelectedNode() instanceof FormulaItemNode )
            return ((FormulaItemNode)tree.getSelectedNode()).getFormula();
        return null;
    }

    public void cleanUp()
    {
        tree.cleanUp();
    }

    public boolean isEditing()
    {
        return tree.isEditing();
    }

    public boolean stopCellEditing()
    {
        // Ends an active edit in the tree and returns the tree's result. isEditing tells whether
        // such an edit is in progress.
        return tree.stopCellEditing();
    }
}
