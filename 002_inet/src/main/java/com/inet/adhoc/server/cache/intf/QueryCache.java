package com.inet.adhoc.server.cache.intf;

import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable collection of queries, each built from SQL, a data source and pages.
 */
public interface QueryCache extends Serializable {

  /**
   * @return all content of the queries
   */
  public List<? extends CachedQuery> getQueries();

  /**
   * Removes a query
   *
   * @param query a query of this collection
   */
  public void removeQuery( CachedQuery query );

  /**
   * Creates a query from the SQL, the data source and the pages.
   */
  CachedQuery createQuery( String sql, String datasource, List<Page> pages ) throws UserStoreException;
}
