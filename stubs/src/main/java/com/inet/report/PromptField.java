/*
 * Stand-in for the report engine's prompt field: keeps the settings of a prompt (parameter) and its default
 * values; asks for nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A prompt (parameter) field of a report.
 */
public class PromptField extends Field
{
    private String promptText;
    private int promptType;
    private boolean allowMultipleValues;
    private boolean descriptionOnly;
    private boolean editable;
    private boolean passwordField;
    private int discreteOrRangeType;
    private boolean useRange;
    private DynamicValueProvider defaultValueProvider;
    private String[] promptValueDescriptions;

    /**
     * Returns the text shown when asking for the value.
     * @return the text shown when asking for the value
     */
    public String getPromptText()
    {
        return promptText;
    }

    /**
     * Sets the text shown when asking for the value.
     * @param promptText the text shown when asking for the value
     */
    public void setPromptText( String promptText )
    {
        this.promptText = promptText;
    }

    /**
     * Returns the value type asked for.
     * @return the value type asked for
     */
    public int getPromptType()
    {
        return promptType;
    }

    /**
     * Sets the value type asked for.
     * @param promptType the value type asked for
     */
    public void setPromptType( int promptType )
    {
        this.promptType = promptType;
    }

    /**
     * Returns the whether several values may be given.
     * @return the whether several values may be given
     */
    public boolean getAllowMultipleValues()
    {
        return allowMultipleValues;
    }

    /**
     * Sets the whether several values may be given.
     * @param allowMultipleValues the whether several values may be given
     */
    public void setAllowMultipleValues( boolean allowMultipleValues )
    {
        this.allowMultipleValues = allowMultipleValues;
    }

    /**
     * Returns the whether only the descriptions of the default values are shown.
     * @return the whether only the descriptions of the default values are shown
     */
    public boolean isDescriptionOnly()
    {
        return descriptionOnly;
    }

    /**
     * Sets the whether only the descriptions of the default values are shown.
     * @param descriptionOnly the whether only the descriptions of the default values are shown
     */
    public void setDescriptionOnly( boolean descriptionOnly )
    {
        this.descriptionOnly = descriptionOnly;
    }

    /**
     * Returns the whether values other than the default values may be given.
     * @return the whether values other than the default values may be given
     */
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Sets the whether values other than the default values may be given.
     * @param editable the whether values other than the default values may be given
     */
    public void setEditable( boolean editable )
    {
        this.editable = editable;
    }

    /**
     * Returns the whether the value is hidden while typed.
     * @return the whether the value is hidden while typed
     */
    public boolean isPasswordField()
    {
        return passwordField;
    }

    /**
     * Sets the whether the value is hidden while typed.
     * @param passwordField the whether the value is hidden while typed
     */
    public void setPasswordField( boolean passwordField )
    {
        this.passwordField = passwordField;
    }

    /**
     * Returns the whether discrete values, ranges or both may be given.
     * @return the whether discrete values, ranges or both may be given
     */
    public int getDiscreteOrRangeType()
    {
        return discreteOrRangeType;
    }

    /**
     * Sets the whether discrete values, ranges or both may be given.
     * @param discreteOrRangeType the whether discrete values, ranges or both may be given
     */
    public void setDiscreteOrRangeType( int discreteOrRangeType )
    {
        this.discreteOrRangeType = discreteOrRangeType;
    }

    /**
     * Returns the whether the values must lie within the minimum and maximum.
     * @return the whether the values must lie within the minimum and maximum
     */
    public boolean getUseRange()
    {
        return useRange;
    }

    /**
     * Sets the whether the values must lie within the minimum and maximum.
     * @param useRange the whether the values must lie within the minimum and maximum
     */
    public void setUseRange( boolean useRange )
    {
        this.useRange = useRange;
    }

    /**
     * Returns the provider of the default values.
     * @return the provider of the default values
     */
    public DynamicValueProvider getDefaultValueProvider()
    {
        return defaultValueProvider;
    }

    /**
     * Sets the provider of the default values.
     * @param defaultValueProvider the provider of the default values
     */
    public void setDefaultValueProvider( DynamicValueProvider defaultValueProvider )
    {
        this.defaultValueProvider = defaultValueProvider;
    }

    /**
     * Returns the descriptions of the default values.
     * @return the descriptions of the default values
     */
    public String[] getPromptValueDescriptions()
    {
        return promptValueDescriptions;
    }

    /**
     * Sets the descriptions of the default values.
     * @param promptValueDescriptions the descriptions of the default values
     */
    public void setPromptValueDescriptions( String[] promptValueDescriptions )
    {
        this.promptValueDescriptions = promptValueDescriptions;
    }

    private Object minRangeValue;

    private Object maxRangeValue;

