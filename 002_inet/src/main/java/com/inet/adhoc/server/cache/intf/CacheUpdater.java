package com.inet.adhoc.server.cache.intf;

/**
 * Loads entries into named caches and reports whether any cached element is stale.
 */
public interface CacheUpdater {

  /**
   * Loads a resource to the cache.
   * 
   * @param cacheName the asset cache name
   * @param filename the filename
   * @param filter the filter for the names
   * @return true if something was updated
   */
  boolean refreshEntry( String cacheName, String filename, CacheFilter filter );

  /**
   * Checks if any element is expired.
   * 
   * @return true if some element was expired
   */
  boolean isExpired();

}
