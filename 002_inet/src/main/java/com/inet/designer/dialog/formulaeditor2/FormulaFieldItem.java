package com.inet.designer.dialog.formulaeditor2;

import com.inet.designer.dialog.formulaeditor2.navigator.NavigatorLabels;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.designer.util.ReportUtils;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.Field;
import com.inet.report.Fields;
import com.inet.report.FormulaField;
import com.inet.report.PropertyConstants;
import com.inet.report.ReportComponent;
import com.inet.report.ReportException;
import com.inet.report.formula.FormulaException;
import com.inet.report.util.EngineUtils;

import java.io.Serializable;

/**
 * A tree node that contains a formula field.
 */
public class FormulaFieldItem extends FieldBackedItem
{
    /**
     * See {@link #getFormulaField()}.
     */
    private FormulaField formulaField;

    /**
     * If this item may not be removed.
     */
    private boolean forceSave = false;

    /**
     * See {@link #getValueTypeOverride()}.
     */
    private int valueTypeOverride = -1;

    /**
     * See {@link #getKind()}.
     */
    private EditorItem.Kind kindCache;

    /**
     * Creates a new instance.
     *
     * @param formulaField the formula to set.
     */
    public FormulaFieldItem(FormulaField formulaField)
    {
        this( formulaField, false );
    }

    /**
     * Creates a new instance.
     *
     * @param formulaField the formula field backed up by this item.
     * @param forceSave if true this item may not be removed.
     */
    public FormulaFieldItem(FormulaField formulaField, boolean forceSave)
    {
        this.formulaField = formulaField;
        if( formulaField.getElementOfPropertyFormula() != null )
        {
            setComponent( formulaField.getElementOfPropertyFormula() );
        }
        this.forceSave = forceSave;
        // A property formula may require a fixed value type. -1 means none is required, and the
        // field's own type is used instead.
        int valueType = PropertyConstants.getRequiredValueType( this.formulaField );
        if( valueType == -1 )
        {
            valueType = formulaField.getValueType();
        }
        // For an empty formula the override takes the required or default type; otherwise it takes
        // the field's actual type.
        valueTypeOverride = formulaField.isEmpty() ? valueType : formulaField.getValueType();
        setValueType( valueType );
        // The payload is the property default. check() treats a non-null payload as a property
        // formula.
        setPayload( PropertyConstants.getPropertyDefault( formulaField ) );
    }

    /**
     * If the formula is empty, this method gives the real valueType of the formula field, but it is different
     * than the returned value of {@link FormulaFieldItem#getValueType()}. {@link #getValueTypeOverride()}
     * returns the right value for these items while {@link #getValueType()} continuous to return the magical numbers
     * of the PropertyFormulas.
     *
     * @param override the override
     * @see FormulaFieldItem#getValueType()
     * @see FormulaFieldItem#getValueTypeOverride()
     */
    public void setValueTypeOverride( int override )
    {
        this.valueTypeOverride = override;
    }

