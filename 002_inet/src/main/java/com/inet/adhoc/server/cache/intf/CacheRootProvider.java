package com.inet.adhoc.server.cache.intf;

/**
 * Supplies the directory at which reading of the cache data starts.
 */
public interface CacheRootProvider {

  /**
   * @return the directory to the cache data
   */
  CacheDirectory getRootDirectory();

}
