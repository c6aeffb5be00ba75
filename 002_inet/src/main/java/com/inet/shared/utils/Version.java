package com.inet.shared.utils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A version number like "26.10.216" or "23.10.289 (2024-01-10)": the leading numbers separated by
 * dots; text after them is kept for {@link #toString()} only. Versions compare by their numbers.
 */
public class Version implements Comparable<Version> {

    private final String text;

    private final int[] numbers;

    /**
     * Parses a version.
     *
     * @param version the version text
     */
    public Version( @Nonnull String version ) {
        this.text = version.trim();
        List<Integer> parts = new ArrayList<>();
        int i = 0;
        int length = text.length();
        // Only leading numbers count. A text starting with a non-digit has no numbers and compares
        // equal to 0, e.g. "1.2.beta" gives 1 and 2.
        while( i < length && Character.isDigit( text.charAt( i ) ) ) {
            int start = i;
            while( i < length && Character.isDigit( text.charAt( i ) ) ) {
                i++;
            }
            // A part beyond the int range, like "9999999999", throws NumberFormatException.
            parts.add( Integer.valueOf( text.substring( start, i ) ) );
            // A dot is taken only if a digit follows, so "17." stops after 17.
            if( i + 1 < length && text.charAt( i ) == '.' && Character.isDigit( text.charAt( i + 1 ) ) ) {
                i++;
            } else {
                break;
            }
        }
        numbers = parts.stream().mapToInt( Integer::intValue ).toArray();
    }

    /**
     * Returns the version of the running Java, like 17 for "17.0.2"; "1.8.0" gives 8.
     *
     * @return the Java version
     */
    @Nonnull
    public static Version getJavaVersion() {
        String version = System.getProperty( "java.version" );
        // "1.8.0_292" becomes "8.0_292", which parses as 8 and 0.
        if( version.startsWith( "1." ) ) {
            version = version.substring( 2 );
        }
        return new Version( version );
    }

    /**
     * Returns the first number.
     *
     * @return the major version, 0 if none
     */
    public int getMajor() {
        return getNumber( 0 );
    }

    /**
     * Returns the second number.
     *
     * @return the minor version, 0 if none
     */
    public int getMinor() {
        return getNumber( 1 );
    }

    private int getNumber( int index ) {
        return index < numbers.length ? numbers[index] : 0;
    }

    /**
     * Checks whether this version is higher than another.
     *
     * @param other the other version
     * @return true if higher
     */
    public boolean isHigherThan( @Nonnull Version other ) {
        return compareTo( other ) > 0;
    }

    /**
     * Compares the numbers one by one; a missing number counts as 0.
     */
    @Override
    public int compareTo( Version other ) {
        // A missing number counts as 0, so "1.2" equals "1.2.0".
        int count = Math.max( numbers.length, other.numbers.length );
        for( int i = 0; i < count; i++ ) {
            int compare = Integer.compare( getNumber( i ), other.getNumber( i ) );
            if( compare != 0 ) {
                return compare;
            }
        }
        return 0;
    }

    @Override
    public boolean equals( Object obj ) {
        // The text after the numbers is ignored.
        return obj instanceof Version && compareTo( (Version)obj ) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        int last = numbers.length;
        // Trailing zeros are skipped so that "1.2" and "1.2.0", which are equal, get the same
        // hash.
        while( last > 0 && numbers[last - 1] == 0 ) {
            last--;
        }
        for( int i = 0; i < last; i++ ) {
            hash = hash * 31 + numbers[i];
        }
        return hash;
    }

    @Override
    public String toString() {
        return text;
    }
}
