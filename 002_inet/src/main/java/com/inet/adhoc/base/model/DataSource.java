/*
 * Names a data source together with a driver string and converts it to and from a Datasource
 * element whose name and driver attributes hold those two values. deepCopy rebuilds the object
 * through the public constructor.
 */
package com.inet.adhoc.base.model;

import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

public class DataSource extends ModelElement {

  private String name;
  
  private String driver;
  
  /**
   * Leaves name null, which isEmpty2 reports as empty until fromXml fills it in.
   */
  DataSource() {}

  /**
   * @param name name
   * @param driver driver, if it is null it will set to an empty string.
   */
  public DataSource(String name, String driver) {
    if (name == null || name.length() == 0) {
      throw new IllegalArgumentException("name is null");
    }
    this.name = name;
    this.driver = driver == null ? "" : driver;
  }
  
  public String getName() {
    return name;
  }

  public String getDriver() {
    return driver;
  }


  
  @Override
  public org.w3c.dom.Element toXml(org.w3c.dom.Document doc, java.util.Locale locale) {
    // <Datasource>
    org.w3c.dom.Element datasourceElement = doc.createElement(ElementName.Datasource.name());
    datasourceElement.setAttribute(AttributeName.name.name(), name);
    datasourceElement.setAttribute(AttributeName.driver.name(), driver);
    return datasourceElement;
  }

  
  @Override
  public void fromXml(org.w3c.dom.Element datasourceElement) {
    // <Datasource>
    name = datasourceElement.getAttribute(AttributeName.name.name());
    driver = datasourceElement.getAttribute(AttributeName.driver.name());
  }

  /**
   * @return new instance
   */
  public DataSource deepCopy() {
    // Goes through the public constructor, so an empty name, which DOM getAttribute returns when
    // the name attribute is absent, makes this throw IllegalArgumentException.
    return new DataSource(name, driver);
  }

  
  @Override
  public boolean equals(Object object) {
    if (object instanceof DataSource) {
      DataSource ds = (DataSource)object;
      // Compares name and driver as case-sensitive strings.
      return name.equals(ds.getName()) && driver.equals(ds.getDriver());
    }
    return false;
  }

  
  @Override
  public boolean isEmpty2() {
    return name == null;
  }

  
  @Override
  public ModelElement copyModel() {
    return deepCopy();
  }

}
