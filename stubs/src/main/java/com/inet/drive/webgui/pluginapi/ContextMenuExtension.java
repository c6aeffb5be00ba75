// Stand-in for the drive web interface's context menu extension: an entry that a plugin adds to the
// context menu of drive entries.
package com.inet.drive.webgui.pluginapi;

import com.inet.drive.api.DriveEntry;

/**
 * An entry of the context menu of drive entries.
 */
public interface ContextMenuExtension
{
    /**
     * How the menu entry is shown for a drive entry.
     */
    enum AddType
    {
        /** Not shown. */
        none,
        /** Shown as the default action of the drive entry. */
        defaultAction
    }

    /**
     * Returns the id of the menu entry.
     *
     * @return the id
     */
    String getId();

    /**
     * Decides how the menu entry is shown for a drive entry.
     *
     * @param entry the drive entry
     * @return how it is shown
     */
    AddType addForEntry( DriveEntry entry );

    /**
     * Decides whether the menu entry is shown for a selection of several drive entries.
     *
     * @param selection one entry of the selection, or null
     * @return true if shown
     */
    boolean addForMultiSelection( DriveEntry selection );
}
