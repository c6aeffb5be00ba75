package com.inet.adhoc.client.csv;

/**
 * Parses a {@link String} value and return the typed Object.
 *
 * @param <T> the object-type
 *
 */
public interface ValueParser<T>{

  /**
   * @param pStrValue string value
   * @return object value
   * @throws Exception if an error occurs during value parsing
   */
  public T parseValue(String pStrValue) throws Exception;
}
