package com.inet.designer.dialog.formulaeditor2;

import com.inet.report.Engine;
import com.inet.report.ReportException;
import com.inet.report.formula.userfunctions.UserFunction;

import java.io.Serializable;

/**
 * A tree node that contains a {@link UserFunction} model object.
 */
public class UserFunctionItem extends AbstractEditorItem
{
    /**
     * See {@link #getFunction()}.
     */
    private UserFunction function;

    /**
     * Creates a new instance.
     *
     * @param function the function to set. Cannot be null!
     */
    public UserFunctionItem(UserFunction function)
    {
        this.function = function;
    }

    @Override
    public Serializable getModel()
    {
        return function;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String defaultName()
    {
        return function.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormula(String formula)
    {
        String old = function.getFormula();
        function.setFormula( formula );
        fireChange( "formula", old, function.getFormula() );
    }

    /**
     * Gets the user function model object.
     *
     * @return the {@link UserFunction}
     */
    public UserFunction getFunction()
    {
        return function;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorContext.ContextKind getSyntax()
    {
        // 1001: crystal syntax
        return function.getSyntax() == 1001 ? EditorContext.ContextKind.CRYSTAL
                : EditorContext.ContextKind.BASIC;
    }

    /**
     * Sets the syntax of the function. A change event will be fired to all registered listeners.
     *
     * @param context the syntax to set.
     */
    public void setSyntax(EditorContext.ContextKind context)
    {
        EditorContext.ContextKind old = getSyntax();
        // 1001: crystal syntax, 1002: basic syntax
        function.setSyntax( context == EditorContext.ContextKind.CRYSTAL ? 1001
                : 1002 );
        fireChange( "syntax", old, context );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormula()
    {
        return function.getFormula();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorItem.Kind getKind()
    {
        return EditorItem.Kind.FUNCTION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecordSelection()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGroupSelection()
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit()
    {
        try
        {
            // The names are compared ignoring case, so a rename that only changes case is never
            // committed. getName must not be null here.
            if( getName().equalsIgnoreCase( function.getName() ) )
            {
                return true;
            }

            if( getName() != null )
            {
                function.rename( getName() );
                setName( null );
            }
            return true;
        }
        catch( IllegalArgumentException e )
        {
            // A failed rename is signalled by an IllegalArgumentException. The name is reset and
            // fired again so the display shows the current function name.
            setName( null );
            setName( getName() );
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getValueType()
    {
        return function.getValueType();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof UserFunctionItem )
        {
            UserFunctionItem uItem = (UserFunctionItem)obj;
            return function.equals( uItem.function );
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int check(String formula, Engine engine) throws ReportException
    {
        String old = getFormula();
        // The formula is stored before verification, so an invalid formula stays set even when
        // verify throws.
        setFormula( formula );
        function.verify(); // may throw an exception
        fireChange( "formula", old, function.getFormula() );
        // The value type comes from the function, so setValueType only brings the cached field up
        // to date and fires a change.
        int valueType = getValueType();
        setValueType( valueType );
        return valueType;
    }

    @Override
    public boolean isEditable()
    {
        return true;
    }
}
