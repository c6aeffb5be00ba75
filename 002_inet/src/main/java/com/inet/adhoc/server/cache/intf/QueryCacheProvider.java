/*
 * Gives access to a QueryCache holding cached queries with their SQL and pages.
 */
package com.inet.adhoc.server.cache.intf;

public interface QueryCacheProvider {

  public QueryCache getQueryCache();

}
