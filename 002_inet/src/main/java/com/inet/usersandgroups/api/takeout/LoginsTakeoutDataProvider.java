/*
 * Builds one takeout section listing a user's logins, each labelled with the display name of its
 * matching authentication description. For every login setting, all registered descriptions are
 * scanned: the "system" source matches a description whose provider is a
 * SystemAuthenticationProvider, and any other source matches by description name. The section's
 * priority of 41 is the same value getPriority returns.
 */
package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;
import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.SystemAuthenticationProvider;
import com.inet.authentication.base.LoginManager;
import com.inet.usersandgroups.UsersAndGroups;
import com.inet.usersandgroups.api.user.LoginSettings;
import com.inet.usersandgroups.api.user.UserAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Data provider for all {@link UserAccount logins}.
 */
@InternalApi
public class LoginsTakeoutDataProvider implements TakeoutDataProvider
{
    @Override
    public List<TakeoutData> getTakeoutData( @Nonnull UserAccount userAccount )
    {
        List<LoginSettings> loginSettings = userAccount.getLoginSettings();
        List<TakeoutDataEntry> loginList = new ArrayList<>();
        for( LoginSettings settings : loginSettings )
        {
            String loginSource = settings.getLoginSource();
            String displayName = null;
            for( AuthenticationDescription descr : LoginManager.getAllAuthenticationDescriptions() )
            {
                // The "system" source is matched by provider type rather than by name, and the
                // first matching description wins because of the break.
                if( "system".equals( loginSource ) && descr.getProvider() instanceof SystemAuthenticationProvider )
                {
                    displayName = descr.getDisplayName();
                    break;
                }
                if( Objects.equals( loginSource, descr.getName() ) )
                {
                    displayName = descr.getDisplayName();
                    break;
                }
            }
            // A login whose source matches no description is left out, so the section may hold an
            // empty list.
            if( displayName != null )
            {
                String login = settings.getLoginID();
                loginList.add( new TextTakeoutDataEntry( displayName, login ) );
            }
        }
        return Collections.singletonList( new TakeoutData( UsersAndGroups.MSG.getMsg( "usersandgroupsmanager.fieldPanelDefinition.logins.name" ), null, loginList, 41 ) );
    }

    @Override
    public int getPriority()
    {
        return 41;
    }

}
