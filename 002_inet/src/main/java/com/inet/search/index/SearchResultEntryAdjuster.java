package com.inet.search.index;

import com.inet.search.DisplayNameCustomizer;
import com.inet.search.DisplayNameWithListOfIncludedFields;
import com.inet.search.ResultLineFactory;
import com.inet.search.SearchResultEntry;
import com.inet.search.SearchTag;
import com.inet.search.command.AndSearchExpression;
import com.inet.search.command.SearchCondition;
import com.inet.search.command.SearchExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * Helper to put more information into {@link com.inet.search.SearchResultEntry}
 */
public class SearchResultEntryAdjuster<ID> {

    private final ResultLineFactory resultLineFactory;

    private final DisplayNameCustomizer displayNameCustomizer;

    private final SearchTagProvider searchTagProvider;

    private final List<String> suggestedTags;

    private final AndSearchExpression searchExpression;

    /**
     * @param resultLineFactory     factory for the result lines
     * @param displayNameCustomizer used to create a different display name
     * @param searchTagProvider     in the context of the search
     * @param searchExpression      of the search
     */
    public SearchResultEntryAdjuster( @Nonnull ResultLineFactory resultLineFactory,
                                      @Nonnull DisplayNameCustomizer displayNameCustomizer,
                                      @Nonnull SearchTagProvider searchTagProvider,
                                      @Nonnull AndSearchExpression searchExpression ) {
        this.resultLineFactory = resultLineFactory;
        this.displayNameCustomizer = displayNameCustomizer;
        this.searchExpression = searchExpression;
        this.searchTagProvider = searchTagProvider;
        // higher priority is first in list
        List<SearchTag> tags = new ArrayList<>( searchTagProvider.getTags() );
        // Sorts descending by priority, so both second-line searches and the condition lookup try
        // the highest-priority suggested tag first; equal priorities keep the provider's order
        // because the sort is stable.
        Collections.sort( tags, ( t1, t2 ) -> Integer.compare( t2.getPriority(), t1.getPriority() ) );
        // Only tags flagged as suggested can ever become the key for the second result line.
        suggestedTags = tags.stream()
                            .filter( ( t ) -> t.isSuggestedTag() )
                            .map( ( t ) -> t.getTag() )
                            .collect(Collectors.toList());
    }

    /**
     * Set the fields to include in the display name and the field key for the
     * second result line.
     *
     * @param resultEntry the result entry to modify
     * @param cacheEntry  right side values to get fields and create the display
     *                    name
     */
    public void processEntry( @Nonnull SearchResultEntry<ID> resultEntry,
                              @Nonnull Map<String, Object> cacheEntry ) {
        DisplayNameWithListOfIncludedFields nameWithListOfIncludedFields = displayNameCustomizer.getDisplayNameAndListOfIncludedFieldsFor( searchTagProvider, cacheEntry );

        List<String> includedFields = nameWithListOfIncludedFields.getIncludedFields();
        // The key from the search's own conditions is preferred, but only while the entry actually
        // holds a non-empty value for it; otherwise fall back to the tag scan.
        String secondLineKey = findConditionKey( searchExpression, includedFields );
        if( secondLineKey == null || !hasContent( cacheEntry.get( secondLineKey ) ) ) {
            // May still yield null when no suggested tag qualifies, and that null is stored as the
            // second-line key.
            secondLineKey = findSecondLineKey( cacheEntry, resultEntry.getMatchedFields(), includedFields );
        }

        resultEntry.setFieldsInculdeInDisplayName( nameWithListOfIncludedFields.getIncludedFields() );
        resultEntry.setDisplayName( nameWithListOfIncludedFields.getName() );
        resultEntry.setFieldKeyForSecondResultLine( secondLineKey );
        resultEntry.setResultLinesFactory( resultLineFactory );
        resultEntry.setCacheEntry( cacheEntry );
    }

    /**
     * Two passes over the priority order: first a suggested tag that matched the search, then any
     * other suggested tag; both skip tags already in the display name and tags without content.
     */
    private String findSecondLineKey( Map<String, Object> cacheEntry, Set<String> matchedFields, List<String> includedFields ) {
        for( String key : suggestedTags ) {
            if( !includedFields.contains( key ) && matchedFields.contains( key ) && hasContent( cacheEntry.get( key ) ) ) {
                return key;
            }
        }
        for( String key : suggestedTags ) {
            if( !matchedFields.contains( key ) && !includedFields.contains( key ) && hasContent( cacheEntry.get( key ) ) ) {
                return key;
            }
        }
        return null;
    }

    /**
     * Null, an empty collection and a value whose string form is empty all count as no content, so
     * an empty list never becomes a second line.
     */
    private static boolean hasContent( Object object ) {
        if( object == null ) {
            return false;
        }
        if( object instanceof Collection && ((Collection<?>)object).isEmpty() ) {
            return false;
        }
        return !object.toString().isEmpty();
    }

    /**
     * Find the key of the last condition that is a suggested tag and not
     * already included in the name.
     *
     * @param commands       to search for
     * @param includedFields list of all fields already included in the name
     * @return the matching key or null
     */
    private String findConditionKey( AndSearchExpression commands, List<String> includedFields ) {
        // Walks the conditions from last to first, so the most recently added condition wins.
        for( int i = commands.size() - 1; i >= 0; i-- ) {
            SearchExpression exp = commands.get( i );
            if( exp instanceof SearchCondition ) {
                String key = ((SearchCondition)exp).getLeftOperand();
                // The first condition met from the end without a left operand stops the whole
                // scan, even if earlier conditions would have matched.
                if( key == null ) {
                    // no field name on the left side
                    return null;
                }
                if( suggestedTags.contains( key ) && !includedFields.contains( key ) ) {
                    return key;
                }
            }
        }
        return null;
    }
}
