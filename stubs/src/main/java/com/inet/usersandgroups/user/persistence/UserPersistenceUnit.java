// Stand-in for the server platform's stored form of a user account: the record that the file
// persistence writes as JSON, with the field values as JSON strings.
package com.inet.usersandgroups.user.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.annotations.JsonData;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccountType;

/**
 * The stored data of a user account.
 */
@JsonData
public class UserPersistenceUnit
{
    private UserAccountType accountType;

    private long lastModified;

    private long lastAccess;

    private boolean active;

    private HashMap<String, String> fields;

    private List<LoginSettings> loginSettings;

    private Set<String> permissions;

    /**
     * for deserialization
     */
    private UserPersistenceUnit()
    {
    }

    /**
     * Creates the record.
     *
     * @param accountType the type of the account
     * @param lastModified the time of the last change
     * @param lastAccess the time of the last access
     * @param active false if the account is deactivated
     * @param fields the values of the fields as JSON by field key
     * @param loginSettings the logins
     * @param permissions the keys of the permissions
     */
    public UserPersistenceUnit( UserAccountType accountType, long lastModified, long lastAccess, boolean active, HashMap<String, String> fields,
                                List<LoginSettings> loginSettings, Set<String> permissions )
    {
        this.accountType = accountType;
        this.lastModified = lastModified;
        this.lastAccess = lastAccess;
        this.active = active;
        this.fields = fields;
        this.loginSettings = new ArrayList<>( loginSettings );
        this.permissions = new HashSet<>( permissions );
    }

    /**
     * Returns a record for an account whose data can not be read: a deactivated standard account
     * without data, so that the account stays visible but can not log in.
     *
     * @return the record
     */
    @Nonnull
    public static UserPersistenceUnit createReplacementForCorruptedData()
    {
        return new UserPersistenceUnit( UserAccountType.Standard, System.currentTimeMillis(), 0, false, new HashMap<>(), Collections.emptyList(),
                                        Collections.emptySet() );
    }

    /**
     * Applies changes to the logins.
     *
     * @param current the logins
     * @param toAdd the logins to add
     * @param toRemove the logins to remove
     * @return the new logins
     */
    @Nonnull
    public static List<LoginSettings> updateLoginSettings( List<LoginSettings> current, List<LoginSettings> toAdd, List<LoginSettings> toRemove )
    {
        List<LoginSettings> result = new ArrayList<>( current );
        result.removeAll( toRemove );
        for( LoginSettings settings : toAdd )
        {
            if( !result.contains( settings ) )
            {
                result.add( settings );
            }
        }
        return result;
    }

    /**
     * Returns the type of the account.
     *
     * @return the type
     */
    public UserAccountType getAccountType()
    {
        return accountType;
    }

    /**
     * Returns the time of the last change.
     *
     * @return the time in ms
     */
    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * Returns the time of the last access.
     *
     * @return the time in ms
     */
    public long getLastAccess()
    {
        return lastAccess;
    }

    /**
     * Whether the account is active.
     *
     * @return false if deactivated
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns the values of the fields as JSON by field key.
     *
     * @return the values
     */
    public HashMap<String, String> getFields()
    {
        return fields == null ? new HashMap<>() : fields;
    }

    /**
     * Returns the logins.
     *
     * @return the logins
     */
    public List<LoginSettings> getLoginSettings()
    {
        return loginSettings == null ? Collections.emptyList() : loginSettings;
    }

    /**
     * Returns the keys of the permissions.
     *
     * @return the keys
     */
    public Set<String> getPermissions()
    {
        return permissions == null ? Collections.emptySet() : permissions;
    }
}
