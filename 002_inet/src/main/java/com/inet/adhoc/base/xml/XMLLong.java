package com.inet.adhoc.base.xml;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLValue wrapper for a long value. It is simply stored as a text content of a dedicated element.
 */
public class XMLLong implements XMLValue {

    private Long value;

    /**
     * Constructor.
     * 
     * @param value the string value
     */
    public XMLLong( String value ) {
        // Throws NumberFormatException for text that is not a valid long.
        this.value = Long.valueOf( value );
    }
    
    /**
     * Constructor.
     * 
     * @param value the long value
     */
    public XMLLong( long value ) {
        // Stored as decimal text, which the String constructor reads back.
        this.value = value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        Element elem = document.createElement( ElementName.LongValue.name() );
        elem.setTextContent( value.toString() );
        return elem;
    }

    /**
     * @return the value
     */
    public long getValue() {
        return value.longValue();
    }

    @Override
    public String toString() {
        return "XMLLong(" + value.toString() + ")";
    }

}
