package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;
import com.inet.cache.MemorySize;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.ui.fields.EmailAddressHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * An user account entry. This is an immutable object and contains all information about a user.
 */
@InternalApi
public class UserAccount implements MemorySize
{
    /**
     * Immutable snapshot of one account; copyWith returns a new object instead of changing this
     * one.
     */
    private final GUID id;

    private final UserAccountType accountType;

    private final boolean active;

    private final long lastModified;

    private final long lastAccess;

    private final MutableUserData userData;

    /**
     * The full list of permissions including {@link #permissions}, but all permissions are treated as in activated form
     * in here.
     */
    private final Set<Permission> permissionsIncludingInactive;

    private final Set<Permission> permissions;

    private final List<LoginSettings> loginSettings;

    /**
     * Create an UserAccount object
     *
     * @param accountID the id for the account
     * @param accountType the type of the UserAccount
     * @param lastModified the last modified time stamp
     * @param lastAccess the last access time stamp
     * @param userData the {@link UserFields}
     * @param loginSettings the {@link LoginSettings}
     * @param permissions all saved permissions include inactive permissions
     * @param active if a user is active or not (in the deactivation plugins module)
     * @return an UserAccount
     */
    public static UserAccount create( @Nonnull final GUID accountID, final UserAccountType accountType,
                                      final long lastModified, final long lastAccess,
                                      @Nonnull final MutableUserData userData,
                                      @Nonnull final List<LoginSettings> loginSettings,
                                      @Nonnull final Set<Permission> permissions, final boolean active )
    {
        return new UserAccount( accountID, accountType, lastModified, lastAccess, userData, loginSettings, permissions,
                                active );
    }

    /**
     * Create an UserAccount object which is set as active
     *
     * @param accountID the id for the account
     * @param accountType the type of the UserAccount
     * @param lastModified the last modified time stamp
     * @param lastAccess the last access time stamp
     * @param userData the {@link UserFields}
     * @param loginSettings the {@link LoginSettings}
     * @param permissions all saved permissions include inactive permissions
     * @return an UserAccount
     */
    public static UserAccount createForActiveUser( @Nonnull final GUID accountID, final UserAccountType accountType,
                                                   final long lastModified, final long lastAccess,
                                                   @Nonnull final MutableUserData userData,
                                                   @Nonnull final List<LoginSettings> loginSettings,
                                                   @Nonnull final Set<Permission> permissions )
    {
        return new UserAccount( accountID, accountType, lastModified, lastAccess, userData, loginSettings, permissions,
                                true );
    }

    /**
     * Create an UserAccount object which is set as inactive
     *
     * @param accountID the id for the account
     * @param accountType the type of the UserAccount
     * @param lastModified the last modified time stamp
     * @param lastAccess the last access time stamp
     * @param userData the {@link UserFields}
     * @param loginSettings the {@link LoginSettings}
     * @param permissions all saved permissions include inactive permissions
     * @return an UserAccount
     */
    public static UserAccount createForInactiveUser( @Nonnull final GUID accountID, final UserAccountType accountType,
                                                     final long lastModified, final long lastAccess,
                                                     @Nonnull final MutableUserData userData,
                                                     @Nonnull final List<LoginSettings> loginSettings,
                                                     @Nonnull final Set<Permission> permissions )
    {
        return new UserAccount( accountID, accountType, lastModified, lastAccess, userData, loginSettings, permissions,
                                false );
    }

    /**
     * Create an UserAccount object
     * 
     * @param accountID the id for the account
     * @param accountType the type of the UserAccount
     * @param lastModified the last modified time stamp
     * @param lastAccess the last access time stamp
     * @param userData the {@link UserFields}
     * @param loginSettings the {@link LoginSettings}
     * @param permissions all saved permissions include inactive permissions
     * @param active if a user is active or not (in the deactivation plugins module)
     */
    private UserAccount( @Nonnull final GUID accountID, final UserAccountType accountType, final long lastModified,
                         final long lastAccess, @Nonnull final MutableUserData userData,
                         @Nonnull final List<LoginSettings> loginSettings, @Nonnull final Set<Permission> permissions,
                         final boolean active )
    {
        this.id = accountID;
        this.accountType = accountType;
        this.lastModified = lastModified;
        this.lastAccess = lastAccess;
        this.userData = userData.copy();
        // The list is copied before wrapping. Later changes to the caller's list do not show here,
        // and callers cannot modify the result.
        this.loginSettings = Collections.unmodifiableList( new ArrayList<>( loginSettings ) );
        // Keeps every permission passed in, as given.
        permissionsIncludingInactive = Collections.unmodifiableSet( new HashSet<>( permissions ) );
        // Keeps only permissions whose key Permission.valueOf accepts. An IllegalArgumentException
        // drops that permission; any other exception propagates.
        this.permissions = Collections.unmodifiableSet( permissions.stream().filter( p -> {
            try
            {
                Permission.valueOf( p.getKey() );
                return true;
            }
            catch( IllegalArgumentException e )
            {
                return false;
            }
        } ).collect( Collectors.toSet() ) );
        this.active = active;
    }

