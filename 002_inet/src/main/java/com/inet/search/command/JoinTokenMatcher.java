package com.inet.search.command;

import com.inet.annotations.InternalApi;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition.SearchTermOperator;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.SuggestedTag;
import com.inet.search.tokenizers.SearchTokenizer;
import com.inet.search.tokenizers.TextSearchTokenizerWithoutNormalize;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Token matcher that searches a tag of a child search engine and joins the result to a parent search engine.
 * 
 * @param <ID> the id type
 */
@InternalApi
public class JoinTokenMatcher<ID> implements ConditionTokenMatcher<ID> {

    /**
     * Engine whose ids are returned; the child engine's matches are mapped back to it through
     * parentTag.
     */
    private final IndexSearchEngine<ID> parentEngine;

    private final SearchTag             parentTag;

    private final SearchTag             childTag;

    private final IndexSearchEngine<ID> childEngine;

    private final boolean               freeSearchEnabled;

    public JoinTokenMatcher(IndexSearchEngine<ID> parentEngine,
                            SearchTag parentTag,
                            IndexSearchEngine<ID> childEngine,
                            SearchTag childTag,
                            boolean freeSearchEnabled) {
        this.parentEngine = parentEngine;
        this.parentTag = parentTag;
        this.childEngine = childEngine;
        this.childTag = childTag;
        this.freeSearchEnabled = freeSearchEnabled;
    }

    /**
     * Add join matchers to an index.
     * 
     * @param parentEngine the parent engine
     * @param parentTag the tag against join is done. It uses the values of this tag from all childEngine
     * @param childEngine the search engine with data for joining one tag
     * @param searchForSubTags the tags of children for joining. The tags must exists also in parentEngine to use it for joining/searching
     * @param freeSearchEnabled if true this tags are used during simple search without tag
     */
    public static void addToIndex(IndexSearchEngine<?> parentEngine,
                                  @Nonnull String parentTag,
                                  IndexSearchEngine<?> childEngine,
                                  Collection<String> searchForSubTags,
                                  boolean freeSearchEnabled) {
        // The parent tag is looked up once and shared by every matcher created below.
        SearchTag parentSearchTag = parentEngine.getTag(parentTag);
        childEngine.getTags().forEach(subTag -> {
            // A matcher is created only for child tags listed in searchForSubTags; unlisted child
            // tags are ignored.
            if (searchForSubTags.contains(subTag.getTag())) {
                parentEngine.addTokenMatcher(new JoinTokenMatcher(parentEngine, parentSearchTag, childEngine, subTag, freeSearchEnabled));
            }
        });
    }

    @Override
    public String getTag() {
        // Combined key, for example child tag "name" with parent tag "user" gives "name-user".
        return childTag.getTag() + '-' + parentTag.getTag();
    }

    @Override
    public int getPriority() {
        return childTag.getPriority();
    }

    @Override
    public String getDisplayName() {
        return childTag.getDisplayName() + " (" + parentTag.getDisplayName() + ')';
    }

    @Override
    @Nonnull
    public SearchExpression createSearchExpression(@Nonnull String searchPhrase, boolean inQuotes, boolean toGenericLocale) {
        return createJoinCondition(searchPhrase, inQuotes, childTag);
    }

