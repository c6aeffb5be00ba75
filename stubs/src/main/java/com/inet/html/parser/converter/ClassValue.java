/*
 * Stand-in for the HTML library's value of the class attribute.
 */
package com.inet.html.parser.converter;

/**
 * The style classes of an element.
 */
public class ClassValue extends AttributeValue
{
    private final String[] classNames;

    /**
     * Creates the value.
     * @param text the class attribute, names separated by spaces
     */
    public ClassValue( String text )
    {
        this.classNames = text.trim().isEmpty() ? new String[0] : text.trim().split( "\\s+" );
    }

    /**
     * Returns the class names.
     * @return the names
     */
    public String[] getClassNames()
    {
        return classNames.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return String.join( " ", classNames );
    }
}
