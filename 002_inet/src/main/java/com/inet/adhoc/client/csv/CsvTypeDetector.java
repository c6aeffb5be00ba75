/*
 * Collects evidence about a series of text values passed one at a time to analyze. Its flags start
 * true and are only ever cleared, so each flag still holds only if no value so far contradicted
 * it. processChar clears flags character by character and tracks the order of dots and commas in
 * dateState. finishScan merges that state into numberType and updates width, maxLength and
 * maxSeparators. A shared DateDetector then drops every date pattern the value fails, and the
 * parser classes build their converters from the final state.
 */
package com.inet.adhoc.client.csv;

import java.util.Locale;

public class CsvTypeDetector{

  private boolean digitsOnly = true;

  private boolean dateSeparated = true;

  private boolean simpleWord = true;

  private boolean dateParsable = true;

  private boolean decimalLike = true;

  /**
   * Created for the first non-empty value that still looks date-parsable and reused afterwards, so
   * its pattern list narrows to the patterns that every checked value has matched.
   */
  private DateDetector dateParser;

  /**
   * Counts the separators in the current value: space, slash, comma, dash, dot and colon. Digits
   * and letters are not counted.
   */
  private int separatorCount;

  private int length;

  /**
   *     1 = .
   *     2 = . .
   *     3 = ,
   *     4 = , ,
   *     5 = . ,
   *     6 = , .
   */
  private int dateState;

  /**
   * Combined dateState of all values so far. It stays 0 until finishScan merges a value whose
   * dateSeparated is still set.
   */
  private int numberType;

  private final Locale locale;

  /**
   * Shortest non-empty value length seen so far; it stays 0 until the first non-empty value.
   */
  private int width;

  private int maxLength;

  private int maxSeparators;

  /**
   * @param locale additional locale used for date detection
   */
  public CsvTypeDetector( Locale locale ){
    this.locale = locale;
  }

