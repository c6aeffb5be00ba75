/*
 * Builds a NumberFormat from the separator layout that a CsvTypeDetector merged into numberType,
 * and uses it to parse number strings.
 */
package com.inet.adhoc.client.csv;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberValueParser implements ValueParser{

  private final NumberFormat numberFormat;

  public NumberValueParser(CsvTypeDetector analyzer){
    // Types with no separator (0) or a dot as decimal point (1, 4, 6) use English. Types where the
    // comma is the decimal point (3, 5) or dots group digits (2) use German. For example,
    // '1.234,5' gives type 5 and so German.
    switch( analyzer.getNumberType() ) {
      case 0:
      case 1:
      case 4:
      case 6:
        // 1000000.0
        // 1,000,000.0
        numberFormat = NumberFormat.getNumberInstance( Locale.ENGLISH );
        break;
      case 2:
      case 3:
      case 5:
        // 1000000,0
        // 1.000.000,0
        numberFormat = NumberFormat.getNumberInstance( Locale.GERMAN );
        break;

      default:
        throw new IllegalStateException( "Invalid Number Type:" + analyzer.getNumberType() );
    }
  }

  public Number parseNumber(String input) throws Exception{
    // Empty strings and a lone minus give null instead of a parse error.
    if (input.isEmpty() || input.equals("-")){
      return null;
    }
    return numberFormat.parse(input);
  }

  @Override
  public Object parseValue( String pValue ) throws Exception{
    return parseNumber(pValue);
  }
}
