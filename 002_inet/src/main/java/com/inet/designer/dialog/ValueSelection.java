package com.inet.designer.dialog;

import com.inet.designer.editor.EditorSelection;

/**
 * A selection of fixed values, for property editors that show values which are not elements of the report.
 */
public class ValueSelection implements EditorSelection
{
    private final Object[] values;

    /**
     * Creates the selection.
     * @param values the selected values
     */
    public ValueSelection( Object[] values )
    {
        // The array is stored as given, not copied, so it stays shared with the caller.
        this.values = values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getValues()
    {
        return values;
    }
}
