package com.inet.logging;

import java.util.HashMap;

/**
 * The levels of the loggers by logger name, as stored in the configuration. A logger without an own entry has the
 * level {@link Logger#ERROR}.
 */
public class LogLevelsDefaults extends HashMap<String, Integer>
{
    /**
     * The level of a logger that has no entry.
     */
    private static final Integer DEFAULT_LEVEL = Integer.valueOf( Logger.ERROR );

    /**
     * Get the level of the logger.
     *
     * @param loggerName the name of the logger
     * @return the level, never null
     */
    @Override
    public Integer get( Object loggerName )
    {
        // Only get is overridden: containsKey stays false for a logger without an entry, and a
        // stored null also reads as ERROR.
        Integer level = super.get( loggerName );
        return level != null ? level : DEFAULT_LEVEL;
    }
}
