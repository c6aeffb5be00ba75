package com.inet.search;

import com.inet.annotations.InternalApi;
import com.inet.http.servlet.ClientLocale;
import com.inet.http.servlet.ClientTimezone;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.command.PhraseSearchExpression;
import com.inet.search.index.SuggestedTag;
import com.inet.search.index.TagIndex;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal API:
 *
 * Defines a tag to search in textual search.
 *
 */
@InternalApi
public class SearchTag implements SuggestedTag {

    /**
     * The tag expression.
     */
    @Nonnull
    private final String tag;

    /**
     * The tokenizer can be null only for data types other than String, ID and StringMap. The
     * constructor enforces this rule.
     */
    private SearchTokenizer tokenizer;

    @Nonnull
    private SearchDataType dataType;

    /**
     * The priority
     */
    private int priority;

    /**
     * The display name.
     */
    @Nonnull
    private final Supplier<String> displayName;

    /**
     * True, if the tag is included in the text search.
     */
    private boolean includeInTextSearch;

    /**
     * the value of {@link #supportsNullValues()}.
     */
    private boolean supportsNullValues;

    /**
     * Create a Tag with the given tag. The tag are used in searches like 'tag:value' or '"tag":value'.
     *
     * @param tag the tag.
     * @param priority the priority for search index entries
     */
    public SearchTag( @Nonnull String tag, int priority )
    {
        this( tag, TextSearchTokenizer.DEFAULT, priority );
    }

    /**
     * @param tag the tag.
     * @param tokenizer custom tokenizer
     * @param priority the priority for search index entries
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchTokenizer tokenizer, int priority )
    {
        // Tags built without a display name use the tag itself as their display name and are not
        // included in text search. The display-name constructors include them.
        this( tag, SearchDataType.String, true, tokenizer, priority, () -> tag, false );
    }

    /**
     * @param tag the tag.
     * @param dataType the type of the data under this tag
     * @param supportsNullValues true, if the tag need's to ignor null values
     * @param priority the priority for search index entries
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, boolean supportsNullValues, int priority )
    {
        // The tokenizer is null here, so this constructor throws for String, ID and StringMap data
        // types.
        this( tag, dataType, supportsNullValues, null, priority, () -> tag, false );
    }

    /**
     * @param tag the tag.
     * @param dataType the type of the data under this tag
     * @param supportsNullValues true, if the tag need's to ignor null values
     * @param tokenizer custom tokenizer
     * @param priority the priority for search index entries
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, boolean supportsNullValues, @Nonnull SearchTokenizer tokenizer,
            int priority )
    {
        this( tag, dataType, supportsNullValues, tokenizer, priority, () -> tag, false );
    }

    /**
     * Create a tag with a customized display name.<br>
     * The tag is included in the text search.
     *
     * @param tag the search tag.
     * @param priority the priority for search index entries
     * @param displayName the name that is shown to the user.
     */
    public SearchTag( @Nonnull String tag, int priority, @Nonnull Supplier<String> displayName )
    {
        this( tag, SearchDataType.String, true, TextSearchTokenizer.DEFAULT, priority, displayName, true );
    }

    /**
     * Create a tag with a customized display name.<br>
     * The tag is included in the text search.
     *
     * @param tag the search tag.
     * @param tokenizer custom tokenizer
     * @param priority the priority for search index entries
     * @param displayName the name that is shown to the user.
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchTokenizer tokenizer, int priority, @Nonnull Supplier<String> displayName )
    {
        this( tag, SearchDataType.String, true, tokenizer, priority, displayName, true );
    }

    /**
     * Create a tag with a customized display name.<br>
     * The tag is included in the text search.
     *
     * @param tag the search tag.
     * @param dataType the type of the data under this tag
     * @param supportsNullValues true, if the tag need's to ignor null values
     * @param priority the priority for search index entries
     * @param displayName the name that is shown to the user.
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, boolean supportsNullValues, int priority, @Nonnull Supplier<String> displayName )
    {
        this( tag, dataType, supportsNullValues, null, priority, displayName, true );
    }

    /**
     * Create a tag with a customized display name.
     *
     * @param tag the tag.
     * @param dataType the type of the data under this tag
     * @param supportsNullValues true, if the tag need's to ignor null values
     * @param tokenizer the tokenizer, required for the String, ID and StringMap data types
     * @param priority the priority for search index entries
     * @param displayName the name that is shown to the user.
     * @param includeInTextSearch true, if the tag is used for the textsearch in the information provider
     */
    public SearchTag( @Nonnull String tag, @Nonnull SearchDataType dataType, boolean supportsNullValues, SearchTokenizer tokenizer, int priority,
            @Nonnull Supplier<String> displayName, boolean includeInTextSearch )
    {
        this.tag = tag;
        this.displayName = displayName;
        this.priority = priority;
        this.includeInTextSearch = includeInTextSearch;
        this.tokenizer = tokenizer;
        this.dataType = dataType;
        this.supportsNullValues = supportsNullValues;
        // A tokenizer is required for the types that are tokenized: String, ID and StringMap.
        switch( dataType )
        {
            case String :
            case ID :
            case StringMap :
                Objects.requireNonNull( tokenizer, "tokenizer can't be null" );
                break;
            default :
                break;
        }
    }

