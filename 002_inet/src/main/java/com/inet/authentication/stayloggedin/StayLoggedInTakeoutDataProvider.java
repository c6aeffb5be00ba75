/*
 * Exports a user's stay-logged-in sessions for a data takeout. It reads the sessions stored for
 * the account through StayLoggedInHandler.getSessions and turns each one into a text entry. Each
 * entry is headed by the operating system's display name and holds the last-use time, the login
 * provider and the browser. The entries are grouped under one localized heading.
 */
package com.inet.authentication.stayloggedin;

import com.inet.authentication.AuthenticationDescription;
import com.inet.authentication.base.LoginApiAccessor;
import com.inet.authentication.base.LoginManager;
import com.inet.http.servlet.ClientLocale;
import com.inet.usersandgroups.api.takeout.TakeoutData;
import com.inet.usersandgroups.api.takeout.TakeoutDataEntry;
import com.inet.usersandgroups.api.takeout.TakeoutDataProvider;
import com.inet.usersandgroups.api.takeout.TextTakeoutDataEntry;
import com.inet.usersandgroups.api.user.UserAccount;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * {@link TakeoutDataProvider} to export the users StayLoggedIn sessions.
 */
public class StayLoggedInTakeoutDataProvider implements TakeoutDataProvider
{
    @Override
    public List<TakeoutData> getTakeoutData( @Nonnull UserAccount user )
    {
        // getSessions returns an empty list when the account or its stored session data is absent,
        // so the loop then adds nothing.
        List<StayLoggedInSession> sessions = StayLoggedInHandler.getSessions( user.getID() );
        // Short date and time in the locale of the current request's thread, so the export matches
        // the client's language.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, ClientLocale.getThreadLocale() );
        List<AuthenticationDescription> records = LoginManager.getAllAuthenticationDescriptions();

        List<TakeoutDataEntry> stayLoggedInEntries = new ArrayList<>();
        for( StayLoggedInSession session : sessions )
        {
            String heading = session.getOS().getDisplayName();
            String date = dateTimeInstance.format( new Date( session.getLastUse() ) );
            String provider = session.getProvider();
            // The stored provider is an internal name; a matching description replaces it with its
            // display name, otherwise the stored name is kept.
            for( AuthenticationDescription authenticationDescription : records )
            {
                if( Objects.equals( provider, authenticationDescription.getName() ) )
                {
                    provider = authenticationDescription.getDisplayName();
                }
            }
            String content = date + ", " + provider + ", " + session.getBrowser().getDisplayName();
            stayLoggedInEntries.add( new TextTakeoutDataEntry( heading, content ) );
        }

        // A user with no sessions yields null instead of an empty group.
        if( stayLoggedInEntries.isEmpty() )
        {
            return null;
        }
        return Collections.singletonList( new TakeoutData( LoginApiAccessor.I18N.getMsg( "takeout.sessions" ), null, stayLoggedInEntries, getPriority() ) );
    }

    @Override
    public int getPriority()
    {
        return 42;
    }
}
