/*
 * Sends designer messages to one logger named "Designer" at debug, info, warn or error level, one
 * static method per level.
 */
package com.inet.designer.util;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

public class DesignerLog {
    private static final Logger logger = LogManager.getLogger( "Designer" );

    static {
        init();
    }

    public static void init() {
    }

    /**
     * The message is an Object, so callers can pass any value, not only strings.
     */
    public static void logDebug( Object msg ) {
        logger.debug( msg );
    }

    public static void logInfo( Object msg ) {
        logger.info( msg );
    }

    public static void logWarn( Object msg ) {
        logger.warn( msg );
    }

    public static void logError( Object msg ) {
        logger.error( msg );
    }

}
