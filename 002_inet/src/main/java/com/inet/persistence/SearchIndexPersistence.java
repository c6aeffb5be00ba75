package com.inet.persistence;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import com.inet.search.SearchTag;
import com.inet.search.index.IndexSearchEngine;
import com.inet.search.index.TagIndex;

/**
 * Storage of a search index: its tag indexes and its attributes.
 *
 * @param <ID> the type of the ids
 */
public interface SearchIndexPersistence<ID>
{
    /**
     * The suffix of the name of the copy in which an index is built again.
     */
    String REINDEX_SUFFIX = "_copy";

    /**
     * Checks whether the index name is the name of a copy in which an index is built again.
     *
     * @param indexName the name of the index, may be null
     * @return true for the copy of a reindex
     */
    static boolean isReindex( @Nullable String indexName )
    {
        // Only the suffix decides. "orders_copy" is a reindex copy, while null and "orders" are
        // not. Any index whose own name happens to end in "_copy" is also treated as a copy, so
        // such names must not be given to regular indexes.
        return indexName != null && indexName.endsWith( REINDEX_SUFFIX );
    }

    /**
     * Sets the engine that uses this storage.
     *
     * @param engine the engine
     */
    void setEngine( IndexSearchEngine<ID> engine );

    /**
     * Creates the index of a tag.
     *
     * @param tag the tag
     * @return the index
     * @throws IOException if the index can not be created
     */
    TagIndex<ID> createTag( SearchTag tag ) throws IOException;

    /**
     * Deletes the index of a tag.
     *
     * @param name the name of the tag
     */
    void deleteTag( String name );

    /**
     * Checks whether the index was marked to be built again.
     *
     * @return true if it must be built again
     */
    boolean needReindex();

    /**
     * Marks the index to be built again.
     *
     * @throws IOException if the mark can not be stored
     */
    void markForReindex() throws IOException;

    /**
     * Loads the attributes of the index.
     *
     * @return the attributes
     */
    Map<String, String> loadIndexAttributes();

    /**
     * Saves the attributes of the index.
     *
     * @param map the attributes
     * @throws IOException if saving fails
     */
    void saveIndexAttributes( @Nonnull Map<String, String> map ) throws IOException;

    /**
     * Returns the name of the index.
     *
     * @return the name
     */
    String getName();

    /**
     * Saves the changes that are not yet stored.
     */
    void saveOutstanding();

    /**
     * Creates an empty copy in which the index is built again.
     *
     * @return the copy
     * @throws IOException if the copy can not be created
     */
    SearchIndexPersistence<ID> copy() throws IOException;

    /**
     * Replaces this index by a copy that was built again.
     *
     * @param copy the copy
     * @param searchTags the tag indexes of the copy
     * @throws IOException if the replacement fails
     */
    void replaceWith( SearchIndexPersistence<ID> copy, Map<SearchTag, TagIndex<ID>> searchTags ) throws IOException;

    /**
     * Deletes the index.
     */
    void delete();
}
