package com.inet.adhoc.server.cache.intf;

/**
 * Decides by name which entries are taken into a cache.
 */
public interface CacheFilter {

  /**
   * Check if the name is valid
   * 
   * @param name to check
   * @return true if it will be accepted
   */
  boolean accept( String name );

}
