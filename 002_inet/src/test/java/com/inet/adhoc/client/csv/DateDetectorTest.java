package com.inet.adhoc.client.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Date patterns that fit the dates of a CSV column.
 */
public class DateDetectorTest
{
    @Test
    void inputEndingInsideALiteralRejectsThePattern()
    {
        DateDetector detector = new DateDetector( Locale.US );
        // The trailing space ends the text inside a literal of the pattern, so no pattern is kept.
        detector.detect( "March 12, 2024 " );
        assertEquals( 0, detector.getPatternCount() );
    }
}
