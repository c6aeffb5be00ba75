package com.inet.search.index;

import java.util.Arrays;

/**
 * Helpers for arrays that grow.
 */
class ArrayInsert
{
    private ArrayInsert()
    {
        // static helpers only
    }

    /**
     * Returns a copy of the array with an element inserted.
     *
     * @param array the array
     * @param pos the index of the new element
     * @param element the element
     * @param <T> the type of the elements
     * @return the new array, one longer
     */
    static <T> T[] insert( T[] array, int pos, T element )
    {
        T[] result = Arrays.copyOf( array, array.length + 1 );
        // Shifts the elements from pos on one place right. pos equal to the length appends; a pos
        // below 0 or above the length throws.
        System.arraycopy( array, pos, result, pos + 1, array.length - pos );
        result[pos] = element;
        return result;
    }
}
