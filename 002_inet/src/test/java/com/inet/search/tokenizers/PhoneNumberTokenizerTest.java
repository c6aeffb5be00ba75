/*
 * Checks that PhoneNumberTokenizer gives a German number written after "; " its local form. In
 * "+49 40 5678", the +49 becomes a leading 0 and the spaces are dropped, which yields 0405678.
 */
package com.inet.search.tokenizers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The tokens of a phone number list.
 */
public class PhoneNumberTokenizerTest
{
    @Test
    void aGermanNumberAfterASpaceGetsItsLocalForm()
    {
        assertTrue( new PhoneNumberTokenizer().tokens( "+49 30 1234; +49 40 5678", 2 ).contains( "0405678" ) );
    }
}
