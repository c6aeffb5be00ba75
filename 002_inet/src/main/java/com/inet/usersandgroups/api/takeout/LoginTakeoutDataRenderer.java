/*
 * Renders login settings as one takeout text entry with one line per login. A single value is
 * handled like a collection of one. LoginSettings items give their source and login id, other
 * items give their string form, and null items are skipped.
 */
package com.inet.usersandgroups.api.takeout;

import com.inet.usersandgroups.api.user.LoginSettings;

import java.util.Collection;
import java.util.Collections;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of login settings: one line "source: login id" per login.
 */
@InternalApi
public class LoginTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "login";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        if( value == null )
        {
            return null;
        }
        // Wrapping a single value lets the loop below handle both cases alike.
        Collection<?> logins = value instanceof Collection ? (Collection<?>)value : Collections.singletonList( value );
        StringBuilder text = new StringBuilder();
        for( Object login : logins )
        {
            if( login == null )
            {
                continue;
            }
            // A line break is added only before the second and later lines, so two logins give "a:
            // x\nb: y" with no leading break.
            if( text.length() > 0 )
            {
                text.append( '\n' );
            }
            if( login instanceof LoginSettings )
            {
                LoginSettings settings = (LoginSettings)login;
                text.append( settings.getLoginSource() ).append( ": " ).append( settings.getLoginID() );
            }
            else
            {
                text.append( login );
            }
        }
        // An empty collection, or one with only null items, leaves the text empty, so no entry is
        // made.
        return text.length() == 0 ? null : new TextTakeoutDataEntry( label, text.toString() );
    }
}
