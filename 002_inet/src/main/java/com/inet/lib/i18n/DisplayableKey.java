package com.inet.lib.i18n;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * A value with a key and a display name in the locale of the current thread.
 *
 * @param <K> the type of the key
 */
@InternalApi
public interface DisplayableKey<K>
{
    /**
     * Returns the key.
     *
     * @return the key
     */
    @Nonnull
    K getKey();

    /**
     * Returns the display name in the locale of the current thread.
     *
     * @return the name
     */
    @Nonnull
    String getDisplayName();
}
