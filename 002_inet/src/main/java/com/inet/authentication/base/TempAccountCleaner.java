/*
 * Deletes user accounts of the Temp type once the login they belong to is gone. Three paths lead
 * to one private delete routine. The first is a logout event, and the second is the end of an HTTP
 * session whose login processor names an account. The third is a sweep that runs one minute after
 * a veto round finishes with no veto type; it searches all Temp accounts and removes each one not
 * tied to a login in any active session. The delete routine checks the account type itself, so
 * callers may pass any account or null.
 */
package com.inet.authentication.base;

import com.inet.authentication.LoginListener;
import com.inet.authentication.LoginProcessor;
import com.inet.http.ExpandableHttpSessionListener;
import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManagerListener;
import com.inet.plugin.veto.VetoType;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.thread.timer.DefaultTimer;
import com.inet.thread.timer.DefaultTimerTask;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserAccountScope;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * A {@link LoginListener} which delete all temp accounts after a connection is closed.<br>
 * Every {@link UserAccountType#Temp} is only valid for the login session.
 */
public class TempAccountCleaner implements LoginListener, ServerPluginManagerListener, HttpSessionListener
{

    @Override
    public void vetoFinished( VetoType vetoType )
    {
        // Only a null veto type starts the sweep; any other value does nothing.
        if( vetoType == null )
        {
            // schedule the search for leftover temp accounts
            scheduleCleanup();
        }
    }

    private void scheduleCleanup()
    {
        DefaultTimerTask task = new DefaultTimerTask()
        {
            @Override
            public void runImpl() throws Throwable
            {
                // The timer task hands the search to the common fork-join pool, so the timer
                // thread returns at once while the sweep runs elsewhere.
                ForkJoinPool.commonPool().execute( () ->
                {
                    UserManager userManager = UserManager.getInstance();

                    // search for all temp account which are created before
                    SearchCommand command = new SearchCommand( "useraccounttype", SearchCondition.SearchTermOperator.Equals, UserAccountType.Temp.name() );
                    // Holds the ID of every account whose type field equals the name of the Temp
                    // type.
                    Set<GUID> foundUserGuids = userManager.getSearchEngine().simpleSearch( command );
                    Set<GUID> loggedInUsers = null;
                    // now check for every account if the login is still active
                    for( GUID guid : foundUserGuids )
                    {
                        UserAccount userAccount = userManager.getUserAccount( guid );
                        if( userAccount != null )
                        {
                            // get the ids only once
                            if( loggedInUsers == null )
                            {
                                loggedInUsers = new HashSet<>();
                                for( HttpSession session : ExpandableHttpSessionListener.getActiveSessions() )
                                {
                                    Object recentLogin = LoginManager.getLoginProcessor( session );
                                    if( recentLogin instanceof LoginProcessor )
                                    {
                                        GUID id = ( (LoginProcessor)recentLogin ).getUserAccountID();
                                        if( id != null )
                                        {
                                            loggedInUsers.add( id );
                                        }
                                    }
                                }
                            }
                            // An account missing from the set has no live session and is deleted.
                            // For example, with Temp accounts A and B and only A logged in, A
                            // stays and B is removed.
                            if( !loggedInUsers.contains( guid ) )
                            {
                                deleteTempAccount( userAccount );
                            }
                        }
                    }
                } );
            }
        };
        // after one minute
        DefaultTimer.getInstance().schedule( task, 1 * 60 * 1000 );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sessionCreated( HttpSessionEvent se )
    {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sessionDestroyed( HttpSessionEvent se )
    {
        // Runs when a session ends. The account named by its login processor is looked up, and
        // deleteTempAccount skips it unless it is a Temp account, so full accounts survive session
        // expiry.
        Object recentLogin = LoginManager.getLoginProcessor( se.getSession() );
        if( recentLogin instanceof LoginProcessor )
        {
            GUID id = ( (LoginProcessor)recentLogin ).getUserAccountID();
            if( id != null )
            {
                // This may be null if the account no longer exists; deleteTempAccount accepts
                // null.
                UserAccount userAccount = UserManager.getInstance().getUserAccount( id );
                deleteTempAccount( userAccount );
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userLoggedIn( @Nonnull UserAccount userAccount, @Nonnull LoginProcessor loginProcessor )
    {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void userLoggedOut( @Nonnull UserAccount userAccount )
    {
        // Any account type is passed on here; only Temp accounts are actually deleted.
        deleteTempAccount( userAccount );
    }

    private static void deleteTempAccount( @Nullable UserAccount userAccount )
    {
        // check that it is a temp account and not a full account
        if( userAccount != null && userAccount.getAccountType() == UserAccountType.Temp )
        {
            GUID id = userAccount.getID();
            try
            {
                LoginProcessor.LOGGER.info( "Destroying Temp User ID: " + id + "; Username: " + userAccount.getDisplayName() );
                // Try-with-resources closes the scope right after the delete, so the elevated
                // rights do not outlast the call.
                try( UserAccountScope scope = UserAccountScope.createPrivileged() )
                {
                    // delete privileged that we could delete all temp accounts
                    UserManager.getInstance().deleteUserAccount( id );
                }
            }
            catch( Exception e )
            {
                // Failures are logged and swallowed, so during a sweep one failed delete does not
                // stop the loop over the remaining accounts.
                LoginProcessor.LOGGER.error( e );
            }
        }
    }
}
