/*
 * Stand-in for the HTML library's value of the class attribute.
 */
package com.inet.html.parser.converter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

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
     * Returns the class names in lower case, since class names match without regard to case.
     * @return the names
     */
    public List<String> getClassNames()
    {
        return Arrays.stream( classNames ).map( name -> name.toLowerCase( Locale.ROOT ) ).collect( Collectors.toList() );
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
