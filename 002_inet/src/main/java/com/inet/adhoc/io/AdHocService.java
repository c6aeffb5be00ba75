package com.inet.adhoc.io;

import com.inet.adhoc.base.model.ValueAccessor;

import java.util.Locale;

import javax.management.ServiceNotFoundException;

/**
 * Access point for the request processors. The {@link #getInstance()} method returns the instance of this class.
 * 
 *
 */
public abstract class AdHocService {

    /**
     * Held in a plain static field with no synchronization; it stays null until setInstance is
     * called.
     */
    private static AdHocService instance;

    /**
     * @param locale the locale of the client
     * @return the needed request processor
     * @throws ServiceNotFoundException if the service can not be found
     */
    public abstract RequestProcessor getProcessor( Locale locale ) throws ServiceNotFoundException;

    /**
     * Get a request processor for a value accessor
     * 
     * @param locale the locale of the client
     * @param accessor value accessor
     * @return the needed request processor
     * @throws ServiceNotFoundException if the service can not be found
     */
    public abstract RequestProcessor getProcessorFor( Locale locale, ValueAccessor accessor ) throws ServiceNotFoundException;

    /**
     * True if the service is available and ready to process requests.
     * 
     * @return true, if ready
     */
    public abstract boolean isReady();

    /**
     * Returns the instance of the service.
     * 
     * @return the singleton instance or null if not set
     */
    public static AdHocService getInstance() {
        // Returns null when no service has been registered, so callers must check before use.
        return instance;
    }

    /**
     * Set the instance of this class.
     * 
     * @param instance The instance of this class.
     */
    public static void setInstance( AdHocService instance ) {
        // Replaces any earlier instance; passing null unregisters the service.
        AdHocService.instance = instance;
    }

    /**
     * A translator for messages in languages
     * 
     * @param translator translator
     */
    public abstract void setTranslator( Translator translator );
}
