package com.inet.adhoc.server.cache.intf;

/**
 * A plain store of objects addressed by string keys.
 */
public interface KeyValueCache {

  /**
   * @param key to access
   * @return the stored value
   */
  public Object get( String key );

  /**
   * Store the object
   * 
   * @param key to identify
   * @param value to cache
   */
  public void put( String key, Object value );
}
