package com.inet.adhoc.base.xml;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLValue wrapper for a integer value. It is simply stored as a text content of a dedicated element.
 */
public class XMLInteger implements XMLValue {

    private Integer value;

    /**
     * Constructor.
     * 
     * @param value the string value
     */
    public XMLInteger( String value ) {
        // Throws NumberFormatException for text that is not a valid int.
        this.value = Integer.valueOf( value );
    }
    
    /**
     * Constructor.
     * 
     * @param value the int value
     */
    public XMLInteger( int value ) {
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        Element elem = document.createElement( ElementName.IntegerValue.name() );
        elem.setTextContent( value.toString() );
        return elem;
    }

    /**
     * @return the value
     */
    public int getValue() {
        // Unboxes the value, so it cannot be null here, as both constructors set it.
        return value.intValue();
    }

    @Override
    public String toString() {
        return "XMLInteger(" + value.toString() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // hashCode is not overridden, so equal instances may hash differently.
        return (obj instanceof XMLInteger) && ((XMLInteger)obj).value.equals(value);
    }
}
