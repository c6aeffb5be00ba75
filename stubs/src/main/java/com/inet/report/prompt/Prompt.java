/*
 * Stand-in for the report engine's prompt: a parameter of a report that the user answers before
 * the report is rendered, as the engine asks for it with a prompt request.
 */
package com.inet.report.prompt;

/**
 * A prompt of a report, as the engine describes it when it asks for values.
 */
public abstract class Prompt
{
    /**
     * Returns the name of the prompt field.
     * @return the name
     */
    public abstract String getName();

    /**
     * Returns the name that is shown.
     * @return the display name
     */
    public abstract String getDisplayName();

    /**
     * Returns the name of the subreport of the prompt.
     * @return the subreport name, empty for the main report
     */
    public abstract String getSubreportName();

    /**
     * Returns the text that asks for the value.
     * @return the prompt text
     */
    public abstract String getPromptText();

    /**
     * Returns the default values, encoded as text.
     * @return the default values
     */
    public abstract String[] getDefaultValues();

    /**
     * Returns the descriptions of the default values.
     * @return the descriptions
     */
    public abstract String[] getDescs();

    /**
     * Returns the value type of the prompt.
     * @return the value type
     */
    public abstract int getValueTypeNewProt();

    /**
     * Whether single values can be entered.
     * @return the flag
     */
    public abstract boolean isDiscrete();

    /**
     * Whether ranges can be entered.
     * @return the flag
     */
    public abstract boolean isRange();

    /**
     * Whether several values can be entered.
     * @return the flag
     */
    public abstract boolean isMulti();

    /**
     * Whether values other than the default values can be entered.
     * @return the flag
     */
    public abstract boolean isEditable();

    /**
     * Whether only the descriptions of the default values are shown.
     * @return the flag
     */
    public abstract boolean isOnlyDescs();

    /**
     * Whether the prompt is of an Informix stored procedure.
     * @return the flag
     */
    public abstract boolean isInformixPrompt();

    /**
     * Whether the report does not use the prompt.
     * @return the flag
     */
    public abstract boolean isNotUsed();

    /**
     * Returns the edit mask of the values.
     * @return the edit mask
     */
    public abstract String getEditMask();

    /**
     * Returns the smallest allowed value, encoded as text.
     * @return the minimum or null
     */
    public abstract String getMinValue();

    /**
     * Returns the largest allowed value, encoded as text.
     * @return the maximum or null
     */
    public abstract String getMaxValue();

    /**
     * Returns the name of the prompt whose value this prompt's default values depend on.
     * @return the name of the cascading parent, or null
     */
    public abstract String getCascadingParent();
}
