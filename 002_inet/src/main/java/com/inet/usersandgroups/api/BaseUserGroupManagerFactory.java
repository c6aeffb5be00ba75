/*
 * Builds a user group manager in the normal or the recovery-enabled mode. It picks the persistence
 * and the user manager by the flag and gives the search engine the flag and the veto. It then
 * initializes the manager with the group types, fields, field associations and predefined groups
 * registered with the plugin manager before returning it.
 */
package com.inet.usersandgroups.api;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.persistence.Persistence;
import com.inet.plugin.ServerPluginManager;
import com.inet.search.veto.SearchIndexVeto;
import com.inet.usersandgroups.api.groups.BaseUserGroupManager;
import com.inet.usersandgroups.api.groups.GroupTypeDef;
import com.inet.usersandgroups.api.groups.PredefinedUserGroup;
import com.inet.usersandgroups.api.groups.UserGroupManager;
import com.inet.usersandgroups.api.groups.persistence.FileSystemUserGroupPersistence;
import com.inet.usersandgroups.api.groups.search.UserGroupSearchEngine;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Creates the user group manager that keeps the groups in the persistence, with the group types,
 * fields, associations and predefined groups registered by the plugins.
 */
@InternalApi
public class BaseUserGroupManagerFactory implements UserGroupManagerFactory
{
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    @Override
    public UserGroupManager createManager( boolean recoveryEnabled, @Nullable SearchIndexVeto veto )
    {
        // The same flag selects the persistence and the user manager, so the group manager never
        // mixes the two modes.
        Persistence persistence = recoveryEnabled ? Persistence.getRecoveryEnabledInstance() : Persistence.getInstance();
        UserManager userManager = recoveryEnabled ? UserManager.getRecoveryEnabledInstance() : UserManager.getInstance();
        UserGroupSearchEngine searchEngine = new UserGroupSearchEngine( recoveryEnabled );
        searchEngine.setSearchIndexVeto( veto );
        BaseUserGroupManager manager = new BaseUserGroupManager( new FileSystemUserGroupPersistence( persistence ), searchEngine, userManager );
        ServerPluginManager plugins = ServerPluginManager.getInstance();
        // The field list is kept as a raw List and passed on unchecked; the SuppressWarnings on
        // the method covers this.
        List fields = plugins.get( UserGroupField.class );
        try
        {
            manager.init( plugins.get( GroupTypeDef.class ), fields, plugins.get( FieldAndGroupTypeAssociation.class ), plugins.get( PredefinedUserGroup.class ) );
        }
        catch( IOException e )
        {
            // The result is thrown, so it must be unchecked; the method declares no IOException.
            throw ErrorCode.throwAny( e );
        }
        return manager;
    }
}