    /**
     * Gets the value type override.
     *
     * @return the value type override
     */
    public int getValueTypeOverride()
    {
        return valueTypeOverride;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFormula()
    {
        return formulaField.getFormula();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorContext.ContextKind getSyntax()
    {
        // 1001: crystal syntax
        return formulaField.getSyntax() == 1001 ? EditorContext.ContextKind.CRYSTAL
                : EditorContext.ContextKind.BASIC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setFormula(String formula)
    {
        // For property formulas a blank text becomes null. formula must not be null here, or trim
        // throws.
        if (getKind() == EditorItem.Kind.PROPERTYFORMULA && "".equals(formula.trim()))
        {
            formula = null;
        }

        String old = formulaField.getFormula();
        // Only a real change is applied, with null-safe comparison. A failure in setFormula is
        // swallowed, and the event then carries the field's formula as it actually is afterwards.
        if( formula != null ? !formula.equals( old ) : old != null )
        {
            try
            {
                formulaField.setFormula( formula );
            }
            catch( Throwable t )
            {
                // never break here
            }
            fireChange( "formula", old, formulaField.getFormula() );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String defaultName()
    {
        // Formula type 1 is record selection, 2 group selection and 3 property formula; any other
        // type uses the field name.
        if( formulaField.getFormulaType() == 1 )
        {
            return Messages.getMsg( "Record_Selection" ); // record selection formula
        }
        else if( formulaField.getFormulaType() == 2 )
        {
            return Messages.getMsg( "Group_selection_formula" ); // group selection formula
        }
        else if( formulaField.getFormulaType() == 3 )
        {
            // The property formula field to be shown in the navigator pane and in the formula tree.
            // The format must consist of the formula field name followed by the type and category of
            // the element the formula applies to (for example: coborder_Text (Date and Time Label)).
            //
            // If the formula field has no name, the new formula name will be used instead.
            // If the formula field is not directly connected to an element, the simple class name is shown instead.
            //
            String name = formulaField.getName();

            if( name == null || "".equals( name ) )
            {
                name = Messages.getMsg( "FormulaEditor.newPropertyFormula" );
            }
            ReportComponent component = getComponent();
            if( component != null )
            {
                String elmtTypeName = ReportUtils.getElementTypeName( component.getType() );
                String className;
                if( component instanceof Element )
                {
                    className = ( (Element)component ).getTypeAsString();
                }
                else
                {
                    className = component.getClass().getSimpleName();
                }
                // Example: "coborder (Text)". When the element type name is the "Unknown" message,
                // the class name is used instead.
                return name + " (" + ( elmtTypeName.equals( Messages.getMsg( "Unknown" ) )
                                                                                     ? className
                                                                                     : elmtTypeName )
                    + ")";
            }
            else
            {
                return name;
            }
        }
        else
        {
            return formulaField.getName();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        // Selection formulas can never be renamed, so a name set on them is ignored.
        if (getKind() == EditorItem.Kind.SELECTIONFORMULA)
        {
            return defaultName();
        }

        if (!isEditable() && (getKind() == EditorItem.Kind.PROPERTYFORMULA || getKind() == Kind.FIELDPROPERTIES))
        {
            String name = getSourceField().getName();
            String n = NavigatorLabels.getLabel(name);
            // Identity comparison: it is true only when getLabel returned the same String
            // instance, which is taken to mean no label was found. Then the property-type label is
            // tried.
            if (n == name)
            {
                int propertyType = PropertyConstants.getPropertyType(getSourceField());

                if(propertyType != 0)
                {
                    String propertyName = PropertyConstants.propertyTypeToString(propertyType);
                    // If propertyTypeToString just returns the number as text, there is no name to
                    // label, and the raw field name is kept.
                    if (!Integer.toString(propertyType).equals(propertyName))
                    {
                        n = NavigatorLabels.getLabel(propertyName);
                    }
                }
            }
            return n;
        }
        return super.getName();
    }

    /**
     * Gets the field created by this item.
     *
     * @return the formula field.
     */
    public FormulaField getFormulaField()
    {
        return formulaField;
    }

    /**
     * Returns the null behavior of the formula.
     *
     * @return the null behavior.
     */
    public int getNullBehavior()
    {
        return formulaField.getNullBehavior();
    }

    /**
     * Sets the null behavior of the formula.
     *
     * @param nullBehavior the null behavior.
     */
    public void setNullBehavior(int nullBehavior)
    {
        formulaField.setNullBehavior( nullBehavior );
    }

    /**
     * Sets the syntax of the formula. A change event will be fired to all registered listeners.
     *
     * @param context the syntax to set.
     */
    public void setSyntax(EditorContext.ContextKind context)
    {
        EditorContext.ContextKind old = getSyntax();
        // 1001: crystal syntax, 1002: basic syntax
        formulaField.setSyntax( context == EditorContext.ContextKind.CRYSTAL ? 1001
                : 1002 );
        fireChange( "syntax", old, context );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRecordSelection()
    {
        return formulaField.getFormulaType() == 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isGroupSelection()
    {
        return formulaField.getFormulaType() == 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean commit()
    {
        // Selection formulas and property formulas, except FormulaDefaultValueNode, have nothing
        // to rename, so they report success.
        if( getKind() == EditorItem.Kind.SELECTIONFORMULA
            || ( getKind() == EditorItem.Kind.PROPERTYFORMULA && !( this instanceof FormulaDefaultValueNode ) ) )
        {
            return true;
        }
        return super.commit();
    }

    public FormulaField getSourceField()
    {
        return formulaField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EditorItem.Kind getKind()
    {
        // Only SELECTIONFORMULA is cached. The other kinds are computed on every call, because
        // property formulas depend on the current component.
        if( kindCache == null )
        {
            // formula types: 1 record selection, 2 group selection, 3 property formula
            if( formulaField.getFormulaType() == 1
                || formulaField.getFormulaType() == 2 )
            {
                kindCache = EditorItem.Kind.SELECTIONFORMULA;
            }
            else
            {
                if( formulaField.getFormulaType() == 3 )
                {
                    if( getComponent() != null )
                    {
                        return EditorItem.Kind.PROPERTYFORMULA;
                    }
                    else
                    {
                        return EditorItem.Kind.FIELDPROPERTIES;
                    }
                }
                return EditorItem.Kind.FORMULA;
            }
        }
        return kindCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int check(String formula, Engine engine) throws ReportException
    {
        String old = getFormula();
        boolean basicSyntax = getSyntax() == EditorContext.ContextKind.BASIC;
        int valueType;
        Object payload = getPayload();
        try
        {
            // A property formula is checked against its default payload and the element's field. A
            // normal formula is checked through the field itself.
            if( payload != null ) // PropertyFormula
            {
                Element element = getComponent() instanceof Element ? (Element)getComponent() : null;
                valueType = FormulaField.checkFormula( formula, basicSyntax, engine, element != null
                                                                                                     ? element.getField()
                                                                                                     : null,
                                                       payload, 0, getNullBehavior() );
            }
            else
            {
                valueType = formulaField.checkFormula( formula, basicSyntax, getNullBehavior() );
            }
        }
        catch( FormulaException e )
        {
            // A property formula field may have no name; then the exception is left as it is.
            if( formulaField.getName() != null && formulaField.getName().equals( e.getCausingFormulaName() ) )
            {
                // If the formula name prefix of the exception is the name of the formula that got checked, then
                // replace the name in the exception with the current name so that the user can identify the error.
                e.setFormulaName( getName() );
            }
            throw e;
        }
        // Only these kinds take the checked value type. Property formulas keep their required
        // type.
        if( getKind() == EditorItem.Kind.FORMULA || getKind() == EditorItem.Kind.FUNCTION
            || getKind() == EditorItem.Kind.SQLEXPRESSION )
        {
            setValueType( valueType );
        }
        fireChange( "formula", old, getFormula() );
        return valueType;
    }

    /**
     * Returns if this formula may not be removed.
     *
     * @return if this formula may not be removed.
     */
    public boolean isForceSave()
    {
        return forceSave;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEditable()
    {
        // Only plain formula fields are editable. Selection formulas (1, 2) and property formulas
        // (3) are not.
        return formulaField.getFormulaType() != 3
               && formulaField.getFormulaType() != 1
               && formulaField.getFormulaType() != 2;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if( obj instanceof FormulaFieldItem )
        {
            FormulaFieldItem ffItem = (FormulaFieldItem)obj;
            if( !getFormulaField().equals( ffItem.getFormulaField() ) )
            {
                return false;
            }
            // Components are compared by identity, not with equals.
            if( getComponent() != ffItem.getComponent() )
            {
                return false;
            }
            String f1 = getFormula();
            String f2 = ffItem.getFormula();
            return f1 == null ? f2 == null : f1.equals( f2 );
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Field getBackingField()
    {
        return getFormulaField();
    }

    @Override
    public Serializable getModel()
    {
        return getSourceField();
    }
    /**
     * Whether no other formula field of the report has the name of this item.
     * @return true if the name is unique
     */
    public boolean isUniqueName()
    {
        Engine engine = EngineUtils.getEngineForField( formulaField );
        if( engine == null )
        {
            return true;
        }
        try
        {
            Fields fields = engine.getFields();
            for( int i = 0; i < fields.getFormulaFieldsCount(); i++ )
            {
                FormulaField other = fields.getFormulaField( i );
                if( other != formulaField && getName().equals( other.getName() ) )
                {
                    return false;
                }
            }
        }
        catch( ReportException e )
        {
            DesignerLog.logDebug( e );
        }
        return true;
    }
}
