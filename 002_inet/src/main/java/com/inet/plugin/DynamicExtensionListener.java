package com.inet.plugin;

import java.util.List;

/**
 * Listener for changes of the registered extensions of an interface, see
 * {@link DynamicExtensionManager#registerListener(Class, DynamicExtensionListener)}.
 *
 * @param <T> the type of the extension
 */
@FunctionalInterface
public interface DynamicExtensionListener<T>
{
    /**
     * Called after an extension was registered or removed.
     *
     * @param values all current extensions of the interface
     */
    public void valuesChanged( List<T> values );
}
