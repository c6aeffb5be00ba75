package com.inet.adhoc.io;

/**
 * Interface for translating messages.
 * 
 *
 */
public interface Translator {

    /**
     * @param key the message
     * @return the translated message
     */
    public String translate( String key );
}
