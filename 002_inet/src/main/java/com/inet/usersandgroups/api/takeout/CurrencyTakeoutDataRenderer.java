/*
 * Renders a field value as a takeout text entry: a number becomes currency text of the export
 * locale, any other value its trimmed string, and null or blank input gives no entry.
 */
package com.inet.usersandgroups.api.takeout;

import java.text.NumberFormat;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of amounts of money, formatted as currency of the locale.
 */
@InternalApi
public class CurrencyTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "currency";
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
            // The amount goes through doubleValue, and a new currency formatter is made for each
            // call.
            return new TextTakeoutDataEntry( label, NumberFormat.getCurrencyInstance( locale ).format( ( (Number)value ).doubleValue() ) );
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
