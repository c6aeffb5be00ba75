package com.inet.adhoc.base.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.inet.adhoc.base.xml.ElementName;

/**
 * Query parameter class which holds the information for a parameter
 */
public class QueryParameter extends ModelElement {

  /**
   * the xml attributes
   */
  private static enum ParameterAttribute {
    /**
     * the name of the column.
     */
    columnName,
    /**
     * the column type of the parameter.
     */
    columnType,
    /**
     * the data type of the parameter value.
     */
    dataType,
    /**
     * remarks for this parameter.
     */
    remarks,
    /**
     * the object value
     */
    value,
    /**
     * whether a value was set
     */
    isSetValue
  }

  private String columnName;

  private int columnType;

  private int dataType;

  private String remarks;

  private Object value;
  
  /**
   * Tracks whether setValue was called, independent of value: setValue(null) still marks the value
   * as set.
   */
  private boolean isValueSet;

  /**
   * @param name the name of the column
   */
  public void setColumnName(String name) {
    this.columnName = name;
  }

  /**
   * @return the name of the column
   */
  public String getColumnName() {
    return columnName;
  }

  /**
   * @param type the column type of the parameter
   */
  public void setColumnType(int type) {
    this.columnType = type;
  }

  /**
   * @return the column type of the parameter
   */
  public int getColumnType() {
    return columnType;
  }

  /**
   * @param dataType the data type of the parameter value
   */
  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  /**
   * @return the data type of the parameter value
   */
  public int getDataType() {
    return dataType;
  }

  /**
   * Return the value of this parameter
   * 
   * @return the value for this parameter
   */
  public Object getValue() {
    return value;
  }

  /**
   * Set the value of this parameter.
   * 
   * @param value value for this parameter
   */
  public void setValue(Object value) {
    this.value = value;
    this.isValueSet = true;
  }
  
  /**
   * @return columnName columnType dataType remarks
   */
  @Override
  public String toString() {
    return columnName + " " + columnType + " " + dataType + " " + remarks;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element toXml(Document document, Locale locale) {
    Element xml = document.createElement(ElementName.Parameter.name());
    xml.setAttribute(ParameterAttribute.columnName.name(), columnName);
    xml.setAttribute(ParameterAttribute.columnType.name(), String.valueOf(columnType));
    xml.setAttribute(ParameterAttribute.dataType.name(), String.valueOf(dataType));
    xml.setAttribute(ParameterAttribute.remarks.name(), remarks);
    if (value != null) {
      // the value is stored as serialized data
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Stays empty if serialization fails. Then "[]" is written, and reading it back restores no
      // value.
      byte[] bytes = new byte[0];
      try {
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(value);
        bytes = bos.toByteArray();
        oos.close();
      } catch (Exception e) {
        // can not write value. Maybe the value can not serialize. just ignore this
      }
      // The bytes are stored as the text of Arrays.toString, e.g. "[1, 2, 3]". fromXml depends on
      // exactly this bracket and ", " format.
      xml.appendChild(document.createCDATASection(Arrays.toString(bytes)));
    }
    // Written whether or not there is a value, so a value that was set to null survives the round
    // trip.
    xml.setAttribute(ParameterAttribute.isSetValue.name(), String.valueOf(isValueSet));
    return xml;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fromXml(Element xml) {
    columnName = xml.getAttribute(ParameterAttribute.columnName.name());
    columnType = Integer.parseInt(xml.getAttribute(ParameterAttribute.columnType.name()));
    dataType = Integer.parseInt(xml.getAttribute(ParameterAttribute.dataType.name()));
    remarks = xml.getAttribute(ParameterAttribute.remarks.name());
    // Only the first child is read. It is present only when toXml had a non-null value.
    Node serialized = xml.getFirstChild();
    if (serialized != null) {
      String serial = serialized.getTextContent();
      if (serial != null && serial.trim().length() > 0) {
        // Drops the surrounding brackets: "[1, 2, 3]" becomes "1, 2, 3", which splits on commas
        // and spaces into three bytes. A token outside -128..127 makes Byte.parseByte throw, and
        // that exception is not caught here.
        serial = serial.substring(1);
        serial = serial.substring(0, serial.length() - 1);
        StringTokenizer st = new StringTokenizer(serial, ", ");
        byte[] bytesToRead = new byte[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements()) {
          String bval = (String)st.nextElement();
          byte b = Byte.parseByte(bval);
          bytesToRead[i++] = b;
        }
        try {
          ByteArrayInputStream bis = new ByteArrayInputStream(bytesToRead);
          ObjectInputStream ois = new ObjectInputStream(bis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
              // Only classes named "java.…", arrays of them and primitive arrays are resolved. Any
              // other class aborts reading.
              if (!isJdkValueClass(desc.getName())) {
                throw new InvalidClassException(desc.getName(), "unsupported parameter value type");
              }
              return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
              // Proxy classes are always refused.
              throw new InvalidClassException("proxy", "unsupported parameter value type");
            }
          };
          // On any failure, including the empty byte array from "[]", value keeps its previous
          // contents, which is null for a new instance.
          value = ois.readObject();
          ois.close();
        } catch (Exception e) {
          // can not read value. Maybe the value can not serialize. just ignore this
        }
      }
    }
    // Read last, so the flag comes from the attribute even when no value could be restored.
    this.isValueSet = Boolean.parseBoolean(xml.getAttribute(ParameterAttribute.isSetValue.name()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelElement copyModel() {
    QueryParameter param = new QueryParameter();
    param.columnName = columnName;
    param.columnType = columnType;
    param.dataType = dataType;
    param.remarks = remarks;
    // The value object is shared with the copy, not cloned.
    param.value = value;
    param.isValueSet = isValueSet;
    return param;
  }

  /**
   * Checks whether the given serialized class name denotes a class of the Java runtime or an array of such classes or of primitives.
   * 
   * @param className the class name as stored in the serialized data
   * @return true if the class belongs to the Java runtime
   */
  private static boolean isJdkValueClass(String className) {
    int start = 0;
    // Counts the leading '[' array markers: "[[I" gives start 2 and component "I".
    while (start < className.length() && className.charAt(start) == '[') {
      start++;
    }
    if (start > 0) {
      String component = className.substring(start);
      // A one-character component is a primitive type code, as in "[I".
      if (component.length() == 1) {
        return true;
      }
      // Object arrays use "L<name>;", so "[Ljava.lang.String;" checks "java.lang.String".
      if (component.startsWith("L") && component.endsWith(";")) {
        return component.substring(1, component.length() - 1).startsWith("java.");
      }
      return false;
    }
    return className.startsWith("java.");
  }

  /**
   * @return if a value was set
   */
  public boolean isValueSet(){
    return this.isValueSet;
  }

  /**
   * @return false
   */
  @Override
  public boolean isEmpty2() {
    return false;
  }
}
