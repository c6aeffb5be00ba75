package com.inet.usersandgroups.api;

import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.groups.UserGroupManager;

/**
 * Creates the user group manager; a plugin can register its own factory as extension.
 */
@InternalApi
public interface UserGroupManagerFactory
{
    /**
     * Creates the user group manager.
     *
     * @param recoveryEnabled true to use the persistence of the recovery configuration
     * @param veto the veto that is told about the state of the search index, may be null
     * @return the initialized manager
     */
    UserGroupManager createManager( boolean recoveryEnabled, @Nullable SearchIndexVeto veto );
}
