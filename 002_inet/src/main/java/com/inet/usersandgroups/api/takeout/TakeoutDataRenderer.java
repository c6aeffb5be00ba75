package com.inet.usersandgroups.api.takeout;

import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Turns the value of a user field of a certain type into a takeout entry. The renderers are registered as extensions
 * of this type; the export picks the renderer whose {@link #getType()} equals the type of the field.
 */
@InternalApi
public interface TakeoutDataRenderer
{
    /**
     * @return the field type this renderer is for, for example "string" or "date"
     */
    @Nonnull
    String getType();

    /**
     * Renders a value.
     *
     * @param label the label of the field, used as heading
     * @param value the value of the field, may be null
     * @param locale the locale of the export
     * @return the entry, or null if the value is not exported
     */
    @Nullable
    TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale );
}
