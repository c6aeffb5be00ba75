package com.inet.usersandgroups.api.user;

import com.inet.annotations.InternalApi;

/**
 * A {@link UserEventListener} whose methods do nothing, to override the ones needed.
 */
@InternalApi
public class UserEventAdapter implements UserEventListener
{
    /**
     * Every callback is empty. A subclass overrides only the events it needs, and the ones it
     * leaves out, such as userAccountBeforeDeleted, still do nothing.
     */
    @Override
    public void userAccountCreated( UserAccount account )
    {
        // nothing
    }

    @Override
    public void userAccountUpdated( UserAccount original, UserAccount updated )
    {
        // nothing
    }

    @Override
    public void userAccountBeforeDeleted( UserAccount account )
    {
        // nothing
    }

    @Override
    public void userAccountDeleted( UserAccount account )
    {
        // nothing
    }

    @Override
    public void userAccountDeactivated( UserAccount account )
    {
        // nothing
    }

    @Override
    public void userAccountReactivated( UserAccount account )
    {
        // nothing
    }
}
