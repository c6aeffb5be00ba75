/*
 * Holds the command, optional page and property map of one Ad Hoc server request, and converts it
 * to and from a DOM element. toXml writes a Request element with Command, page and Properties
 * children. readXml fills an instance made with the empty constructor from such an element. The
 * designer flag travels as the remoteDesigner attribute and, once set by enableDesigner or
 * readXml, stays set.
 */
package com.inet.adhoc.io;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Default implementation of a {@link AdHocRequest}.
 * 
 *
 */
public class DefaultRequest implements AdHocRequest {

    /**
     * Kept as the reference the constructor or readXml received, not a copy, so later changes the
     * caller makes to the map show up in this request and in its XML.
     */
    private HashMap<String, XMLValue> properties;

    private ServerCommand command;

    private Page page;

    /**
     * Only switched from false to true; no method here clears it.
     */
    private boolean designer = false;

    /**
     * @param command the command that should be performed on the server
     * @param page the page or null
     * @param properties the properties to send to the server
     */
    public DefaultRequest( ServerCommand command, Page page, HashMap<String, XMLValue> properties ) {
        super();
        this.command = command;
        this.page = page;
        this.properties = properties;
    }

    /**
     * Empty constructor for reading the request from XML.
     */
    public DefaultRequest() {
        //for reading from XML
    }

    @Override
    public ServerCommand getCommand() {
        return command;
    }

    @Override
    public Page getPage() {
        return page;
    }

    @Override
    public HashMap<String, XMLValue> getProperties() {
        return properties;
    }

    @Override
    public Element toXml( Document doc, Locale locale ) {
        Element root = doc.createElement( ElementName.Request.name() );
        // The attribute is left out when false, so readXml gets the DOM's empty attribute value,
        // which parseBoolean treats as false.
        if( designer ) {
            root.setAttribute( AttributeName.remoteDesigner.name(), Boolean.TRUE.toString() );
        }
        if( command != null ) {
            Element commandEl = doc.createElement( ElementName.Command.name() );
            commandEl.setTextContent( command.name() );
            root.appendChild( commandEl );
        }
        if( page != null ) {
            // Each part is written only when present, so a request without a page has no Page
            // child and readXml leaves page as it was.
            root.appendChild( page.toXml( doc, locale ) );
        }
        if( properties != null ) {
            root.appendChild( XmlUtil.toXmlElement( doc, properties, locale ) );
        }
        return root;
    }

    /**
     * Reads this request from a XML element previously created by {@link #toXml(Document, Locale)}.
     * 
     * @param root the request element
     */
    public void readXml( Element root ) {
        String remDes = root.getAttribute( AttributeName.remoteDesigner.name() );
        // Only a value that parseBoolean reads as true, such as true or TRUE, sets the flag; any
        // other value leaves it unchanged rather than clearing it.
        if( remDes != null && Boolean.parseBoolean( remDes ) ) {
            designer = true;
        }
        // Fields are assigned only for the children present, so the other fields keep their
        // values, which stay null on an instance from the empty constructor.
        NodeList children = root.getChildNodes();
        for( int i = 0; i < children.getLength(); i++ ) {
            Node child = children.item( i );
            if( child.getNodeType() != Node.ELEMENT_NODE ) {
                continue;
            }
            // valueOf throws for element names that are not ElementName constants.
            ElementName element = ElementName.valueOf( child.getNodeName() );
            switch( element ) {
                case Command:
                    // The text must be the exact constant name, as toXml writes it; surrounding
                    // whitespace or an unknown name makes valueOf throw.
                    command = ServerCommand.valueOf( child.getTextContent() );
                    break;
                case Page:
                    page = new Page();
                    page.fromXml( (Element)child );
                    break;
                case Properties:
                    properties = XmlUtil.parseProperties( (Element)child );
                    break;

                // Other known element names are skipped.
                default:
                    break;
            }
        }
    }

    @Override
    public boolean equals( Object obj ) {
        if( !(obj instanceof DefaultRequest) ) {
            return false;
        }
        // The designer flag is not compared, so two requests that differ only in it are equal.
        DefaultRequest resp = (DefaultRequest)obj;
        // A request without properties equals only another request without properties.
        return command == resp.command && (page == null ? resp.page == null : page.equals( resp.page )) && (properties == null ? resp.properties == null : properties.equals( resp.properties ));
    }

    @Override
    public boolean isDesigner() {
        return designer;
    }

    @Override
    public void enableDesigner() {
        this.designer = true;
    }

    @Override
    public String toString() {
        // Builds a one-line log text: properties print as null, empty or a bracketed list of
        // key=value entries, and the page as (type:data:choices).
        StringBuilder sb = new StringBuilder( "Ad hoc request:" );
        sb.append( " Command   =" ).append( command.toString() );
        sb.append( " Designer  =" ).append( designer );
        sb.append( " Properties=" );
        if( properties == null ) {
            sb.append( "null" );
        } else if( properties.size() == 0 ) {
            sb.append( "empty" );
        } else {
            sb.append( '[' );
            for( Map.Entry<String, XMLValue> entry : properties.entrySet() ) {
                sb.append( " Entry:" ).append( entry.getKey() ).append( '=' ).append( entry.getValue() );
            }
            sb.append( ']' );
        }
        sb.append( " Page=" );
        if( page == null ) {
            sb.append( "null" );
        } else {
            sb.append( '(' ).append( page.getType() ).append( ':' ).append( page.getPageData() ).append( ':' ).append( page.getUserChoices() ).append( ')' );
        }
        return sb.toString();
    }
}
