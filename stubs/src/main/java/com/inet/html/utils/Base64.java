/*
 * Stand-in for the HTML library's Base64 encoder.
 */
package com.inet.html.utils;

/**
 * Base64 encoding.
 */
public class Base64
{
    /**
     * Encodes bytes in Base64.
     * @param bytes the bytes
     * @return the Base64 text
     */
    public static String encodeBytes( byte[] bytes )
    {
        return java.util.Base64.getEncoder().encodeToString( bytes );
    }
}
