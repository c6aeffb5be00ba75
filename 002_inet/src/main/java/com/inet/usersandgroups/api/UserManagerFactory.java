package com.inet.usersandgroups.api;

import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Creates the user manager; a plugin can register its own factory as extension.
 */
@InternalApi
public interface UserManagerFactory
{
    /**
     * Creates the user manager.
     *
     * @param recoveryEnabled true to use the persistence of the recovery configuration
     * @param veto the veto that is told about the state of the search index, may be null
     * @return the initialized manager
     */
    UserManager createManager( boolean recoveryEnabled, @Nullable SearchIndexVeto veto );
}
