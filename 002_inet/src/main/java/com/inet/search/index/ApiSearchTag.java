package com.inet.search.index;

import com.inet.annotations.InternalApi;
import com.inet.persistence.SearchIndexPersistence;
import com.inet.search.SearchDataType;
import com.inet.search.SearchTag;
import com.inet.search.command.SearchCondition;
import com.inet.search.tokenizers.SearchTokenizer;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Search tag that does not hold any index data. Instead it will ask the user code for the search results.
 *
 * @param <ID> The data type
 */
@InternalApi
public abstract class ApiSearchTag<ID> extends SearchTag {

    /**
     * One index instance per tag; createTagIndex always hands out this same object, so the engine
     * never gets a second wrapper for the tag.
     */
    private final ApiTagIndex tagIndex = new ApiTagIndex(this);

    private final IndexSearchEngine<ID> index;

    private final SearchTag mainTag;

    /**
     * Create a new API search tag.
     *
     * @param name the user visible name
     * @param tokenizer the tokenizer used to split queries by words
     * @param priority the priority to sort the results
     * @param description a description visible for the user
     * @param index the index for this search tag
     * @param mainTag the main tag that defines the id space of this tag.
     */
    public ApiSearchTag(String name, SearchTokenizer tokenizer, int priority, @Nonnull Supplier<String> description,
                        @Nullable IndexSearchEngine<ID> index, @Nullable SearchTag mainTag) {
        // Data type Api marks this tag as holding no index data of its own; persistence code skips
        // such tags when moving directories.
        super(name, SearchDataType.Api, true, tokenizer, priority, description, true);
        this.index = index;
        this.mainTag = mainTag;
    }

    /**
     * calculate the search results for this token
     *
     * @param condition the search condition
     * @param map the map to add the found ids to.
     * @param token the token that match this tag
     */
    protected abstract void search(SearchCondition condition, SearchResultHolder<ID> map, String token);

    /**
     * Check if the id exists in the main tag.
     *
     * @param id the id to check
     * @return true, if the id exists in the main tag, and therefore is indexed.
     */
    protected boolean isIdInMainTag(ID id) {
        // Linear scan over every id of the main tag, so the cost grows with the size of the main
        // tag. Unlike the other helpers this one does not check index or mainTag for null first.
        Iterator iterator = index.createIdsIterator(mainTag, false);
        while (iterator.hasNext()) {
            if (Objects.equals(id, iterator.next())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return all ids over the main tag.
     *
     * @param map the map to add the value to
     * @param condition the current condition
     */
    protected void getAllIds(SearchResultHolder<ID> map, SearchCondition condition) {
        // With no index or no main tag nothing is added, so a search for all ids gives an empty
        // result rather than an error.
        if (index != null && mainTag != null) {
            TagIndex<ID> mainTagIndex = index.getTagIndex(mainTag);
            mainTagIndex.getAllIds(map, condition);
        }
    }

    /**
     * Create an Iterator over the main tags ids.
     *
     * @param tokenExists true, if we only need tokens that are found over the main tag
     * @param itType the type of the iterator
     * @param from the token from where we start the iteration
     * @param idFilter the id filter to apply
     * @param tokenType special handling for the token
     * @param <T> the result type, the iterators returns
     * @return the created iterator or an empty one if we have no main tag.
     */
    @Nonnull
    protected <T> Iterator<T> createIterator(boolean tokenExists, @Nonnull TagIndex.IteratorType itType, @Nullable Comparable<?> from, @Nonnull Predicate<ID> idFilter,
            @Nullable Function<Object, String> tokenType) {
        // Same fallback as getAllIds: without a main tag the caller gets an empty iterator, never
        // null.
        if (index != null && mainTag != null) {
            TagIndex<ID> mainTagIndex = index.getTagIndex(mainTag);
            return mainTagIndex.createIterator(tokenExists, itType, from, idFilter, tokenType);
        }
        return Collections.emptyIterator();
    }

    @Override
    protected TagIndex<ID> createTagIndex(SearchIndexPersistence persistence) throws IOException {
        return tagIndex;
    }

    /**
     * Adapter that forwards every query to the enclosing tag and refuses every write, because the
     * tag keeps no tokens itself.
     */
    class ApiTagIndex extends TagIndex<ID> {

        /**
         * Create a new ApiTagIndex
         *
         * @param tag the tag
         */
        protected ApiTagIndex(SearchTag tag) {
            super(tag);
        }

        @Override
        protected boolean isNew() {
            // Always reported as existing, so the engine never treats this tag as needing a first
            // indexing run.
            return false;
        }

        @Override
        protected boolean addToken(Object id, Comparable token) {
            // Tokens are never stored here; any attempt to index into an API tag fails at once.
            throw new UnsupportedOperationException();
        }

        @Override
        protected boolean removeToken(Object id, Comparable token) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected void search(Object id, SearchCondition condition, SearchResultHolder<ID> map, String token) {
            // The id argument is dropped; results come only from the user code for the given
            // condition and token.
            ApiSearchTag.this.search(condition, map, token);
        }

        @Override
        protected void getAllIds(SearchResultHolder<ID> map, SearchCondition condition) {
            ApiSearchTag.this.getAllIds(map, condition);
        }

        @Override
        protected void finishIndexing() {
        }

        @Override
        protected Object getMinToken() {
            // No token range exists without stored tokens, so min and max cannot be answered.
            throw new UnsupportedOperationException();
        }

        @Override
        protected Object getMaxToken() {
            throw new UnsupportedOperationException();
        }

        /**
         * Listener registration is accepted but ignored; no change events are raised for API tags.
         */
        @Override
        protected void handleTokenChangedListener(@Nonnull Comparable<?> token, @Nonnull SearchResultListener<ID> listener, boolean add) {
       
        }

        @Override
        protected void handleTokenChangedListener(Object id, SearchCondition queryAndId, SearchResultListener listener, boolean add) {
       
        }
        @Override
        protected void handleTokenChangedListener(@Nonnull ListenerTokenMatcher token, @Nonnull SearchResultListener<ID> listener, boolean add) {
       
        }

        @Override
        @Nonnull
        protected <T> Iterator<T> createIterator(boolean tokenExists, @Nonnull IteratorType itType, @Nullable Comparable<?> from, @Nonnull Predicate<ID> idFilter,
                @Nullable Function<Object, String> tokenType) {
            return ApiSearchTag.this.createIterator(tokenExists, itType, from, idFilter, tokenType);
        }
    }
}
