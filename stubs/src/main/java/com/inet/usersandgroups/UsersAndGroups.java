// Stand-in for the server platform's users and groups module: its logger, its messages, the
// built-in fields, group types and predefined groups, and checks of the registered fields.
package com.inet.usersandgroups;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;

import javax.annotation.Nonnull;

import com.inet.classloader.I18nMessages;
import com.inet.id.GUID;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.notification.search.SearchTagExternalDispatcher;
import com.inet.usersandgroups.api.Field;
import com.inet.usersandgroups.api.UserField;
import com.inet.usersandgroups.api.groups.GroupType;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.MembershipType;
import com.inet.usersandgroups.api.groups.MutableUserGroupData;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;
import com.inet.usersandgroups.api.groups.UserGroupKey;
import com.inet.usersandgroups.api.user.fields.FieldEmail;
import com.inet.usersandgroups.api.user.fields.FieldFirstName;
import com.inet.usersandgroups.api.user.fields.FieldLastName;
import com.inet.usersandgroups.api.user.fields.FieldNote;
import com.inet.usersandgroups.api.user.fields.FieldTelephone;
import com.inet.usersandgroups.api.user.fields.FieldUserBlockingNotice;

/**
 * Constants and helpers of users and groups.
 */
public class UsersAndGroups
{
    /** The logger of users and groups. */
    public static final Logger LOGGER = LogManager.getLogger( "UsersAndGroups" );

    /** The messages of users and groups. */
    public static final I18nMessages MSG = new I18nMessages( "com.inet.usersandgroups.i18n.LanguageResources", UsersAndGroups.class );

    /** The first name of a user. */
    public static final UserField<String> FIELD_FIRSTNAME = new FieldFirstName();

    /** The last name of a user. */
    public static final UserField<String> FIELD_LASTNAME = new FieldLastName();

    /** The email addresses of a user. */
    public static final UserField<String> FIELD_EMAIL = new FieldEmail();

    /** The notice why a user is locked; a user with a notice can not log in. */
    public static final UserField<String> FIELD_USER_LOCKED = new FieldUserBlockingNotice();

    /** The notification settings of a user as JSON. */
    public static final UserField<String> FIELD_NOTIFICATIONSETTINGS = new TextField( new SearchTagExternalDispatcher() );

    /** The settings of the views of a user as JSON. */
    public static final UserField<String> USERFIELD_CONFIG_VIEWCONFIG = new TextField( "viewconfig" );

    /** The type of the groups of administrators. */
    public static final GroupType GROUPTYPE_ADMIN = new GroupType( "admin" );

    /** The type of the groups of the authentication systems. */
    public static final GroupType GROUPTYPE_AUTH = new GroupType( "auth" );

    /** The type of the groups that users create. */
    public static final GroupType GROUPTYPE_STANDARD = new GroupType( "standard" );

    /** The id of the group of all users. */
    public static final GUID GROUPID_ALLUSERS = new GUID( "0000000000000000000000001" );

    /** The id of the group of the administrators. */
    public static final GUID GROUPID_ADMIN = new GUID( "0000000000000000000000002" );

    /** The key of the group of all users; its name is its id. */
    public static final UserGroupKey GROUP_ALLUSERS = UserGroupKey.of( GROUPID_ALLUSERS.toString(), GROUPTYPE_STANDARD );

    private UsersAndGroups()
    {
        // constants and helpers only
    }

    /**
     * Returns the display name of a field or search tag.
     *
     * @param key the key
     * @return the name from the messages ("field." + key), the key if there is none
     */
    @Nonnull
    public static String getFieldDisplayName( @Nonnull String key )
    {
        try
        {
            return MSG.getMsg( "field." + key );
        }
        catch( MissingResourceException e )
        {
            return key;
        }
    }

    /**
     * Returns the user fields of users and groups to register.
     *
     * @return the fields
     */
    @Nonnull
    public static List<UserField<?>> getFieldsForRegistration()
    {
        return Arrays.asList( FIELD_FIRSTNAME, FIELD_LASTNAME, FIELD_EMAIL, new FieldTelephone(), new FieldNote(), FIELD_USER_LOCKED,
                              FIELD_NOTIFICATIONSETTINGS, USERFIELD_CONFIG_VIEWCONFIG );
    }

