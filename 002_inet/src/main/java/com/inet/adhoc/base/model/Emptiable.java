package com.inet.adhoc.base.model;

/**
 * Something that can be empty.
 */
public interface Emptiable {

  /**
   * @return true if this is empty
   */
  boolean isEmpty2();
}
