package com.inet.classloader.translations;

import com.inet.logging.LogManager;
import com.inet.logging.Logger;

/**
 * Shared parts of the handling of the translations of the plugins.
 */
public class ResourceManager
{
    /**
     * The logger of the translations.
     */
    static final Logger log = LogManager.getLogger( "Translations" );
}