    /**
     * Returns a human readable display name for this user.<br>
     * This is constructed from first name + last name
     * 
     * @return the name
     */
    @Nonnull
    public String getDisplayName()
    {
        String lastName = getValue( UsersAndGroups.FIELD_LASTNAME );
        String firstName = getValue( UsersAndGroups.FIELD_FIRSTNAME );

        boolean lastNameAvailable = lastName != null && lastName.length() > 0;
        boolean firstNameAvailable = firstName != null && firstName.length() > 0;
        // Order of preference: "first last", then last name alone, first name alone, first e-mail
        // address, first login settings' display name, and finally the ID. If "first last" exceeds
        // 50 characters, only the last name is used. E.g. 30 + 1 + 25 = 56 gives the last name.
        if( lastNameAvailable )
        {
            if( firstNameAvailable )
            {
                StringBuilder b = new StringBuilder();
                b.append( firstName ).append( ' ' ).append( lastName );
                return b.length() > 50 ? lastName : b.toString();
            }
            else
            {
                return lastName;
            }
        }
        else if( firstNameAvailable )
        {
            return firstName;
        }
        String email = getValue( UsersAndGroups.FIELD_EMAIL );
        // Only the address returned by getFirstEmailAddress is used. If it is null, the login
        // settings are tried next.
        email = EmailAddressHelper.get().getFirstEmailAddress( email );
        if( email != null )
        {
            return email;
        }
        if( !loginSettings.isEmpty() )
        {
            return loginSettings.get( 0 ).getDisplayName();
        }
        return id.toString();
    }

    /**
     * Return the id of this user.
     * 
     * @return the id
     */
    @Nonnull
    public GUID getID()
    {
        return id;
    }

    /**
     * Gets the account type of this account.
     * 
     * @return the type
     */
    public UserAccountType getAccountType()
    {
        return accountType;
    }

    /**
     * Checks if this account is active.
     * 
     * @return true, if this account is active (the default)
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Gets the lastModified timestamp in milliseconds.
     * 
     * @return the lastModified timestamp
     */
    public long getLastModified()
    {
        return lastModified;
    }

    /**
     * Gets the lastAccess timestamp in milliseconds.
     * 
     * @return the lastAccess timestamp
     */
    public long getLastAccess()
    {
        return lastAccess;
    }

    /**
     * Get the permissions of this user.
     * 
     * @return the permissions of the UserAccount, never null
     */
    public Set<Permission> getPermissions()
    {
        return permissions;
    }

    /**
     * Gets the permissions for an active and inactive account
     * 
     * @return the permissions of the UserAccount, never null
     */
    public Set<Permission> getPermissionsIncludingInactive()
    {
        return permissionsIncludingInactive;
    }

    /**
     * Get the LoginSettings of this user.
     * 
     * @return the login settings for this account
     */
    public List<LoginSettings> getLoginSettings()
    { //no copy needed, because it already contains an unmodifiable List
        return loginSettings;
    }

    /**
     * Get all {@link LoginSettings} for a specific login source.
     * 
     * @param loginSource the filter for the login source
     * @return the login settings for this account, never <code>null</code>
     */
    public List<LoginSettings> getLoginSettingsFor( String loginSource )
    {
        // Builds a new list on each call, empty if no settings match.
        return loginSettings.stream().filter( settings -> settings.getLoginSource().equals( loginSource ) ).collect( Collectors.toList() );
    }

    /**
     * Gets the attributes of this account or <code>null</code> if the attribute was not included in the load.
     * 
     * @param <VALUE> the value type of the filed
     * @param field The field to get with type VALUE.
     * @see #getIncludedFields()
     * @return the attributes
     */
    public <VALUE> VALUE getValue( UserField<VALUE> field )
    {
        Object object = this.userData.get( field );
        // Null means the field was not loaded or has no value. Any other value is returned through
        // field.copyValue.
        return object == null ? null : field.copyValue( (VALUE)object );
    }

    /**
     * Get a set of all included fields. If all fields were included this will return {@link UserField#getFields()}, but
     * this does not need to be the case.
     * 
     * @return The fields
     */
    public Set<UserField<Object>> getIncludedFields()
    {
        return this.userData.getIncludedFields();
    }

    /**
     * Creates a new UserAccount object with the changed last modified timestamp
     * 
     * @param newLastModified The new lastModified timestamp
     * @return the new UserAccount
     */
    public UserAccount copyWith( long newLastModified )
    {
        // The unfiltered permissions are passed so the new object derives the active set again.
        // Passing permissions instead would lose the inactive ones.
        return UserAccount.create( id, accountType, newLastModified, lastAccess, userData, loginSettings,
                                   permissionsIncludingInactive, active );
    }

    /**
     * Creates a new UserAccount object with the changed last modified timestamp
     *
     * @param newLastModified The new lastModified timestamp
     * @param isActive change active state
     * @return the new UserAccount
     */
    public UserAccount copyWith(boolean isActive, long newLastModified )
    {
        return UserAccount.create( id, accountType, newLastModified, lastAccess, userData, loginSettings,
                permissionsIncludingInactive, isActive );
    }

    @Override
    public long getSizeInMemory()
    {
        // Fixed part: 4 * 24 + 232 = 328 bytes, plus the user data estimate.
        return 24 + // this
            24 + // settings list
            24 + // permissions set
            24 + // permissionsIncludingInactive set
            232 + // Java object overhead, id, accountType, active, lastModified, lastAccess pointers
            userData.getSizeInMemory(); // MutableUserData contains registry with bitset and object array.
    }
}
