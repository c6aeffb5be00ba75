package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;

/**
 * Listener for the changes of the user accounts. Listeners are registered as extensions.
 */
@InternalApi
public interface UserEventListener
{
    /**
     * Called after an account was created.
     *
     * @param account the new account
     */
    void userAccountCreated( UserAccount account );

    /**
     * Called after an account changed.
     *
     * @param original the account before the change
     * @param updated the account after the change
     */
    void userAccountUpdated( UserAccount original, UserAccount updated );

    /**
     * Called before an account is deleted.
     *
     * @param account the account
     */
    void userAccountBeforeDeleted( UserAccount account );

    /**
     * Called after an account was deleted.
     *
     * @param account the deleted account
     */
    void userAccountDeleted( UserAccount account );

    /**
     * Called after an account was deactivated.
     *
     * @param account the account
     */
    void userAccountDeactivated( UserAccount account );

    /**
     * Called after an account was activated again.
     *
     * @param account the account
     */
    void userAccountReactivated( UserAccount account );
}
