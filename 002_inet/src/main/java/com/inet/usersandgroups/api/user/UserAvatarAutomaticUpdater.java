package com.inet.usersandgroups.api.user;

import com.inet.id.GUID;

import javax.annotation.Nonnull;

/**
 * Automatic updater for user avatar without using the {@link UserManager} functions.
 */
public interface UserAvatarAutomaticUpdater
{
    /**
     * Update the user avatar if needed.
     *
     * @param userId the user id to update
     */
    void updateAvatarIfNeeded( @Nonnull final GUID userId );
}
