package com.inet.usersandgroups.api.user.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.plugin.DynamicExtensionListener;
import com.inet.plugin.DynamicExtensionManager;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * This class creates cache entries for user accounts that are cached and can be searched. It creates the tags used in
 * the search engine and provides methods to load the data for indexing and keep the cache up to date when changes to
 * user accounts are done via the user manager.
 */
@InternalApi
public class UserSearchDataCache extends AbstractSearchDataCache<GUID>
{

    private UserPersistence persistence;

    private List<SearchTag> tags;

    private static Map<String, UserField> userFields;

    /**
     * The listener is registered first and then called once by hand. That way userFields is filled
     * before any constructor reads it, and it stays current when UserField extensions change.
     */
    static
    {
        DynamicExtensionManager extensionManager = DynamicExtensionManager.getInstance();
        DynamicExtensionListener<UserField> listener = new DynamicExtensionListener<UserField>()
        {
            @Override
            public void valuesChanged( @Nonnull List<UserField> newValues )
            {
                // A new map is built and then assigned in one step. Readers therefore see either
                // the old complete map or the new one, never a half-filled one. If two fields
                // share a key, the later one wins.
                Map<String, UserField> fields = new HashMap<>();
                newValues.forEach( field -> fields.put( field.getKey(), field ) );
                userFields = fields;
            }
        };
        extensionManager.registerListener( UserField.class, listener );
        listener.valuesChanged( extensionManager.get( UserField.class ) );
    }

    public UserSearchDataCache( UserPersistence persistence )
    {
        if( persistence == null )
        {
            throw new IllegalArgumentException( "persistence must not be null" );
        }
        this.persistence = persistence;

        // The tags are fixed at construction. Fields added by extensions afterwards get no tag in
        // this instance. Field tags come first and the fixed tags are appended after them.
        List<SearchTag> tags = userFields.values().stream().filter( field -> field.getSearchTag() != null )
                                         .map( field -> field.getSearchTag() ).collect( Collectors.toList() );
        tags.add( new SearchTagUserAccountId() );
        tags.add( new SearchTagActive() );
        tags.add( new SearchTagLocked() );
        tags.add( new SearchTagLoginSettings() );
        tags.add( new SearchTagLoginId() );
        tags.add( new SearchTagAuthGroupName() );
        tags.add( new SearchTagUserAccountType() );
        tags.add( new SearchTagUserPermissions() );
        tags.add( new SearchTagLastAccess() );
        tags.add( new SearchTagUserAccountDisplayName() );
        // The list is wrapped so that getTags callers cannot change the tag set the engine was
        // initialised with.
        this.tags = Collections.unmodifiableList( tags );
    }

    /**
     * @return the configured search tags.
     */
    List<SearchTag> getTags()
    {
        return tags;
    }

    @Override
    public Map<String, Object> getCacheEntry( @Nonnull GUID dataObjectId )
    {
        UserAccount userAccount = persistence.load( dataObjectId );
        // Returns null when the id no longer loads, for example when the account was removed.
        // Indexing reads auth group names from persistence.
        return userAccount != null ? toMap( userAccount, true ) : null;
    }

    @Override
    public Iterator<GUID> iterator()
    {
        return persistence.getUserAccountIdIterator();
    }

    /**
     * Notify the search data cache listeners about a user account which was created.
     *
     * @param userAccount user account which was created
     */
    public void userCreated( UserAccount userAccount )
    {
        GUID id = userAccount.getID();
        // Auth group names are not read from persistence for change notifications.
        Map<String, Object> user = toMap( userAccount, false );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryAdded( id, user );
        }
    }

    /**
     * Notify the search data cache listeners about a user account which was deleted.
     *
     * @param userAccount     user account which was deleted
     * @param authGroupsNames from groups which gets removed
     */
    public void userDeleted( UserAccount userAccount, Set<String> authGroupsNames )
    {
        GUID id = userAccount.getID();
        // The caller supplies the group names, so the removal entry still carries the groups the
        // account belonged to.
        Map<String, Object> user = new UserAccountCacheEntry( userAccount, userFields, authGroupsNames );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryRemoved( id, user );
        }
    }

    /**
     * Notify the search data cache listeners about a user account which was changed.
     *
     * @param oldUserAccount old state of the user account
     * @param newUserAccount new state of the user account
     */
    public void userUpdated( UserAccount oldUserAccount, UserAccount newUserAccount )
    {
        // The id is taken from the old state, so both states must describe the same account.
        GUID id = oldUserAccount.getID();
        Map<String, Object> oldUser = toMap( oldUserAccount, false );
        Map<String, Object> newUser = toMap( newUserAccount, false );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryChanged( id, oldUser, newUser );
        }
    }

    /**
     * Notify the search data cache listeners about a user has switched the auth group membership.
     *
     * @param id the id of the changed user
     * @param oldAuthGroups the groups the user belonged to before
     * @param newAuthGroups the user's new group memberships
     */
    public void userAuthGroupNamesUpdated( GUID id, Set<String> oldAuthGroups, Set<String> newAuthGroups )
    {
        // Listeners receive maps holding only the auth group key, so this change touches only that
        // indexed field.
        Map<String, Object> oldUser = Collections.singletonMap( "authgroupname", oldAuthGroups );
        Map<String, Object> newUser = Collections.singletonMap( "authgroupname", newAuthGroups );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryChanged( id, oldUser, newUser );
        }
    }

    /**
     * Notify the search data cache listeners about a user account update last access.
     *
     * @param id the id of the changed user
     * @param oldUnixTimeStamp the last access before
     * @param newUnixTimeStamp the new last access
     */
    public void userAccountLastAccessUpdated( GUID id, long oldUnixTimeStamp, long newUnixTimeStamp )
    {
        // Only the last access value is sent. The long values are boxed to Long in the map.
        Map<String, Object> oldUser = Collections.singletonMap( "lastaccess", oldUnixTimeStamp );
        Map<String, Object> newUser = Collections.singletonMap( "lastaccess", newUnixTimeStamp );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryChanged( id, oldUser, newUser );
        }
    }

    /**
     * Creates the cache entry map for the given user account.
     *
     * @param userAccount the user account to be indexed
     * @param calculateAuthGroupNames whether or not the auth group names are calculated from the persistence
     * @return a map with all information
     */
    @Nonnull
    protected Map<String, Object> toMap( UserAccount userAccount, boolean calculateAuthGroupNames )
    {
        // A null persistence tells the entry not to calculate auth group names.
        return new UserAccountCacheEntry( userAccount, userFields,
                                          calculateAuthGroupNames ? persistence : null );
    }

    /**
     * Notify the search data cache listeners that the master user account has all permissions.
     */
    public void indexAllPermissionsForMasterUser()
    {
        // Going from an empty map to the full Permission set makes listeners treat every
        // permission as newly granted to the master account.
        Map<String, Object> oldMasterUser = Collections.emptyMap();
        Map<String, Object> newMasterUser =
            Collections.singletonMap( "permissions", new HashSet<>( Arrays.asList( Permission.values() ) ) );
        for( SearchDataCacheChangeListener listener : getListeners() )
        {
            listener.entryChanged( UserManager.MASTER_ACCOUNT_ID, oldMasterUser, newMasterUser );
        }
    }
}
