/*
 * Turns raw CSV bytes into rows, column type codes and column names. Each constructor settles the
 * separator and column count before parseRows. parseRows re-reads the bytes through openReader,
 * splits records with CsvRowReader and lets ColumnTypeDetector classify the columns and choose
 * names. parse wraps the result in a CsvDataModel, where a separator of 0 requests automatic
 * detection.
 */
package com.inet.adhoc.client.csv;

import com.inet.adhoc.base.model.CsvDataModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class CsvReader {

	private final byte[] data;

	private final Locale locale;

	private String encoding;

	private char separator;

	private int columnCount;

	private List<Object[]> rows;

	private int[] columnTypes;

	private String[] columnNames;

	public CsvReader( byte[] data, Locale locale, String encoding ) {
		this.data = data;
		this.locale = locale;
		this.encoding = encoding;
		detectSeparator();
		parseRows();
	}

	/**
	 * With a given separator, the column count is its number of occurrences in the first line plus
	 * one. A read failure falls back to a single column.
	 */
	public CsvReader( byte[] data, Locale locale, String encoding, char separator ) {
		this.data = data;
		this.locale = locale;
		this.encoding = encoding;
		this.separator = separator;
		try {
			String firstLine = openReader().readLine();
			columnCount = new DelimiterCounter( firstLine ).getCount( separator ) + 1;
		} catch( IOException ex ) {
			columnCount = 1;
			ex.printStackTrace();
		}
		parseRows();
	}

	/**
	 * The model receives the separator actually used, which may have been detected, together with
	 * the encoding argument as passed.
	 */
	public static CsvDataModel parse( String name, byte[] csvData, String encoding, char separator ) {
		CsvDataModel dataModel = new CsvDataModel();

		CsvReader parser;
		if( separator == 0 ) {
			parser = new CsvReader( csvData, Locale.getDefault(), encoding );
		} else {
			parser = new CsvReader( csvData, Locale.getDefault(), encoding, separator );
		}

		dataModel.setColumns( parser.getColumnNames(), parser.getColumnTypes(), null, null );
		dataModel.setName( name );
		dataModel.setData( csvData );
		dataModel.setDelimiter( parser.getSeparator() );
		dataModel.setEncoding( encoding );
		return dataModel;
	}

	public char getSeparator() {
		return separator;
	}

	public int[] getColumnTypes() {
		return columnTypes;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * If the named encoding is unsupported, the platform default is used and its name is stored
	 * back into encoding.
	 */
	private BufferedReader openReader() {
		ByteArrayInputStream inputStream = new ByteArrayInputStream( data );
		InputStreamReader isr;
		try {
			isr = new InputStreamReader( inputStream, encoding );
		} catch( UnsupportedEncodingException ex ) {
			isr = new InputStreamReader( inputStream );
			encoding = isr.getEncoding();
		}
		return new BufferedReader( isr );
	}

	/**
	 * Keeps only separators that occur in the first line with the same count on each following
	 * line. Lines are read until at most one candidate remains or input ends.
	 */
	private void detectSeparator() {
		BufferedReader reader = openReader();
		try {
			String rowData = null;
			rowData = reader.readLine();
			DelimiterCounter counter = new DelimiterCounter( rowData );
			DelimiterCounter counterLast = counter;
			char maxSep = 0;
			int maxSepCount = 0;

			// Example: first line "a;b,c", second "d;e f". Round one keeps comma and semicolon
			// (count 1 each). Round two drops comma (0 in the second line), leaving ';' with two
			// columns. On a tie at end of input, the later Separator constant wins.
			while( true ) {
				int remaining = 0;
				maxSep = 0;
				maxSepCount = 0;
				for( Separator sepo : Separator.values() ) {
					char sep = sepo.getSeparatorChar();
					int number = counter.getCount( sep );
					if( number == 0 ) {
						counter.disable( sep );
					} else if( number != counterLast.getCount( sep ) ) {
						counter.disable( sep );
					} else {
						maxSepCount = number;
						maxSep = sep;
						remaining++;
					}
				}
				if( remaining > 1 && ( rowData = reader.readLine() ) != null ) {
					counterLast = new DelimiterCounter( rowData );
				} else {
					break;
				}
			}

			if( maxSep != 0 ) {
				separator = maxSep;
				columnCount = maxSepCount + 1;
				return;
			}

		} catch( IOException ex ) {
			ex.printStackTrace();
		}

		// Used when no candidate separator appears in the first line or reading fails.
		separator = '\t';
		columnCount = 1;
	}

	/**
	 * ColumnTypeDetector may remove a detected header line from rows and replace cell strings with
	 * parsed values.
	 */
	private void parseRows() {
		CsvRowReader reader = new CsvRowReader( openReader(), separator, columnCount );
		rows = reader.readRows();
		ColumnTypeDetector detector = new ColumnTypeDetector( rows, columnCount, locale );
		detector.detectTypes();
		columnTypes = detector.getColumnTypes();
		columnNames = detector.getColumnNames();
	}

}
