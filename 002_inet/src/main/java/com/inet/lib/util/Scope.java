package com.inet.lib.util;

import com.inet.annotations.InternalApi;

/**
 * A setting that is in force until it is closed, for use in try-with-resources.
 */
@InternalApi
public interface Scope extends AutoCloseable {

    /**
     * Ends the scope and restores what was in force before.
     */
    @Override
    void close();
}
