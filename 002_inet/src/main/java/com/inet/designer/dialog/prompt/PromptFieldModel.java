/*
 * Holds an editable copy of a prompt field's settings for a dialog. The constructor loads every
 * value from the engine prompt field through init. Setters change only this copy, and apply writes
 * the copy back after resetting the field. The prompt type is the exception: it is pushed to the
 * field as soon as it changes and is announced to the change listener. Default values are kept in
 * a list, with an engine reference kept for each formula-based one, and engine objects are reached
 * through references created by the ReportEditor.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.editor.EngineSource;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.DatabaseField;
import com.inet.report.DefaultValue;
import com.inet.report.DynamicValueProvider;
import com.inet.report.FormulaDefaultValue;
import com.inet.report.FormulaField;
import com.inet.report.PromptField;
import com.inet.report.ReportException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The data backend of a prompt field which captures all user input
 */
public class PromptFieldModel
{
    /**
     * Receives a "ValueType" event from setPromptType; it must be set before that method is
     * called, or the call throws a NullPointerException.
     */
    private PropertyChangeListener changeListener;

    /**
     * Resolved with getValue on each access, so every read and write goes to the field the
     * reference currently points to.
     */
    private EngineSource<PromptField> promptFieldRef; // The promptfield that will hold the current infos

    /**
     * Assigned by init or setDefaultValueProvider from createReference; getDefaultValueProvider
     * and apply treat a null reference the same as a reference to no provider.
     */
    private EngineSource<DynamicValueProvider> defaultValueProviderRef = null;

    private boolean passwordField;

    private int promptType;

    private int discreteOrRangeType;

    private boolean useRange;

    /**
     * Read from the field in init, and written back by apply only while useRange is true.
     */
    private Object minRangeValue = null;

    private Object maxRangeValue = null;

    private String name = null;

    private String promptText = null;

    /**
     * Edited by row index from the dialog; apply copies it into the field only while the field has
     * no default value provider.
     */
    private ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>();

    private boolean editable;

    private boolean allowMultipleValues;

    private boolean descriptionOnly;

    private String sql;

    private PromptField cascadingParent;

    private DatabaseField valueField;

    private DatabaseField descriptionField;

    private int sortIndex;

    /**
     * Holds an engine reference for each formula default value whose underlying formula field is
     * not null; entries are added in addDefaultValue and dropped when their row is removed.
     */
    private Map<DefaultValue, EngineSource<FormulaField>> formulaFieldRefs = new HashMap<DefaultValue, EngineSource<FormulaField>>();

    /**
     * Creates the engine references for the default value provider and for the formula fields of
     * default values.
     */
    private final ReportEditor factory;

    private boolean dirty;

    public PromptFieldModel( ReportEditor factory, EngineSource<PromptField> promptFieldRef )
    {
        super();
        this.factory = factory;
        this.promptFieldRef = promptFieldRef;

        // init reads the field through promptFieldRef, so the reference has to be assigned before
        // this call.
        init();
    }

    public PromptField getPromptField()
    {
        return promptFieldRef.getValue();
    }

    public boolean isPasswordField()
    {
        return passwordField;
    }

    public void setPasswordField( boolean passwordField )
    {
        this.passwordField = passwordField;
    }

    public DynamicValueProvider getDefaultValueProvider()
    {
        if( defaultValueProviderRef != null )
        {
            return defaultValueProviderRef.getValue();
        }
        return null;
    }

    public void setDefaultValueProvider( DynamicValueProvider dynamicValueProvider )
    {
        // Replaces any earlier reference with a new one wrapping the given provider.
        defaultValueProviderRef = factory.createReference( dynamicValueProvider );
    }

    public int getPromptType()
    {
        return promptType;
    }

    public void setPromptType( int promptType )
    {
        // Unlike the other setters, a changed type is written to the engine field at once; an
        // unchanged type skips the engine call but still fires the event.
        if( promptType != this.promptType )
        {
            promptFieldRef.getValue().setPromptType( promptType );
        }
        this.promptType = promptType;
        changeListener.propertyChange(
                                       new PropertyChangeEvent( this, "ValueType",
                                                                this.promptType, promptType ) );
    }

    public int getDiscreteOrRangeType()
    {
        return discreteOrRangeType;
    }

    public void setDiscreteOrRangeType( int discreteOrRangeType )
    {
        this.discreteOrRangeType = discreteOrRangeType;
    }

    public boolean isUseRange()
    {
        return useRange;
    }

    public void setUseRange( boolean useRange )
    {
        this.useRange = useRange;
    }

    public Object getMinRangeValue()
    {
        return minRangeValue;
    }

    public void setMinRangeValue( Object minRangeValue )
    {
        this.minRangeValue = minRangeValue;
    }

    public Object getMaxRangeValue()
    {
        return maxRangeValue;
    }

