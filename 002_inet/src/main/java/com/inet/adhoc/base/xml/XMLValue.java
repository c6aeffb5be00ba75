package com.inet.adhoc.base.xml;

import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface to be implemented by all wrapped contents like PageData/UserChoices.
 */
public interface XMLValue extends Serializable {

    /**
     * Serialize this XMLValue to a new element.
     * 
     * @param document the owner document
     * @param locale the current locale
     * @return the DOM element
     */
    Element toXml(Document document, Locale locale);
}
