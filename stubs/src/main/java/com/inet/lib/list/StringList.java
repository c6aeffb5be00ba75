/*
 * Stand-in for the library's list of strings.
 */
package com.inet.lib.list;

import java.util.ArrayList;

/**
 * A list of strings.
 */
public class StringList extends ArrayList<String>
{
    /**
     * Appends a string.
     * @param value the string
     */
    public void addElement( String value )
    {
        add( value );
    }
}
