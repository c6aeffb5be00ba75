package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.search.command.SearchCondition.SearchTermOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builder for search commands of the API.
 * 
 */
@InternalApi
public class ApiSearchCommandBuilder {

    /**
     * Top-level expressions in insertion order; an or-group sits in this list as a single
     * OrSearchExpression entry.
     */
    private final ArrayList<SearchExpression> expressions = new ArrayList<>();
    /**
     * Open or-group waiting for its next member; set by or() and cleared by the next
     * addSearchExpression() or by build().
     */
    private OrSearchExpression orExpression;
    
    /**
     * Build the search command from the added expressions.
     * 
     * @return the command
     */
    @Nonnull
    public SearchCommand build() {
        SearchCommand cmd = new SearchCommand();
        AndSearchExpression and = cmd.getSearchExpression();
        // An or-group that still holds only one member was never joined to a second expression, so
        // it is unwrapped into the plain expression.
        if (orExpression != null) {
            if (orExpression.size()==1) {
                // This removes the open group from the end of the builder's expressions and then
                // appends the group's member in its place.
                expressions.remove(expressions.size()-1);
                expressions.add(orExpression.get(0));
            }
            // Clearing the pending group makes a later call on this builder add top-level
            // expressions again.
            orExpression = null;
        }
        and.addAll(expressions);
        return cmd;
    }

    /**
     * Make the last expression an optional part, connect it with the next expression by or.
     * 
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder or() {
        // When nothing has been added yet, or() does nothing and the next expression is added as a
        // plain top-level expression.
        if (expressions.size()>0) {
            SearchExpression last = expressions.remove(expressions.size()-1);
            // If the last expression is already an or-group, the next expression joins that group
            // instead of nesting a new one. For example, a.or().b().or().c() gives one group (a,
            // b, c).
            if (last.getType() != SearchExpression.Type.Or) {
                orExpression = new OrSearchExpression();
                orExpression.add(last);
            } else {
                orExpression = (OrSearchExpression)last;
            }
            // The group replaces the removed last expression at the same position in the list.
            expressions.add(orExpression);
        }
        return this;
    }

    /**
     * Add an expression that a tag must start with a value.
     * 
     * @param tagid the tag id
     * @param startsWith the value
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder startsWith(@Nonnull String tagid, @Nonnull String startsWith) {
        assert tagid != null;
        // An empty prefix is not allowed here; withValue() uses the empty prefix for its "any
        // value" meaning.
        assert startsWith != null && !startsWith.isEmpty();
        return addSearchExpression(new SearchCondition(tagid, SearchTermOperator.StartsWith, startsWith));
    }


    /**
     * Add an expression that any tag starts with a value.
     * 
     * @param startsWith the value
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder anyStartsWith(@Nonnull String startsWith) {
        assert startsWith != null && !startsWith.isEmpty();
        // A null tag id means any tag. SearchCondition then requires a non-null value, so this
        // call fails on null even with assertions off.
        return addSearchExpression(new SearchCondition(null, SearchTermOperator.StartsWith, startsWith));
    }

    /**
     * Add an expression that a tag must have the exact value.
     * 
     * @param tagid the tag id
     * @param value the value
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder equals(@Nonnull String tagid, @Nullable Object value) {
        assert tagid != null;
        return addSearchExpression(new SearchCondition(tagid, SearchTermOperator.Equals, value));
    }

    /**
     * Add an expression that any tag must have the exact value.
     * 
     * @param value the value
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder anyEquals(@Nullable Object value) {
        // A null tag id needs a non-null value, so anyEquals(null) fails in the SearchCondition
        // constructor.
        return addSearchExpression(new SearchCondition(null, SearchTermOperator.Equals, value));
    }

    /**
     * Add an expression that a tag must be available of any value that is not blank.
     * 
     * @param tagid the tag id
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder withValue(@Nonnull String tagid) {
        assert tagid != null;
        // An empty StartsWith prefix matches any tag value that is present and not blank.
        return addSearchExpression(new SearchCondition(tagid, SearchTermOperator.StartsWith, ""));
    }

    /**
     * Add an expression that any tag must be available of any value that is not blank.
     * 
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder anyWithValue() {
        return addSearchExpression(new SearchCondition(null, SearchTermOperator.StartsWith, ""));
    }

    /**
     * Add an expression that a tag must not be available.
     * 
     * @param tagid the tag id
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder withoutValue(@Nonnull String tagid) {
        assert tagid != null;
        // An empty phrase with no terms stands for a tag that has no value.
        return addSearchExpression(new PhraseSearchExpression(tagid, "", Collections.emptySet()));
    }

    /**
     * Add an expression.
     * 
     * @param expr the expression
     * @return the current object
     */
    @Nonnull
    public ApiSearchCommandBuilder addSearchExpression(@Nonnull SearchExpression expr) {
        assert expr != null;
        // When an or() is pending, the expression goes into that group; otherwise it becomes a
        // top-level expression.
        List<SearchExpression> list = orExpression!=null ? orExpression : expressions;
        // Only one expression joins each or(); a later one needs another or() call.
        orExpression = null;
        // Duplicates are dropped by equals(). The same condition added twice to one list is stored
        // only once.
        if (!list.contains(expr)) {
            list.add(expr);
        }
        return this;
    }
}
