package com.inet.lib.swing.model;

import javax.swing.DefaultListModel;

/**
 * A list model of names, each with a value.
 */
public class NamedValueListModel extends DefaultListModel<Object>
{
    private static final long serialVersionUID = 1L;

    private final Object[] values;

    /**
     * Creates the model.
     *
     * @param namesAndValues names and values alternating, like {"Sum", 0, "Avg", 1}
     * @throws IllegalArgumentException if the count is odd
     */
    public NamedValueListModel( Object[] namesAndValues )
    {
        if( namesAndValues.length % 2 != 0 )
        {
            throw new IllegalArgumentException( "names and values must alternate" );
        }
        values = new Object[namesAndValues.length / 2];
        for( int i = 0; i < namesAndValues.length; i += 2 )
        {
            addElement( namesAndValues[i] );
            // The value at i / 2 matches the list index of its name: {"Sum", 0, "Avg", 1} puts
            // "Sum" at 0 with value 0.
            values[i / 2] = namesAndValues[i + 1];
        }
    }

    /**
     * Returns the value of the name at an index.
     *
     * @param index the index
     * @return the value
     */
    public Object getValue( int index )
    {
        // Values are fixed at construction, so the index must be below the number of pairs given
        // then.
        return values[index];
    }
}