    /**
     * A null childTag means the child phrase is not bound to any tag, and default data type and
     * tokenizer are used.
     */
    private SearchExpression createJoinCondition(@Nonnull String searchPhrase, boolean inQuotes, @Nullable SearchTag childTag) {
        SearchCommand joinSearch = new SearchCommand();
        String tagName = childTag != null ? childTag.getTag() : null;
        if (inQuotes) {
            SearchDataType dataType = childTag != null ? childTag.getDataType() : SearchDataType.String;
            switch (dataType) {
                // Map-valued tags are matched by exact value, not by tokens.
                case IntegerMap:
                case StringMap:
                    joinSearch.getSearchExpression().add(new SearchCondition(tagName, SearchTermOperator.Equals, searchPhrase, true));
                    break;
                case String:
                default:
                    SearchTokenizer tokenizer = childTag != null ? childTag.getTokenizer() : null;
                    if (tokenizer == null) {
                        tokenizer = TextSearchTokenizerWithoutNormalize.DEFAULT;
                    }
                    Set<String> terms = new HashSet<>();
                    // Each whitespace-separated word is tokenized on its own. The set removes
                    // duplicate tokens.
                    for (String part : searchPhrase.split("\\s")) {
                        terms.addAll(tokenizer.tokens(part, 1));
                    }
                    joinSearch.getSearchExpression().add(new PhraseSearchExpression(tagName, searchPhrase, terms));
                    break;
            }
        } else {
            // Text without quotes becomes a prefix search on the child tag.
            joinSearch.getSearchExpression().add(new SearchCondition(tagName, SearchTermOperator.StartsWith, searchPhrase, true));
        }
        // The join runs joinSearch on the child engine and matches the results through the parent
        // tag.
        return new JoinSearchCondition(parentTag.getTag(), childEngine, joinSearch) {
            @Override
            public void toPhrase(StringBuilder phrase, IndexSearchEngine<?> searchEngine, boolean toGenericLocale) {
                // Generic locale writes the tag key. Otherwise the localized display name is
                // written, so the phrase can be parsed again in that locale.
                phrase.append(TextSearchCommandBuilder.normalizedTagDisplayName(toGenericLocale ? JoinTokenMatcher.this.getTag() : JoinTokenMatcher.this.getDisplayName()));
                phrase.append(':');
                if (inQuotes) {
                    int quoteChar;
                    // Single quotes are used when the phrase itself contains a double quote.
                    if (searchPhrase.indexOf('"') < 0) {
                        quoteChar = '"';
                    } else {
                        quoteChar = '\'';
                    }
                    phrase.append((char)quoteChar).append(searchPhrase).append((char)quoteChar);
                } else {
                    phrase.append(searchPhrase);
                }
            }
        };
    }

    /**
     * Create a search expression for the tags filter.
     * 
     * @param searchPhrase the users search input
     * @param inQuotes user has entered some phrase in quotes
     * @return the search expression for the user input
     */
    SearchExpression createExpression(@Nonnull String searchPhrase, boolean inQuotes) {
        if (searchPhrase.isEmpty()) {
            // Searches the parent tag directly instead of joining, because an empty child phrase
            // gives no join value.
            if (inQuotes) {
                // special case: empty string in quotes is used to search values that are empty
                return new PhraseSearchExpression(parentTag.getTag(), "", Collections.emptySet());
            }
            // An empty prefix means any non-blank value of the parent tag.
            return new SearchCondition(parentTag.getTag(), SearchTermOperator.StartsWith, "", true);
        }
        return createJoinCondition(searchPhrase, inQuotes, null);
    }

    @Override
    public boolean isSuggestedTag() {
        return true;
    }

    @Override
    public boolean isUsedForFreeSearch() {
        return freeSearchEnabled;
    }

    @Nonnull
    @Override
    public Iterator<String> createDisplayValuesIterator(String currentPattern, Predicate<ID> filter) {
        // A child id is kept only when at least one parent id that references it passes the
        // caller's filter. This costs one parent search for each child value tested.
        Predicate<ID> subIdFilter = new Predicate<ID>() {

            @Override
            public boolean test(ID subId) {
                SearchCommand cmd = new SearchCommand(parentTag.getTag(), SearchTermOperator.Equals, subId);
                for (ID id : parentEngine.simpleSearch(cmd)) {
                    if (filter.test(id)) {
                        return true;
                    }
                }
                return false;
            }
        };
        return childEngine.createDisplayValuesIterator(childTag, currentPattern, subIdFilter);
    }

    public boolean useTwoStage() {
        return true;
    }

    /**
     * @return the tag of the parent that is used for join.
     */
    public SuggestedTag getParentSuggestedTag() {
        return parentTag;
    }

    /**
     * @return the tag of the child that is search for.
     */
    public SuggestedTag getChildSuggestedTag() {
        return childTag;
    }

}
