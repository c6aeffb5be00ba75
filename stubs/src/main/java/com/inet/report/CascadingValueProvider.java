/*
 * Stand-in for the report engine's provider of prompt values from a database field that depend on a parent
 * prompt; reads no data.
 */
package com.inet.report;

/**
 * Gives the default values of a prompt from a database field, filtered by the value of a parent prompt.
 */
public class CascadingValueProvider extends FieldValueProvider implements HasCascadingParent
{
    private final PromptField parent;

    private final CascadingSource source;

    /**
     * Creates the provider.
     * @param parent the parent prompt
     * @param source the provider of the values of the parent prompt
     * @param values the field of the values
     * @param descriptions the field of the descriptions or null
     * @param sortType 0 ascending, 1 descending, 2 original order
     */
    public CascadingValueProvider( PromptField parent, CascadingSource source, DatabaseField values, DatabaseField descriptions, int sortType )
    {
        super( values, descriptions, sortType );
        this.parent = parent;
        this.source = source;
    }

    @Override
    public PromptField getParent()
    {
        return parent;
    }
}
