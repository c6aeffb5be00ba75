package com.inet.adhoc.base.model;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.inet.adhoc.base.xml.AttributeName;
import com.inet.adhoc.base.xml.ElementName;

/**
 * number value model object
 */
public class NumberValue extends ModelElement {

  private Number value;
  
  /**
   * create a new instance of this model object
   * 
   * @param number the number
   */
  public NumberValue(Number number) {
    if (number == null) {
      throw new IllegalArgumentException("number is null");
    }
    this.value = number;
  }
  
  /**
   * create a new empty instance of this model object
   */
  NumberValue() {
    // nothing to do
  }
  
  /**
   * @return the number
   */
  public Number getValue() {
    return value;
  }
  
  /**
   * @return a copy of this instance
   */
  public NumberValue duplicate() {
    return new NumberValue(value);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object other) {
    // Compares the wrapped Number objects, so the type matters: an Integer 5 and a Double 5.0 are
    // not equal.
    return other instanceof NumberValue && this.value.equals(((NumberValue)other).getValue());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Element toXml(Document document, Locale locale) {
    Element node = document.createElement(ElementName.Number.name());
    // Always written as a double. An Integer 5 becomes "5.0" and reads back as a Double, so the
    // round trip does not give an equal instance.
    node.setAttribute(AttributeName.value.name(), String.valueOf(value.doubleValue()));
    return node;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void fromXml(Element node) {
    String numberValue = node.getAttribute(AttributeName.value.name());
    // getAttribute returns an empty string for a missing attribute, which makes this throw
    // NumberFormatException.
    value = new Double(numberValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEmpty2() {
    return false;
  }

  /**
   * @return duplicate
   */
  @Override
  public ModelElement copyModel() {
    return duplicate();
  }
}