    public void setMaxRangeValue( Object maxRangeValue )
    {
        this.maxRangeValue = maxRangeValue;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getPromptText()
    {
        return promptText;
    }

    public void setPromptText( String promptText )
    {
        this.promptText = promptText;
    }

    public int getDefaultValueCount()
    {
        return defaultValues.size();
    }

    public void removeDefaultValue( int selRow )
    {
        // ArrayList.remove shifts later rows up by one, so row 3 becomes row 2; an index outside 0
        // to count-1 throws IndexOutOfBoundsException before the map is touched.
        DefaultValue defaultValue = defaultValues.remove( selRow );
        formulaFieldRefs.remove( defaultValue );
    }

    public void addDefaultValue( DefaultValue newValue )
    {
        defaultValues.add( newValue );
        // Only formula default values with an underlying formula field get a reference; any other
        // value is stored in the list alone.
        if( newValue instanceof FormulaDefaultValue )
        {
            FormulaField underlyingFormulaField = ( (FormulaDefaultValue)newValue ).getUnderlyingFormulaField();
            if( underlyingFormulaField != null )
            {
                formulaFieldRefs.put( newValue, factory.createReference( underlyingFormulaField ) );
            }
        }
    }

    public DefaultValue getDefaultValue( int row )
    {
        return defaultValues.get( row );
    }

    public void setEditable( boolean editable )
    {
        this.editable = editable;

    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setAllowMultipleValues( boolean allowMultipleValues )
    {
        this.allowMultipleValues = allowMultipleValues;
    }

    public boolean isAllowMultipleValues()
    {
        return allowMultipleValues;
    }

    public void setDescriptionOnly( boolean descriptionOnly )
    {
        this.descriptionOnly = descriptionOnly;
    }

    public boolean isDescriptionOnly()
    {
        return descriptionOnly;
    }

    /**
     * transfers all our current values into the underlying promptfield
     * 
     * @throws ReportException if the values can not be set on the promptfield
     */
    public void apply() throws ReportException
    {
        // Resets flags, provider and prompt text to defaults before the model's values are
        // written; name and prompt type are not part of the reset and are set directly below.
        resetField();
        PromptField field = promptFieldRef.getValue();
        field.setName( name );
        // setPromptType may already have pushed this type, in which case the call is skipped.
        if( promptType != field.getPromptType() )
        {
            field.setPromptType( promptType );
        }
        field.setDiscreteOrRangeType( discreteOrRangeType );
        field.setPasswordField( passwordField );

        field.setUseRange( useRange );
        // Range bounds are passed to the field only when ranges are enabled; otherwise the model's
        // bounds are not written.
        if( useRange )
        {
            field.setMinMaxRangeValues( minRangeValue, maxRangeValue );
        }

        field.setAllowMultipleValues( allowMultipleValues );
        // A null reference and a reference to no provider both set the field's provider to null.
        field.setDefaultValueProvider( defaultValueProviderRef != null ? defaultValueProviderRef.getValue() : null );

        field.setDescriptionOnly( descriptionOnly );
        field.setPromptText( promptText );
        field.setEditable( editable );

        // Reads back the provider just set; when there is one, the model's default value list is
        // not written to the field.
        if( field.getDefaultValueProvider() == null )
        {
            field.setDefaultValues( defaultValues.toArray( new DefaultValue[defaultValues.size()] ) );
        }
    }

    private void resetField()
    {
        // Reset state: no range, single value, no provider, not description-only,
        // discrete-or-range type 0, editable, not a password, no prompt text.
        PromptField field = promptFieldRef.getValue();
        field.setUseRange( false );
        field.setAllowMultipleValues( false );
        field.setDefaultValueProvider( null );
        field.setDescriptionOnly( false );
        field.setDiscreteOrRangeType( 0 );
        field.setEditable( true );
        field.setPasswordField( false );
        field.setPromptText( null );
    }

    /**
     * initializes the members with the current values from the underlying promptfield
     */
    protected void init()
    {
        PromptField field = promptFieldRef.getValue();
        passwordField = field.isPasswordField();

        // When the reference is null or points to no provider, the field's default values are
        // copied into the list; otherwise the list stays empty.
        defaultValueProviderRef = factory.createReference( field.getDefaultValueProvider() );
        if( (defaultValueProviderRef == null || defaultValueProviderRef.getValue() == null)
            && field.getDefaultValues() != null )
            defaultValues.addAll( Arrays.asList( field.getDefaultValues() ) );

        promptType = field.getPromptType();
        discreteOrRangeType = field.getDiscreteOrRangeType();
        useRange = field.getUseRange();
        // If reading a bound throws ReportException, later bounds keep their earlier values. A
        // failure on the minimum leaves both null; a failure on the maximum keeps the minimum just
        // read and leaves the maximum null.
        try
        {
            minRangeValue = field.getMinRangeValue();
            maxRangeValue = field.getMaxRangeValue();
        }
        catch( ReportException e )
        {
            // -- do nothing here -- 
        }
        name = field.getName();
        promptText = field.getPromptText();

        editable = field.isEditable();
        allowMultipleValues = field.getAllowMultipleValues();
        descriptionOnly = field.isDescriptionOnly();
    }

    /**
     * SQL text, cascading parent, value and description fields, sort index and dirty flag are only
     * stored in this model; apply does not write them to the prompt field.
     */
    public void setSql( String text )
    {
        sql = text;
    }

    public String getSql()
    {
        return sql;
    }

    PromptField getCascadingParent()
    {
        return cascadingParent;
    }

    void setCascadingParent( PromptField cascadingParent )
    {
        this.cascadingParent = cascadingParent;
    }

    DatabaseField getValueField()
    {
        return valueField;
    }

    void setValueField( DatabaseField valueField )
    {
        this.valueField = valueField;
    }

    DatabaseField getDescriptionField()
    {
        return descriptionField;
    }

    void setDescriptionField( DatabaseField descriptionField )
    {
        this.descriptionField = descriptionField;
    }

    int getSortIndex()
    {
        return sortIndex;
    }

    void setSortIndex( int sortIndex )
    {
        this.sortIndex = sortIndex;
    }

    void setChangeListener( PropertyChangeListener changeListener )
    {
        this.changeListener = changeListener;
    }

    void setDirty( boolean dirty )
    {
        this.dirty = dirty;
    }

    boolean isDirty()
    {
        return dirty;
    }
}
