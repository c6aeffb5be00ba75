package com.inet.lib.swing.model;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model built from alternating pairs of item and int value.
 */
public class MappedComboBoxModel extends DefaultComboBoxModel
{
    private int[] values;

    public MappedComboBoxModel( Object[] values )
    {
        // The array must hold item and value pairs, so an odd length is rejected.
        if( values.length % 2 != 0 )
        {
            throw new IllegalArgumentException();
        }
        this.values = new int[values.length / 2];
        for( int i = 0; i < values.length; i += 2 )
        {
            super.addElement( values[i + 0] );
            // Every odd slot must be an Integer; anything else fails the cast. Example: {"a", 1,
            // "b", 2} gives items a, b and values {1, 2}.
            this.values[i / 2] = (Integer)values[i + 1];
        }
    }
}
