/*
 * Renders a date value as a takeout text entry in a medium date and short time format of the
 * export locale. Date objects and millisecond numbers are formatted, other values are kept as
 * trimmed text, and null, blank or non-positive input gives no entry.
 */
package com.inet.usersandgroups.api.takeout;

import java.text.DateFormat;
import java.util.Date;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of dates given as milliseconds or as date objects, formatted for the locale.
 */
@InternalApi
public class DateTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "date";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        DateFormat format = DateFormat.getDateTimeInstance( DateFormat.MEDIUM, DateFormat.SHORT, locale );
        if( value instanceof Date )
        {
            return new TextTakeoutDataEntry( label, format.format( (Date)value ) );
        }
        if( value instanceof Number )
        {
            long millis = ( (Number)value ).longValue();
            // Zero or negative milliseconds are left out rather than formatted; any fraction of
            // the number is dropped by longValue.
            return millis <= 0 ? null : new TextTakeoutDataEntry( label, format.format( new Date( millis ) ) );
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
