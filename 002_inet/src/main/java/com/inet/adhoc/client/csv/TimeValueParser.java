/*
 * Parses time strings into java.sql.Time, choosing the format from the largest separator count the
 * detector saw.
 */
package com.inet.adhoc.client.csv;

import java.sql.Time;

public class TimeValueParser implements ValueParser{

  private final int mode;

  /**
   * mode 1: h:m
   * otherwise: h:m:s
   *
   * @param analyzer type detector result
   */
  public TimeValueParser(CsvTypeDetector analyzer){
    mode = analyzer.getMaxSeparators();
  }

  public Time parseTime(String input) throws Exception{
    if (input.isEmpty()){
      return null;
    }
    // With one separator the text is split at the first colon, so '9:05' gives 09:05:00. Otherwise
    // Time.valueOf needs hh:mm:ss and throws IllegalArgumentException for any other text.
    if (mode == 1){
      int i = input.indexOf(':');
      int hour = Integer.parseInt(input.substring(0, i));
      int min = Integer.parseInt(input.substring(i+1));
      return new Time(hour, min, 0);
    }
    return Time.valueOf(input);
  }

  @Override
  public Object parseValue( String pValue ) throws Exception{
    return parseTime(pValue);
  }
}
