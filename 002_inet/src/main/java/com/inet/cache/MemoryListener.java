package com.inet.cache;

/**
 * Listener for the memory state of the cache.
 */
public interface MemoryListener {

    /**
     * Called by the cache writers after each round of writing out values.
     *
     * @param exceeding the bytes that the used memory is above the threshold of good memory; zero or
     *            less if the memory is good
     */
    void memoryChanged( long exceeding );
}