  public void analyze( String input ){
    if (input == null) {
      return;
    }
    // Only the per-value counters are reset. Flags, maxima, width and numberType carry over from
    // earlier values.
    reset();
    length = input.length();
    for( int i = 0; i < length; i++ ) {
      char c = input.charAt( i );
      processChar( c, i );
    }
    finishScan();

    // Empty values skip the date check, so they neither remove patterns nor clear dateParsable.
    if( dateParsable && length > 0 ) {
      if( dateParser == null ) {
        // The detector starts with the date and date-time formats of English, the default locale
        // and the given locale, and then gets four fixed patterns in English.
        dateParser = new DateDetector( Locale.ENGLISH, Locale.getDefault(), locale );
        dateParser.addPattern( "yyyy-MM-dd", Locale.ENGLISH );
        dateParser.addPattern( "yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH );
        dateParser.addPattern( "dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH );
        dateParser.addPattern( "yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH );
      }
      dateParser.detect( input );
      // detect removes each pattern that does not match this value. Once no pattern is left, the
      // flag stays false for all later values.
      dateParsable = dateParser.getPatternCount() > 0;
    }
  }

  /**
   * reset before analyze
   */
  private void reset(){
    separatorCount = 0;
    dateState = 0;
  }

  private void processChar( char c, int charIndex ) {
    switch( c ) {
      case '0':
      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
        digitsOnly = false;
        break;
      case ' ':
      case '/':
        decimalLike = false;
        dateSeparated = false;
        simpleWord = false;
        digitsOnly = false;
        separatorCount++;
        break;
      // A comma moves state 0 to 3 and 3 to 4, and moves 1 or 2 to 5 (dots, then a comma). In
      // state 5 or 6 it ends dateSeparated; in state 4 it changes nothing.
      case ',':
        // Handle condition for dateSeparated (only checked if enabled)
        if( dateSeparated ) {
          switch( dateState ) {
            case 0:
              dateState = 3;
              break;
            case 1:
            case 2:
              dateState = 5;
              break;
            case 3:
              dateState = 4;
              break;
            case 5:
            case 6:
              dateSeparated = false;
              break;
          }
        }
        decimalLike = false;
        digitsOnly = false;
        simpleWord = false;
        separatorCount++;
        break;
      // A leading minus keeps dateSeparated, so '-1,5' still reaches state 3. A dash anywhere
      // later clears the flag.
      case '-':
        decimalLike = false;
        digitsOnly = false;
        simpleWord = false;
        separatorCount++;
        if (charIndex > 0) {
          dateSeparated = false;
        }
        break;
      // A dot moves state 0 to 1 and 1 to 2, and moves 3 or 4 to 6 (commas, then a dot); in state
      // 5 or 6 it ends dateSeparated. For example, '1,234.5' ends in state 6 and '1.234,5' ends in
      // state 5. A dot leaves decimalLike set.
      case '.':
        if( dateSeparated ) {
          // Handle condition for dateSeparated (only checked if enabled)
          switch( dateState ) {
            case 0:
              dateState = 1;
              break;
            case 1:
              dateState = 2;
              break;
            case 3:
            case 4:
              dateState = 6;
              break;
            case 5:
            case 6:
              dateSeparated = false;
              break;
          }
        }
        digitsOnly = false;
        simpleWord = false;
        separatorCount++;
        break;
      case ':':
        decimalLike = false;
        dateSeparated = false;
        digitsOnly = false;
        separatorCount++;
        break;
      default:
        decimalLike = false;
        dateSeparated = false;
        simpleWord = false;
        break;
    }
  }

  /**
   * Finalize the scan and ensure consistency in detected values.
   */
  private void finishScan() {
    // Separator count must be non-zero and consistent with previous values
    if( length > 0 ) {
      // This reads as: (the count differs from an earlier non-empty value's maximum) or (there are
      // no separators). maxSeparators still holds the earlier maximum, so after '12:30' (one
      // separator) the value '12:30:15' (two separators) clears both flags.
      if (separatorCount != maxSeparators && maxLength > 0 || separatorCount == 0) {
        simpleWord = false;
        dateParsable = false;
      }
      width = width > 0 ? Math.min(width, length) : length;
    }

    // Restrict digitsOnly to specific lengths
    if( digitsOnly ) {
      switch( length ) {
        case 0:
        case 4:
        case 5:
          break;
        default:
          digitsOnly = false;
          break;
      }
    }

    // Validate decimal-like pattern
    if( decimalLike && length > 0 && separatorCount != 3 ) {
      decimalLike = false;
    }
    // The maxima are updated only after the consistency check above, which needs the values from
    // before this one.
    maxLength = Math.max(maxLength, length);
    maxSeparators = Math.max(maxSeparators, separatorCount);

    // Detect format pattern if dateSeparated is valid
    if( dateSeparated && numberType != dateState ) {
      // combine the separator state of this value with the previous values
      switch( numberType ) {
        // A single separator (1 or 3) is refined by a value with the other kind of separator.
        // States that imply opposite grouping clear dateSeparated, for example two dots (2)
        // followed by two commas (4). Example: '1.5' sets 1, then '1,000' (state 3) turns it into
        // 6.
        case 0:
          numberType = dateState;
          break;
        case 1:
          switch(dateState){
            case 2:
              numberType = 2;
              break;
            case 3:
            case 4:
            case 6:
              numberType = 6;
              break;
            case 5:
              numberType = 5;
              break;
          }
          break;
        case 2:
          switch(dateState){
            case 3:
            case 5:
              numberType = 5;
              break;
            case 4:
            case 6:
              dateSeparated = false;
              break;
          }
          break;
        case 3:
          switch(dateState){
            case 1:
            case 6:
              numberType = 6;
              break;
            case 2:
            case 5:
              numberType = 5;
              break;
            case 4:
              numberType = 4;
              break;
          }
          break;
        case 4:
          switch(dateState){
            case 2:
            case 5:
              dateSeparated = false;
              break;
            case 1:
            case 6:
              numberType = 6;
              break;
          }
          break;
        case 5:
          switch(dateState){
            case 4:
            case 6:
              dateSeparated = false;
              break;
          }
          break;
        case 6:
          switch(dateState){
            case 2:
            case 5:
              dateSeparated = false;
              break;
          }
          break;
      }
    }
  }

  boolean isPlainText(){
    // True only when all five flags have been cleared.
    return !(digitsOnly | dateSeparated | simpleWord | dateParsable | decimalLike);
  }

  public boolean getDateSeparated(){
    return dateSeparated;
  }

  public boolean getDigitsOnly(){
    return digitsOnly;
  }

  public boolean getSimpleWord(){
    return simpleWord;
  }

  public boolean getDateParsable(){
    return dateParsable;
  }

  /**
   * Null until some non-empty value reaches the date check while dateParsable is still set.
   */
  public DateDetector getDateParser(){
    return dateParser;
  }

  int getNumberType(){
    return numberType;
  }

  int getWidth(){
    return width;
  }

  public boolean getDecimalLike(){
    return decimalLike;
  }

  public int getMaxLength(){
    return maxLength;
  }

  int getMaxSeparators(){
    return maxSeparators;
  }
}
