// Stand-in for the search library's constants: the pattern that splits a text into words.
package com.inet.shared.search;

import java.util.regex.Pattern;

/**
 * Constants of the search.
 */
public class SearchConstants
{
    /**
     * Splits a text into words: at every run of characters that are neither letters nor digits.
     */
    public static final Pattern TEXT_TOKENIZER_SPLIT_PATTERN = Pattern.compile( "[^\\p{L}\\p{N}]+" );

    private SearchConstants()
    {
    }
}