    private List<DefaultValue> defaultValues = new ArrayList<>();

    private Field field;

    private Group group;

    private Object value;

    private boolean valueSet;

    /** The stored procedures this prompt is a parameter of. */
    List<TableSource> tableSources = new ArrayList<>();

    /** The names of the parameters of the stored procedures, parallel to tableSources. */
    List<String> parameterNames = new ArrayList<>();

    /**
     * Creates a prompt field.
     * @param name the name
     * @param promptText the text shown when asking for the value
     * @param valueType the value type
     */
    PromptField( String name, String promptText, int valueType )
    {
        super( 16, name, valueType );
        setPromptText( promptText );
        setPromptType( valueType );
        setEditable( true );
    }

    @Override
    public String getRefName()
    {
        return "?" + getName();
    }

    /**
     * Returns the name with which SQL statements refer to this prompt.
     * @return the place holder
     */
    public String getPlaceholderName()
    {
        return "{" + getRefName() + "}";
    }

    /**
     * Returns the smallest value that may be given.
     * @return the minimum or null
     * @throws ReportException never in the stand-in
     */
    public Object getMinRangeValue() throws ReportException
    {
        return minRangeValue;
    }

    /**
     * Returns the largest value that may be given.
     * @return the maximum or null
     */
    public Object getMaxRangeValue()
    {
        return maxRangeValue;
    }

    /**
     * Sets the smallest and the largest value that may be given.
     * @param min the minimum
     * @param max the maximum
     */
    public void setMinMaxRangeValues( Object min, Object max )
    {
        this.minRangeValue = min;
        this.maxRangeValue = max;
    }

    /**
     * Returns the default values.
     * @return the default values
     */
    public DefaultValue[] getDefaultValues()
    {
        return defaultValues.toArray( new DefaultValue[defaultValues.size()] );
    }

    /**
     * Sets the default values.
     * @param values the default values
     */
    public void setDefaultValues( DefaultValue[] values )
    {
        defaultValues = new ArrayList<>( Arrays.asList( values == null ? new DefaultValue[0] : values ) );
    }

    /**
     * Returns the count of default values.
     * @return the count
     */
    public int getDefaultValueCount()
    {
        return defaultValues.size();
    }

    /**
     * Adds a default value.
     * @param value the default value
     */
    public void addDefaultValue( DefaultValue value )
    {
        defaultValues.add( value );
    }

    /**
     * Removes a default value.
     * @param index the position of the default value
     */
    public void removeDefaultValue( int index )
    {
        defaultValues.remove( index );
    }

    /**
     * Returns the field the values of this prompt are meant for.
     * @return the field or null
     */
    @Override
    public Field getField()
    {
        return field;
    }

    /**
     * Sets the field the values of this prompt are meant for.
     * @param field the field or null
     */
    public void setField( Field field )
    {
        this.field = field;
    }

    @Override
    public Group getGroup()
    {
        return group;
    }

    /**
     * Sets the group this prompt belongs to.
     * @param group the group or null
     */
    public void setGroup( Group group )
    {
        this.group = group;
    }

    /**
     * Sets the value of this prompt as a formula.
     * @param formula the formula, e.g. a list of values
     */
    public void setPromptValueAsFormula( String formula )
    {
        this.value = formula;
        this.valueSet = true;
    }

    /**
     * Sets the value.
     * @param value the value
     */
    public void setPromptValue( Object value )
    {
        this.value = value;
        this.valueSet = true;
    }

    /**
     * Whether a value is set.
     * @return true if a value is set
     */
    public boolean isValueSet()
    {
        return valueSet;
    }

    /**
     * Returns the value.
     * @return the value or null
     */
    public Object getValue()
    {
        return value;
    }

    /**
     * Returns the stored procedures this prompt is a parameter of.
     * @return the table sources or null if it is no parameter
     */
    public TableSource[] getTableSources()
    {
        return tableSources.isEmpty() ? null : tableSources.toArray( new TableSource[tableSources.size()] );
    }

    /**
     * Returns the names of the parameters of the stored procedures this prompt is a parameter of.
     * @return the parameter names
     */
    public String[] getStoredProceduresParameterNames()
    {
        return parameterNames.toArray( new String[parameterNames.size()] );
    }

    /**
     * Whether this prompt is a parameter of a stored procedure.
     * @return true if a parameter
     */
    public boolean isParameterOfStoredProcedure()
    {
        return !tableSources.isEmpty();
    }

    /**
     * Makes another prompt a parameter of the same stored procedures.
     * @param other the other prompt
     */
    public void copySPParametersTo( PromptField other )
    {
        other.tableSources = new ArrayList<>( tableSources );
        other.parameterNames = new ArrayList<>( parameterNames );
    }
}
