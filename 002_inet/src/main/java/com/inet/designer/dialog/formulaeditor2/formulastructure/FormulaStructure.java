/*
 * Holds the formula tree shown for the focused editor, derived from a base tree that is used as is
 * when no editor is set. For an editor, rebuildTree filters the base tree by the editor's syntax
 * and copies it. For non-SQL syntaxes it then prepends categories of user functions, Java
 * functions, Java constants and formatting keywords before caching the result. setEditor moves a
 * property listener to the new editor, so that a later change of its "syntax" property rebuilds as
 * well. Every rebuild ends by notifying the registered change listeners.
 */
package com.inet.designer.dialog.formulaeditor2.formulastructure;

import com.inet.designer.dialog.formulaeditor2.EditorItem;
import com.inet.designer.dialog.formulaeditor2.EditorItem.Kind;
import com.inet.designer.dialog.formulaeditor2.FormulaDefaultValueNode;
import com.inet.designer.dialog.formulaeditor2.FormulaFieldItem;
import com.inet.designer.dialog.formulaeditor2.FormulaInfoPanel;
import com.inet.designer.dialog.formulaeditor2.EditorContext.ContextKind;
import com.inet.designer.dialog.formulaeditor2.FormulaTypeMapper;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.Cardinality;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaRole;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaConstants.FormulaScope;
import com.inet.designer.dialog.formulaeditor2.formulastructure.FormulaToken.TokenKind;
import com.inet.report.Engine;
import com.inet.report.FormulaRange;
import com.inet.report.formula.javafunctions.JavaFunctions;
import com.inet.report.formula.javafunctions.Signature;
import com.inet.report.formula.userfunctions.UserFunction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * holds the formula tree displayed for the current editor.
 */
public class FormulaStructure
{

    private final FormulaCategory baseTree;
    /**
     * Null until the first rebuild; getTree falls back to the base tree meanwhile.
     */
    private FormulaCategory cachedTree = null;
    private final Engine engine;
    private EditorItem editor;

    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private ContextKind syntax = ContextKind.CRYSTAL;

