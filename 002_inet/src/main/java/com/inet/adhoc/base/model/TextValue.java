/*
 * Wraps one string, which is stored in XML as a String element containing the element produced by
 * XMLString.
 */
package com.inet.adhoc.base.model;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLString;

/**
 * A model element holding a single text.
 */
public class TextValue extends ModelElement {

    private String text;

    public TextValue() {
        super();
    }

    public TextValue( String text ) {
        this.text = text;
    }

    @Override
    public void fromXml( Element xml ) {
        // The initial value is replaced by whatever fromXml reads from the first child element.
        XMLString value = new XMLString( "" );
        // Reads the XMLString element written by toXml, which is the first child element of the
        // String element.
        value.fromXml( XmlUtil.firstElement( xml ) );
        this.text = value.getValue();
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        XMLString xmlString = new XMLString( text );
        Element element = xmlDoc.createElement( ElementName.String.name() );
        element.appendChild( xmlString.toXml( xmlDoc, locale ) );
        return element;
    }

    @Override
    public ModelElement copyModel() {
        // Returns this instance itself rather than a new TextValue.
        return this;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isEmpty2() {
        // Always reports non-empty, even when the text is null.
        return false;
    }
}
