package com.inet.adhoc.server.cache.intf;

import java.util.List;

/**
 * A cache item that groups resources and sub directories and carries the filter for their names.
 */
public interface CacheDirectory extends CacheItem {

  /**
   * @return a list of all files
   */
  List<? extends CachedResource> getResources();

  /**
   * @return a list of all sub directories
   */
  List<? extends CacheDirectory> getSubDirectories();

  /**
   * Get a file inside this directory by name.
   * 
   * @param resourceName the name of the file
   * @return the file
   */
  CachedResource getResource( String resourceName );

  /**
   * @return the filter
   */
  CacheFilter getFilter();

  /**
   * Mark that this directory is read.
   */
  void done();

}
