package com.inet.adhoc.base.xml;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.XmlUtil;

/**
 * XMLValue which is used to stream a byte[] to/from XML. The byte array is stored as text content.
 */
public class XMLByteArray implements XMLValue {

    /**
     * May be null; toString reports that as 0 bytes.
     */
    private byte[] bytes;

    /**
     * Constructor.
     *
     * @param bytes to stream.
     */
    public XMLByteArray( byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Element toXml( Document document, Locale locale ) {
        // Encoded as hex text by XmlUtil, so fromXml has to decode it with the
        // matching fromHex.
        Element elem = document.createElement( ElementName.ByteArrayValue.name() );
        try {
            elem.setTextContent( XmlUtil.toHex( bytes ) );
        } catch( Exception e ) {
            // Any encoding failure turns into an unchecked exception.
            throw new IllegalStateException( "not a byte array!", e );
        }
        return elem;
    }

    /**
     * Reads the bytes from the text content of the given element.
     *
     * @param node the element to read
     */
    public void fromXml( Element node ) {
        bytes =  XmlUtil.fromHex( node.getTextContent() );
    }

    /**
     * @return the bytes
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "XMLByteArray(" + (bytes != null ? bytes.length : 0) + " bytes)";
    }

}
