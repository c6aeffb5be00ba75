package com.inet.adhoc.base.model;

/**
 * Converts and stores values.
 */
public interface ValueAccessor {

  /**
   * Convert the object to a String.
   * 
   * @param value the value element
   * @return the string representation for this object
   */
  String convert( Object value );

  /**
   * store the value in the designated slot
   * 
   * @param id the id of the slot
   * @param value the value to store
   */
  void store( String id, Object value );

}
