package com.inet.plugin;

import com.inet.config.ConfigurationManager;
import com.inet.config.recovery.RecoveryConfiguration;

/**
 * The main plugin of an application. The server is started with the core plugin, which chooses the configuration, the
 * recovery tool and the description of the application.
 */
public interface CoreServerPlugin extends ServerPlugin
{
    /**
     * Holds the command line arguments of the server start for the core plugin.
     */
    public static class Start
    {
        /**
         * Starts as an empty array, so getArgs returns no arguments before setArgs is called.
         */
        private static String[] args = new String[0];

        /**
         * Set the command line arguments without the plugin id.
         *
         * @param args the arguments
         */
        public static void setArgs( String[] args )
        {
            // The given array is kept as it is, not copied; later changes to it show in getArgs.
            Start.args = args;
        }

        /**
         * Get the command line arguments of the server start.
         *
         * @return the arguments, never null
         */
        public static String[] getArgs()
        {
            return args;
        }
    }

    /**
     * Called before the plugins are loaded if this plugin is the core plugin.
     *
     * @param plugin the description of this plugin
     */
    public default void preInit( ServerPluginDescription plugin )
    {
        // nothing to prepare by default
    }

    /**
     * Get the configuration that the application uses if no other is selected.
     *
     * @return the configuration as "scope name/configuration name"
     */
    public default String getDefaultConfig()
    {
        // Built as the scope name of the system scope, "/", and the name of the default
        // configuration.
        return ConfigurationManager.getScopeName( ConfigurationManager.SCOPE_SYSTEM ) + "/" + ConfigurationManager.NAME_DEFAULT;
    }

    /**
     * Whether the server should run in a separate process started by the process starter.
     *
     * @return true, if a separate process should be started
     */
    public default boolean startWithProcessStarter()
    {
        // True unless a core plugin overrides it.
        return true;
    }

    /**
     * Get the tool that repairs the configuration of this application.
     *
     * @return the recovery tool
     */
    public RecoveryConfiguration getRecoveryLauncher();

    /**
     * Get the description of this application.
     *
     * @return the description
     */
    public ApplicationDescription getApplicationDescription();
}
