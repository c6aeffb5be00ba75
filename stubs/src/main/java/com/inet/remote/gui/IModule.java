// Stand-in for the remote web interface's module: an application (like the remote designer) that
// the web interface lists with its name, path, icons and required permission.
package com.inet.remote.gui;

import java.net.URL;

import com.inet.permissions.Permission;

/**
 * A module of the web interface.
 */
public interface IModule
{
    /**
     * The kind of a module's page.
     */
    enum TYPE
    {
        /** The module serves its own single page application. */
        ANGULAR
    }

    /**
     * Returns the display name.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the path under which the module is served.
     *
     * @return the path, for example "/remotedesigner"
     */
    String getPath();

    /**
     * Returns the description.
     *
     * @return the description
     */
    String getDescription();

    /**
     * Returns the URL of the small icon.
     *
     * @return the URL or null
     */
    String getIconUrl();

    /**
     * Returns the large icon of about the given size.
     *
     * @param preferredSize the wanted size in pixels
     * @return the icon or null
     */
    URL getBigIconUrl( int preferredSize );

    /**
     * Whether the module is not shown in the module list.
     *
     * @return true if internal
     */
    boolean isInternal();

    /**
     * Returns the permission a user needs for the module.
     *
     * @return the permission or null
     */
    Permission getRequiredPermission();

    /**
     * Returns the content of a module that the web interface shows itself.
     *
     * @param moduleManager the module manager
     * @return the content or null
     */
    Object getContent( ModuleManager moduleManager );

    /**
     * Returns the kind of the module's page.
     *
     * @return the type
     */
    TYPE getType();

    /**
     * Returns the color of the module.
     *
     * @return a CSS color
     */
    String getColor();
}
