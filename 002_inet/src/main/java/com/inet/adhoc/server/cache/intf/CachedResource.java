package com.inet.adhoc.server.cache.intf;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A named, time-stamped cache entry whose content can be read as a stream or addressed by URL.
 */
public interface CachedResource extends CacheItem {

  /**
   * @return the URL of the resource
   * @throws MalformedURLException if the URL is illegal
   */
  URL getUrl() throws MalformedURLException;

  /**
   * @return the stream of the resource
   */
  InputStream getStream();

  /**
   * @return true if the resource is valid
   */
  boolean isValid();
}
