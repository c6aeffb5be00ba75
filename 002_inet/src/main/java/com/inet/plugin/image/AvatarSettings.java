package com.inet.plugin.image;

import com.inet.annotations.JsonData;

import javax.annotation.Nonnull;

/**
 * The AvatarProvider information of a user: the provider key and the last check date.
 */
@JsonData
public class AvatarSettings
{

    private String providerKey;

    private long lastCheck;

    private AvatarSettings()
    {
        //used for deserialization
    }

    /**
     * @param providerKey the provider key - not null
     * @param lastCheck last check date for this provider (timestamp as unix timestamp => millis since 1.1.1970)
     */
    public AvatarSettings( String providerKey, long lastCheck )
    {
        // No check is done here; a null key is reported as "" by the getter.
        this.providerKey = providerKey;
        this.lastCheck = lastCheck;
    }

    /**
     * @return the unique provider key - never null
     */
    @Nonnull
    public String getProviderKey()
    {
        return providerKey != null ? providerKey : "";
    }

    /**
     * The last check date for this provider. If no value is present the method returns -1.
     *
     * @return timestamp as unix timestamp => millis since 1.1.1970
     */
    public long getLastCheck()
    {
        // Zero and negative values, including an unset field after deserialization, are reported
        // as -1.
        return lastCheck > 0 ? lastCheck : -1;
    }
}
