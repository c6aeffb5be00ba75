/*
 * Stand-in for the HTML library's element helpers.
 */
package com.inet.html.utils;

import javax.swing.text.Element;

/**
 * Helpers for document elements.
 */
public class ElementUtils
{
    /**
     * Returns some children of an element: the one at start and the count children after it.
     * @param parent the element
     * @param start the index of the first child
     * @param count the number of children after the first
     * @return the children
     */
    public static Element[] getChildren( Element parent, int start, int count )
    {
        Element[] children = new Element[Math.max( 0, count + 1 )];
        for( int i = 0; i < children.length; i++ )
        {
            children[i] = parent.getElement( start + i );
        }
        return children;
    }
}
