package com.inet.plugin.image;

import com.inet.usersandgroups.api.UserField;

/**
 * Description of the {@code UserField} field containing the avatar metadata.
 */
public class AvatarMetadataField extends UserField<AvatarMetadata>
{
    /**
     * The key of this user field.
     */
    public static final String KEY = "avatarmetadata";

    /**
     * Std Ctor.
     */
    public AvatarMetadataField()
    {
        // The key is how stored values are found, so changing it loses access to existing data.
        super( KEY );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValueChangeLoggable()
    {
        //changes to avatar information should not be stored in the user log
        return false;
    }
}
