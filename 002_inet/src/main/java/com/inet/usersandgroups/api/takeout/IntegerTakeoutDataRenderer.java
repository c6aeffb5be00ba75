/*
 * Renders a whole number as a takeout text entry: a number is formatted with the grouping of the
 * locale, another value is kept as trimmed text, and null or blank input gives no entry.
 */
package com.inet.usersandgroups.api.takeout;

import java.text.NumberFormat;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of whole numbers, formatted for the locale.
 */
@InternalApi
public class IntegerTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "integer";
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
            // longValue cuts off any fraction, so 1234.9 with an English locale is shown as
            // "1,234".
            return new TextTakeoutDataEntry( label, NumberFormat.getIntegerInstance( locale ).format( ( (Number)value ).longValue() ) );
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
