package com.inet.adhoc.client.csv;

import com.inet.cache.MemoryStoreMap;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Finds which date patterns fit the input strings. Patterns are removed as values fail them, so an
 * instance is stateful and meant for one column.
 */
public class DateDetector {

    /**
     * Shared across instances; keyed by locale and holding the SimpleDateFormat pattern strings so
     * they are not rebuilt for every detector.
     */
    private static final MemoryStoreMap<Locale, ArrayList<String>> cache = new MemoryStoreMap<>(300, true);

    /**
     * Enum representing different date fields that can be parsed.
     */
    private enum DateField2 {
        UNKNOWN,    // Represents an unknown or unassigned date field
        ERA,        // Represents the era (e.g., BC, AD)
        YEAR,       // Represents the year
        MONTH,      // Represents the month
        DAY,        // Represents the day of the month
        DAY_IN_WEEK,// Represents the name of the day in the week
        HOUR,       // Represents the hour of the day
        MINUTE,     // Represents the minute
        SECOND,     // Represents the second
        MILLISECONDS, // Represents milliseconds
        AM_PM,      // Represents AM or PM designations
        TIMEZONE    // Represents timezone information
    }

    /**
     * Represents a token parsed from date-related input.
     */
    private static class DateToken {
        private DateField2 field;
        private int value;
        private String text;

        public DateToken() {
            field = DateField2.UNKNOWN;
            value = -1;
        }
    }

    /**
     * Trie structure for fast lookup of words.
     */
    private static class TrieNode {

        private final HashMap<Character, TrieNode> children;

        private boolean terminal;

        public TrieNode() {
            this.children = new HashMap<>();
        }

        /**
         * Keys are lowercased, so lookups through getChild are case-insensitive.
         */
        private TrieNode getOrAddChild(char ch) {
            Character e = Character.toLowerCase(ch);
            TrieNode child = children.get(e);
            if( child == null ) {
                children.put(e, child = new TrieNode());
            }
            return child;
        }

        private void setTerminal(boolean d) {
            terminal = d;
        }

        private boolean isTerminal() {
            return terminal;
        }

        private TrieNode getChild(char ch) {
            Character e = Character.toLowerCase(ch);
            return children.get(e);
        }
    }

    static class DatePattern {
      private final String pattern;

      private final Locale locale;

      private Object[] tokens;

      /**
       * Erzeugt instance.
       * @param pattern of data
       * @param locale of data
       */
      public DatePattern(String pattern, Locale locale) {
        this.pattern = pattern;
        this.locale = locale;
      }

      /**
       * Sets {@link Object} array of tokens
       *
       * @param tokens represent array of Object
       */
      public void setTokens(Object[] tokens) {
        this.tokens = tokens;
      }

      @Override
      public boolean equals(Object obj) {
        if( !(obj instanceof DatePattern) ) {
          return false;
        }
        // hashCode is not overridden, so this is only good for list lookups such as contains().
        return this.pattern.equals(((DatePattern)obj).pattern) && this.locale.equals(((DatePattern)obj).locale);
      }

      /**
       *
       * @return this pattern
       */
      public String getPattern() {
        return pattern;
      }

      /**
       * @return the locale
       */
      public Locale getLocale() {
        return locale;
      }
    }
    private final TrieNode trie; // Trie for word lookup
    private final HashMap<String, Integer> monthIndex;
    private final ArrayList<DatePattern> patterns;

    public DateDetector(Locale... locales) {
        this.trie = new TrieNode();
        this.monthIndex = new HashMap<>();
        this.patterns = new ArrayList<>();

        // Precompute date patterns for all specified locales
        for( Locale locale : locales ) {
            addLocalePatterns( locale );
        }

        // Initialize Trie with month names and day names
        for( Locale locale : locales ) {
            if( locale != null ) {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                String[] months = symbols.getMonths();
                for( int i = 0; i < months.length; i++ ) {
                    registerWord( months[i] );
                    monthIndex.put( months[i].toLowerCase(), i);
                }
                months = symbols.getShortMonths();
                for( int i = 0; i < months.length; i++ ) {
                    registerWord( months[i] );
                    monthIndex.put( months[i].toLowerCase(), i);
                }
                months = symbols.getShortWeekdays();
                for (String month : months) {
                    registerWord(month);
                }
                months = symbols.getWeekdays();
                for (String month : months) {
                    registerWord(month);
                }
            }
        }
        monthIndex.put( "am", -1 );
        monthIndex.put( "pm", -1 );
    }

