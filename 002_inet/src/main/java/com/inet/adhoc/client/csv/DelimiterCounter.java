package com.inet.adhoc.client.csv;

/**
 * Counts ignoring what is in quotes.
 *
 */
class DelimiterCounter {

  private int tabCount;

  private int commaCount;

  private int semicolonCount;

  private int pipeCount;

  private int spaceCount;

  /**
   * @param s
   *          String to count
   */
  DelimiterCounter( String s ){
    // The closing character expected while inside a quoted section; zero means not quoted.
    char stringIn = 0;
    // Quotes and brackets only open a quoted section at the start of a field, i.e. at line start
    // or right after a delimiter.
    boolean startToken = true;
    for( int pos = 0, size = s.length(); pos < size; pos++ ) {
      char c = s.charAt( pos );
      if( stringIn != 0 ) {
        if( stringIn == c ) {
          stringIn = 0;
        }
        continue;
      }

      switch( c ) {
        case ',':
          commaCount++;
          startToken = true;
          break;
        case ' ':
          spaceCount++;
          startToken = true;
          break;
        case ';':
          semicolonCount++;
          startToken = true;
          break;
        case '|':
          pipeCount++;
          startToken = true;
          break;
        case '\t':
          tabCount++;
          startToken = true;
          break;
        case '"':
        case '\'':
          if( startToken ) {
            stringIn = c;
            startToken = false;
          }
          break;
        case '[':
          if( startToken ) {
            // A '[' section ends at the matching ']' rather than at the same character.
            stringIn = ']';
            startToken = false;
          }
          break;
        default:
          startToken = false;

      }
    }
  }

  /**
   * @param del
   *          the delimiter char
   * @return the count for this delimiter
   * @throws IllegalArgumentException
   *           if the char is not a supported delimiter.
   */
  int getCount(char del) throws IllegalArgumentException {
    switch( del ) {
      case ',':
        return commaCount;
      case ' ':
        return spaceCount;
      case ';':
        return semicolonCount;
      case '|':
        return pipeCount;
      case '\t':
        return tabCount;
      default:
        break;
    }
    throw new IllegalArgumentException( "Illegal delimiter." );
  }

  /**
   * Changes the count or the delimiter to an invalid state.
   *
   * @param del
   *          the delimiter char
   * @throws IllegalArgumentException
   *           if the char is not a supported delimiter.
   */
  void disable( char del ) throws IllegalArgumentException {
    switch( del ) {
      case ',':
        commaCount = -1;
        return;
      case ' ':
        spaceCount = -1;
        return;
      case ';':
        semicolonCount = -1;
        return;
      case '|':
        pipeCount = -1;
        return;
      case '\t':
        tabCount = -1;
        return;
      default:
        break;
    }
    throw new IllegalArgumentException( "Illegal delimiter." );
  }

}
