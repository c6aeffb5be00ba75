package com.inet.usersandgroups.api.user.search;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.BaseUserManager;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.persistence.UserPersistence;
import com.inet.usersandgroups.user.search.SearchTagActive;
import com.inet.usersandgroups.user.search.SearchTagAuthGroupName;
import com.inet.usersandgroups.user.search.SearchTagLastAccess;
import com.inet.usersandgroups.user.search.SearchTagLocked;
import com.inet.usersandgroups.user.search.SearchTagLoginId;
import com.inet.usersandgroups.user.search.SearchTagLoginSettings;
import com.inet.usersandgroups.user.search.SearchTagUserAccountDisplayName;
import com.inet.usersandgroups.user.search.SearchTagUserAccountId;
import com.inet.usersandgroups.user.search.SearchTagUserAccountType;
import com.inet.usersandgroups.user.search.SearchTagUserPermissions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The values of a user account as the user search index sees them: one entry per search tag key. The values of the
 * registered user fields that have a search tag come first, then the fixed values of the account (id, active state,
 * lock state, login settings, login ids, auth group names, account type, permissions, last access and display name).
 */
@InternalApi
public class UserAccountCacheEntry extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the entry with the given auth group names.
     *
     * @param userAccount the user account
     * @param userFields the registered user fields by key
     * @param authGroupNames the auth group names of the account, null for none
     */
    public UserAccountCacheEntry( @Nonnull UserAccount userAccount, @Nullable Map<String, UserField> userFields,
                                  @Nullable Set<String> authGroupNames )
    {
        // With this constructor the auth group key is always present: an empty set stands in for
        // null.
        fill( userAccount, userFields );
        put( SearchTagAuthGroupName.KEY, authGroupNames != null ? authGroupNames : Collections.<String> emptySet() );
    }

    /**
     * Creates the entry and reads the auth group names from the persistence.
     *
     * @param userAccount the user account
     * @param userFields the registered user fields by key
     * @param persistence the persistence to read the auth group names from; null leaves the auth group names out
     */
    public UserAccountCacheEntry( @Nonnull UserAccount userAccount, @Nullable Map<String, UserField> userFields,
                                  @Nullable UserPersistence persistence )
    {
        fill( userAccount, userFields );
        // Unlike the other constructor, a null persistence leaves the auth group key out entirely.
        if( persistence != null )
        {
            put( SearchTagAuthGroupName.KEY, BaseUserManager.loadAuthGroupNames( persistence, userAccount.getID() ) );
        }
    }

    /**
     * Puts the field values and the fixed values of the account.
     *
     * @param userAccount the user account
     * @param userFields the registered user fields
     */
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private void fill( UserAccount userAccount, Map<String, UserField> userFields )
    {
        if( userFields != null )
        {
            for( UserField field : userFields.values() )
            {
                // Fields without a search tag are not indexed, and null map entries are skipped.
                if( field == null || field.getSearchTag() == null )
                {
                    continue;
                }
                Object value = userAccount.getValue( field );
                // A null value leaves the key out rather than storing null.
                if( value != null )
                {
                    // The fixed values are put after the fields, so a field whose key equals a
                    // fixed search tag key is overwritten.
                    put( field.getKey(), value );
                }
            }
        }
        put( SearchTagUserAccountId.KEY, userAccount.getID() );
        put( SearchTagActive.KEY, SearchTagActive.valueAsInt( userAccount.isActive() ) );
        // Any non-null value of the locked field counts as locked, whatever that value is.
        put( SearchTagLocked.KEY, SearchTagLocked.valueAsInt( userAccount.getValue( UsersAndGroups.FIELD_USER_LOCKED ) != null ) );
        put( SearchTagLoginSettings.KEY, userAccount.getLoginSettings() );
        // The login ids are joined by single spaces, e.g. "ab" and "cd" give "ab cd". With no
        // logins the result is "". UserDisplayNameCustomizer takes the part before the first
        // space.
        StringBuilder loginIds = new StringBuilder();
        for( LoginSettings settings : userAccount.getLoginSettings() )
        {
            if( loginIds.length() > 0 )
            {
                loginIds.append( ' ' );
            }
            loginIds.append( settings.getLoginID() );
        }
        put( SearchTagLoginId.KEY, loginIds.toString() );
        // Without an account type the key is absent.
        if( userAccount.getAccountType() != null )
        {
            put( SearchTagUserAccountType.KEY, userAccount.getAccountType().name() );
        }
        put( SearchTagUserPermissions.KEY, userAccount.getPermissions() );
        // The last access is stored boxed as a Long.
        put( SearchTagLastAccess.KEY, Long.valueOf( userAccount.getLastAccess() ) );
        put( SearchTagUserAccountDisplayName.KEY, userAccount.getDisplayName() );
    }
}
