package com.inet.adhoc.base.xml;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLValue wrapper for a boolean value. It is simply stored as a text content of a dedicated element.
 */
public class XMLBoolean implements XMLValue {

    private Boolean value;

    /**
     * Constructor.
     * 
     * @param value the string value
     */
    public XMLBoolean( String value ) {
        // Any text other than a case-insensitive "true", including null, gives false.
        this.value = Boolean.valueOf( value );
    }
    
    /**
     * Constructor.
     * 
     * @param value the boolean value
     */
    public XMLBoolean( boolean value ) {
        // Stored as text with Boolean.toString, so it reads back through the String constructor.
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        Element elem = document.createElement( ElementName.BooleanValue.name() );
        elem.setTextContent( value.toString() );
        return elem;
    }

    /**
     * @return the value
     */
    public boolean getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "XMLBoolean(" + value.toString() + ")";
    }

}