    /**
     * Get the tag for the search.
     *
     * @return the tag expression.
     */
    @Override
    @Nonnull
    public final String getTag()
    {
        return tag;
    }

    /**
     * @return the tokenizer for text based searches.
     */
    public final SearchTokenizer getTokenizer()
    {
        return tokenizer;
    }

    /**
     * @return the type of the data under this tag
     */
    @Override
    @Nonnull
    public final SearchDataType getDataType()
    {
        return dataType;
    }

    /**
     * @return true, if the tag need's to ignor null values
     */
    public final boolean supportsNullValues()
    {
        return supportsNullValues;
    }

    /**
     * Get the map for the enum values of the tag
     *
     * @return the enum mapping
     */
    @Nonnull
    public Map<? extends Comparable<?>, String> getMapData()
    {
        return Collections.emptyMap();
    }

    /**
     * Get the priority value (@see {@link SearchTag#SearchTag(String, SearchTokenizer, int, Supplier)}) to sort the
     * tag.
     *
     * @return the priority
     */
    @Override
    public int getPriority()
    {
        return priority;
    }

    /**
     * The the display name that is shown to the user.
     *
     * @return the display name.
     */
    @Override
    @Nonnull
    public final String getDisplayName()
    {
        return displayName.get();
    }

    /**
     * Get the display name for a value that is presented to the user.<br>
     * This method depends only on the tag and its data type.
     *
     * @param value the value
     * @return the display value.
     */
    @Nonnull
    public String getDisplayValue( Object value )
    {
        // Null always displays as an empty string, whatever the data type.
        if( value == null )
        {
            return "";
        }
        switch( dataType ) // NOSONAR switch has also default case
        {
            case StringMap :
                Map<? extends Comparable<?>, String> mapData = getMapData();
                StringBuilder text = new StringBuilder();
                @SuppressWarnings( "unchecked" )
                Collection<String> tokens = tokenizer.tokens( value, 1 );
                for( String token : tokens )
                {
                    String displayValue = mapData.get( token );
                    if( displayValue == null )
                    {
                        if( showAlsoNonMapValues() )
                        {
                            displayValue = token;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    if( text.length() > 0 )
                    {
                        text.append( ", " );
                    }
                    text.append( displayValue );
                }
                return text.toString();
            case IntegerMap :
                // The raw value is used as the map key, so it must be of the same type as the
                // map's keys to be found. Otherwise the result is an empty string.
                return getMapData().getOrDefault( value, "" );
            case Date :
                // The date is formatted in the locale and time zone of the current client thread.
                DateFormat f = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, ClientLocale.getThreadLocale() );
                f.setTimeZone( ClientTimezone.getTimeZone() );
                return f.format( value );
            default :
                return value.toString();
        }
    }

    @Override
    public boolean isSuggestedTag()
    {
        return includeInTextSearch;
    }

    /**
     * If this returns true, if there are enumerations, then the display names are used as parameters for the
     * comparison signs.
     *
     * @return true, if the display names are used; default is false
     */
    public boolean useDispaynamesForComparisonSign()
    {
        return false;
    }

    /**
     * If the tag contains an enumeration, then should values without an entry in the map data be shown with their
     * actual value or be skipped.
     *
     * @return true, if values without a map entry are shown; default is false
     */
    public boolean showAlsoNonMapValues()
    {
        return false;
    }

    @Override
    public boolean equals( Object obj )
    {
        // Equality and hash depend only on the tag string, so two tags with the same name but
        // different types or priorities count as equal.
        if( !( obj instanceof SearchTag ) )
        {
            return false;
        }
        return tag.equals( ( (SearchTag)obj ).tag );
    }

    @Override
    public int hashCode()
    {
        return tag.hashCode();
    }

    /**
     * Internal method to create the tag index for this tag.
     *
     * @param persistence the index database that is used to store the cache.
     * @return the tag index for this tag.
     * @throws IOException if the index database can't open
     */
    protected TagIndex createTagIndex( SearchIndexPersistence persistence ) throws IOException
    {
        return persistence.createTag( this );
    }

    /**
     * check if a string is in the object.<br>
     * The method can be override by tags that do not return a copy of the java toString representation of the object.
     *
     * @param normalizePhrase the simple text string that should be searched in the object
     * @param val the object
     * @return true, if the string is in the object
     */
    public boolean isPhraseContainsIn( @Nonnull String normalizePhrase, @Nullable Object val )
    {
        if( val instanceof String )
        {
            // Only the stored value is normalized here. The caller must pass a phrase that is
            // already normalized.
            return PhraseSearchExpression.normalize( (String)val ).contains( normalizePhrase );
        }
        // For values that are not strings, the text of the value is searched.
        return val != null && PhraseSearchExpression.normalize( val.toString() ).contains( normalizePhrase );
    }

    /**
     * If true, it is included in the suggestion for field search
     * 
     * @param includeInTextSearch if this tag included in the suggestion for field search
     */
    public void setIncludeInTextSearch( boolean includeInTextSearch )
    {
        this.includeInTextSearch = includeInTextSearch;
    }

}
