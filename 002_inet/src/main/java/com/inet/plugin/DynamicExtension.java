package com.inet.plugin;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Access to the static and the dynamic registered extensions of an interface.
 *
 * @param <T> the type of the extension
 */
public class DynamicExtension<T>
{
    private final Class<T> type;

    /**
     * @param type the interface of the extensions
     */
    public DynamicExtension( @Nonnull Class<T> type )
    {
        this.type = type;
    }

    /**
     * @return all current extensions, the static registered first
     */
    @Nonnull
    public List<T> get()
    {
        // Looked up on each call, so the list includes extensions registered after this object was
        // created.
        return DynamicExtensionManager.getInstance().get( type );
    }
}