    /**
     * Returns the group types to register.
     *
     * @return the definitions
     */
    @Nonnull
    public static List<GroupTypeDef> getGroupTypeDefinitionsForRegistration()
    {
        Set<MembershipType> members = EnumSet.of( MembershipType.Member );
        return Arrays.asList( new GroupTypeDef( GROUPTYPE_STANDARD, "Group", EnumSet.allOf( MembershipType.class ), 10, false ),
                              new GroupTypeDef( GROUPTYPE_ADMIN, "Administrators", members, 1, false, GroupTypeDef.GroupTypeRestrictions.PreventRemoval,
                                                GroupTypeDef.GroupTypeRestrictions.PreventDeactivation ),
                              new GroupTypeDef( GROUPTYPE_AUTH, "Authentication group", members, 1, true,
                                                GroupTypeDef.GroupTypeRestrictions.PreventMembershipEditing ) );
    }

    /**
     * Returns the predefined groups to register: the group of all users and the group of the
     * administrators.
     *
     * @return the groups
     */
    @Nonnull
    public static List<PredefinedUserGroup> getPredefinedUserGroupsForRegistration()
    {
        return Arrays.asList( new PredefinedUserGroup( GROUPID_ALLUSERS, GROUPID_ALLUSERS.toString(), GROUPTYPE_STANDARD, new MutableUserGroupData() ),
                              new PredefinedUserGroup( GROUPID_ADMIN, GROUPID_ADMIN.toString(), GROUPTYPE_ADMIN, new MutableUserGroupData() ) );
    }

    /**
     * Checks that a collection is given and has no null element.
     *
     * @param collection the collection
     * @param name the name for the message
     * @throws IllegalArgumentException if null or with a null element
     */
    public static void throwIfNullOrContainsNull( Collection<?> collection, String name )
    {
        if( collection == null )
        {
            throw new IllegalArgumentException( name + " must not be null" );
        }
        for( Object element : collection )
        {
            if( element == null )
            {
                throw new IllegalArgumentException( name + " must not contain null elements" );
            }
        }
    }

    /**
     * Checks that the registered fields have different keys.
     *
     * @param fields the fields
     * @param fieldClass the kind of the fields for the message
     * @throws IllegalStateException if two fields have the same key
     */
    @SuppressWarnings( "rawtypes" )
    public static void throwIfRegisteredFieldsHaveNonUniqueKeys( Collection<? extends Field> fields, Class<?> fieldClass )
    {
        Set<String> keys = new HashSet<>();
        for( Field field : fields )
        {
            if( !keys.add( field.getKey() ) )
            {
                throw new IllegalStateException( "Registered " + fieldClass.getSimpleName() + "s have the key \"" + field.getKey() + "\" more than once" );
            }
        }
    }

    /**
     * Checks that no registered field uses a reserved key.
     *
     * @param reservedKeys the reserved keys
     * @param fields the fields or their keys
     * @param fieldClass the kind of the fields for the message
     * @throws IllegalStateException if a field uses a reserved key
     */
    @SuppressWarnings( "rawtypes" )
    public static void throwIfKeysOfRegisteredFieldsCollideWithReservedKeys( Collection<String> reservedKeys, Collection<?> fields, Class<?> fieldClass )
    {
        for( Object field : fields )
        {
            String key = field instanceof Field ? ( (Field)field ).getKey() : String.valueOf( field );
            if( reservedKeys.contains( key ) )
            {
                throw new IllegalStateException( "Registered " + fieldClass.getSimpleName() + " uses the reserved key \"" + key + "\"" );
            }
        }
    }

    /**
     * A user field with a text value.
     */
    private static class TextField extends UserField<String>
    {
        TextField( String key )
        {
            super( key, null );
        }

        TextField( com.inet.search.SearchTag tag )
        {
            super( tag, null );
        }
    }
}
