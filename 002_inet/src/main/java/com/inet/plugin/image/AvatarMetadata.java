package com.inet.plugin.image;

import com.inet.annotations.JsonData;
import com.inet.lib.util.StringFunctions;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Metadata about the current avatar image of a user
 */
@JsonData
public class AvatarMetadata
{
    private String checksum;
    private long lastCheck;

    /**
     * Fields stay unset after deserialization, which is why the getters map null and 0.
     */
    private AvatarMetadata()
    {
        //used for deserialization
    }

    /**
     *
     * @param checksum the checksum of the avatar image as String - must not be null or empty after trim
     * @param lastCheck status date for this check (timestamp as unix timestamp => millis since 1.1.1970)
     */
    public AvatarMetadata( @Nonnull String checksum, long lastCheck )
    {
        // Rejects null, empty and whitespace-only checksums.
        if( StringFunctions.isEmpty( checksum ) )
        {
            throw new IllegalArgumentException( "checksum must not be null or empty after trim" );
        }
        // Zero is allowed here, but the getter reports it as -1, the same as no value.
        if( lastCheck < 0 )
        {
            throw new IllegalArgumentException( "lastCheck must not be negative" );
        }
        this.checksum = checksum;
        this.lastCheck = lastCheck;
    }

    /**
     * The current checksum of the avatar image
     * @return the checksum of the avatar image as String (never null)
     */
    @Nonnull
    public String getChecksum()
    {
        return checksum != null ? checksum : "";
    }

    /**
     * Status date for this check. If no value is present the method returns -1.
     *
     * @return timestamp as unix timestamp => millis since 1.1.1970
     */
    public long getLastCheck()
    {
        // Any value of 0 or below, including an unset field after deserialization, is reported as
        // -1.
        return lastCheck > 0 ? lastCheck : -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Uses the raw fields, so a null checksum and one not yet set compare equal, though
        // getChecksum returns "" for both.
        return Objects.hash( checksum, lastCheck );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        if( getClass() != obj.getClass() )
            return false;
        AvatarMetadata other = (AvatarMetadata)obj;
        return Objects.equals( checksum, other.checksum ) && lastCheck == other.lastCheck;
    }

}