    /**
     * Add a specific date pattern.
     * @param pattern future pattern
     *
     * @param localePattern locale of pattern
     */
    void addPattern(String pattern, Locale localePattern) {
      DatePattern parsedPattern = new DatePattern(pattern, localePattern);
      // Duplicates by pattern and locale are skipped, so the constructor locales and explicit
      // addPattern calls can overlap.
      if( patterns.contains( parsedPattern ) ) {
        // no duplicate
        return;
      }
      parsedPattern.setTokens( tokenize( pattern ) );

      patterns.add( parsedPattern );
    }

    private void addLocalePatterns(Locale locale) {
      @SuppressWarnings( "null" )
      ArrayList<String> cacheList = cache.get( locale );
      if( cacheList == null ) {

        cacheList = new ArrayList<>();

        // Styles run from 3 to 0, SHORT to FULL in DateFormat, giving date-only and each date-time
        // combination per style.
        for( int i = 3; i >= 0; i-- ) {
          SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance( i, locale );
          String pattern = sdf.toPattern();
          cacheList.add( pattern );
          int patternLength = pattern.length();
          for( int timeLength = 3; timeLength >= 0; timeLength-- ) {
            sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance( i, timeLength, locale );
            pattern = sdf.toPattern();
            // some date formatter have non breaking space \u202f

            pattern = pattern.replace('\u202f', ' ');

            cacheList.add( pattern );
            // The date-time pattern begins with the date pattern, so a ", " right after that
            // prefix separates date and time.
            if( pattern.indexOf( ", ", patternLength ) == patternLength ) {
              // also add a variant without the comma between date and time
              cacheList.add( pattern.substring( 0, patternLength ) + pattern.substring( patternLength + 1 ) );
            }
          }
        }
        cache.put( locale, cacheList );
      }

      for( int i = 0, size = cacheList.size(); i < size; i++ ) {
        addPattern( cacheList.get( i ), locale );
      }
    }

    /**
     * Turns a SimpleDateFormat pattern into a mix of DateField2 values (one per run of the same
     * letter, e.g. "yyyy" is a single YEAR) and literal Strings. Literal text is also registered
     * as a trie word so input tokenizing splits on it.
     */
    private Object[] tokenize( String pattern ) throws IllegalArgumentException {
        ArrayList<Object> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean inQuote = false;
        char currentChar = 0;
        int patternLength = 0;

        for( int i = 0; i < pattern.length(); i++ ) {
            char ch = pattern.charAt( i );

            if( inQuote ) {
                if( ch == '\'' ) {
                    inQuote = false;
                    currentChar = ch;
                } else {
                    sb.append( ch );
                }
                continue;
            }

            // same date sequence continue
            if( ch == currentChar && currentChar != '\'' ) {
                patternLength++;
                continue;
            }
            if( patternLength > 0 ) {
                tokens.add( toDateField( currentChar ) );
                patternLength = 0;
            }

            switch( ch ) {
                case '\'':
                    // Two quotes in a row are a quoted quote and add a literal apostrophe.
                    if( ch == currentChar ) {
                      sb.append( ch );
                    }
                    inQuote = true;
                    break;
                case 'd':
                case 'M':
                case 'y':
                case 'h':
                case 'H':
                case 'm':
                case 's':
                case 'S':
                case 'E':
                case 'G':
                case 'a':
                case 'z': //timezone
                case 'Z': //timezone
                    currentChar = ch;
                    patternLength = 1;
                    if (sb.length() > 0) {
                        tokens.add(registerWord(sb.toString()));
                        sb.setLength(0);
                    }
                    break;
                default:
                  // Unquoted ASCII letters that are not supported field letters reject the whole
                  // pattern.
                  if( (ch >= 'A' && 'Z' >= ch) || (ch >= 'a' && 'z' >= ch) ) {
                    throw new IllegalArgumentException( "Illegal pattern character '" + ch + "'" );
                  }
                  currentChar = 0;
                  sb.append( ch );
                  break;
            }
        }

        if( patternLength > 0 ) {
            tokens.add( toDateField( currentChar ) );
        }
        if( sb.length() > 0 ) {
            tokens.add( registerWord( sb.toString() ) );
        }
        return tokens.toArray();
    }

