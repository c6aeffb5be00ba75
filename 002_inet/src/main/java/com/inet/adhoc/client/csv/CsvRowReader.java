package com.inet.adhoc.client.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into records and fields. It honours quotes across line breaks, and a doubled quote
 * escapes itself.
 */
class CsvRowReader {

	private final BufferedReader reader;

	private final char separator;

	private final int columnCount;

	/**
	 * Set after a CR so that a following LF counts as part of the same CRLF line ending.
	 */
	private boolean lastLinefeed;

	CsvRowReader( BufferedReader reader, char separator, int columnCount ) {
		this.reader = reader;
		this.separator = separator;
		this.columnCount = columnCount;
	}

	List<Object[]> readRows() {
		List<Object[]> rows = new ArrayList<>();
		try {
			StringBuilder record = null;
			while( ( record = readRecord() ) != null ) {
				rows.add( splitFields( record ) );
			}
		} catch( IOException ex ) {
			ex.printStackTrace();
		}
		return rows;
	}

	/**
	 * Read a full line from the file until we find a line feed not in a string or the end of the file
	 *
	 * @return the record, or null at the end of the file
	 */
	private StringBuilder readRecord() throws IOException {
		StringBuilder record = new StringBuilder();
		char inString = 0;
		while( true ) {
			int readInt = reader.read();
			if( readInt < 0 ) {
				if( record.length() == 0 ) {
					return null;
				} else {
					return record;
				}
			}
			char ch = (char)readInt;
			switch( ch ) {
			// Falls through to the CR case when the LF is not part of a CRLF pair.
			case '\n':
				if( lastLinefeed ) {
					// Windows line feed
					lastLinefeed = false;
					break;
				}
			case '\r':
				if( inString == 0 ) {
					if( ch == '\r' ) {
						lastLinefeed = true;
					}
					return record;
				}
				record.append( ch );
				break;
			case '\'':
			case '"':
				// line breaks inside quotes do not end the record
				if( inString == 0 && ( ch == '"' || quoteMayOpen( record, record.length(), ch ) ) ) {
					inString = ch;
				} else if( inString == ch ) {
					inString = 0;
				}
			// Falls through on purpose, so the quote character is kept in the record text.
			default:
				record.append( ch );
			}
			lastLinefeed = false;
		}
	}

	/**
	 * An apostrophe opens a string only at the start of a field, after whitespace, or right after the same quote.
	 */
	private boolean quoteMayOpen( StringBuilder record, int pos, char quote ) {
		if( pos == 0 ) {
			return true;
		}
		char last = record.charAt( pos - 1 );
		return last == separator || last == quote || Character.isWhitespace( last );
	}

	private Object[] splitFields( StringBuilder record ) {
		char inString = 0;
		int columnIndex = 0;
		// Fields beyond columnCount are dropped. Missing trailing fields stay null.
		Object[] row = new Object[columnCount];
		StringBuilder column = new StringBuilder();
		boolean containsString = false;
		for( int i = 0, n = record.length(); i < n; ) {
			char c = record.charAt( i );
			if( inString == 0 ) {
				switch( c ) {
				case '\'':
				case '"':
					if( c == '"' || quoteMayOpen( record, i, c ) ) {
						inString = c;
						containsString = true;
					} else {
						column.append( c );
					}
					break;
				// A bracket field runs until ']', so separators inside it do not split the field.
				case '[':
					inString = ']';
					containsString = true;
					break;
				default:
					if( c == separator ) {
						String value = column.toString();
						column.setLength( 0 );
						// Only unquoted fields are trimmed; whitespace inside quotes is kept.
						if( !containsString ) {
							value = value.trim();
						}
						containsString = false;
						row[columnIndex++] = value;
						if( columnIndex == row.length ) {
							return row;
						}
					} else {
						column.append( c );
					}
				}
			} else {
				if( inString == c ) {
					if( i + 1 < record.length() && record.charAt( i + 1 ) == c ) {
						column.append( c );
						i++;
					} else {
						inString = 0;
					}
				} else {
					column.append( c );
				}
			}
			i++;
		}
		String value = column.toString();
		if( !containsString ) {
			value = value.trim();
		}
		row[columnIndex++] = value;
		return row;
	}

}
