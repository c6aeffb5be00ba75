/*
 * Stand-in for the viewer's prompt description: one report parameter that the viewer asks for, with its defaults
 * and the chosen value.
 */
package com.inet.viewer;

import java.io.Serializable;

/**
 * A prompt of a report: name, texts, default values and the value that the user chose.
 */
public class PromptData implements Serializable
{
    private final boolean notUsed;

    private String name;

    private String displayName;

    private String subreportName;

    private String promptText;

    private String[] defaultValues;

    private String[] descriptions;

    private int valueType;

    private boolean discrete;

    private boolean range;

    private boolean multi;

    private boolean editable;

    private boolean onlyDescriptions;

    private boolean informix;

    private String editMask;

    private String minValue;

    private String maxValue;

    private String cascadingParent;

    private Object chosenValue;

    /**
     * Creates the placeholder of a prompt that is not used.
     * @param notUsed true
     */
    public PromptData( boolean notUsed )
    {
        this.notUsed = notUsed;
    }

    /**
     * Creates a prompt whose display name is its name.
     * @param name the name
     * @param subreportName the name of the subreport, "" for the main report
     * @param promptText the text shown to the user
     * @param defaultValues the default values
     * @param descriptions the descriptions of the default values
     * @param valueType the value type
     * @param discrete whether single values can be entered
     * @param range whether ranges can be entered
     * @param multi whether several values can be entered
     * @param editable whether values other than the defaults can be entered
     * @param onlyDescriptions whether only the descriptions are shown
     * @param informix whether it is an Informix procedure parameter
     * @param editMask the edit mask
     * @param minValue the minimum value or null
     * @param maxValue the maximum value or null
     */
    public PromptData( String name, String subreportName, String promptText, String[] defaultValues, String[] descriptions,
                       int valueType, boolean discrete, boolean range, boolean multi, boolean editable, boolean onlyDescriptions,
                       boolean informix, String editMask, String minValue, String maxValue )
    {
        this( name, name, subreportName, promptText, defaultValues, descriptions, valueType, discrete, range, multi, editable,
              onlyDescriptions, informix, editMask, minValue, maxValue );
    }

    /**
     * Creates a prompt.
     * @param name the name
     * @param displayName the name shown to the user
     * @param subreportName the name of the subreport, "" for the main report
     * @param promptText the text shown to the user
     * @param defaultValues the default values
     * @param descriptions the descriptions of the default values
     * @param valueType the value type
     * @param discrete whether single values can be entered
     * @param range whether ranges can be entered
     * @param multi whether several values can be entered
     * @param editable whether values other than the defaults can be entered
     * @param onlyDescriptions whether only the descriptions are shown
     * @param informix whether it is an Informix procedure parameter
     * @param editMask the edit mask
     * @param minValue the minimum value or null
     * @param maxValue the maximum value or null
     */
    public PromptData( String name, String displayName, String subreportName, String promptText, String[] defaultValues,
                       String[] descriptions, int valueType, boolean discrete, boolean range, boolean multi, boolean editable,
                       boolean onlyDescriptions, boolean informix, String editMask, String minValue, String maxValue )
    {
        this.notUsed = false;
        this.name = name;
        this.displayName = displayName;
        this.subreportName = subreportName;
        this.promptText = promptText;
        this.defaultValues = defaultValues;
        this.descriptions = descriptions;
        this.valueType = valueType;
        this.discrete = discrete;
        this.range = range;
        this.multi = multi;
        this.editable = editable;
        this.onlyDescriptions = onlyDescriptions;
        this.informix = informix;
        this.editMask = editMask;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Returns whether this is the placeholder of a prompt that is not used.
     * @return true if not used
     */
    public boolean isNotUsed()
    {
        return notUsed;
    }

    /**
     * Returns the name.
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the name shown to the user.
     * @return the display name
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Returns the text shown to the user.
     * @return the prompt text
     */
    public String getPromptText()
    {
        return promptText;
    }

    /**
     * Returns the default values.
     * @return the default values
     */
    public String[] getDefaultValues()
    {
        return defaultValues;
    }

    /**
     * Returns the value type.
     * @return the value type
     */
    public int getValueType()
    {
        return valueType;
    }

    /**
     * Sets the name of the prompt that this prompt depends on.
     * @param cascadingParent the name or null
     */
    public void setCascadingParent( String cascadingParent )
    {
        this.cascadingParent = cascadingParent;
    }

    /**
     * Returns the value that the user chose.
     * @return the value or null
     */
    public Object getChosenValue()
    {
        return chosenValue;
    }

    /**
     * Sets the chosen value.
     * @param value the value
     */
    public void setChosenValues( Object value )
    {
        this.chosenValue = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return displayName != null ? displayName : String.valueOf( name );
    }
}
