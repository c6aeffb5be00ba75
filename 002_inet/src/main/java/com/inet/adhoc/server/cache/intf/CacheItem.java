package com.inet.adhoc.server.cache.intf;

/**
 * Common base of cached resources and directories: a name and a last change time.
 */
public interface CacheItem {

  /**
   * @return the name
   */
  String getName();

  /**
   * @return the last edit timestamp of the file.
   */
  long getTimestamp();
}
