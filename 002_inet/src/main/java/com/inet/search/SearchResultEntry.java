package com.inet.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.annotations.InternalApi;

/**
 * A found object of a search: its id, the fields that matched and its score. Entries sort by
 * descending score, then by display name.
 *
 * @param <ID> the type of the id
 */
@InternalApi
public class SearchResultEntry<ID> implements Comparable<SearchResultEntry<ID>>
{
    @Nonnull
    private final ID id;

    /**
     * Returned as is by getMatchedFields(), so callers add the matched tag keys directly to this
     * set.
     */
    private final Set<String> matchedFields = new HashSet<>();

    private int score;

    private String displayName;

    /**
     * Starts as an empty list so the getter returns no null unless the setter is given one.
     */
    private List<String> fieldsIncludedInDisplayName = Collections.emptyList();

    private String fieldKeyForSecondResultLine;

    private ResultLineFactory resultLineFactory;

    private Map<String, Object> cacheEntry;

    /**
     * Creates an entry.
     *
     * @param id the id of the found object
     */
    public SearchResultEntry( @Nonnull ID id )
    {
        this.id = id;
    }

    /**
     * Returns the id of the found object.
     *
     * @return the id
     */
    @Nonnull
    public ID getId()
    {
        return id;
    }

    /**
     * Returns the keys of the tags that matched.
     *
     * @return the keys, modifiable
     */
    @Nonnull
    public Set<String> getMatchedFields()
    {
        return matchedFields;
    }

    /**
     * Returns the score; higher scores come first.
     *
     * @return the score
     */
    public int getScore()
    {
        return score;
    }

    /**
     * Sets the score.
     *
     * @param score the score
     */
    public void setScore( int score )
    {
        this.score = score;
    }

    /**
     * Returns the display name.
     *
     * @return the name, null if not set
     */
    @Nullable
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Sets the display name.
     *
     * @param displayName the name
     */
    public void setDisplayName( String displayName )
    {
        this.displayName = displayName;
    }

    /**
     * Returns the keys of the fields shown in the display name.
     *
     * @return the keys
     */
    @Nonnull
    public List<String> getFieldsInculdeInDisplayName()
    {
        return fieldsIncludedInDisplayName;
    }

    /**
     * Sets the keys of the fields shown in the display name.
     *
     * @param fields the keys
     */
    public void setFieldsInculdeInDisplayName( @Nonnull List<String> fields )
    {
        this.fieldsIncludedInDisplayName = fields;
    }

    /**
     * Returns the key of the field shown in the second result line.
     *
     * @return the key or null
     */
    @Nullable
    public String getFieldKeyForSecondResultLine()
    {
        return fieldKeyForSecondResultLine;
    }

    /**
     * Sets the key of the field shown in the second result line.
     *
     * @param key the key or null
     */
    public void setFieldKeyForSecondResultLine( @Nullable String key )
    {
        this.fieldKeyForSecondResultLine = key;
    }

    /**
     * Sets the factory of the result lines.
     *
     * @param factory the factory
     */
    public void setResultLinesFactory( ResultLineFactory factory )
    {
        this.resultLineFactory = factory;
    }

    /**
     * Returns the cached values of the found object.
     *
     * @return the values by tag key, null if not set
     */
    @Nullable
    public Map<String, Object> getCacheEntry()
    {
        return cacheEntry;
    }

    /**
     * Sets the cached values of the found object.
     *
     * @param cacheEntry the values by tag key
     */
    public void setCacheEntry( Map<String, Object> cacheEntry )
    {
        this.cacheEntry = cacheEntry;
    }

    /**
     * Returns the lines that show this result below its name.
     *
     * @return the lines, empty without a factory
     */
    @Nonnull
    public List<String> getResultLines()
    {
        // The lines are built anew on each call, not cached.
        return resultLineFactory == null ? Collections.emptyList() : resultLineFactory.createResultLines( this );
    }

    @Override
    public int compareTo( SearchResultEntry<ID> other )
    {
        // The operands are swapped to sort by descending score: an entry with score 5 comes before
        // one with score 3. Integer.compare avoids the overflow a subtraction could cause.
        int compare = Integer.compare( other.score, score );
        if( compare != 0 )
        {
            return compare;
        }
        // A missing name counts as empty, so it sorts before every other name when the scores are
        // equal.
        String name1 = displayName == null ? "" : displayName;
        String name2 = other.displayName == null ? "" : other.displayName;
        compare = name1.compareToIgnoreCase( name2 );
        // The id text breaks the remaining ties, so two entries with the same score and name do
        // not compare as 0; a sorted set would otherwise keep only one of them.
        return compare != 0 ? compare : id.toString().compareTo( other.id.toString() );
    }

    @Override
    public boolean equals( Object obj )
    {
        // Equality and hash code use only the id, so two entries for the same object are equal
        // even with different scores or names.
        return obj instanceof SearchResultEntry && id.equals( ( (SearchResultEntry<?>)obj ).id );
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        // For id 42, name "Report" and score 7 this gives "42 Report 7"; without a name it gives
        // "42 7".
        return id + ( displayName == null ? "" : " " + displayName ) + " " + score;
    }
}
