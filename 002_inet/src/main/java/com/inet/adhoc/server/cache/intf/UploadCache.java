package com.inet.adhoc.server.cache.intf;

import com.inet.adhoc.server.cache.impl.upload.UploadPayload;

import java.io.IOException;

/**
 * A cache for uploaded objects.
 */
public interface UploadCache {

  /**
   * Stores a object.
   * 
   * @param payload the object to store
   * @param publicCache the public cache where the payload can be added
   * @throws IOException if the writing fails
   */
  public void store( UploadPayload payload, KeyValueCache publicCache ) throws IOException;

  /**
   * Loads the upload with the key from a cache.
   * 
   * @param privateAccess the cache which is now used
   * @return the payload
   */
  public UploadPayload load( KeyValueCache privateAccess );

  /**
   * @return the number of active entries
   */
  public int getSize();
}
