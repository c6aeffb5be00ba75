package com.inet.usersandgroups.api.takeout;


import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of multi line text values; the line breaks are kept, only the line separators are unified.
 */
@InternalApi
public class MultilineTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "multiline";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        // "\r\n" must be replaced before the single '\r'; the other order would turn each Windows
        // line end into two breaks. Trim removes blank lines only at both ends.
        String text = value.toString().replace( "\r\n", "\n" ).replace( '\r', '\n' ).trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
