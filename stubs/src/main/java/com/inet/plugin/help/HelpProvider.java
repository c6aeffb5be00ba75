// Stand-in for the server platform's help provider: a set of help pages that a plugin contributes
// in the help phase, with its priority and visibility.
package com.inet.plugin.help;

/**
 * A set of help pages of a plugin.
 */
public interface HelpProvider
{
    /**
     * Returns the name of the help set.
     *
     * @return the name
     */
    String getHelpSet();

    /**
     * Returns the priority; the help sets are ordered by it.
     *
     * @return the priority
     */
    int getPriority();

    /**
     * Whether a page of this set is shown to the current user.
     *
     * @param page the page
     * @return true if shown
     */
    boolean isVisible( HelpPage page );
}
