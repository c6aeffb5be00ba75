package com.inet.usersandgroups.api.takeout;


import com.inet.annotations.InternalApi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renderer of fields that are not exported, for example passwords: it renders nothing.
 */
@InternalApi
public class EmptyTakeoutDataRenderer implements TakeoutDataRenderer
{
    @Override
    @Nonnull
    public String getType()
    {
        return "empty";
    }

    @Override
    @Nullable
    public TakeoutDataEntry render( @Nonnull String label, @Nullable Object value, @Nonnull Locale locale )
    {
        // Always null, so the field never appears in the export, whatever its value.
        return null;
    }
}
