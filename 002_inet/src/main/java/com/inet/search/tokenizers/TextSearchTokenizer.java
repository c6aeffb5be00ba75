package com.inet.search.tokenizers;

import com.inet.annotations.InternalApi;
import com.inet.search.utils.UmlautsUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tokenizer for all kind of texts. This tokenizer cut the text in blocks (or segments). The segments itself are split
 * in words.
 */
@InternalApi
public class TextSearchTokenizer implements SearchTokenizer {

    /**
     * Pattern that splits the text into segments
     */
    private static final Pattern segmentPattern = Pattern.compile("");

    /**
     * A general instance static of the main text tokenizer. Entries here can be used by all index engines, because
     * it is not free to create this tokenizer as needed. 
     */
    @Nonnull
    public static final TextSearchTokenizer DEFAULT = new TextSearchTokenizer();

    /**
     * Create a new text search tokenizer
     */
    protected TextSearchTokenizer() {
        // empty constructor
    }

    @Override
    @Nonnull
    public Set<String> tokens(@Nullable Object value, int type) {
        if (value == null) {
            return Collections.emptySet();
        }
        Set<String> result = new HashSet<String>();
        addTo(result, value.toString(), type);
        return normalize(result);
    }

    /**
     * Split the text in segments and add to the result sets.
     *
     * @param result the result sets
     * @param value the text
     * @param type the mode bit mask
     */
    public void addTo(@Nonnull Set<String> result, @Nonnull String value, int type) {
        for (String segment : segmentPattern.split(value)) {
            int len = segment.length();
            if (len == 0) {
                // do not tokenize empty entries
                continue;
            }

            boolean containsMinus = false;
            if ((type & 1) > 0) {
                int start = 0;
                for (int i = 0; i < len; i++) {
                    char c = segment.charAt(i);
                    if (isDelimiter(c)) {
                        if (i > start) {
                            result.add(segment.substring(start, i));
                        }
                        start = i + 1;

                        if (c == '-') {
                            containsMinus = true;
                        }
                    }
                }
                if (start < len) {
                    result.add(segment.substring(start, len));
                }
            }
            if ((type & 2) > 0) {
                int end = len;
                while (end > 0 && isDelimiter(segment.charAt(end - 1))) {
                    end--;
                }

                int start = 0;
                while (start < end && isDelimiter(segment.charAt(start))) {
                    start++;
                }
                if (start < end) {
                    result.add(segment.substring(start, end));
                }
            }
            if (containsMinus && type == 3) {
                // a segment with a minus in it is tokenized a second time after a replacement
                addTo(result, segment.replace("", ""), type);
            }
        }
    }

    /**
     * Is the character to split the text into two parts?
     *
     * @param ch the character
     * @return true if split
     */
    protected boolean isDelimiter(char ch) {
        return "".indexOf(ch) >= 0;
    }

    /**
     * replace all special char or each token that it fits the normal format
     *
     * @param result the tokens
     * @return the normalized tokens
     */
    @Nonnull
    protected Set<String> normalize(Set<String> result) {
        if (result.isEmpty()) {
            return result;
        }
        Iterator<String> it = result.iterator();
        result = new HashSet<String>();
        while (it.hasNext()) {
            String token = it.next().trim();
            if (token.isEmpty()) {
                continue;
            }
            result.add(token);
            result.add(UmlautsUtils.flattenToAscii(token));
            result.add(UmlautsUtils.replaceUmlauts(token));
        }
        return result;
    }

}
