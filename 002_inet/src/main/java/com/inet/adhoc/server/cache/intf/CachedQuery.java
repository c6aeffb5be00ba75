package com.inet.adhoc.server.cache.intf;

import com.inet.adhoc.base.page.Page;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * A serializable query with its name, SQL and result pages.
 */
public interface CachedQuery extends Serializable {

  /**
   * The name of the query.
   */
  public String getName();

  /**
   * @return the sql of the query
   */
  public String getSql();

  /**
   * Loads all pages into a list.
   * 
   * @return a list of pages.
   * @throws IOException if it was not possible to read the elements
   */
  public List<Page> getPages() throws IOException;
}
