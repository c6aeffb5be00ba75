/*
 * Renders a list value as one comma-separated takeout text entry. Collections, object arrays and
 * single values are all walked as a sequence of items, and each item is trimmed, with null or
 * blank items dropped.
 */
package com.inet.usersandgroups.api.takeout;

import java.util.Collection;
import java.util.StringJoiner;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of lists of texts; the non empty elements are joined with comma.
 */
@InternalApi
public class StringListTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "stringlist";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        StringJoiner joiner = new StringJoiner( ", " );
        // An Object array is viewed as a list, and any other value that is not a collection
        // becomes a list of one item.
        Iterable<?> items = value instanceof Collection ? (Collection<?>)value
                        : value instanceof Object[] ? java.util.Arrays.asList( (Object[])value )
                        : java.util.Collections.singletonList( value );
        for( Object item : items )
        {
            // For [" a ", "", null, "b"] the result is "a, b"; if every item is dropped, the
            // joined text is empty and no entry is returned.
            if( item != null && !item.toString().trim().isEmpty() )
            {
                joiner.add( item.toString().trim() );
            }
        }
        String text = joiner.toString();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }
}
