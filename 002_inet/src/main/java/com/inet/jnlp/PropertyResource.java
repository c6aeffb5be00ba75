package com.inet.jnlp;

/**
 * Product of JnlpFactory, designed to create client files.
 *
 */
public class PropertyResource implements JnlpElement
{

    private final String name;

    private final String value;

    /**
     * @param name the property name
     * @param value the property value
     */
    public PropertyResource( String name, String value )
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Name and value are written verbatim, so callers encode them first, as fillFromRequest()
     * does. sessionSuffix is ignored.
     */
    @Override
    public String toXml( String sessionSuffix )
    {
        return "<property name=\"" + name + "\" value=\"" + value + "\"/>";
    }

}
