package com.inet.lib.markdown;

import com.inet.annotations.InternalApi;
import com.inet.lib.json.FastStringReader;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * MarkDown extension interface for parsing and formatting.
 *
 */
@InternalApi
public interface MarkDownExtension
{
    /**
     * Called by the parser to let the extension handle a character.<br>
     * Implementations should return
     * <ul>
     * <li><code>true</code> if the parser should not process this character.</li>
     * <li><code>false</code> if the parser should further process this character.</li>
     * </ul>
     *
     * @param c parsed character
     * @param markdown reader to read further characters
     * @param tokenCallback callback for MarkDownTokens
     * @param isLineStart <code>true</code> if the character is at the start of a line
     * @return true if handled
     */
    boolean read( int c, FastStringReader markdown, Consumer<MarkDownToken> tokenCallback, boolean isLineStart );

    /**
     * Called by the single pass tokenizer to let the extension handle a character.
     *
     * @param c parsed character
     * @param markdown reader to read further characters
     * @return the token that the extension created for the character, or null if it did not create one
     */
    default MarkDownToken read( int c, FastStringReader markdown )
    {
        MarkDownToken[] token = new MarkDownToken[1];
        return read( c, markdown, t -> token[0] = t, false ) ? token[0] : null;
    }

    /**
     * Called for every token when generating the html output.
     *
     * @param entry to format
     * @param out write the format html
     * @return <code>true</code> if the token was fully formatted
     */
    boolean format( @Nonnull MarkDownToken entry, @Nonnull StringBuilder out );
}
