package com.inet.logging;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the logging classes. Its static initialization registers the logging settings of the configuration, so that
 * the loggers, the console output and the log file follow each change of these settings. The settings are only pushed
 * by the configuration; the logging never loads the configuration itself.
 */
public abstract class StaticInit
{
    /**
     * Stays null until the configuration pushes the levels; until then every logger gets
     * Logger.ERROR from getConfiguredLevel.
     */
    private static volatile LogLevelsDefaults              levels;

    private static volatile boolean                        engineEnabled = true;

    private static volatile String                         logFile       = "";

    private static volatile String                         dateFormat    = ConfigKey.LOG_DATEFORMAT.getDefault();

    private static final ConfigValue<LogLevelsDefaults>    LEVELS        = new ConfigValue<LogLevelsDefaults>( ConfigKey.LOG_LEVELS )
    {
        @Override
        protected void setValue( String strValue )
        {
            // The parent call must come first, so that get() below already returns the new value.
            super.setValue( strValue );
            levels = get();
            applyLevels();
        }
    };

    private static final ConfigValue<Boolean>              ENGINE        = new ConfigValue<Boolean>( ConfigKey.LOG_ENGINE )
    {
        @Override
        protected void setValue( String strValue )
        {
            super.setValue( strValue );
            // Only an explicit false switches the logging off; a missing or unreadable value keeps
            // it on.
            engineEnabled = !Boolean.FALSE.equals( get() );
            applyLevels();
        }
    };

    private static final ConfigValue<String>               FILE          = new ConfigValue<String>( ConfigKey.LOG_FILE )
    {
        @Override
        protected void setValue( String strValue )
        {
            super.setValue( strValue );
            String file = get();
            // A null file is stored as empty, so getLogFile never returns null and empty means the
            // console only.
            logFile = file == null ? "" : file;
        }
    };

    private static final ConfigValue<String>               DATE_FORMAT   = new ConfigValue<String>( ConfigKey.LOG_DATEFORMAT )
    {
        @Override
        protected void setValue( String strValue )
        {
            super.setValue( strValue );
            dateFormat = get();
        }
    };

    /**
     * Read the logging settings from the current configuration if a configuration manager exists already. Later
     * changes are pushed by the configuration. Must not run while {@link LogManager} is initialized.
     */
    static void readConfiguration()
    {
        // Guarded so that the logging never creates the configuration itself; without a
        // configuration manager the defaults stay until values are pushed.
        if( ConfigurationManager.ISINIT )
        {
            LEVELS.get();
            ENGINE.get();
            FILE.get();
            DATE_FORMAT.get();
        }
    }

    /**
     * Get the configured level of a logger.
     *
     * @param loggerName the name of the logger
     * @return the level, {@link Logger#NONE} if the logging is switched off, {@link Logger#ERROR} until the
     *         configuration is read
     */
    static int getConfiguredLevel( @Nonnull String loggerName )
    {
        // A switched-off engine wins over any configured level.
        if( !engineEnabled )
        {
            return Logger.NONE;
        }
        // Read the volatile field once, so a concurrent change between the null check and the use
        // cannot give a null.
        LogLevelsDefaults current = levels;
        return current == null ? Logger.ERROR : current.get( loggerName ).intValue();
    }

    /**
     * Set the configured level to all created loggers.
     */
    private static void applyLevels()
    {
        // Only loggers that were already created are updated; later ones ask getConfiguredLevel
        // when they are created.
        for( String name : LogManager.getCreatedLoggerNames() )
        {
            int level = getConfiguredLevel( name );
            // The configured level is clamped to the range from Logger.NONE to Logger.PARANOID, so
            // an out-of-range value in the configuration cannot reach a logger.
            LogManager.getLogger( name ).setLogLevel( Math.max( Logger.NONE, Math.min( Logger.PARANOID, level ) ) );
        }
    }

    /**
     * @return the configured log file, empty if the log is written to the console only
     */
    @Nonnull
    static String getLogFile()
    {
        return logFile;
    }

    /**
     * @return the configured pattern of the date in front of each message
     */
    @Nullable
    static String getDateFormat()
    {
        return dateFormat;
    }
}
