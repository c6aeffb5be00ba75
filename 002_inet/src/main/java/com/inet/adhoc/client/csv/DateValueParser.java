/*
 * Turns strings into java.sql date values, using the first date pattern and locale that survived
 * detection in a CsvTypeDetector.
 */
package com.inet.adhoc.client.csv;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateValueParser implements ValueParser{
  private final boolean timestamp;
  private final SimpleDateFormat formatter;

  public DateValueParser(CsvTypeDetector analyzer){
    // Requires a detector whose date parser exists and still holds at least one pattern; otherwise
    // this line throws.
    DateDetector.DatePattern parser = analyzer.getDateParser().getPatterns().get(0);
    String pattern = parser.getPattern();
    Locale locale = parser.getLocale();
    // A colon after the first character marks a pattern with a time part, so results become
    // Timestamp instead of java.sql.Date.
    timestamp = pattern.indexOf(':') > 0;
    formatter = new SimpleDateFormat(pattern, locale);
  }

  public boolean isTimestamp(){
    return timestamp;
  }

  public Date parseDate(String input) throws Exception{
    if (input == null || input.isEmpty()){
      return null;
    }
    Date d = formatter.parse(input);
    return timestamp ? new Timestamp(d.getTime()) : new java.sql.Date(d.getTime());
  }

  @Override
  public Object parseValue( String pValue ) throws Exception{
    return parseDate(pValue);
  }
}
