// Stand-in for the JBuilder OpenTools API's wizard that the IDE runs from its object gallery.
package com.borland.primetime.wizard;

/**
 * A wizard of the IDE.
 */
public interface Wizard
{
}
