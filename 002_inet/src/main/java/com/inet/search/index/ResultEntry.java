package com.inet.search.index;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchResultEntry;

/**
 * A result entry of the index search. Boosting expressions that are not shown raise its score by
 * their count.
 *
 * @param <ID> the type of the id
 */
@InternalApi
public class ResultEntry<ID> extends SearchResultEntry<ID>
{
    private int boost;

    /**
     * Creates an entry.
     *
     * @param id the id of the found object
     */
    ResultEntry( @Nonnull ID id )
    {
        super( id );
    }

    /**
     * Raises the score by one for a boosting expression that matched.
     */
    void addBoost()
    {
        boost++;
    }

    /**
     * Sets the score; the boost is added to it.
     *
     * @param score the score of the matched fields
     */
    @Override
    public void setScore( int score )
    {
        // The boost is added each time the score is set, so boosts counted after the last setScore
        // call do not show until the score is set again.
        super.setScore( score + boost );
    }
}
