// Stand-in for the server platform's globally unique id: a random 128 bit value written as 25
// lower case base-36 characters. Ids of older versions (other 25 character forms) are kept as given.
package com.inet.id;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * A globally unique id; its string form has 25 characters of 0-9 and a-z.
 */
public final class GUID implements Serializable
{
    private static final long   serialVersionUID = 1L;

    private static final int    LENGTH           = 25;

    private static final SecureRandom RANDOM     = new SecureRandom();

    private final String        id;

    /**
     * Creates the id from its string form.
     *
     * @param id 25 characters of 0-9 and a-z
     * @throws IllegalArgumentException if the string is not an id
     */
    public GUID( String id )
    {
        if( id == null || id.length() != LENGTH )
        {
            throw new IllegalArgumentException( "Invalid GUID: " + id );
        }
        for( int i = 0; i < LENGTH; i++ )
        {
            char c = id.charAt( i );
            if( (c < '0' || c > '9') && (c < 'a' || c > 'z') )
            {
                throw new IllegalArgumentException( "Invalid GUID: " + id );
            }
        }
        this.id = id;
    }

    /**
     * Creates a new random id.
     *
     * @return the new id
     */
    public static GUID generateNew()
    {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes( bytes );
        StringBuilder builder = new StringBuilder( new BigInteger( 1, bytes ).toString( 36 ) );
        while( builder.length() < LENGTH )
        {
            builder.insert( 0, '0' );
        }
        return new GUID( builder.toString() );
    }

    /**
     * Parses the string form of an id.
     *
     * @param id the string form, can be null
     * @return the id, or null for null
     * @throws IllegalArgumentException if the string is not an id
     */
    public static GUID valueOf( String id )
    {
        return id == null ? null : new GUID( id );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        return obj instanceof GUID && id.equals( ((GUID)obj).id );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    /**
     * Returns the 25 character string form.
     *
     * @return the string form
     */
    @Override
    public String toString()
    {
        return id;
    }
}
