// Stand-in for the server platform's file storage of user groups: each group is a JSON entry below
// "usersandgroups/groups" of the persistence.
package com.inet.usersandgroups.api.groups.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.lib.json.JsonException;
import com.inet.persistence.Persistence;
import com.inet.persistence.PersistenceEntry;
import com.inet.permissions.Permission;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.FieldAndGroupTypeAssociationMap;
import com.inet.usersandgroups.api.UserGroupField;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.MembershipType;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.UserGroupInfo;
import com.inet.usersandgroups.api.groups.UserGroupMembership;

/**
 * Stores the groups as JSON entries in the persistence.
 */
public class FileSystemUserGroupPersistence implements UserGroupPersistence
{
    private final PersistenceEntry folder;

    private FieldAndGroupTypeAssociationMap fields;

    /**
     * Creates the storage.
     *
     * @param persistence the persistence
     */
    public FileSystemUserGroupPersistence( @Nonnull Persistence persistence )
    {
        this.folder = persistence.resolve( "usersandgroups/groups" );
    }

    @Override
    public void init( @Nonnull Set<GroupTypeDef> groupTypes, @Nonnull FieldAndGroupTypeAssociationMap fields )
    {
        this.fields = fields;
    }

    @Override
    @Nonnull
    public Iterator<UserGroupInfo> getUserGroupInfoIterator()
    {
        List<UserGroupInfo> groups = new ArrayList<>();
        for( PersistenceEntry entry : folder.getChildren() )
        {
            UserGroupInfo group = read( entry );
            if( group != null )
            {
                groups.add( group );
            }
        }
        return groups.iterator();
    }

    @Override
    @Nullable
    public UserGroupInfo load( @Nonnull GUID id )
    {
        PersistenceEntry entry = folder.resolve( id.toString() );
        return entry.exists() ? read( entry ) : null;
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo saveNew( @Nonnull GUID id, @Nullable GUID parentID, @Nonnull String name, @Nonnull GroupType type, long lastModified,
                                               @Nonnull MutableUserGroupData data )
    {
        GroupUnit unit = new GroupUnit();
        unit.id = id.toString();
        unit.parentID = parentID == null ? null : parentID.toString();
        unit.name = name;
        unit.type = type.getName();
        unit.active = true;
        unit.lastModified = lastModified;
        writeFields( unit, data );
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo setGroupName( @Nonnull GUID id, @Nonnull String name, long lastModified )
    {
        GroupUnit unit = readUnit( id );
        unit.name = name;
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo setParentGroup( @Nonnull GUID id, @Nullable GUID parentID, long lastModified )
    {
        GroupUnit unit = readUnit( id );
        unit.parentID = parentID == null ? null : parentID.toString();
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo updateGroupData( @Nonnull GUID id, long lastModified, @Nonnull MutableUserGroupData data )
    {
        GroupUnit unit = readUnit( id );
        writeFields( unit, data );
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo updateMembers( @Nonnull GUID id, long lastModified, @Nonnull Map<GUID, Set<MembershipType>> toAdd,
                                                     @Nonnull Map<GUID, Set<MembershipType>> toRemove )
    {
        GroupUnit unit = readUnit( id );
        toAdd.forEach( ( member, types ) -> unit.members.computeIfAbsent( member.toString(), k -> new HashSet<>() ).addAll( types ) );
        toRemove.forEach( ( member, types ) -> {
            Set<MembershipType> current = unit.members.get( member.toString() );
            if( current != null )
            {
                current.removeAll( types );
                if( current.isEmpty() || types.isEmpty() )
                {
                    unit.members.remove( member.toString() );
                }
            }
        } );
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo updatePermissions( @Nonnull GUID id, long lastModified, @Nonnull Set<String> toAdd, @Nonnull Set<String> toRemove )
    {
        GroupUnit unit = readUnit( id );
        unit.permissions.addAll( toAdd );
        unit.permissions.removeAll( toRemove );
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    @Nonnull
    public synchronized UserGroupInfo deactivate( @Nonnull GUID id, boolean removeMembershipData, long lastModified )
    {
        GroupUnit unit = readUnit( id );
        unit.active = false;
        if( removeMembershipData )
        {
            unit.members.clear();
        }
        unit.lastModified = lastModified;
        return write( unit );
    }

    @Override
    public synchronized void delete( @Nonnull GUID id )
    {
        folder.resolve( id.toString() ).deleteTree();
    }

    private GroupUnit readUnit( GUID id )
    {
        PersistenceEntry entry = folder.resolve( id.toString() );
        String json = entry.getString();
        if( json == null )
        {
            throw new IllegalArgumentException( UsersAndGroups.MSG.getMsg( "error.groupDoesNotExist", id ) );
        }
        return new Json().fromJson( json, GroupUnit.class );
    }

    @Nullable
    private UserGroupInfo read( PersistenceEntry entry )
    {
        String json = entry.getString();
        if( json == null )
        {
            return null;
        }
        try
        {
            return toInfo( new Json().fromJson( json, GroupUnit.class ) );
        }
        catch( JsonException | IllegalArgumentException e )
        {
            UsersAndGroups.LOGGER.error( "Could not read the user group " + entry.getName() + ": " + e );
            return null;
        }
    }

    private UserGroupInfo write( GroupUnit unit )
    {
        folder.resolve( unit.id ).setString( new Json().toJson( unit ) );
        return toInfo( unit );
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private void writeFields( GroupUnit unit, MutableUserGroupData data )
    {
        for( Object object : data.getIncludedFields() )
        {
            UserGroupField field = (UserGroupField)object;
            unit.fields.put( field.getKey(), new Json().toJson( data.get( field ) ) );
        }
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private UserGroupInfo toInfo( GroupUnit unit )
    {
        GroupType type = new GroupType( unit.type );
        MutableUserGroupData data = new MutableUserGroupData();
        List<UserGroupField<Object>> typeFields = fields == null ? Collections.emptyList() : fields.getFieldsFor( type );
        for( UserGroupField field : typeFields )
        {
            String json = unit.fields.get( field.getKey() );
            data.put( field, json == null ? field.getDefaultValue() : new Json().fromJson( json, field.getGenericType() ) );
        }
        Map<GUID, Set<MembershipType>> members = new HashMap<>();
        unit.members.forEach( ( id, types ) -> members.put( new GUID( id ), types.isEmpty() ? EnumSet.noneOf( MembershipType.class ) : EnumSet.copyOf( types ) ) );
        Set<Permission> permissions = new HashSet<>();
        for( String key : unit.permissions )
        {
            permissions.add( Permission.valueOfExistingOrCreate( key ) );
        }
        return new UserGroupInfo( new GUID( unit.id ), unit.parentID == null ? null : new GUID( unit.parentID ), unit.name, type, unit.active,
                                  unit.lastModified, permissions, new UserGroupMembership( members ), data );
    }

    /**
     * The stored data of a group.
     */
    @JsonData
    private static class GroupUnit
    {
        private String id;

        private String parentID;

        private String name;

        private String type;

        private boolean active;

        private long lastModified;

        private Set<String> permissions = new HashSet<>();

        private Map<String, Set<MembershipType>> members = new HashMap<>();

        private Map<String, String> fields = new HashMap<>();
    }
}
