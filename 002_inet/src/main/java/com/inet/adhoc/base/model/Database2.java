/*
 * Holds a database entry: its name, the initialized, Oracle, JDBC and command-support flags, a
 * user string and a list of table sources. toXml writes these as attributes of a Database element
 * with one child per table source, and fromXml reads them back, rebuilding the list from
 * TableSource children. deepCopy copies every field, but equals compares names only, so entries
 * that differ in flags or table sources still count as equal.
 */
package com.inet.adhoc.base.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

public class Database2 extends ModelElement implements Emptiable {

  private String name;

  private boolean initialized;

  private boolean oracle;

  private boolean jdbc;
  
  /**
   * Starts as an empty string, and setUser refuses null.
   */
  private String user = "";

  private boolean supportsCommands;

  private List<TableSource2> tableSources = new ArrayList<TableSource2>();
  
  Database2() {
  }
  
  /**
   * Defaults initialized to true.
   */
  public Database2(String name) {
    this(name, true);
  }
  
  /**
   * Any non-null name is accepted, the empty string included.
   */
  public Database2(String name, boolean initialized) {
    if (name == null) {
      throw new IllegalArgumentException("name is null");
    }
    this.name = name;
    this.initialized = initialized;
  }

  public List<TableSource2> getTableSources() {
    return tableSources;
  }

  /**
   * @param tableSources the list
   */
  public void setTableSources(List<TableSource2> tableSources) {
    if (tableSources == null) {
      throw new IllegalArgumentException("Parameter 'tableSourceList' is null.");
    }
    this.tableSources = tableSources;
  }

  /**
   * A copy of this database with a copied list of {@link TableSource2}s.
   * 
   * @return the new copy of this Database
   */
  public Database2 deepCopy() {
    // The one-argument constructor sets initialized to true, so the next line restores this
    // instance's value.
    Database2 result = new Database2(name);
    result.initialized = initialized;
    result.oracle = oracle;
    result.tableSources = XmlUtil.copyList(tableSources);
    result.user = user;
    result.jdbc = jdbc;
    result.supportsCommands = supportsCommands;
    return result;
  }

  /**
   * Compares for equality, but only the names of the databases.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Database2)) {
      return false;
    }
    Database2 db = (Database2)obj;
    return getName().equals(db.getName());
  }

  
  @Override
  public org.w3c.dom.Element toXml(org.w3c.dom.Document doc, java.util.Locale locale) {
    // <Database>
    org.w3c.dom.Element db = doc.createElement(ElementName.Database.name());
    AttributeName.setAttributeValue(db, AttributeName.name, name);
    // Booleans are written as the text "true" or "false", which Boolean.parseBoolean in fromXml
    // reads back to the same value.
    AttributeName.setAttributeValue(db, AttributeName.isInit, Boolean.toString(initialized));
    AttributeName.setAttributeValue(db, AttributeName.isOracle, Boolean.toString(oracle));
    AttributeName.setAttributeValue(db, AttributeName.isJDBC, Boolean.toString(jdbc));
    AttributeName.setAttributeValue(db, AttributeName.supportsCommands, Boolean.toString(supportsCommands));
    AttributeName.setAttributeValue(db, AttributeName.user, user);

    // children
    Iterator<TableSource2> it = tableSources.iterator();
    while (it.hasNext()) {
      TableSource2 tableSource = it.next();
      org.w3c.dom.Element tsElement = tableSource.toXml(doc, locale);
      db.appendChild(tsElement);
    }
    return db;
  }

  
  @Override
  public void fromXml(org.w3c.dom.Element dbElement) {
    // <Database>
    name = AttributeName.getAttributeValue(dbElement, AttributeName.name);
    initialized = Boolean.parseBoolean(AttributeName.getAttributeValue(dbElement, AttributeName.isInit));
    setOracle(Boolean.parseBoolean(AttributeName.getAttributeValue(dbElement, AttributeName.isOracle)));
    setJdbc(Boolean.parseBoolean(AttributeName.getAttributeValue(dbElement, AttributeName.isJDBC)));
    supportsCommands = Boolean.parseBoolean(AttributeName.getAttributeValue(dbElement, AttributeName.supportsCommands));
    user = AttributeName.getAttributeValue(dbElement, AttributeName.user);

    // A fresh list replaces the old one, so reading discards any table sources held before;
    // non-element nodes and children with other element names are skipped.
    tableSources = new ArrayList<TableSource2>();

    NodeList children = dbElement.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (!(children.item(i) instanceof Element)) {
        continue;
      }
      Element elem = (Element)children.item(i);
      if (elem.getNodeName().equals(ElementName.TableSource.name())) {
        TableSource2 tableSource = new TableSource2();
        tableSource.fromXml(elem);
        tableSources.add(tableSource);
      }
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public boolean isOracle() {
    return oracle;
  }

  public void setOracle(boolean oracle) {
    this.oracle = oracle;
  }

  
  /**
   * Empty means no table sources, regardless of name or flags.
   */
  @Override
  public boolean isEmpty2() {
    return (tableSources.size() == 0);
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the bare name, which is non-null for instances built by a public constructor.
   */
  @Override
  public String toString() {
    return getName();
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    if (user == null) {
      throw new IllegalArgumentException("Parameter 'user' is null");
    }
    this.user = user;
  }

  public boolean isJdbc() {
    return jdbc;
  }

  public void setJdbc(boolean jdbc) {
    this.jdbc = jdbc;
  }

  public boolean isSupportsCommands() {
    return supportsCommands;
  }

  public void setSupportsCommands(boolean supportsCommands) {
    this.supportsCommands = supportsCommands;
  }

  @Override
  public ModelElement copyModel() {
    return deepCopy();
  }
}
