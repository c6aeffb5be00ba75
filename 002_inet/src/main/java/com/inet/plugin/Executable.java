package com.inet.plugin;

/**
 * A task that runs only if a plugin is loaded, see {@link ServerPluginManager#runIfPluginLoaded(String, java.util.function.Supplier)}.
 * The class of the task is loaded only if the plugin exists.
 */
public interface Executable
{
    /**
     * Run the task.
     */
    public void execute();
}