    private DateField2 toDateField( char currentChar ) {
        switch( currentChar ) {
            case 'd':
                return DateField2.DAY;
            case 'M':
                return DateField2.MONTH;
            case 'y':
                return DateField2.YEAR;
            case 'h':
            case 'H':
                return DateField2.HOUR;
            case 'm':
                return DateField2.MINUTE;
            case 's':
                return DateField2.SECOND;
            case 'S':
                return DateField2.MILLISECONDS;
            case 'E':
                return DateField2.DAY_IN_WEEK;
            case 'a':
                return DateField2.AM_PM;
            case 'z':
            case 'Z':
                return DateField2.TIMEZONE;
            case 'G':
                return DateField2.ERA;
            default:
                throw new IllegalStateException( String.valueOf( currentChar ) );
        }
    }

    /**
     * Pure integers are not stored, so a numeric literal in a pattern never splits input digits.
     */
    private String registerWord(String word) {
        if( word.length() == 0 ) {
            return word;
        }
        try {
            Integer.parseInt( word );
            // ignore number
            return word;
        } catch( NumberFormatException ex ) {
            // use word
        }
        TrieNode currentNode = trie;
        for( int i = 0; i < word.length(); i++ ) {
            currentNode = currentNode.getOrAddChild( word.charAt( i ) );
        }
        currentNode.setTerminal( true );
        return word;
    }

    /**
     * Keeps only the patterns that match this input; the list shrinks over repeated calls and
     * never grows back.
     */
    void detect(String dateString) {
        ArrayList<DateToken> tokens = tokenizeInput(dateString);
        assignYear(tokens);
        resolveMonths(tokens);
        for( int i = 0; i < patterns.size(); i++ ) {
          // for removal use a counter
          // with normal C loop and no iterator access
          if( !matchesPattern( tokens, patterns.get( i ).tokens ) ) {
            patterns.remove( i );
            i--;
          }
        }
    }

    int getPatternCount(){
      return patterns.size();
    }

    ArrayList<DatePattern> getPatterns() {
      return patterns;
    }

    private void assignYear(ArrayList<DateToken> tokens) {
        for( int i = 0; i < tokens.size(); i++ ) {
            DateToken token = tokens.get( i );
            // Only the first unknown non-negative token longer than two characters becomes the
            // year.
            if( token.field == DateField2.UNKNOWN && token.value >= 0 && token.text.length() > 2 ) {
                token.field = DateField2.YEAR;
                break;
            }
        }
    }

    private void resolveMonths(ArrayList<DateToken> tokens) {
      for (int i = 0; i < tokens.size(); i++) {
        DateToken token = tokens.get(i);
        if (token.field == DateField2.UNKNOWN) {
          Integer month = monthIndex.get(token.text.toLowerCase());
          if (month != null) {
            token.value = month + 1;
            // Month indices are zero-based, so +1 gives 1 to 12; am/pm stored as -1 become 0 and
            // are marked AM_PM.
            token.field = token.value > 0 ? DateField2.MONTH : DateField2.AM_PM;
          }
        }
      }
    }

