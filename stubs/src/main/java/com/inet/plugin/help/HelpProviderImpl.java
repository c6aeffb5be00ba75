// Stand-in for the server platform's help provider base: a named help set with a priority whose
// pages are shown to users with one of its permissions. Plugins subclass it (often anonymously), so
// the help set belongs to the subclass's package.
package com.inet.plugin.help;

import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;

/**
 * A help set shown to users with one of the given permissions.
 */
public abstract class HelpProviderImpl implements HelpProvider
{
    private final String       helpSet;

    private final int          priority;

    private final Permission[] permissions;

    /**
     * Creates the help set.
     *
     * @param helpSet the name of the help set
     * @param priority the priority
     * @param permissions the permissions of which the user needs one; none means all users
     */
    protected HelpProviderImpl( String helpSet, int priority, Permission... permissions )
    {
        this.helpSet = helpSet;
        this.priority = priority;
        this.permissions = permissions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHelpSet()
    {
        return helpSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPriority()
    {
        return priority;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible( HelpPage page )
    {
        return permissions == null || permissions.length == 0 || SystemPermissionChecker.checkAccess( permissions );
    }
}
