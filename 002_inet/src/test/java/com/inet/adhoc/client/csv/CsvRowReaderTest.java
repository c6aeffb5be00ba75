/*
 * Checks how quote characters inside a field affect record splitting.
 */
package com.inet.adhoc.client.csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Records and fields of an uploaded CSV file.
 */
public class CsvRowReaderTest
{
    @Test
    void apostropheInsideAWordOpensNoString()
    {
        // The apostrophe sits mid-word, so it must stay part of the field and not start a quoted
        // string.
        String csv = "name;city\nO'Brien;Cork\nSmith;Dublin\n";
        List<Object[]> rows = new CsvRowReader( new BufferedReader( new StringReader( csv ) ), ';', 2 ).readRows();
        // Three rows include the header, so the apostrophe did not join the next line into its
        // record.
        assertEquals( 3, rows.size() );
        assertArrayEquals( new Object[] { "O'Brien", "Cork" }, rows.get( 1 ) );
        assertArrayEquals( new Object[] { "Smith", "Dublin" }, rows.get( 2 ) );
    }
}
