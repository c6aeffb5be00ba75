// Stand-in for the JBuilder OpenTools API's wizard that the IDE runs from its object gallery.
package com.borland.primetime.wizard;

import com.borland.primetime.ide.Browser;

/**
 * A wizard of the IDE.
 */
public interface Wizard
{
    /**
     * Runs the wizard in an IDE window.
     *
     * @param browser the IDE window that the wizard works on
     */
    void invokeWizard( Browser browser );
}