    /**
     * Reacts only to the "syntax" property of the current editor; other property changes leave the
     * tree alone.
     */
    private PropertyChangeListener syntaxListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            if( evt.getPropertyName().equals( "syntax" ) )
            {
                rebuildTree();
            }
        }
    };

    /**
     * Constructor
     * 
     * @param tree the base formula tree
     * @param engine used to load the java and user functions
     */
    public FormulaStructure( FormulaCategory tree, Engine engine )
    {
        this.baseTree = tree;
        this.engine = engine;
    }

    /**
     * @return the tree filtered for the current editor, or the base tree if none was built
     */
    public FormulaCategory getTree()
    {
        if( cachedTree == null )
        {
            return baseTree;
        }
        return cachedTree;
    }

    /**
     * @return the syntax taken from the current editor, CRYSTAL if there is no editor
     */
    public ContextKind getSyntax()
    {
        return this.syntax;
    }

    /**
     * Add a listener to all structure changes.
     * 
     * @param listener
     */
    public void addChangeListener( ChangeListener listener )
    {
        listeners.add( listener );
    }

    private void fireChange()
    {
        // One event object is shared by all listeners, which are called synchronously in the order
        // they were added.
        ChangeEvent e = new ChangeEvent( this );
        for( ChangeListener l : listeners )
        {
            l.stateChanged( e );
        }
    }

    /**
     * Notify the structure of the currently focused editor.
     * @param editor the new editor
     */
    public void setEditor( EditorItem editor )
    {
        if( this.editor != null )
        {
            // Detaching from the old editor stops its syntax changes from rebuilding a tree that
            // now belongs to another editor.
            this.editor.removePropertyChangeListener( syntaxListener );
        }
        // Reset first, so a null editor leaves the default in place.
        this.syntax = ContextKind.CRYSTAL; //default everything
        this.editor = editor;
        if( this.editor != null )
        {
            this.editor.removePropertyChangeListener( syntaxListener ); //make sure, that the same editor doesn't get it twice.
            this.editor.addPropertyChangeListener( syntaxListener );
            this.syntax = editor.getSyntax();
        }
        // Runs even for a null editor, which resets the cache to the base tree and still notifies
        // listeners.
        rebuildTree();
    }

    /**
     * Rebuilds the displayed tree for the current editor and notifies the listeners.
     */
    public void rebuildTree()
    {
        if( editor != null )
        {
            ContextKind t = editor.getSyntax();
            this.syntax = t;
            // The copy is filtered further when the editor edits a function rather than a formula.
            FormulaCategory tree = baseTree.filterByLanguage( t ).copyWithFilter( editor.getKind() == Kind.FUNCTION );
            // Only top-level categories are checked, matched by their message-key names.
            for( FormulaCategory c : tree.getChildren() )
            {
                if( !editor.getSyntax().equals( ContextKind.SQL ) )
                {
                    if( c.getName().equals( "FormulaEditor.Functions" ) )
                    {
                        // User functions are added first, then the Java functions that take
                        // parameters. The category is inserted at index 0, and only if something
                        // was added.
                        FormulaCategory f = new FormulaCategory( "FormulaEditor.User_Defined_Formulas",
                                                                 "uf_general", "true" );
                        addUserFunctions( f, editor );
                        addJavaFunctions( f, false );
                        if( f.getChildren().size() > 0 || f.getEntries().size() > 0 )
                        {
                            c.insertChild( 0, f );
                        }
                    }
                    if( c.getName().equals( "FormulaEditor.Constant" ) )
                    {
                        // Java signatures without parameter types are offered as constants.
                        FormulaCategory f = new FormulaCategory( "FormulaEditor.User_Defined_Constants",
                                                                 "uf_general", "true" );
                        addJavaFunctions( f, true );
                        if( f.getChildren().size() > 0 || f.getEntries().size() > 0 )
                        {
                            c.insertChild( 0, f );
                        }
                    }
                }
                // Formatting keywords are added for field editors. Being inserted at index 0 after
                // the user constants, they end up first. Example: Constant then begins with
                // Formatting_Functions, followed by User_Defined_Constants.
                if( c.getName().equals( "FormulaEditor.Constant" ) )
                {
                    if( !editor.getSyntax().equals( ContextKind.SQL ) )
                    {
                        if( editor instanceof FormulaFieldItem )
                        {
                            addFormattingFunctions( c, (FormulaFieldItem)editor );
                        }
                    }
                }
            }
            // The cache is replaced only after all insertions, so listeners see the finished tree.
            cachedTree = tree;
        }
        else
        {
            cachedTree = baseTree;
        }
        fireChange();
    }

    private void addJavaFunctions( FormulaCategory f, boolean constants )
    {
        // A signature whose parameter types are null is treated as a constant, while any non-null
        // array, even an empty one, makes a function.
        Map<String, List<Signature>> methodNames = JavaFunctions.getMethodProvider( engine ).getMethodNames();
        for( Map.Entry<String, List<Signature>> methodEntry : methodNames.entrySet() )
        {
            if( methodEntry.getValue() == null )
            {
                continue;
            }
            boolean add = false;
            for( Signature s : methodEntry.getValue() )
            {
                // A method name is kept if at least one of its signatures is of the requested
                // kind.
                if( ( s.getParameterTypes() == null ) == constants )
                {
                    add = true;
                }
            }
            if( !add )
            {
                continue;
            }
            // Whether to group by method name depends on the size of the whole map, not on how
            // many names pass the filter. With two names of which one has constants, the constants
            // pass still creates one subcategory. Each subcategory goes to index 0, so the order
            // is reversed from the map iteration.
            FormulaCategory category = ( ( methodNames.size() == 1 ) ? f : new FormulaCategory( methodEntry.getKey(),
                                                                                                "", Boolean.toString( false ) ) );
            if( methodNames.size() != 1 )
            {
                f.insertChild( 0, category );
            }

            // Java functions are never marked report dependent.
            String reportDependent = Boolean.toString( false );
            String deprecated = Boolean.toString( false );
            for( Signature signature : methodEntry.getValue() )
            {
                try
                {
                    // A failing deprecation query counts as not deprecated.
                    deprecated = Boolean.toString( signature.isDeprecated() );
                }
                catch( Exception e2 )
                {
                    deprecated = Boolean.toString( false );
                }

                // Skips signatures of the other kind, for example functions when constants are
                // requested.
                if( ( signature.getParameterTypes() == null ) == !constants )
                {
                    continue;
                }
                Class<?> returnClass = signature.getReturnClass();
                FormulaRole type = toReturnType( returnClass );
                Cardinality kind = toValueType( returnClass );
                URL helpUrl = signature.getHelpUrl();
                String helpKey;
                // A help URL is registered under a key derived from the name, so Foo gets f_foo;
                // without one, the generic user-function help key is used.
                if( helpUrl != null )
                {
                    helpKey = "f_" + signature.getName().toLowerCase();
                    FormulaInfoPanel.registerHelpPage( helpKey, helpUrl );
                }
                else
                {
                    helpKey = "uf_general";
                }

                if( signature.getParameterTypes() != null )
                {
                    FormulaFunction o = new FormulaFunction( signature.getName(), "false", helpKey, type, kind,
                                                             reportDependent, deprecated );
                    // Every Java function gets exactly one COMMON syntax holding its parameters.
                    FormulaFunction2 p = new FormulaFunction2( FormulaScope.COMMON );
                    if( signature.getParameterClasses() != null )
                    {
                        for( Class<?> clazz : signature.getParameterClasses() )
                        {
                            FormulaRole paramType = toReturnType( clazz );
                            Cardinality paramKind = toValueType( clazz );

                            // Parameters are named by the simple class name. Example: double[]
                            // gives name "double[]", type OBJECT because no earlier check matches
                            // an array, and kind ARRAY.
                            p.addItem( new FormulaParameter( clazz.getSimpleName(), TokenKind.PARAMETER, paramType,
                                                             null, paramKind ) );
                        }
                    }
                    o.addItem( p );
                    category.addEntry( o );
                }
                else
                {
                    FormulaKeyword o = new FormulaKeyword( signature.getName(), "false", helpKey, type, kind,
                                                           deprecated );
                    category.addEntry( o );
                }
            }
        }
    }

    private void addFormattingFunctions( FormulaCategory f, FormulaFieldItem editor )
    {
        if( editor instanceof FormulaDefaultValueNode )
        {
            return;
        }
        // Entries depend on the field editor: CurrentFieldValue needs a field and DefaultAttribute
        // needs a payload. Both are single STRING keywords.
        FormulaCategory formattingFunctions = new FormulaCategory( "FormulaEditor.Formatting_Functions", "",
                                                                   Boolean.toString( true ) );
        if( editor.getField() != null )
        {
            formattingFunctions.addEntry( new FormulaKeyword( "CurrentFieldValue", Boolean.toString( false ), "",
                                                              FormulaRole.STRING, Cardinality.SINGLE,
                                                              Boolean.toString( false ) ) );
        }
        if( editor.getPayload() != null )
        {
            formattingFunctions.addEntry( new FormulaKeyword( "DefaultAttribute", Boolean.toString( false ), "",
                                                              FormulaRole.STRING, Cardinality.SINGLE,
                                                              Boolean.toString( false ) ) );
        }
        // An empty formatting category is not inserted.
        if( formattingFunctions.getEntries() != null && formattingFunctions.getEntries().size() > 0 )
        {
            f.insertChild( 0, formattingFunctions );
        }
    }

    private void addUserFunctions( FormulaCategory f, EditorItem editor )
    {
        try
        {
            // Any exception ends the loop, but entries added before it stay in the category.
            for( int i = 0; i < engine.getFields().getFunctionsCount(); i++ )
            {
                UserFunction fun = engine.getFields().getFunction( i );
                String name = editor.getName();
                String reportDependent = Boolean.toString( false );
                String deprecated = Boolean.toString( false );
                // Skips the function whose name equals the editor's name or that is the editor's
                // own model, so the function being edited is not listed.
                if( !fun.getName().equals( name ) && !editor.getModel().equals( fun ) )
                {
                    FormulaRole type = FormulaTypeMapper.getValueType( fun.getValueType() );
                    Cardinality kind = FormulaTypeMapper.getArrayKind( fun.getValueType() );
                    FormulaFunction o = new FormulaFunction( fun.getName(), "false", "uf_general", type, kind,
                                                             reportDependent, deprecated );
                    FormulaFunction2 p = new FormulaFunction2( FormulaScope.COMMON );
                    // Each user function gets one COMMON syntax whose parameters carry the
                    // described names and mapped types.
                    List<UserFunction.ParameterDescription> parameterDescriptions = (List<UserFunction.ParameterDescription>)(List)fun.getParameterDescriptions();
                    for( UserFunction.ParameterDescription parameterDescription : parameterDescriptions )
                    {
                        String paramName = parameterDescription.getName();
                        FormulaRole paramType = FormulaTypeMapper.getValueType( parameterDescription.getValueType() );
                        Cardinality paramKind = FormulaTypeMapper.getArrayKind( parameterDescription.getValueType() );
                        p.addItem( new FormulaParameter( paramName, TokenKind.PARAMETER, paramType, null, paramKind ) );
                    }
                    o.addItem( p );
                    f.addEntry( o );
                }
            }
        }
        catch( Exception e1 )
        {
            //errors while reading the user functions are ignored
        }
    }

    private FormulaRole toReturnType( Class<?> clazz )
    {
        // Null and void both map to NULL, meaning no return value.
        if( clazz == null )
        {
            return FormulaRole.NULL;
        }
        if( clazz == void.class )
        {
            //no return value
            return FormulaRole.NULL;
        }
        else if( Number.class.isAssignableFrom( clazz ) || clazz == int.class || clazz == float.class
                || clazz == double.class || clazz == byte.class || clazz == short.class || clazz == long.class )
        {
            return FormulaRole.NUMBER;
        }
        else if( Boolean.class.isAssignableFrom( clazz ) || clazz == boolean.class )
        {
            return FormulaRole.BOOLEAN;
        }
        else if( Date.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.DATE;
        }
        else if( Time.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.TIME;
        }
        else if( Timestamp.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.DATETIME;
        }
        else if( String.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.STRING;
        }
        else if( byte[].class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.BINARY;
        }
        else if( java.util.Date.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.DATE;
        }
        else if( Object.class.isAssignableFrom( clazz ) )
        {
            return FormulaRole.OBJECT;
        }
        return FormulaRole.OBJECT;
    }

    private Cardinality toValueType( Class<?> clazz )
    {
        // Only ARRAY, RANGE or SINGLE can result here.
        if( clazz.isArray() )
        {
            return Cardinality.ARRAY;
        }
        else if( FormulaRange.class.isAssignableFrom( clazz ) )
        {
            return Cardinality.RANGE;
        }
        return Cardinality.SINGLE;
    }

    /**
     * Returns the kinds of fields the current editor may reference, a bit mask of the flags of the editor.
     * @return the field filter, -1 for all fields if no editor is set
     */
    public int getFieldFilter()
    {
        return editor == null ? -1 : editor.getFlags();
    }

    public Kind getEditorKind()
    {
        // FORMULA is reported when no editor is set.
        if( editor == null )
        {
            return Kind.FORMULA;
        }
        return editor.getKind();
    }

    public int getCursorPosition()
    {
        // Gives the x coordinate of the editor's location, or 0 when no editor is set.
        if( editor == null )
        {
            return 0;
        }
        return editor.getLocation().x;
    }

}
