package com.inet.plugin.image;

import com.inet.usersandgroups.api.UserField;

/**
 * Description of the {@code UserField} field containing the AvatarProvider key.
 */
public class AvatarProviderField extends UserField<String>
{

    /**
     * The key of this user field.
     */
    public static final String KEY = "avatarprovider";

    /**
     * Std Ctor.
     */
    public AvatarProviderField()
    {
        // The key is how stored values are found, so changing it loses access to existing data.
        super(KEY);
    }
}
