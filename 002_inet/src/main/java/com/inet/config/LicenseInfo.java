package com.inet.config;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The description of a license key: its attributes and, if it is not valid, the reason.
 */
public class LicenseInfo
{
    /**
     * The suppliers are evaluated on every call of the getter, never cached.
     */
    private final Supplier<String>    displayName;

    private final String              licensee;

    private final Supplier<String>    errorMessage;

    @Nonnull
    private final Map<String, String> attributes;

    /**
     * @param displayName gives the name of the license
     * @param licensee the owner of the license, or null
     * @param errorMessage gives the reason why the license is not valid, null if it is valid
     * @param attributes the attributes of the license, for example "app", "version", "expires" and "trial"
     */
    public LicenseInfo( Supplier<String> displayName, @Nullable String licensee, Supplier<String> errorMessage, @Nonnull Map<String, String> attributes )
    {
        this.displayName = displayName;
        this.licensee = licensee;
        this.errorMessage = errorMessage;
        this.attributes = attributes;
    }

    /**
     * @return the name of the license
     */
    public String getDisplayName()
    {
        return displayName.get();
    }

    /**
     * @return the owner of the license, or null
     */
    @Nullable
    public String getLicensee()
    {
        return licensee;
    }

    /**
     * @return the reason why the license is not valid, null if it is valid
     */
    @Nullable
    public String getErrorMessage()
    {
        // Evaluated on every call, so isValid can give a different result later.
        return errorMessage.get();
    }

    /**
     * @return the attributes of the license
     */
    @Nonnull
    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    /**
     * @return true if the license has no error
     */
    public boolean isValid()
    {
        return getErrorMessage() == null;
    }

    /**
     * @return true if the license is a trial license
     */
    public boolean isTrial()
    {
        // Only "true", in any case, gives true. A missing attribute gives false.
        return Boolean.parseBoolean( attributes.get( "trial" ) );
    }

    /**
     * @return true if the license has an expiry date, in the form yyyy-mm-dd, that is in the past
     */
    public boolean hasExpiredDate()
    {
        String expires = attributes.get( "expires" );
        // A value not in the form yyyy-mm-dd makes LocalDate.parse throw DateTimeParseException. A
        // license that expires today does not count as expired.
        return expires != null && LocalDate.parse( expires ).isBefore( LocalDate.now() );
    }
}
