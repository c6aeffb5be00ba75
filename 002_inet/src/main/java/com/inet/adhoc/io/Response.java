package com.inet.adhoc.io;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A response is returned on a request to the server.
 * 
 * @see RequestProcessor
 * 
 *
 */
public interface Response extends XMLValue {

    /**
     * @return the Page data, which is needed by the client to process the current response or null, if the page is not needed
     */
    public Page getPage();

    /**
     * @return Gets optional, additional properties that are exchanged between client and server.
     */
    public HashMap<String, XMLValue> getProperties();

    /**
     * @return the list of page types that are enabled in the current user choices or null
     */
    public List<PageType> getEnabledPages();

    /**
     * @return the list of page types that are available in the current user choices or null
     */
    public List<PageType> getAvailablePages();

    /**
     * Check whether this Response is a valid result or some error occurred.
     * 
     * @return True, if this Response does not signal an error
     */
    boolean isOk();

    /**
     * Returns this response as a DOM Element
     * 
     * @param doc The DOM document creating the element
     * @param locale the locale
     * @return an Element representing this class
     */
    @Override
    public Element toXml( Document doc, Locale locale );

    /**
     * Reads this Response from a XML element previously created by {@link #toXml(Document, Locale)}.
     * 
     * @param xmlRoot an Element created by {@link #toXml(Document, Locale)}.
     */
    public void load( Element xmlRoot );
}
