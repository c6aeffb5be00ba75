/*
 * Candidate delimiters, tried in declaration order during separator detection; on a tie the later
 * constant wins.
 */
package com.inet.adhoc.client.csv;

public enum Separator {

	tab( '\t' ), space( ' ' ), comma( ',' ), semicolon( ';' ), pipe( '|' );

	private final char separatorChar;

	Separator( char separatorChar ) {
		this.separatorChar = separatorChar;
	}

	public char getSeparatorChar() {
		return separatorChar;
	}

}
