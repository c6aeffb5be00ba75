package com.inet.field;

import com.inet.search.index.IndexSearchEngine;

/**
 * Declare all fields for a system.
 *
 * @param <ID> the data ID type
 */
public interface FieldManager<ID>
{
    /**
     * Get the search engine with all fields.
     *
     * @return the search engine
     */
    IndexSearchEngine<ID> getSearchEngine();
}
