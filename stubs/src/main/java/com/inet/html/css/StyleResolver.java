/*
 * Stand-in for the HTML library's style resolver: finds the CSS value of an element, inherited from its parents
 * where the element does not define it.
 */
package com.inet.html.css;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * Resolves the style values of elements.
 */
public class StyleResolver
{
    /**
     * Returns the value of an attribute of an element or, if the element does not define it, of its nearest parent
     * that does.
     * @param element the element
     * @param key the attribute key, e.g. a {@link CSS.Attribute}
     * @return the value or null
     */
    public Object getValue( Element element, Object key )
    {
        for( Element e = element; e != null; e = e.getParentElement() )
        {
            AttributeSet attributes = e.getAttributes();
            Object value = attributes.isDefined( key ) ? attributes.getAttribute( key ) : null;
            if( value != null )
            {
                return value;
            }
        }
        return null;
    }
}
