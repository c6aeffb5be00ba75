package com.inet.lib.json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.inet.lib.io.UTF8StreamReader;

/**
 * Writes objects as bytes and reads them back, with the rules of {@link Json}: the bytes are the
 * JSON text in UTF-8. Reading stops at the end of the value, so bytes after it are ignored.
 */
public class Bon
{

    private final Json json = new Json();

    /**
     * Creates a serializer.
     */
    public Bon()
    {
        // no settings
    }

    /**
     * Returns the bytes of the value.
     *
     * @param value the value, may be null
     * @return the bytes
     */
    public byte[] toBinary( Object value )
    {
        // Encoded as UTF-8, the same charset that fromBinary decodes.
        return json.toJson( value ).getBytes( StandardCharsets.UTF_8 );
    }

    /**
     * Reads a value from bytes.
     *
     * @param data the bytes; bytes after the value are ignored
     * @param type the class of the result
     * @param elementType for an array result the class of its elements, null for the declared one
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if the data can not be decoded
     * @throws JsonException if the data is malformed or does not fit the class
     */
    public <T> T fromBinary( byte[] data, Class<T> type, Class<?> elementType ) throws IOException
    {
        return fromBinary( data, type, elementType, null );
    }

    /**
     * Reads a value from bytes.
     *
     * @param data the bytes; bytes after the value are ignored
     * @param type the class of the result
     * @param elementType for an array result the class of its elements, null for the declared one
     * @param resolver tells the types of fields and elements, null for the declared types
     * @param <T> the type of the result
     * @return the value
     * @throws IOException if the data can not be decoded
     * @throws JsonException if the data is malformed or does not fit the class
     */
    @SuppressWarnings( "unchecked" )
    public <T> T fromBinary( byte[] data, Class<T> type, Class<?> elementType, JsonTypeResolver resolver ) throws IOException
    {
        // A null resolver means the declared types.
        JsonTypeResolver r = resolver == null ? JsonTypeResolver.DEFAULT : resolver;
        Object tree = Json.parse( new UTF8StreamReader( new ByteArrayInputStream( data ), false ), null );
        // The element path needs all three: an element class, an array class and a parsed JSON
        // list. Otherwise the whole tree is converted to type.
        if( elementType != null && type.isArray() && tree instanceof List )
        {
            List<?> list = (List<?>)tree;
            // An element converted to Integer is unwrapped by Array.set into an int[]. An element
            // that does not fit the component type throws IllegalArgumentException.
            Object array = Array.newInstance( type.getComponentType(), list.size() );
            for( int i = 0; i < list.size(); i++ )
            {
                Array.set( array, i, json.convert( list.get( i ), elementType, r ) );
            }
            return (T)array;
        }
        // The cast is unchecked; a mismatch shows only where the caller uses the result.
        return (T)json.convert( tree, type, r );
    }
}
