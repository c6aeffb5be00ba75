package com.inet.adhoc.client.csv;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Detects a type code for each column, converts the cells to parsed values in place, and picks a
 * header or generated names.
 */
class ColumnTypeDetector {

	private final List<Object[]> rows;

	private final int[] columnTypes;

	private final Locale locale;

	private final String[] columnNames;

	private boolean hasHeader;

	private int rowCount;

	private ArrayList<Object> values;

	public ColumnTypeDetector( List<Object[]> rows, int columnCount, Locale locale ) {
		this.rows = rows;
		this.columnTypes = new int[columnCount];
		this.locale = locale;
		this.columnNames = new String[columnCount];
	}

	/**
	 * Checks whether the first row can be a header row: every cell must be non-empty
	 * and no cell may be parsable as a typed value.
	 *
	 * @return true if the first row looks like a header row
	 */
	private boolean isHeaderRow() {
		if( rowCount <= 0 ) {
			return false;
		}

		// classifyColumn and tryParser work over rowCount, so it is set to 1 here to test only row
		// 0, then restored.
		int count = rowCount;
		try {
			rowCount = 1;
			for( int i = 0; i < columnTypes.length; i++ ) {
				String value = cellValue( 0, i );
				if( value == null || value.length() == 0 ) {
					return false;
				}

				CsvTypeDetector detector = new CsvTypeDetector( locale );
				detector.analyze( value );
				if( !detector.isPlainText() ) {
					classifyColumn( i, detector );
					// A header cell that parses as a typed value, or looks decimal-like, means row
					// 0 is data. The parse may already have replaced the cell, so the text is put
					// back.
					if( values.size() > 0 || detector.getDecimalLike() ) {
						// restore the original text that may have been replaced by a parsed value
						rows.get( 0 )[i] = value;
						return false;
					}
				}
			}
			return true;
		} finally {
			rowCount = count;
		}
	}

	private String cellValue( int row, int col ) {
		String value = (String)rows.get( row )[col];
		if( value == null ) {
			return "";
		}
		return value;
	}

	void detectTypes() {
		rowCount = rows.size();
		values = new ArrayList<>( rowCount );

		hasHeader = isHeaderRow();
		Object[] firstRow = null;
		if( hasHeader ) {
			firstRow = rows.remove( 0 );
			rowCount--;
			System.arraycopy( firstRow, 0, columnNames, 0, columnNames.length );
		}

		boolean allText = true;

		CsvTypeDetector[] detectors = new CsvTypeDetector[columnTypes.length];
		for( int i = 0; i < columnTypes.length; i++ ) {
			CsvTypeDetector detector = detectors[i] = scanColumn( i );
			classifyColumn( i, detector );
			// Remains true only if every column is plain text; only then is the header checked
			// against the data again.
			allText = allText && columnTypes[i] == 11 && !detector.getDecimalLike();
		}

		values = null;

		// treat the header row as data again if one of its values also occurs in its column
		if( hasHeader && allText ) {
			columnLoop:
			for( int column = 0; column < columnNames.length; column++ ) {
				String columnName = columnNames[column];
				CsvTypeDetector detector = detectors[column];
				if( detector.getWidth() <= columnName.length() ) {
					// the header text must not be longer than the longest value of the column
					if( detector.getMaxLength() >= columnName.length() ) {
						for( int row = 0; row < rows.size(); row++ ) {
							if( columnName.equalsIgnoreCase( (String)rows.get( row )[column] ) ) {
								rows.add( 0, firstRow );
								hasHeader = false;
								break columnLoop;
							}
						}
					}
				}
			}
		}

		if( !hasHeader ) {
			assignNames( detectors );
		}
	}

	/**
	 * Get the detected type code of each column. The order is from the first
	 * left to the last right, like in the text line.
	 *
	 * @return array with data type infos for each column
	 */
	int[] getColumnTypes() {
		return columnTypes;
	}

	/**
	 * Get the name of each column: the values of the header row if a header
	 * was detected, otherwise generated names.
	 *
	 * @return array with column names
	 */
	String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * Stops early once any value shows the column is plain text.
	 */
	private CsvTypeDetector scanColumn( int column ) {
		CsvTypeDetector detector = new CsvTypeDetector( locale );
		for( int i = 0; i < rowCount; i++ ) {
			detector.analyze( cellValue( i, column ) );
			if( detector.isPlainText() ) {
				return detector;
			}
		}
		return detector;
	}

	/**
	 * Tries the parsers in a fixed order and keeps the first one that accepts every cell. Type 11
	 * is the text fallback.
	 */
	private void classifyColumn( int column, CsvTypeDetector detector ) {
		if( rows.size() > 0 ) {
			if( detector.getDecimalLike() || detector.getMaxLength() == 0 ) {
				columnTypes[column] = 11;
				return;
			}

			if( detector.getDateParsable() ) {
				DateValueParser dateParser = new DateValueParser( detector );
				if( tryParser( column, dateParser, dateParser.isTimestamp() ? 15 : 9 ) ) {
					return;
				}
			}
			if( detector.getDateSeparated() && tryParser( column, new NumberValueParser( detector ), 6 ) ) {
				return;
			}
			if( detector.getDigitsOnly() && tryParser( column, new BooleanParser(), 8 ) ) {
				return;
			}
			if( detector.getSimpleWord() && tryParser( column, new TimeValueParser( detector ), 10 ) ) {
				return;
			}
		}

		columnTypes[column] = 11;
	}

	private void fillColumn( int column, int type ) {
		for( int row = 0; row < rowCount; row++ ) {
			rows.get( row )[column] = values.get( row );
		}
		columnTypes[column] = type;
	}

	/**
	 * A single exception rejects the parser and leaves the cells untouched. Success overwrites the
	 * column with the parsed values.
	 */
	private boolean tryParser( int column, ValueParser<?> parser, int type ) {
		values.clear();
		for( int row = 0; row < rowCount; row++ ) {
			String value = cellValue( row, column );
			try {
				values.add( parser.parseValue( value ) );
			} catch( Exception e ) {
				return false;
			}
		}
		fillColumn( column, type );
		return true;
	}

	/**
	 * Generates names such as "String", "String2", "Number": each type gets its own counter and
	 * the suffix starts at 2. A column type outside the handled codes throws.
	 */
	private void assignNames( CsvTypeDetector[] detectors ) {
		int string = 0;
		int ip = 0;
		int number = 0;
		int date = 0;
		int datetime = 0;
		int time = 0;
		int booleanCount = 0;
		for( int column = 0; column < columnTypes.length; column++ ) {
			String name;
			int count;
			switch( columnTypes[column] ) {
			case 8:
				name = "Boolean";
				count = ++booleanCount;
				break;
			case 9:
				name = "Date";
				count = ++date;
				break;
			case 15:
				name = "Datetime";
				count = ++datetime;
				break;
			case 6:
				name = "Number";
				count = ++number;
				break;
			case 10:
				name = "Time";
				count = ++time;
				break;
			case 11:
				if( detectors[column].getDecimalLike() ) {
					name = "IP";
					count = ++ip;
				} else {
					name = "String";
					count = ++string;
				}
				break;
			default:
				throw new IllegalStateException();
			}
			if( count > 1 ) {
				name += count;
			}
			columnNames[column] = name;
		}
	}

}
