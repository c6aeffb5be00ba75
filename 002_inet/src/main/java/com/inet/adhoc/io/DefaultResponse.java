/*
 * Carries a server answer: an optional page, a property map and the lists of enabled and available
 * page types, and converts it to and from a DOM element. toXml writes a Response element, and load
 * reads its children back in any order, choosing the field by element name. isOk judges success
 * from the KEY_RESPONSE property alone.
 */
package com.inet.adhoc.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The default implementation of a {@link Response}.
 * 
 *
 */
public class DefaultResponse implements Response {

    /**
     * May be null when set through the constructor; after load both lists are non-null.
     */
    private List<PageType> availablePages;

    private Page page;

    private List<PageType> enabledPages;

    private HashMap<String, XMLValue> properties;

    /**
     * Create a new DefaultResponse
     * 
     * @param availablePages the available pages
     * @param page the page to display
     * @param enabledPages the enabled pages
     * @param properties the properties
     */
    public DefaultResponse( List<PageType> availablePages, Page page, List<PageType> enabledPages, HashMap<String, XMLValue> properties ) {
        super();
        this.availablePages = availablePages;
        this.page = page;
        this.enabledPages = enabledPages;
        this.properties = properties;
    }

    /**
     * Empty constructor for reading the response from XML.
     */
    public DefaultResponse() {
        //for reading from XML
    }

    @Override
    public List<PageType> getAvailablePages() {
        return availablePages;
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public List<PageType> getEnabledPages() {
        return enabledPages;
    }

    @Override
    public HashMap<String, XMLValue> getProperties() {
        return properties;
    }

    @Override
    public Element toXml( Document doc, Locale locale ) {
        Element root = doc.createElement( ElementName.Response.name() );
        // Children go out as page, properties, then one EnabledPageType and one AvailablePageType
        // element per list entry, each holding the constant name, so a list holding only Report
        // becomes one element with text Report.
        if( page != null ) {
            root.appendChild( page.toXml( doc, locale ) );
        }
        root.appendChild( XmlUtil.toXmlElement( doc, properties, locale ) );
        if( enabledPages != null ) {
            for( PageType type : enabledPages ) {
                Element enabled = doc.createElement( ElementName.EnabledPageType.name() );
                enabled.setTextContent( type.name() );
                root.appendChild( enabled );
            }
        }
        if( availablePages != null ) {
            for( PageType type : availablePages ) {
                Element enabled = doc.createElement( ElementName.AvailablePageType.name() );
                enabled.setTextContent( type.name() );
                root.appendChild( enabled );
            }
        }
        return root;
    }

    @Override
    public void load( Element root ) {
        // Both lists are replaced before parsing, so they end up empty, not null, when the element
        // has no such children; page and properties keep earlier values when their element is
        // missing.
        enabledPages = new ArrayList<PageType>();
        availablePages = new ArrayList<PageType>();
        NodeList children = root.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( child.getNodeType() != Node.ELEMENT_NODE ) {
                continue;
            }
            // valueOf throws for child elements that are not ElementName constants.
            ElementName element = ElementName.valueOf( child.getNodeName() );
            switch( element ) {
                case Page:
                    page = new Page();
                    page.fromXml( (Element)child );
                    break;
                case Properties:
                    properties = XmlUtil.parseProperties( (Element)child );
                    break;
                case EnabledPageType:
                    // Each element adds one entry in document order, and duplicates are kept;
                    // PageType.valueOf throws if the text is not an exact constant name.
                    enabledPages.add( PageType.valueOf( child.getTextContent() ) );
                    break;
                case AvailablePageType:
                    availablePages.add( PageType.valueOf( child.getTextContent() ) );
                    break;

                // Other known element names, such as Command, are ignored.
                default:
                    break;
            }
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof DefaultResponse) ) {
            return false;
        }
        // Lists compare by content and order through List.equals, so two lists with the same page
        // types in another order differ.
        DefaultResponse resp = (DefaultResponse)obj;
        // Null fields are equal only to null fields.
        return Objects.equals( availablePages, resp.availablePages ) && Objects.equals( page, resp.page ) && Objects.equals( enabledPages, resp.enabledPages ) && Objects.equals( properties, resp.properties );
    }

    @Override
    public boolean isOk() {
        // A response with no properties at all counts as success.
        if( properties == null ) {
            return true;
        }
        // The stored value must be an XMLString or the cast throws; a missing key counts as OK,
        // while VALUE_RESPONSE_MESSAGE or VALUE_RESPONSE_INVALID, as ErrorResponse writes them,
        // give false.
        XMLString value = (XMLString)properties.get( "KEY_RESPONSE" );
        return value == null || "VALUE_RESPONSE_OK".equals( value.getValue() );
    }
}
