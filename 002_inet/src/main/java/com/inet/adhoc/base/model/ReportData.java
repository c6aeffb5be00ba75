/*
 * Holds a byte payload with an optional file name and converts them to and from XML. toXml writes
 * a reportData element with optional filename and zipdata children. fromXml walks the children of
 * such an element, maps each child name to an entry through parseEntryName, and fills the matching
 * field. Either part may be absent, and isEmpty2 reports true only when both are.
 */
package com.inet.adhoc.base.model;

import java.util.Locale;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLByteArray;

/**
 * Contains byte array data and a file name.
 */
public class ReportData extends ModelElement {

    /**
     * The constant names are the child element names, so valueOf in parseEntryName maps an element
     * name straight to an entry.
     */
    private enum ReportDataEntry {filename, zipdata}

    private byte[] zipData;

    private String fileName;

    /**
     * Create a new instance from a byte-array of data.
     * 
     * @param zipData the data
     * @param fileName the file-name
     */
    public ReportData(byte[] zipData, String fileName) {
        this.zipData = zipData;
        this.fileName = fileName;
    }

    @Override
    public ModelElement copyModel() {
        // The copy refers to the same byte array and file name as this instance.
        return new ReportData( zipData, fileName);
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        Element element = xmlDoc.createElement( ElementName.reportData.name() );
        if (fileName != null) {
            Element subelement = xmlDoc.createElement( ReportDataEntry.filename.name() );
            element.appendChild( subelement );
            // The file name is stored as CDATA, and fromXml reads it back by casting the first
            // child of the filename element to a CDATASection.
            subelement.appendChild( xmlDoc.createCDATASection( fileName ) );
        }
        if (zipData != null) {
            Element subelement = xmlDoc.createElement( ReportDataEntry.zipdata.name());
            // The bytes are nested one level down, encoded by XMLByteArray, so fromXml decodes the
            // first element inside zipdata.
            subelement.appendChild( (new XMLByteArray( zipData )).toXml( xmlDoc, locale ) );
            element.appendChild( subelement );
        }
        return element;
    }

    /**
     * Returns null for any name that is not an entry, such as the name of a text node, because
     * valueOf throws and the exception is caught.
     */
    private static ReportDataEntry parseEntryName( Node child ) {
        String name = child.getNodeName();
        try {
            return ReportDataEntry.valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void fromXml( Element xml ) {
        // An element with another name is ignored and leaves both fields unchanged.
        if (!xml.getNodeName().equals( ElementName.reportData.name() )) {
            return;
        }
        NodeList children = xml.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            ReportDataEntry name = parseEntryName( child );
            if( child instanceof Element ) {
                 switch (name) {
                     case filename:
                         fileName = ((CDATASection)child.getFirstChild()).getData();
                         break;
                     case zipdata:
                         XMLByteArray array = new XMLByteArray( null );
                         array.fromXml( XmlUtil.firstElement( (Element)child ) );
                         zipData = array.getBytes();
                         break;
                 }
            }
        }
    }

    /**
     * @return a byte[] containing some type of data
     */
    public byte[] getZipData() {
        return zipData;
    }

    @Override
    public boolean isEmpty2() {
        return zipData == null && fileName == null;
    }

}
