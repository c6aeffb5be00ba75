/*
 * Describes a named data view with an optional URL, a description and a list of report fields. It
 * is written as a DataView element whose attributes carry the name, display name and URL, whose
 * CDATA section carries the description, and whose Field children carry the fields. The public
 * constructors reject an empty name, a null URL and any URL text containing "..", and fromXml
 * applies the same ".." check. collectFields compares an older view's fields with this one to find
 * the fields the newer model no longer has.
 */
package com.inet.adhoc.base.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.model.diff.FieldCollector;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * @see FieldCollector
 */
public class DataView extends NamedObject implements FieldCollector {
  private String name;

  private String displayName;

  private String description;

  private URL url;

  /**
   * Text form of url. fromXml stores it before parsing, so after a parse failure it can hold text
   * while url keeps its previous value. toXml, equals and deepCopy use this text, not url.
   */
  private String urlText;

  private List<ReportField> fields = new ArrayList<ReportField>();
  
  DataView() {
  }

  /**
   * @param name name
   * @param description can be null
   * @param url url
   */
  public DataView(String name, String description, URL url) {
    // The two-argument constructor runs first, so name is checked before url.
    this(name, description);
    if (url == null) {
      throw new IllegalArgumentException("url is null");
    }
    this.url = url;
    urlText = url.toString();
    if (urlText.contains("..")) {
      throw new IllegalArgumentException(urlText);
    }
  }
  
  /**
   * @param name name
   * @param description can be null
   */
  public DataView(String name, String description) {
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("name is null");
    }
    this.name = name;
    this.description = description == null ? "" : description;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getDisplayName(Locale locale) {
    return displayName;
  }

  public String getDescription(Locale locale) {
    return description;
  }

  
  @Override
  public Element toXml(Document doc, Locale locale) {
    // <DataView>
    Element dataViewElement = doc.createElement(ElementName.DataView.name());
    dataViewElement.setAttribute(AttributeName.name.name(), getName());
    dataViewElement.setAttribute(AttributeName.displayname.name(), getDisplayName(locale));
    if (urlText != null) {
      dataViewElement.setAttribute(AttributeName.url.name(), urlText);
    }
    String descriptionStr = getDescription(locale);
    // A blank description writes no CDATA section, and fromXml then leaves description as the
    // empty string.
    if (descriptionStr != null && descriptionStr.trim().length() > 0) {
      CDATASection cdata = doc.createCDATASection(descriptionStr);
      dataViewElement.appendChild(cdata);
    }
    Iterator<ReportField> it = fields.iterator();
    while (it.hasNext()) {
      ReportField field = it.next();
      Element fieldElement = field.toXml(doc, locale);
      dataViewElement.appendChild(fieldElement);
    }
    return dataViewElement;
  }

  
  @Override
  public void fromXml(Element dataViewElement) {
    // Reset so that an element without a CDATA section yields an empty description rather than a
    // value kept from before.
    description = "";
    // <DataView>
    name = dataViewElement.getAttribute(AttributeName.name.name());
    displayName = dataViewElement.getAttribute(AttributeName.displayname.name());
    try {
      String urlStr = AttributeName.getAttributeValue(dataViewElement, AttributeName.url);
      // url changes only when the attribute text is non-empty. A malformed value leaves urlText
      // holding the text while url is unchanged, and text containing ".." throws
      // IllegalArgumentException, which the catch below does not handle.
      if (urlStr.length() > 0) {
        if (urlStr.contains("..")) {
          throw new IllegalArgumentException(urlStr);
        }
        urlText = urlStr;
        url = new URL(urlStr);
      }
    } catch (MalformedURLException ex) {
      // ignore a malformed url
    }
    NodeList children = dataViewElement.getChildNodes();
    int i = 0;
    // Clearing first makes reading replace the field list; when several CDATA sections appear, the
    // last one becomes the description.
    fields.clear();
    while (i < children.getLength()) {
      Node node = children.item(i);
      if (node instanceof CDATASection) {
        description = ((CDATASection)node).getData();
      } else if (ElementName.Field.name().equals(node.getNodeName())) {
        ReportField field = new ReportField();
        field.fromXml((Element)node);
        fields.add(field);
      }
      i++;
    }
  }

  /**
   * Picks the constructor by whether url is set, then copies displayName and urlText directly,
   * since neither constructor sets displayName and the two-argument one sets no urlText.
   */
  public DataView deepCopy() {
    DataView result = null;
    if (url == null) {
      result = new DataView(name, description);
    } else {
      result = new DataView(name, description, url);
    }
    result.setFields(XmlUtil.copyList(fields));
    result.displayName = displayName;
    result.urlText = urlText;
    return result;
  }

  
  /**
   * Compares name, urlText and the ordered field list; displayName, description and the parsed url
   * take no part.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DataView)) {
      return false;
    }
    DataView view = (DataView)obj;
    if (!name.equals(view.getName())) {
      return false;
    }
    if (urlText != null) {
      if (!urlText.equals(view.urlText)) {
        return false;
      }
    } else if (view.urlText != null) {
      return false;
    }
    return (fields != null ? fields.equals(view.fields) : view.fields == null);
  }

  public URL getUrl() {
    return url;
  }

  public List<ReportField> getFields() {
    return fields;
  }

  public void setFields(List<ReportField> fields) {
    if (fields == null) {
      throw new IllegalArgumentException("Parameter 'fields' is null");
    }
    this.fields = fields;
  }

  /**
   * Returns the first field whose qualified name equals name, or null when none matches.
   */
  public ReportField getField(String name) {
    Iterator<ReportField> it = fields.iterator();
    while (it.hasNext()) {
      ReportField field = it.next();
      if (field.getQualifiedName().equals(name)) {
        return field;
      }
    }
    return null;
  }

  public Object getKey() {
    return getName();
  }

  
  /**
   * Called on the newer model with the older one, it returns the old fields that have no equal in
   * this view's fields. For example, old [A,B,C] and new [B,D] give [A,C]. An empty old list gives
   * [], an empty new list gives every old field, and an argument that is not a DataView gives [].
   */
  @Override
  public List<ModelElement> collectFields(ModelElement oldModel) {
    List<ModelElement> result = new ArrayList<ModelElement>();
    // remember that this is an old model, collect "new" fields from the old model
    if (!(oldModel instanceof DataView)) {
      return result;
    }
    DataView oldDataView = (DataView)oldModel;
    List<ReportField> oldFields = oldDataView.getFields();
    if (oldFields.size() == 0) {
      return result;
    }
    if (fields.size() == 0) {
      result.addAll(oldFields);
      return result;
    }
    // oldFields is not empty and nor are newFields
    Iterator<ReportField> it2 = oldFields.iterator();
    outer: while (it2.hasNext()) {
      ReportField oldField = it2.next();
      ReportField newField = null;
      Iterator<ReportField> it = fields.iterator();
      while (it.hasNext()) {
        newField = it.next();
        if (oldField.equals(newField)) {
          continue outer;
        }
      }
      // so oldField is not found within the newFields, so add it.
      result.add(oldField);
    }
    return result;
  }

  @Override
  public boolean isEmpty2() {
    return fields == null && url == null;
  }

  
  @Override
  public ModelElement copyModel() {
    return deepCopy();
  }

}
