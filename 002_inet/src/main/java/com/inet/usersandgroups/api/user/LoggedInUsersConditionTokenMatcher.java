/*
 * Finds user accounts by whether they have a recently used login session. An empty value or the
 * translated "true" word matches accounts with an active HTTP session accessed in the last three
 * minutes. The translated "false" word matches every indexed account ID minus those. Each result
 * is a prefiltered set of IDs wrapped in a PrefilteredSearchExpression. For autocompletion, the
 * display-value iterator offers the same two translated words.
 */
package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;
import com.inet.authentication.LoginProcessor;
import com.inet.authentication.base.LoginManager;
import com.inet.config.structure.core.CoreSystemStructureProvider;
import com.inet.http.ExpandableHttpSessionListener;
import com.inet.http.servlet.ClientLocale;
import com.inet.id.GUID;
import com.inet.search.command.ConditionTokenMatcher;
import com.inet.search.command.PrefilteredSearchExpression;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;
import com.inet.usersandgroups.UsersAndGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.servlet.http.HttpSession;

/**
 * This matcher can be used to find all user accounts whose id is/isn't currently logged in in the system.
 */
@InternalApi
public class LoggedInUsersConditionTokenMatcher implements ConditionTokenMatcher
{

    @Override
    public String getTag()
    {
        return "loggedinusers";
    }

    @Override
    public String getDisplayName()
    {
        return UsersAndGroups.MSG.getMsg( "usersandgroupsmanager.loggedinusers.matcher" );
    }

    @Override
    @Nonnull
    public SearchExpression createSearchExpression( @Nonnull String value, boolean isSingleToken,
                                                    boolean isGenericLocale )
    {
        // An empty value is treated like the "true" word, so a bare tag lists the logged-in users.
        if( value.isEmpty() )
        {
            return new PrefilteredSearchExpression( getLoggedInUserIDs() );
        }

        Locale locale = ClientLocale.getThreadLocale();
        // the value is matched against the translations of "license.info.true" / "license.info.false"
        if( value.equalsIgnoreCase( CoreSystemStructureProvider.INSTANCE.translate( locale, "license.info.true" ) ) )
        {
            return new PrefilteredSearchExpression( getLoggedInUserIDs() );
        }
        if( value.equalsIgnoreCase( CoreSystemStructureProvider.INSTANCE.translate( locale, "license.info.false" ) ) )
        {
            return new PrefilteredSearchExpression( getNotLoggedInUserIDs() );
        }
        // Any other word matches no account, rather than falling back to a text search.
        return new PrefilteredSearchExpression( Collections.emptySet() );
    }

    private HashSet<GUID> getLoggedInUserIDs()
    {
        HashSet<GUID> loggedInUsers = new HashSet<>();
        // 3 * 60 * 1000 = 180000 ms. An active session last accessed more than three minutes
        // before now does not count as logged in.
        long timeLimit = System.currentTimeMillis() - 3 * 60 * 1000;
        for( HttpSession session : ExpandableHttpSessionListener.getActiveSessions() )
        {
            long lastAccessTime = session.getLastAccessedTime();
            if( lastAccessTime < timeLimit )
            {
                continue;
            }
            // Only sessions holding a LoginProcessor with a non-null account ID contribute. Since
            // the result is a set, a user with several sessions appears once.
            Object loginProcessor = LoginManager.getLoginProcessor( session );
            if( loginProcessor instanceof LoginProcessor )
            {
                GUID userAccountID = ( (LoginProcessor)loginProcessor ).getUserAccountID();
                if( userAccountID != null )
                {
                    loggedInUsers.add( userAccountID );
                }
            }
        }
        return loggedInUsers;
    }

    private Set<GUID> getNotLoggedInUserIDs()
    {
        UserManager userManager = UserManager.getRecoveryEnabledInstance();
        // A StartsWith search with an empty term on "useraccountid" is used to collect the account
        // IDs from the user search engine.
        Set<GUID> allUserIDs =
            userManager.getSearchEngine()
                       .simpleSearch( new SearchCommand( "useraccountid",
                                                         SearchCondition.SearchTermOperator.StartsWith, "" ) );
        // The logged-in IDs are recomputed here with a fresh time limit. The not-logged-in set is
        // therefore the complement at this moment.
        allUserIDs.removeAll( getLoggedInUserIDs() );
        return allUserIDs;
    }

    @Override
    public boolean isSuggestedTag()
    {
        return true;
    }

    @Override
    public Iterator<String> createDisplayValuesIterator( String startsWith, Predicate filter )
    {
        Locale locale = ClientLocale.getThreadLocale();
        String trueString = CoreSystemStructureProvider.INSTANCE.translate( locale, "license.info.true" );
        String falseString = CoreSystemStructureProvider.INSTANCE.translate( locale, "license.info.false" );
        ArrayList<String> displayValues = new ArrayList<>();
        // The translated word is lowercased before the prefix test. An empty prefix offers both
        // words.
        if( trueString.toLowerCase().startsWith( startsWith ) )
        {
            displayValues.add( trueString );
        }
        if( falseString.toLowerCase().startsWith( startsWith ) )
        {
            displayValues.add( falseString );
        }
        // A null comparator sorts the words in their natural String order.
        displayValues.sort( null );
        return displayValues.iterator();
    }

}
