package com.inet.lib.util;

import com.inet.annotations.InternalApi;

/**
 * Debug switch of the platform.
 */
@InternalApi
public class DebugUtils {

    /**
     * True if debug output is enabled with the system property "inet.debug".
     */
    public static final boolean DEBUG = Boolean.getBoolean( "inet.debug" );

    private DebugUtils() {
        // constants only
    }
}
