package com.inet.adhoc.io;

import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.xml.XMLValue;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Defines the methods for an Ad Hoc server request. See the {@link DefaultRequest} class for an implementation of the interface.
 * 
 *
 */
public interface AdHocRequest extends XMLValue {

    /**
     * @return the command that should be performed on the server
     */
    public ServerCommand getCommand();

    /**
     * Gets optional, additional properties that are exchanged between client and server.
     * 
     * @return properties that are added to this adhoc request.
     */
    public HashMap<String, XMLValue> getProperties();

    /**
     * @return the Page data, which is needed by the server to process the current request or null, if the page is not needed
     */
    public Page getPage();

    /**
     * Returns this request as a DOM Element
     * 
     * @param doc The DOM document creating the element
     * @param locale the locale
     * @return an Element representing this class
     */
    @Override
    Element toXml( Document doc, Locale locale );

    /**
     * Test if designer request.
     *
     * @return true, if remote designer request.
     */
    boolean isDesigner();

    /**
     * Enables remoter designer request.
     */
    void enableDesigner();
}
