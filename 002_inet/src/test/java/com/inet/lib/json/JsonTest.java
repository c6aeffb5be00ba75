package com.inet.lib.json;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The JSON form in which the platform stores index attributes, settings and objects.
 */
public class JsonTest
{
    /** An object with the kinds of fields that the platform stores. */
    public static class Entry
    {
        String             name;

        int                age;

        double             ratio;

        boolean            active;

        long[]             ids;

        List<String>       tags;

        Map<String, Integer> counts;

        Entry              child;
    }

    @Test
    void objectReadsBackEqual()
    {
        Entry entry = new Entry();
        entry.name = "A \"q\" \\ \n\t é ☃ \u0001";
        entry.age = -5;
        entry.ratio = 1.5e-3;
        entry.active = true;
        entry.ids = new long[] { 1, Long.MAX_VALUE };
        entry.tags = List.of( "x", "y" );
        entry.counts = new TreeMap<>( Map.of( "k", 1 ) );
        entry.child = new Entry();
        entry.child.name = "c";

        Entry read = new Json().fromJson( new Json().toJson( entry ), Entry.class );

        assertEquals( entry.name, read.name );
        assertEquals( -5, read.age );
        assertEquals( 1.5e-3, read.ratio );
        assertEquals( true, read.active );
        assertArrayEquals( entry.ids, read.ids );
        assertEquals( entry.tags, read.tags );
        assertEquals( entry.counts, read.counts );
        assertEquals( "c", read.child.name );
        assertNull( read.child.child );
    }

    @Test
    void readsEscapesAndCollections()
    {
        Json json = new Json();
        assertEquals( "é\n/", json.fromJson( "{\"name\":\"\\u00e9\\n\\/\"}", Entry.class ).name );
        Set<String> set = json.fromJson( json.toJson( new HashSet<>( List.of( "a", "b" ) ) ), HashSet.class );
        assertEquals( Set.of( "a", "b" ), set );
        assertEquals( "null", json.toJson( null ) );
        assertEquals( "[1,2]", json.toJson( new int[] { 1, 2 } ) );
    }

    @ParameterizedTest
    @ValueSource( strings = { "{", "{\"name\":}", "{\"ids\":[1,2}", "nul", "\"abc", "{\"age\":\"x\"}" } )
    void refusesBrokenData( String data )
    {
        assertThrows( JsonException.class, () -> new Json().fromJson( data, Entry.class ) );
    }
}
