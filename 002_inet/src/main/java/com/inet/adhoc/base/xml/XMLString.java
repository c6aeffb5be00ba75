package com.inet.adhoc.base.xml;

import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XMLValue wrapper for a string value. It is simply stored as a text content of a dedicated element.
 *
 */
public class XMLString implements XMLValue, Serializable {

    private String value;

    /**
     * Constructor.
     *
     * @param value the string value
     */
    public XMLString( String value ) {
        this.value = value;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        // Stored as CDATA so that markup characters do not need escaping.
        Element elem = document.createElement( ElementName.StringValue.name() );
        elem.appendChild( document.createCDATASection( ( value != null ) ? value : "" ) );
        if( value == null ) {
            // CDATA cannot carry null, so it is marked with an attribute and written as an empty
            // section.
            elem.setAttribute( "isNull", "true" );
        }
        return elem;
    }

    /**
     * Reads the value from the CDATA content of the given element.
     *
     * @param node the element to read
     */
    public void fromXml( Element node ) {
        NodeList nodes = node.getChildNodes();
        // An element with no children reads back as an empty string, not null.
        if( nodes.getLength() == 0 ) {
            value = "";
        } else {
            // The first child must be a CDATA section, or the cast throws.
            CDATASection elem = (CDATASection)nodes.item( 0 );
            value = elem.getData();
            // The isNull attribute is checked only after the data is read, so a null written by
            // toXml reads back as null.
            if( node.hasAttribute( "isNull" ) ) {
                value = null;
            }
        }
    }

    /**
     * Two null values are equal, and hashCode is not overridden.
     */
    @Override
    public boolean equals( Object obj ) {
        return obj instanceof XMLString ? ( value == null ? ( ( (XMLString)obj ).value == null ) : value
            .equals( ( (XMLString)obj ).value ) ) : false;
    }

    @Override
    public String toString() {
        // May return null.
        return value;
    }

}
