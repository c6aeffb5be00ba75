package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.plugin.veto.VetoType;

import javax.annotation.Nullable;

/**
 * This interface can be used to register listeners to the visibility of plugin methods
 *
 * 
 */
@InternalApi
public interface ServerPluginManagerListener {

    /**
     * Called after a plugin is initialized.
     *
     * @param event the event that describes the plugin initialization
     */
    default void pluginInitialized(PluginEvent event) {
        // implement if a change of the executed plugin methods are needed
    }

    /**
     * Called before the initialization of the plugins starts.
     */
    default void initStarted() {
        // implement if a change of the executed plugin methods are needed
    }

    /**
     * Called after the initialization of the plugins is finished.
     */
    default void initFinished() {
        // implement if a change of the executed plugin methods are needed
    }

    /**
     * Called after the veto process for plugin removal is finished.
     *
     * @param type the {@link VetoType} if a plugin removal request is denied, otherwise null
     */
    default void vetoFinished(@Nullable VetoType type) {
        // implement if a change of the executed plugin methods are needed
    }
}
