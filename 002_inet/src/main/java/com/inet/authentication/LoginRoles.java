package com.inet.authentication;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * A {@link LoginProcessor} that knows the roles of its user. The user becomes member of the groups with the names of
 * the roles.
 */
public interface LoginRoles
{
    /**
     * @return the roles of the user
     */
    @Nonnull
    public Set<String> getRoles();
}
