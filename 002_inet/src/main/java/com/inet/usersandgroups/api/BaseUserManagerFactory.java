/*
 * Builds a user manager in the normal or the recovery-enabled mode. It picks the matching
 * persistence, gives the search engine the flag and the veto, and initializes the manager before
 * returning it.
 */
package com.inet.usersandgroups.api;

import java.io.IOException;

import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.persistence.Persistence;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.user.BaseUserManager;
import com.inet.usersandgroups.api.user.UserManager;
import com.inet.usersandgroups.api.user.persistence.FileSystemUserPersistence;
import com.inet.usersandgroups.api.user.search.UserSearchEngine;

/**
 * Creates the user manager that keeps the accounts in the persistence.
 */
@InternalApi
public class BaseUserManagerFactory implements UserManagerFactory
{
    @Override
    public UserManager createManager( boolean recoveryEnabled, @Nullable SearchIndexVeto veto )
    {
        Persistence persistence = recoveryEnabled ? Persistence.getRecoveryEnabledInstance() : Persistence.getInstance();
        UserSearchEngine searchEngine = new UserSearchEngine( recoveryEnabled );
        searchEngine.setSearchIndexVeto( veto );
        BaseUserManager manager = new BaseUserManager( new FileSystemUserPersistence( persistence ), searchEngine );
        try
        {
            // An IOException here is thrown on through ErrorCode.throwAny, so callers handle no
            // checked exception.
            manager.init();
        }
        catch( IOException e )
        {
            throw ErrorCode.throwAny( e );
        }
        return manager;
    }
}
