package com.inet.usersandgroups.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.usersandgroups.api.groups.GroupType;

/**
 * The fields of each group type, built from the registered fields and associations.
 */
@InternalApi
public class FieldAndGroupTypeAssociationMap
{
    private final Map<GroupType, List<UserGroupField<Object>>> fieldsByType = new HashMap<>();

    /**
     * Builds the map.
     *
     * @param fields the registered group fields
     * @param associations the registered associations; an association with an unknown field key is
     *            ignored
     */
    public FieldAndGroupTypeAssociationMap( @Nonnull List<UserGroupField<Object>> fields, @Nonnull List<FieldAndGroupTypeAssociation> associations )
    {
        Map<String, UserGroupField<Object>> byKey = new HashMap<>();
        // If two fields share a key, the later one wins.
        fields.forEach( field -> byKey.put( field.getKey(), field ) );
        for( FieldAndGroupTypeAssociation association : associations )
        {
            UserGroupField<Object> field = byKey.get( association.getFieldKey() );
            if( field != null )
            {
                // A type gets a list only with at least one known field, so types without one
                // return the empty list.
                List<UserGroupField<Object>> list = fieldsByType.computeIfAbsent( association.getGroupType(), t -> new ArrayList<>() );
                // A repeated association adds the field once. Fields keep the order of their
                // associations.
                if( !list.contains( field ) )
                {
                    list.add( field );
                }
            }
        }
    }

    /**
     * Returns the fields of a group type.
     *
     * @param groupType the type
     * @return the fields, empty if none
     */
    @Nonnull
    public List<UserGroupField<Object>> getFieldsFor( @Nonnull GroupType groupType )
    {
        List<UserGroupField<Object>> fields = fieldsByType.get( groupType );
        // A read-only view, so callers cannot change the stored lists.
        return fields == null ? Collections.emptyList() : Collections.unmodifiableList( fields );
    }
}
