package com.inet.usersandgroups.api.groups.search;

import com.inet.annotations.InternalApi;
import com.inet.id.GUID;
import com.inet.permissions.Permission;
import com.inet.search.AbstractSearchDataCache;
import com.inet.search.SearchDataCacheChangeListener;
import com.inet.search.SearchTag;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.groups.search.SearchTagGroupName;
import com.inet.usersandgroups.groups.search.SearchTagGroupType;
import com.inet.usersandgroups.groups.search.SearchTagMemberId;
import com.inet.usersandgroups.user.search.SearchTagUserPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The search data of the user groups. The entries are built from the group cache of the group manager, which this
 * class only reads; the manager calls {@link #groupCreated(UserGroupInfo)}, {@link #groupDeleted(UserGroupInfo)} and
 * {@link #groupUpdated(UserGroupInfo, UserGroupInfo)} after it changed that cache so that the index follows.
 */
@InternalApi
public class UserGroupSearchDataCache extends AbstractSearchDataCache<GUID>
{
    /**
     * Key of the display name in a cache entry. It is not indexed.
     */
    static final String DISPLAYNAME = "displayname";

    @Nonnull
    private final Map<GUID, UserGroupInfo> groups;

    @Nonnull
    private final List<UserGroupField<Object>> fields;

    @Nonnull
    private final List<SearchTag> tags;

    /**
     * Creates the search data cache.
     *
     * @param groups the group cache of the manager, by group id
     * @param fields the registered group fields
     */
    public UserGroupSearchDataCache( @Nonnull Map<GUID, UserGroupInfo> groups, @Nonnull List<UserGroupField<Object>> fields )
    {
        if( groups == null )
        {
            throw new IllegalArgumentException( "groups must not be null" );
        }
        if( fields == null )
        {
            throw new IllegalArgumentException( "fields must not be null" );
        }
        // This is the live cache of the manager, not a copy, so entries always reflect its current
        // state.
        this.groups = groups;
        // The field list is copied, so fields registered later are not indexed by this instance.
        this.fields = new ArrayList<>( fields );
        List<SearchTag> tags = new ArrayList<>();
        for( UserGroupField<Object> field : this.fields )
        {
            if( field.getSearchTag() != null )
            {
                tags.add( field.getSearchTag() );
            }
        }
        // The fixed tags come after the field tags, so field tags keep their registration order at
        // the front.
        tags.add( new SearchTagGroupName() );
        tags.add( new SearchTagGroupType() );
        tags.add( new SearchTagMemberId() );
        tags.add( new SearchTagUserPermissions() );
        this.tags = Collections.unmodifiableList( tags );
    }

    /**
     * Returns the search tags of the group index: the tags of the group fields followed by the fixed tags.
     *
     * @return the tags
     */
    @Nonnull
    public List<SearchTag> getSearchTags()
    {
        return tags;
    }

    @Override
    @Nullable
    public Map<String, Object> getCacheEntry( @Nonnull GUID id )
    {
        UserGroupInfo info = groups.get( id );
        // A new map is built on every call; an unknown or removed id gives null.
        return info == null ? null : toMap( info );
    }

    @Override
    public Iterator<GUID> iterator()
    {
        // The keys are copied while holding the monitor of the map, so a writer that locks the
        // same map can not change it during the copy. The iterator then walks that snapshot.
        synchronized( groups )
        {
            return new ArrayList<>( groups.keySet() ).iterator();
        }
    }

    /**
     * Returns the entries of the given ids that still exist, at most maxCount of them.
     *
     * @param ids the ids in the wanted order
     * @param maxCount the maximum number of entries
     * @return the entries by id in the order of the ids
     */
    @Nonnull
    public Map<GUID, Map<String, Object>> getCacheEntries( @Nonnull List<GUID> ids, int maxCount )
    {
        Map<GUID, Map<String, Object>> result = new LinkedHashMap<>();
        for( GUID id : ids )
        {
            // A maxCount of 0 or less gives an empty result. Ids that no longer exist are skipped
            // and do not count toward the limit.
            if( result.size() >= maxCount )
            {
                break;
            }
            Map<String, Object> entry = getCacheEntry( id );
            if( entry != null )
            {
                // A duplicate id replaces its entry and keeps its first position, so it does not
                // grow the result.
                result.put( id, entry );
            }
        }
        return result;
    }

    /**
     * Notifies the listeners about a new group.
     *
     * @param group the created group
     */
    public void groupCreated( @Nonnull UserGroupInfo group )
    {
        // The entry is built once and shared by all listeners.
        Map<String, Object> entry = toMap( group );
        for( SearchDataCacheChangeListener<GUID> listener : getListeners() )
        {
            listener.entryAdded( group.getID(), entry );
        }
    }

    /**
     * Notifies the listeners about a deleted group.
     *
     * @param group the deleted group
     */
    public void groupDeleted( @Nonnull UserGroupInfo group )
    {
        Map<String, Object> entry = toMap( group );
        for( SearchDataCacheChangeListener<GUID> listener : getListeners() )
        {
            // Each listener first gets the removed entry, so it can drop the values, and then the
            // call that drops the id completely.
            listener.entryRemoved( group.getID(), entry );
            listener.entryRemovedCompletely( group.getID() );
        }
    }

    /**
     * Notifies the listeners about a changed group.
     *
     * @param oldGroup the state before the change
     * @param newGroup the state after the change
     */
    public void groupUpdated( @Nonnull UserGroupInfo oldGroup, @Nonnull UserGroupInfo newGroup )
    {
        Map<String, Object> oldEntry = toMap( oldGroup );
        Map<String, Object> newEntry = toMap( newGroup );
        for( SearchDataCacheChangeListener<GUID> listener : getListeners() )
        {
            // The id of the old state is used; an update does not change the id.
            listener.entryChanged( oldGroup.getID(), oldEntry, newEntry );
        }
    }

    /**
     * Notifies the listeners that the administrators group holds all permissions, so that a search for any permission
     * finds it.
     */
    public void indexAllPermissionsForGroupAdministrators()
    {
        // With an empty old entry, listeners see every permission as newly added.
        Map<String, Object> oldEntry = Collections.emptyMap();
        // The new entry holds only the permissions tag, with every value of Permission.
        Map<String, Object> newEntry = Collections.singletonMap( SearchTagUserPermissions.KEY,
                                                                 new HashSet<>( Arrays.asList( Permission.values() ) ) );
        for( SearchDataCacheChangeListener<GUID> listener : getListeners() )
        {
            listener.entryChanged( UsersAndGroups.GROUPID_ADMIN, oldEntry, newEntry );
        }
    }

    /**
     * Creates the cache entry of a group.
     *
     * @param group the group
     * @return the values by tag key
     */
    @Nonnull
    protected Map<String, Object> toMap( @Nonnull UserGroupInfo group )
    {
        Map<String, Object> map = new HashMap<>();
        for( UserGroupField<Object> field : fields )
        {
            if( field.getSearchTag() == null )
            {
                // Fields without a search tag are not indexed and stay out of the entry.
                continue;
            }
            Object value = group.getValue( field );
            // Null values are left out, so a missing key means an unset or null field.
            if( value != null )
            {
                map.put( field.getKey(), value );
            }
        }
        // The group name tag holds the value of getKey; the name itself goes under DISPLAYNAME
        // below.
        map.put( SearchTagGroupName.KEY, group.getKey() );
        map.put( SearchTagGroupType.KEY, group.getType().getName() );
        // The member ids are copied, so the entry does not follow later changes to the membership
        // map.
        map.put( SearchTagMemberId.KEY, new HashSet<>( group.getMemberIDs() ) );
        map.put( SearchTagUserPermissions.KEY, group.getPermissions() );
        map.put( DISPLAYNAME, group.getDisplayName() );
        return map;
    }
}
