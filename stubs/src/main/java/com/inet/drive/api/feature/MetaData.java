// Stand-in for the drive plugin's meta data feature: named values of an entry (name, keywords,
// size).
package com.inet.drive.api.feature;

import com.inet.drive.api.DriveOperationConflictException;

/**
 * The feature of the meta data of an entry.
 */
public interface MetaData
{
    /** The name of the entry. */
    Key<String> NAME     = new Key<>( "name" );

    /** The keywords of the entry, separated by spaces. */
    Key<String> KEYWORDS = new Key<>( "keywords" );

    /** The size of a file in bytes. */
    Key<Long>   SIZE     = new Key<>( "size" );

    /**
     * Returns a value.
     *
     * @param key the key
     * @param <T> the value type
     * @return the value or null
     */
    <T> T getMetaData( Key<T> key );

    /**
     * Sets a value; setting the name renames the entry.
     *
     * @param key the key
     * @param value the value
     * @param <T> the value type
     * @throws DriveOperationConflictException if the value can not be set, for example a name that exists already
     */
    <T> void setMetaData( Key<T> key, T value ) throws DriveOperationConflictException;

    /**
     * The key of a meta data value.
     *
     * @param <T> the value type
     */
    final class Key<T>
    {
        private final String key;

        /**
         * Creates a key.
         *
         * @param key the name of the key
         */
        Key( String key )
        {
            this.key = key;
        }

        /**
         * Returns the name of the key, as used in searches.
         *
         * @return the name
         */
        public String getKey()
        {
            return key;
        }

        /**
         * Returns a value as text.
         *
         * @param value the value
         * @return the text or null for null
         */
        public String formatValue( T value )
        {
            return value == null ? null : value.toString();
        }
    }
}
