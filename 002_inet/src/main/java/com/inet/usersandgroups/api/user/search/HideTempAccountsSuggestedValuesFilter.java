/*
 * Filters suggested user-account GUIDs so that temporary accounts are left out. The constructor
 * runs one index search for accounts whose type equals Temp and keeps the matching ids.
 * getCondition then rejects those ids, so an account that becomes temporary later still passes
 * this instance. The value limit and tags are returned as given.
 */
package com.inet.usersandgroups.api.user.search;

import com.inet.id.GUID;
import com.inet.search.SearchTag;
import com.inet.search.SuggestedValuesFilter;
import com.inet.search.command.SearchCommand;
import com.inet.search.command.SearchCondition;
import com.inet.search.index.IndexSearchEngine;
import com.inet.usersandgroups.api.user.UserAccountType;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Filter for hiding temp accounts in suggested values
 */
public class HideTempAccountsSuggestedValuesFilter extends SuggestedValuesFilter<GUID>
{

    private int maxValues;

    private Set<SearchTag> suggestedTags;

    /**
     * Filled once by the constructor and never refreshed afterwards.
     */
    private Set<GUID> tempAccountIds;

    /**
     * Constructor of the filter.
     * 
     * @param maxValues maximum number of values
     * @param suggestedTags the tags to return suggested values for.
     */
    public HideTempAccountsSuggestedValuesFilter( int maxValues, @Nullable Set<SearchTag> suggestedTags )
    {
        this.maxValues = maxValues;
        this.suggestedTags = suggestedTags;
        UserManager userManager = UserManager.getRecoveryEnabledInstance();
        IndexSearchEngine<GUID> indexSearchEngine = userManager.getSearchEngine();
        SearchCommand temporaryAccountsSearch = new SearchCommand( "useraccounttype",
                                                                  SearchCondition.SearchTermOperator.Equals,
                                                                  UserAccountType.Temp.name() );
        // Search against the user manager's index for accounts whose type equals Temp.
        tempAccountIds = indexSearchEngine.simpleSearch( temporaryAccountsSearch );
    }

    @Override
    public int getMaxValues()
    {
        return this.maxValues;
    }

    @Override
    public Collection<SearchTag> getSearchTags()
    {
        // Returns the constructor argument unchanged, so this can be null.
        return this.suggestedTags;
    }

    @Override
    @Nonnull
    public Predicate<GUID> getCondition()
    {
        // An id passes only if the constructor's search did not return it.
        return id -> !tempAccountIds.contains( id );
    }
}
