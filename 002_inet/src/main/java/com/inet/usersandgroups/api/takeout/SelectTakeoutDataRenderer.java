package com.inet.usersandgroups.api.takeout;

import com.inet.field.SelectOption;
import com.inet.lib.json.Json;

import java.util.Collection;
import java.util.StringJoiner;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of select values: the labels of the selected options (their values if they have no label).
 */
@InternalApi
public class SelectTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "select";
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
        // Each element of a collection is one option; any other value is a single option.
        if( value instanceof Collection )
        {
            for( Object item : (Collection<?>)value )
            {
                add( joiner, item );
            }
        }
        else
        {
            add( joiner, value );
        }
        // Empty when no item gave a non-blank text, which yields no entry.
        String text = joiner.toString();
        return text.isEmpty() ? null : new TextTakeoutDataEntry( label, text );
    }

    /**
     * Adds the text of an option. A text that holds an option as JSON is read as option.
     *
     * @param joiner the target
     * @param item the option, its JSON or a plain value
     */
    private static void add( StringJoiner joiner, Object item )
    {
        // Only text that starts with '{' after trimming is tried as JSON; text that fails to parse
        // is kept and exported as plain text.
        if( item instanceof String && ( (String)item ).trim().startsWith( "{" ) )
        {
            try
            {
                item = new Json().fromJson( (String)item, SelectOption.class );
            }
            catch( RuntimeException e )
            {
                // plain text
            }
        }
        String text;
        if( item instanceof SelectOption )
        {
            SelectOption option = (SelectOption)item;
            // The label wins when non-empty, otherwise the value. The empty check is not trimmed,
            // so a label of spaces is chosen here and then dropped below.
            text = option.getLabel() != null && !option.getLabel().isEmpty() ? option.getLabel() : option.getValue();
        }
        else
        {
            text = item == null ? null : item.toString();
        }
        // Null and blank texts are left out, so the result never holds empty items between commas.
        if( text != null && !text.trim().isEmpty() )
        {
            joiner.add( text.trim() );
        }
    }
}
