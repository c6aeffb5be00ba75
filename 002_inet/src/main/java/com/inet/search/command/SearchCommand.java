package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.error.ErrorCode;
import com.inet.http.servlet.ClientLocale;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition.SearchTermOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Class to build command search
 * 
 */
@InternalApi
public class SearchCommand implements Cloneable {

    @Nonnull
    private Locale                      locale;

    /**
     * Expression that is used to create search result and filter.
     */
    @Nonnull
    private AndSearchExpression         searchExpression;

    /**
     * Additional search expressions that is used to weight the search result.
     */
    private List<SearchExpression>      boostingExpressions;

    /**
     * Additional search expressions that is used to weight the search result and extracting tokens for highlighting.
     */
    private List<SearchExpression>      visibleBoostingExpressions;

    /**
     * Boost value for tags that can be used for boosting the search in the result
     */
    @Nonnull
    private final Map<String, Integer>  priorities;

    @Nullable
    private final Set<SearchTag>        tags;

    private final List<TokenMatcher<?>> tokenMatchers;

    private List<Predicate<?>>          filters;

    /**
     * Default maximum size of a result.
     */
    private int                         resultLimit = 500_000;

    private SearchID                    searchId;

    /**
     * Search in the current thread locale and with default priorities for a single condition.
     * 
     * @param tagid the field name
     * @param searchTermOperator the operator
     * @param value the value
     */
    public SearchCommand(@Nullable String tagid, @Nonnull SearchTermOperator searchTermOperator, @Nullable Object value) {
        this(new SearchCondition(tagid, searchTermOperator, value));
    }

    public SearchCommand(@Nonnull Locale locale, @Nullable String tagid, @Nonnull SearchTermOperator searchTermOperator, @Nonnull Object value) {
        this(locale, new SearchCondition(tagid, searchTermOperator, value));
    }

    /**
     * Default search in the current thread locale and with default priorities.
     * 
     * @param searchExpressions the expressions
     */
    public SearchCommand(@Nonnull SearchExpression... searchExpressions) {
        this(ClientLocale.getThreadLocale(), searchExpressions);
    }

    public SearchCommand(@Nonnull Locale locale, @Nonnull SearchExpression... searchExpressions) {
        // An empty priorities map means no tag is boosted. Null tags and matchers mean all of the
        // engine's tags and matchers can be used.
        this(locale, new AndSearchExpression(), Collections.emptyMap());
        for (SearchExpression e : searchExpressions) {
            searchExpression.add(e);
        }
    }

    /**
     * Default search in the current thread locale.
     * 
     * @param searchExpression the search expression
     * @param priorities the priorities
     */
    public SearchCommand(@Nonnull SearchExpression searchExpression, @Nonnull Map<String, Integer> priorities) {
        this(ClientLocale.getThreadLocale(), searchExpression, priorities);
    }

    public SearchCommand(@Nonnull Locale locale, @Nonnull SearchExpression searchExpression, @Nonnull Map<String, Integer> priorities) {
        this(locale, searchExpression, priorities, null, null);
    }

    /**
     * Internal constructor with locale.
     * 
     * @param locale the locale
     * @param searchExpression the expression
     * @param priorities the priorities
     * @param tags the tags that can be used, if they are null, all tags from engine can be used
     * @param tokenMatcher the token matcher, if they are null, all matcher from engine can be used
     */
    public SearchCommand(@Nonnull Locale locale,
            @Nonnull SearchExpression searchExpression,
            @Nonnull Map<String, Integer> priorities,
            @Nullable Set<SearchTag> tags,
            @Nullable List<TokenMatcher<?>> tokenMatcher) {
        // An AndSearchExpression passed in is used directly, not copied, so later changes through
        // getSearchExpression() change the caller's object.
        if (searchExpression instanceof AndSearchExpression) {
            this.searchExpression = (AndSearchExpression)searchExpression;
        } else {
            this.searchExpression = new AndSearchExpression();
            this.searchExpression.add(searchExpression);
        }
        this.priorities = priorities;
        this.tags = tags;
        this.tokenMatchers = tokenMatcher;
        // The other fields are assigned before this check, but the exception still prevents
        // construction with a null locale.
        this.locale = Objects.requireNonNull(locale);
    }

