package com.inet.adhoc.base.model;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * General information about a report.
 */
public class ReportInfo extends ModelElement {

  // null values are never stored, so a present key always has a value
  private HashMap<String, Object> properties = new HashMap<String, Object>(7) {
    // Returns the previous value like put, but a null value leaves the map unchanged, so a null
    // can never be stored and an existing entry is not cleared by a null.
    public Object putIfNotNull(String key, Object value) {
      if (value != null) {
        return super.put(key, value);
      } else {
        return null;
      }
    }

    @Override
    public Object put(String key, Object value) {
      // Every put on this map, including those made through copy and putFlag, goes through the
      // null filter, so containsKey and isEmpty reflect only real values.
      return putIfNotNull(key, value);
    }
  };

  /**
   * Returns true, if there is a nonnull property with this name
   * 
   * @param name the name of the property, used by the methods of this class
   * @return if this property exists with a value != null
   */
  public boolean hasProperty(String name) {
    // Because nulls are never stored, a present key implies a non-null value, so the XML writer
    // can use this check without testing for null.
    return properties.containsKey(name);
  }

  /**
   * @param s the report title
   */
  public void setReportTitle(String s) {
    // Passing null leaves an existing title in place; a title can be changed but never removed
    // through this setter.
    properties.put("KEY_REPORT_TITLE", s);
  }

  /**
   * @param locale the locale
   * @return the report title
   */
  public String getReportTitle(Locale locale) {
    // The locale is not used; the same stored title is returned for every locale.
    return (String)properties.get("KEY_REPORT_TITLE");
  }

  /**
   * @param s the report author
   */
  public void setAuthor(String s) {
    properties.put("KEY_AUTOR", s);
  }

  /**
   * @return the report author
   */
  public String getAuthor() {
    return (String)properties.get("KEY_AUTOR");
  }

  /**
   * @param s the comment for the report a notice for reporters
   */
  public void setComment(String s) {
    properties.put("KEY_COMMENT", s);
  }

  /**
   * @param locale the locale
   * @return the comment for the report a notice for reporters
   */
  public String getComment(Locale locale) {
    return (String)properties.get("KEY_COMMENT");
  }

  /**
   * @param b true to show the execution date in the report header, false if not
   */
  public void setShowExecutionDate(boolean b) {
    properties.put("KEY_DATE", Boolean.valueOf(b));
  }

  /**
   * @return true to show the execution date in the report header, false if not
   */
  public boolean isShowExecutionDate() {
    // An unset flag reads as false, so a flag never set and a flag set to false look the same to
    // callers, but only the set one is written to XML.
    Boolean b = (Boolean)properties.get("KEY_DATE");
    return (b != null && b.booleanValue());
  }

  /**
   * @param b true to show the execution time in the report header, false if not
   */
  public void setShowExecutionTime(boolean b) {
    properties.put("KEY_TIME", Boolean.valueOf(b));
  }

  /**
   * @return true to show the execution time in the report header, false if not
   */
  public boolean isShowExecutionTime() {
    Boolean b = (Boolean)properties.get("KEY_TIME");
    return (b != null && b.booleanValue());
  }

  /**
   * @param b true to show the page number in the report header, false if not
   */
  public void setShowPageNumber(boolean b) {
    properties.put("KEY_PAGE_NUMBER", Boolean.valueOf(b));
  }

  /**
   * @return true to show the page number in the report header, false if not
   */
  public boolean isShowPageNumber() {
    Boolean b = (Boolean)properties.get("KEY_PAGE_NUMBER");
    return (b != null && b.booleanValue());
  }

  /**
   * @param b true to show the record number in the report header, false if not
   */
  public void setShowRecordNumber(boolean b) {
    properties.put("KEY_RECORD_NUMBER", Boolean.valueOf(b));
  }

  /**
   * @return true to show the record in the report header, false if not
   */
  public boolean isShowRecordNumber() {
    Boolean b = (Boolean)properties.get("KEY_RECORD_NUMBER");
    return (b != null && b.booleanValue());
  }

  @Override
  public boolean isEmpty2() {
    // True only when no property has ever been given a non-null value; a flag set to false still
    // counts as content.
    return properties.isEmpty();
  }