  private boolean matchesPattern(ArrayList<DateToken> tokens, Object[] pattern) {
    // Initialize two pointers, one for the tokens and one for the pattern.
    // These pointers will help us traverse and compare both lists simultaneously.
    int tokenIndex = 0;  // Pointer for the tokens list
    int patternIndex = 0;  // Pointer for the pattern list

    // Iterate through both the tokens and pattern lists
    while( tokenIndex < tokens.size() && patternIndex < pattern.length ) {
      // Get the current token and pattern item we’re comparing
      DateToken currentToken = tokens.get( tokenIndex );
      Object currentPattern = pattern[patternIndex];

      // Case 1: If both the token field and the pattern item are equal,
      // we can move to the next item in both lists.
      if( currentPattern == currentToken.field ) {
        tokenIndex++;  // Move to the next token
        patternIndex++;  // Move to the next pattern item
      }
      // Case 2: If the pattern item is a String,
      // we try to match a substring in the token with the corresponding pattern item.
      else if (currentPattern instanceof String patternText) {
        int matchIndex = 0;  // Tracks how far we've matched the token text with the pattern text

        // Try to match as many tokens as needed to cover the entire pattern string
        while( startsWithAt( patternText, currentToken.text, matchIndex ) ) {
          // Move the match index ahead by the length of the token’s text
          matchIndex += currentToken.text.length();

          // If we've fully matched the entire pattern string, stop and move to the next items
          if( matchIndex == patternText.length() ) {
            tokenIndex++;  // Move to the next token
            patternIndex++;  // Move to the next pattern item
            break;  // We're done with this pattern string
          }
          // Otherwise, keep trying to match using the next token
          if( ++tokenIndex >= tokens.size() ) {
            break;
          }
          currentToken = tokens.get( tokenIndex );
        }

        // If we couldn't fully match the pattern string, the pattern doesn't fit, so return false
        if( matchIndex != patternText.length() ) {
          return false;  // Pattern doesn't match, return false
        }
      }
      // Case 3: If the token is UNKNOWN and its value is valid for the current pattern item,
      // the token is accepted for this field.
      else if (currentToken.field == DateField2.UNKNOWN && isValidFor(currentToken.value, (DateField2)currentPattern)) {
        tokenIndex++;
        patternIndex++;
      } else {
        // If none of the above conditions matched, the pattern doesn't fit
        return false;
      }
    }

    // After processing both lists, check if we've successfully consumed all tokens and pattern items.
    // If both pointers have reached the end of their respective lists, return true; otherwise, return false.
    return tokenIndex == tokens.size() && patternIndex == pattern.length;
  }

  private boolean isValidFor(int value, DateField2 field) {
      // Check if the value is valid for this field
      // For example, month should be between 1 and 12, so we’ll check that here.
      switch( field ) {
        case MONTH:
          return value >= 1 && value <= 12;
        case DAY:
          return value >= 1 && value <= 31;
        case HOUR:
          return value >= 0 && value <= 24;
        case MINUTE:
        case SECOND:
          return value >= 0 && value <= 59;
        case YEAR:
        case MILLISECONDS:
          return value >= 0;
        case DAY_IN_WEEK:
        case ERA:
          // Only a non-numeric token (value -1) can stand for a weekday name or an era.
          return value == -1;
        case TIMEZONE:
          return true;
        default:
          return false;
      }
    }

    private boolean startsWithAt(String pattern, String text, int offset) {
        // ignore case or upper/lower case is not defined
        return pattern.toLowerCase().startsWith( text.toLowerCase(), offset );
    }

    /**
     * Splits input into trie words, taking the longest match at each position, and runs of other
     * characters between them. Unmatched runs are parsed as integers when possible.
     */
    private ArrayList<DateToken> tokenizeInput(String input) {
        ArrayList<DateToken> tokens = new ArrayList<>();
        DateToken token;
        StringBuilder sb = new StringBuilder();

        int stringLength = input.length();

        for( int i = 0; i < stringLength; i++ ) {
            TrieNode currentNode = trie;
            int tokenEnd = -1;

            for( int j = i; j < stringLength; j++ ) {
                char ch = input.charAt( j );
                if( currentNode.isTerminal() ) {
                    tokenEnd = j;
                }
                currentNode = currentNode.getChild( ch );
                if( currentNode == null ) {
                    break;
                }

            }
            if( currentNode != null ) {
                // reached the end of the input: only a complete word counts
                tokenEnd = currentNode.isTerminal() ? stringLength : -1;
            }

            if( tokenEnd >= 0 ) {
                if( sb.length() > 0 ) {
                    tokens.add( toToken( sb ) );
                }
                token = new DateToken();
                token.text = input.substring( i, tokenEnd );
                tokens.add( token );
                // The loop's i++ then resumes right after the matched word.
                i = tokenEnd - 1; // Move index to end of word
            } else {
                sb.append( input.charAt( i ) );
            }
        }
        if( sb.length() > 0 ) {
            tokens.add( toToken( sb ) );
        }

        return tokens;
    }

  private DateToken toToken( StringBuilder sb ) {
      DateToken token = new DateToken();
      token.text = sb.toString();
      try {
        token.value = Integer.parseInt( token.text );
      } catch( NumberFormatException ex ) {
        // not interesting
      }
      sb.setLength( 0 );
      return token;
    }
}
