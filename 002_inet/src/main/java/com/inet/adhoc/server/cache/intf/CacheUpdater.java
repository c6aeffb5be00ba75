package com.inet.adhoc.server.cache.intf;

/**
 * Decides which entries of the cache are visible to the current user and whether the user may access remote data
 * sources.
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
   * Checks if the current user may access remote data sources.
   * 
   * @return true if the access is allowed
   */
  boolean isRemoteDataSourcesAllowed();

}
