package com.inet.adhoc.base.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * A report, containing specific information about it.
 */
public class ReportEntry extends NamedObject {

    private int id;

    private String url;

    private String name;

    private String displayName;

    private byte[] data;

    /**
     * Create a new instance from id, url and name.
     * 
     * @param id int
     * @param url URL
     * @param name String
     */
    public ReportEntry(int id, URL url, String name) {
        if (name == null) {
            throw new IllegalArgumentException( "null argument 'name'" );
        }

        this.id = id;
        // The URL is stored as a string and turned back into a URL only in getUrl.
        this.url = url != null ? url.toString() : null;
        this.name = name;
        // The display name always starts equal to the name, and getDisplayName ignores the locale.
        this.displayName = name;
    }

    /**
     * Default constructor.
     */
    public ReportEntry() {
    }

    /**
     * @return the report identifier.
     */
    public int getId() {
        return id;
    }

    /**
     * @return Source path of this report. Null if no path is set or it is not a valid URL.
     */
    public URL getUrl() {
        if( url == null ) {
            return null;
        }
        try {
            return new URL( url );
        } catch( MalformedURLException e ) {
            XmlUtil.logError( e );
            return null;
        }
    }

    /**
     * @return Name of report.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return Display name of report.
     */
    public String getDisplayName( Locale locale ) {
        return displayName;
    }

    /**
     * Set the report data
     *
     * @param _data byte[] of the report data.
     */
    public void setData( byte[] _data ) {
        this.data = _data;
    }

    /**
     * @return the report data (as a byte-array)
     */
    public byte[] getData2() {
        return data;
    }

    /**
     * Create a copy of this report entry.
     * 
     * @return ReportEntry
     */
    public ReportEntry deepCopy() {
        // Passing a null URL and then assigning the string directly avoids a round trip through
        // URL; the data is cloned, so the copy does not share its bytes.
        ReportEntry copy = new ReportEntry( id, null, name );
        copy.url = url;
        copy.displayName = displayName;
        copy.setData( data == null ? null : data.clone() );
        return copy;
    }

    @Override
    public Element toXml( Document xmlDoc, Locale locale ) {
        // Build the XML.
        Element element = xmlDoc.createElement( ElementName.ReportType.name() );

        AttributeName.setAttributeValue( element, AttributeName.id, String.valueOf( getId() ) );
        AttributeName.setAttributeValue( element, AttributeName.name, getName() );
        AttributeName.setAttributeValue( element, AttributeName.displayname, getDisplayName( locale ) );
        if (this.url != null) {
            AttributeName.setAttributeValue( element, AttributeName.url, this.url );
        }
        if (this.data != null) {
            // The data goes into a hex-encoded CDATA child, which fromXml decodes again.
            CDATASection section = xmlDoc.createCDATASection( XmlUtil.toHex(this.data) );
            element.appendChild( section );
        }
        return element;
    }

    @Override
    public void fromXml( Element xml ) {
        // A missing or non-numeric id attribute makes parseInt throw here.
        this.id = Integer.parseInt( AttributeName.getAttributeValue( xml, AttributeName.id ) );
        this.name = AttributeName.getAttributeValue( xml, AttributeName.name );
        this.displayName = AttributeName.getAttributeValue( xml, AttributeName.displayname );
        // The url is read only when the attribute exists, so a url already set on the entry
        // survives.
        if( xml.hasAttribute( AttributeName.url.name() ) ) {
            this.url = AttributeName.getAttributeValue( xml, AttributeName.url );
        }
        NodeList childNodes = xml.getChildNodes();
        for( int i = 0; i < childNodes.getLength(); i++ ) {
            // Only the first CDATA child is decoded; any further ones are ignored.
            if( childNodes.item( i ) instanceof CDATASection ) {
                final CDATASection cdataSection = (CDATASection)childNodes.item( i );
                this.data = XmlUtil.fromHex(cdataSection.getData());
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "Report '" + getName() + "', location:" + url;
    }

    @Override
    public boolean isEmpty2() {
        return (name == null && url == null);
    }

    @Override
    public ModelElement copyModel() {
        return deepCopy();
    }
}
