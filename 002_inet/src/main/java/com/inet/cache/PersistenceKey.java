package com.inet.cache;

import com.inet.annotations.JsonData;
import com.inet.persistence.spi.PersistenceHelper;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * represents a key of an stored item in the persistence
 */
@JsonData
public class PersistenceKey implements Serializable {

    private static final int KEY_VALUE_LENGTH_LIMIT = 200;
    private final String     keyValue;

    /**
     * for deserialization
     */
    private PersistenceKey() {
        keyValue = null;
    }

    /**
     * sole constructor
     * @param keyValue as string representation
     */
    private PersistenceKey( String keyValue ) {
        // The length limit applies before lowercasing, so a key of at most 200 characters is
        // accepted even if lowercasing changes its length.
        if (!isValidKeyValue( keyValue )) {
            throw new IllegalArgumentException( "given key is invalid: " + keyValue );
        }
        PersistenceHelper.checkName( keyValue );
        // Keys are stored lowercased, so keys that differ only in case are equal and share one
        // stored item.
        this.keyValue = keyValue.toLowerCase();
    }

    /**
     * create a new persistence key.
     * @param key to use unique key within our project namespace
     * @return the new key
     */
    @Nonnull
    public static PersistenceKey create( String key ) {
        return new PersistenceKey( key );
    }

    /**
     * return the key value as lower case string
     * @return key the value as string
     */
    public String keyValue() {
        return keyValue;
    }

    /**
     * check if the key is valid
     * @param keyValue to be checked
     * @return true if the key is valid
     */
    private static boolean isValidKeyValue( String keyValue ) {
        return keyValue != null && keyValue.length() <= KEY_VALUE_LENGTH_LIMIT;
    }

    @Override
    public String toString() {
        return keyValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the deserialization constructor leaves keyValue null, so null is hashed as 0 here.
        result = prime * result + ((keyValue == null) ? 0 : keyValue.hashCode());
        return result;
    }

    @Override
    public boolean equals( Object obj ) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PersistenceKey other = (PersistenceKey)obj;
        return Objects.equals( keyValue, other.keyValue );
    }

}