    /**
     * Add a filter to remove some elements from the result.
     * 
     * @param filter the filter
     */
    public void addFilter(Predicate<?> filter) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    /**
     * Add boosting of the result.
     * 
     * @param expr the boosting expression
     */
    public void addBoostingExpression(SearchExpression expr) {
        if (boostingExpressions == null) {
            boostingExpressions = new ArrayList<>();
        }
        boostingExpressions.add(expr);
    }

    /**
     * Add a boosting expression that is used visible for result ordering and highlighting.
     * 
     * @param expr the boosting expression
     */
    void addVisibleBoostingExpression(SearchExpression expr) {
        if (visibleBoostingExpressions == null) {
            visibleBoostingExpressions = new ArrayList<>();
        }
        visibleBoostingExpressions.add(expr);
    }

    /**
     * @return the locale that should be used in the search
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Get the expression.
     * 
     * @return the expression
     */
    @Nonnull
    public AndSearchExpression getSearchExpression() {
        return searchExpression;
    }

    @Nullable
    public List<SearchExpression> getBoostingExpressions() {
        return boostingExpressions;
    }

    /**
     * @return the visible boosting expressions or {@code null} if none
     */
    @Nullable
    public List<SearchExpression> getVisibleBoostingExpressions() {
        return visibleBoostingExpressions;
    }

    /**
     * Get the search priorities.
     * 
     * @return the priorities with the tagname as key and the boost factor as value.
     */
    @Nonnull
    public Map<String, Integer> getPriorities() {
        return priorities;
    }

    /**
     * @return the search tags that are available in search UI or null if all.
     */
    @Nullable
    public Set<SearchTag> getTags() {
        return tags;
    }

    /**
     * @return the search token matcher that are available in search UI or null if all.
     */
    @Nullable
    public <ID> List<TokenMatcher<ID>> getTokenMatcher() {
        // Raw cast: the element id type is not checked; callers must request the engine's id type.
        return (List)tokenMatchers;
    }

    /**
     * Get the search filter.
     * 
     * @return the filters
     */
    @Nullable
    public <ID> List<Predicate<ID>> getFilters() {
        return (List<Predicate<ID>>)(List)filters;
    }

    /**
     * Set the result limit for the search.
     * 
     * @param limit the limit
     */
    public void setResultLimit(int limit) {
        resultLimit = limit;
    }

    /**
     * Get the result limit for the search.
     * 
     * @return the limit
     */
    public int getResultLimit() {
        return resultLimit;
    }

    /**
     * Set the server internal search ID for special searches.
     * 
     * @param searchID the ID
     */
    public void setID(@Nullable SearchID searchID) {
        this.searchId = searchID;
    }

    /**
     * Get the search ID
     * 
     * @return the search ID or null if none should be used
     */
    @Nullable
    public SearchID getID() {
        return searchId;
    }

    @Override
    @Nonnull
    public SearchCommand clone() {
        try {
            SearchCommand copy = (SearchCommand)super.clone();
            // The expression tree and lists are copied so that changes to the copy do not affect
            // this command. Priorities, tags and token matchers stay shared.
            copy.searchExpression = (AndSearchExpression)searchExpression.clone();
            if (boostingExpressions != null) {
                copy.boostingExpressions = new ArrayList<>(boostingExpressions);
            }
            if (visibleBoostingExpressions != null) {
                copy.visibleBoostingExpressions = new ArrayList<>(visibleBoostingExpressions);
            }
            if (filters != null) {
                copy.filters = new ArrayList<>(filters);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable because this class implements Cloneable; throwAny rethrows the checked
            // exception.
            ErrorCode.throwAny(e);
            // should not happen, but compiler needs it
            return null;
        }
    }
}
