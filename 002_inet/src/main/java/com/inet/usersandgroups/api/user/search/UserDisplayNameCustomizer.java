package com.inet.usersandgroups.api.user.search;

import com.inet.annotations.InternalApi;
import com.inet.search.DisplayNameCustomizer;
import com.inet.search.DisplayNameWithListOfIncludedFields;
import com.inet.search.index.SearchTagProvider;
import com.inet.usersandgroups.api.user.LoginSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builds the display name of a found user account in the same order of preference as
 * {@link com.inet.usersandgroups.api.user.UserAccount#getDisplayName()}: "first last" (the last name alone if that is
 * longer than 50 characters), the last name, the first name, the e-mail address, the first login id and finally the
 * account id. The fields used are reported as included fields.
 */
@InternalApi
public class UserDisplayNameCustomizer implements DisplayNameCustomizer
{
    private final String firstNameKey;

    private final String lastNameKey;

    private final String emailKey;

    private final String loginIdKey;

    private final String loginSettingsKey;

    private final String idKey;

    /**
     * Creates the customizer with the keys of the cache entry values it reads.
     *
     * @param firstNameKey key of the first name
     * @param lastNameKey key of the last name
     * @param emailKey key of the email address
     * @param loginIdKey key of the login ids
     * @param loginSettingsKey key of the login settings list
     * @param idKey key of the account id
     */
    public UserDisplayNameCustomizer( @Nonnull String firstNameKey, @Nonnull String lastNameKey, @Nonnull String emailKey,
                                      @Nonnull String loginIdKey, @Nonnull String loginSettingsKey, @Nonnull String idKey )
    {
        this.firstNameKey = firstNameKey;
        this.lastNameKey = lastNameKey;
        this.emailKey = emailKey;
        this.loginIdKey = loginIdKey;
        this.loginSettingsKey = loginSettingsKey;
        this.idKey = idKey;
    }

    @Override
    @Nonnull
    public DisplayNameWithListOfIncludedFields getDisplayNameAndListOfIncludedFieldsFor( @Nonnull SearchTagProvider searchTagProvider,
                                                                                         @Nonnull Map<String, Object> cacheEntry )
    {
        // The keys of the fields used, in the order they appear in the name.
        List<String> fields = new ArrayList<>();
        // text() trims the value and treats blank as missing, so "  " does not count as a name.
        String firstName = text( cacheEntry.get( firstNameKey ) );
        String lastName = text( cacheEntry.get( lastNameKey ) );
        if( lastName != null )
        {
            fields.add( lastNameKey );
            // The limit of 50 includes the joining space. "Ann" and "Lee" need 3 + 1 + 3 = 7.
            // Names of 30 and 20 characters need 51, so the last name is shown alone.
            if( firstName != null && firstName.length() + 1 + lastName.length() <= 50 )
            {
                // Index 0 lists the first name key before the last name key, matching the shown
                // text.
                fields.add( 0, firstNameKey );
                return new DisplayNameWithListOfIncludedFields( firstName + ' ' + lastName, fields );
            }
            return new DisplayNameWithListOfIncludedFields( lastName, fields );
        }
        if( firstName != null )
        {
            fields.add( firstNameKey );
            return new DisplayNameWithListOfIncludedFields( firstName, fields );
        }
        String email = text( cacheEntry.get( emailKey ) );
        if( email != null )
        {
            // several addresses may be stored separated by comma, semicolon or white space
            String first = email.split( "[,;\\s]+" )[0];
            // A value starting with a comma or semicolon splits into an empty first part. The
            // e-mail is then skipped and the next source is tried.
            if( !first.isEmpty() )
            {
                fields.add( emailKey );
                return new DisplayNameWithListOfIncludedFields( first, fields );
            }
        }
        Object settings = cacheEntry.get( loginSettingsKey );
        // Only the first login setting is looked at. If it is not a LoginSettings, the joined
        // login ids are tried next.
        if( settings instanceof Collection && !( (Collection<?>)settings ).isEmpty() )
        {
            Object first = ( (Collection<?>)settings ).iterator().next();
            if( first instanceof LoginSettings )
            {
                LoginSettings loginSettings = (LoginSettings)first;
                String name = loginSettings.getDisplayName();
                // The login id key is reported even though the text comes from the login settings
                // value.
                fields.add( loginIdKey );
                // getDisplayName returns an empty name as is, so the empty case falls back to the
                // login id here.
                return new DisplayNameWithListOfIncludedFields( name != null && !name.isEmpty() ? name : loginSettings.getLoginID(), fields );
            }
        }
        String loginId = text( cacheEntry.get( loginIdKey ) );
        if( loginId != null )
        {
            fields.add( loginIdKey );
            // The first of the space-joined login ids.
            return new DisplayNameWithListOfIncludedFields( loginId.split( " " )[0], fields );
        }
        Object id = cacheEntry.get( idKey );
        fields.add( idKey );
        // Without an id the name is "", but the id key is still reported.
        return new DisplayNameWithListOfIncludedFields( id == null ? "" : id.toString(), fields );
    }

    /**
     * Returns the trimmed text of a value or null if it is empty.
     *
     * @param value the value
     * @return the text or null
     */
    private static String text( Object value )
    {
        if( value == null )
        {
            return null;
        }
        String str = value.toString().trim();
        return str.isEmpty() ? null : str;
    }
}
