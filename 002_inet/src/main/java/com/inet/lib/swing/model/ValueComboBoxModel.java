package com.inet.lib.swing.model;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model whose items each carry an int value.
 */
public class ValueComboBoxModel extends DefaultComboBoxModel {

    private int[] values;

    /**
     * Constructs the model from an array that alternates items and their Integer values.
     * 
     * @param items alternating items and Integer values
     */
    public ValueComboBoxModel( Object[] items ) {
        // Items and values alternate, so the length must be even; {"A", 1, "B", 2} gives elements
        // A and B with values {1, 2}.
        if( items.length % 2 != 0 ) {
            throw new IllegalArgumentException();
        }
        values = new int[items.length / 2];
        for( int i = 0; i < items.length; i += 2 ) {
            super.addElement( items[i + 0] );
            // Every odd slot must be a non-null Integer to unbox.
            values[i / 2] = (Integer)items[i + 1];
        }
    }
}
