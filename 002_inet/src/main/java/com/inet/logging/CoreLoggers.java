package com.inet.logging;

import java.util.List;

/**
 * The loggers of the core of the server. They share one common level in the configuration.
 */
public class CoreLoggers
{
    /**
     * The names of the core loggers.
     */
    public static final List<String> CORE_LOGGERS = List.of( "Authentication", "Cache", "Config", "Persistence", "Reporting", "Webserver" );
}
