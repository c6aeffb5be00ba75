package com.inet.adhoc.server.cache.intf;

/**
 * Loads entries into named caches and reports whether any cached element is stale.
 */
public interface CacheUpdater {

  /**
   * Checks if an entry of the cache is visible to the current user.
   * 
   * @param path the file name of the entry
   * @param name the display path of the folder that holds the entry
   * @param filter the filter for the names
   * @return true if the entry is visible
   */
  boolean isVisible( String path, String name, CacheFilter filter );

  /**
   * Checks if any element is expired.
   * 
   * @return true if some element was expired
   */
  boolean isExpired();

}
