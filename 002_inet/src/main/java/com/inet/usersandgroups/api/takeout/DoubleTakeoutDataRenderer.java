/*
 * Renders a decimal value as a takeout text entry: a number is formatted with the grouping and
 * decimal separators of the locale, another value is kept as trimmed text, and null or blank input
 * gives no entry.
 */
package com.inet.usersandgroups.api.takeout;

import java.text.NumberFormat;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of decimal numbers, formatted for the locale.
 */
@InternalApi
public class DoubleTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "double";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        if( value instanceof Number )
        {
            // The default number format keeps at most three fraction digits, so 1234.5678 with an
            // English locale becomes "1,234.568".
            return new TextTakeoutDataEntry( label, NumberFormat.getNumberInstance( locale ).format( ( (Number)value ).doubleValue() ) );
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
