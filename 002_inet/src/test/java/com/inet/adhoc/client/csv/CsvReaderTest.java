/*
 * Checks separator detection on lines that disagree about their separators.
 */
package com.inet.adhoc.client.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The separator and the columns detected in an uploaded CSV file.
 */
public class CsvReaderTest
{
    @Test
    void noSeparatorOfTheFirstLineFitsTheSecondSoOneColumnIsRead()
    {
        // The first line has one comma and one semicolon, the second two of each, so neither count
        // matches across lines; the reader falls back to tab and, finding none, reads one column.
        byte[] csv = "a,b;c\nd,e,f;g;h\n".getBytes( StandardCharsets.UTF_8 );
        CsvReader reader = new CsvReader( csv, Locale.ENGLISH, "UTF-8" );
        assertEquals( '\t', reader.getSeparator() );
        assertEquals( 1, reader.getColumnNames().length );
    }
}
