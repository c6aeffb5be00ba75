/*
 * Defines the permissions search tag, a string map tokenized by PermissionsTokenizer, whose
 * selectable values are the permission display names. Whether it is suggested depends on a config
 * switch, checked first, and then on a per-session flag.
 */
package com.inet.usersandgroups.user.search;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.permissions.Permission;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.tokenizers.PermissionsTokenizer;
import com.inet.thread.SessionLocal;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Search tag class.
 */
public class SearchTagUserPermissions extends SearchTag
{
    /**
     * If set to true for the session, the permissions are not suggested in the text search
     */
    public static final SessionLocal<Boolean> DO_NOT_INCLUDE_IN_TEXT_SEARCH = new SessionLocal<>();

    /**
     * Consulted by isSuggestedTag on each call.
     */
    private static final ConfigValue<Boolean> systemPermissionEnabled = new ConfigValue<>( ConfigKey.SYSTEMPERMISSION_ENABLED );

    /**
     * Constant <code>KEY="permissions"</code>
     */
    public static final String KEY = "permissions";

    /**
     * Create new tag
     */
    public SearchTagUserPermissions()
    {
        super( KEY, SearchDataType.StringMap, false, new PermissionsTokenizer(), 0,
                () -> UsersAndGroups.getFieldDisplayName( KEY ), true );
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public Map<String, String> getMapData()
    {
        return Permission.getDisplayNameMap();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSuggestedTag()
    {
        // While the config switch is off, the tag is not suggested, whatever the session flag
        // holds.
        if( !systemPermissionEnabled.get() )
        {
            return false;
        }
        Boolean doNotInclude = DO_NOT_INCLUDE_IN_TEXT_SEARCH.get();
        // An unset session flag (null) counts as false, so the tag is suggested unless the session
        // explicitly set true.
        return doNotInclude == null || !doNotInclude.booleanValue();
    }
}
