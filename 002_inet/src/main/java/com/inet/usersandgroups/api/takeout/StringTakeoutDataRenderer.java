/*
 * Turns any value into a takeout text entry holding its trimmed string form.
 */
package com.inet.usersandgroups.api.takeout;


import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of single line text values; empty values are left out.
 */
@InternalApi
public class StringTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "string";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        // Trimming before the empty check means "  Bob " gives "Bob", while a value of only spaces
        // gives no entry.
        String text = value.toString().trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
