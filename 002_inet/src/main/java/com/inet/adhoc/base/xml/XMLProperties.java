package com.inet.adhoc.base.xml;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLValue wrapper for a {@link java.util.Properties} value. Each entry is stored as a key string element followed
 * by a value string element.
 */
public class XMLProperties implements XMLValue {

    /**
     * Never null, and the wrapped object is shared, so fromXml changes the caller's Properties.
     */
    private final Properties properties;

    /**
     * Wrapper for Properties, which need to be available as XMLValue.
     *
     * @param properties the properties object, must not be <code>null</code>.
     */
    public XMLProperties( Properties properties ) {
        if( properties == null ) {
            throw new IllegalArgumentException( "'exprProps' is null" );
        }
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        Element pElement = document.createElement( ElementName.PropertiesValue.name() );
        for( Map.Entry<Object, Object> entry : properties.entrySet() ) {
            // Keys and values must be Strings, or the cast throws ClassCastException.
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            XMLString xmlKey = new XMLString( key );
            XMLString xmlValue = new XMLString( value );
            // Each key is followed by its value, and fromXml depends on that pairing.
            pElement.appendChild( xmlKey.toXml( document, locale ) );
            pElement.appendChild( xmlValue.toXml( document, locale ) );
        }
        return pElement;
    }

    /**
     * Replaces the properties with the key/value pairs of the given element.
     *
     * @param root the element to read
     */
    public void fromXml( Element root ) {
        NodeList nodes = root.getChildNodes();
        // Clears first, so entries missing from the XML are dropped.
        properties.clear();
        // Reads the children two at a time as key and value, and an odd last child is ignored.
        // Whitespace text nodes would shift the pairing.
        for( int i = 0; i < nodes.getLength() - 1; i = i + 2 ) {
            Node xmlKey = nodes.item( i );
            Node xmlValue = nodes.item( i + 1 );
            properties.setProperty( xmlKey.getTextContent(), xmlValue.getTextContent() );
        }
    }

    public Properties getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return "XMLProperties(" + properties.toString() + ")";
    }

}
