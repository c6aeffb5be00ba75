package com.inet.adhoc.client.csv;

/**
 * Parses boolean values: "true" and "1" are true, "false" and "0" are false, the case does not matter. An empty value
 * gives null; any other value fails.
 */
public class BooleanParser implements ValueParser<Boolean> {

  @Override
  public Boolean parseValue( String pStrValue ) throws Exception {
    if( pStrValue.isEmpty() ) {
      return null;
    }
    if( "true".equalsIgnoreCase( pStrValue ) || "1".equals( pStrValue ) ) {
      return Boolean.TRUE;
    }
    if( "false".equalsIgnoreCase( pStrValue ) || "0".equals( pStrValue ) ) {
      return Boolean.FALSE;
    }
    throw new IllegalArgumentException( "not a boolean value: " + pStrValue );
  }
}