  /**
   * @return a copy of this report info
   */
  public ReportInfo copy() {
    ReportInfo c = new ReportInfo();
    for (Map.Entry<String, Object> entry : this.properties.entrySet()) {
      // Values are shared, not cloned; this is enough because Strings and Booleans are immutable.
      c.properties.put(entry.getKey(), entry.getValue());
    }
    return c;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object objectToCompare) {
    if (!(objectToCompare instanceof ReportInfo)) {
      return false;
    }
    // Two infos with the same visible values can still differ: a flag explicitly set to false is
    // not equal to one left unset.
    return properties.equals(((ReportInfo)objectToCompare).properties);
  }

  @Override
  public Element toXml(Document document, Locale locale) {
    // Children are written only for properties that are present, so a round trip through fromXml
    // keeps unset flags unset.
    Element element = document.createElement(ElementName.Document.name());
    if (hasProperty("KEY_REPORT_TITLE")) {
      Element e = document.createElement(AttributeName.reportTitle.name());
      e.setTextContent(getReportTitle(locale));
      element.appendChild(e);
    }
    if (hasProperty("KEY_RECORD_NUMBER")) {
      Element e = document.createElement(AttributeName.showRecordNumber.name());
      e.setTextContent(flagToString("KEY_RECORD_NUMBER"));
      element.appendChild(e);
    }
    if (hasProperty("KEY_PAGE_NUMBER")) {
      Element e = document.createElement(AttributeName.showPageNumber.name());
      e.setTextContent(flagToString("KEY_PAGE_NUMBER"));
      element.appendChild(e);
    }
    if (hasProperty("KEY_DATE")) {
      Element e = document.createElement(AttributeName.showExecutionDate.name());
      e.setTextContent(flagToString("KEY_DATE"));
      element.appendChild(e);
    }
    if (hasProperty("KEY_TIME")) {
      Element e = document.createElement(AttributeName.showExecutionTime.name());
      e.setTextContent(flagToString("KEY_TIME"));
      element.appendChild(e);
    }
    if (hasProperty("KEY_COMMENT")) {
      Element e = document.createElement(AttributeName.comment.name());
      e.setTextContent(getComment(locale));
      element.appendChild(e);
    }
    if (hasProperty("KEY_AUTOR")) {
      Element e = document.createElement(AttributeName.author.name());
      e.setTextContent((String)properties.get("KEY_AUTOR"));
      element.appendChild(e);
    }
    return element;
  }

  /**
   * Yields "true" or "false" for a stored flag; null only for a key that has no value.
   */
  private String flagToString(String key) {
    Boolean b = (Boolean)properties.get(key);
    if (b == null) {
      return null;
    } else {
      return b.toString();
    }
  }

  @Override
  public void fromXml(Element element) {
    NodeList list = element.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      Node node = list.item(i);
      String nodeName = node.getNodeName();

      // Child nodes with any other name, including text and whitespace nodes, are skipped
      // silently.
      if (AttributeName.reportTitle.name().equals(nodeName)) {
        setReportTitle(node.getTextContent());
      } else if (AttributeName.comment.name().equals(nodeName)) {
        setComment(node.getTextContent());
      } else if (AttributeName.author.name().equals(nodeName)) {
        setAuthor(node.getTextContent());
      } else if (AttributeName.showRecordNumber.name().equals(nodeName)) {
        putFlag(node.getTextContent(), "KEY_RECORD_NUMBER");
      } else if (AttributeName.showPageNumber.name().equals(nodeName)) {
        putFlag(node.getTextContent(), "KEY_PAGE_NUMBER");
      } else if (AttributeName.showExecutionDate.name().equals(nodeName)) {
        putFlag(node.getTextContent(), "KEY_DATE");
      } else if (AttributeName.showExecutionTime.name().equals(nodeName)) {
        putFlag(node.getTextContent(), "KEY_TIME");
      }
    }
  }

  private void putFlag(String textContent, String key) {
    if (textContent != null) {
      // Boolean.valueOf returns true only for "true" ignoring case; any other text, including an
      // empty element, stores false.
      properties.put(key, Boolean.valueOf(textContent));
    }
  }

  @Override
  public ModelElement copyModel() {
    return copy();
  }
}
