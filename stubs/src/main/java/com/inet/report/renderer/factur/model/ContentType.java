/*
 * Stand-in for the Factur-X renderer's content type of an element of the invoice model: the Java
 * type of its values and, for code lists, the valid codes with their names.
 */
package com.inet.report.renderer.factur.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The type of the content of an element of the invoice model.
 */
public class ContentType
{
    private final Class<?> representation;

    private final Map<String, String> values;

    /**
     * Creates a content type.
     * @param representation the Java type of the values, for example String or a Number type
     * @param values the valid codes mapped to their names, or null if any value is valid
     */
    public ContentType( Class<?> representation, Map<String, String> values )
    {
        this.representation = representation;
        this.values = values == null ? null : new LinkedHashMap<>( values );
    }

    /**
     * Returns the Java type of the values.
     * @return the type
     */
    public Class<?> getRepresentation()
    {
        return representation;
    }

    /**
     * Returns the valid codes.
     * @return the codes, or null if any value is valid
     */
    public List<String> getValidValues()
    {
        return values == null ? null : new ArrayList<>( values.keySet() );
    }

    /**
     * Returns the name of a code.
     * @param value the code
     * @return the name, or the code itself if it has none
     */
    public String getValueDisplayName( String value )
    {
        String name = values == null ? null : values.get( value );
        return name != null ? name : value;
    }
}
