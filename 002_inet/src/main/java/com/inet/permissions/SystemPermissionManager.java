package com.inet.permissions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the permissions of the plugins. The display names are read from the bundle
 * "structure.i18n.ConfigStructure" in the package of the plugin class, under "Permissions.[key]".
 */
public class SystemPermissionManager
{
    /**
     * Create and register a permission.
     *
     * @param key the key of the permission
     * @param categoryKey the key of the category
     * @param parentKey the key of the permission that this one requires, or null
     * @param sortId the sort number, the smaller it is the topper it will be shown
     * @param plusLicense true if the permission needs the plus license
     * @param caller the class of the plugin, whose package has the bundle
     * @return the permission
     * @throws IllegalStateException if the key is already registered
     */
    @Nonnull
    public static Permission add( @Nonnull String key, @Nonnull String categoryKey, @Nullable String parentKey, int sortId,
                                  boolean plusLicense, @Nonnull Class<?> caller )
    {
        String className = caller.getName();
        // The package of the caller with its trailing dot: "a.b.Plugin" gives
        // "a.b.structure.i18n.ConfigStructure". A class without a package gives
        // "structure.i18n.ConfigStructure", because lastIndexOf returns -1.
        String resourceBundleName = className.substring( 0, className.lastIndexOf( '.' ) + 1 ) + "structure.i18n.ConfigStructure";
        // The Permission constructor registers it; a key that is already registered throws
        // IllegalStateException.
        return new Permission( key, categoryKey, parentKey, sortId, plusLicense, resourceBundleName, caller );
    }

    /**
     * Get a registered permission, or create and register it.
     *
     * @param key the key of the permission
     * @param categoryKey the key of the category
     * @param parentKey the key of the permission that this one requires, or null
     * @param sortId the sort number, the smaller it is the topper it will be shown
     * @param plusLicense true if the permission needs the plus license
     * @param caller the class of the plugin, whose package has the bundle
     * @return the permission
     */
    @Nonnull
    public static synchronized Permission getOrAdd( @Nonnull String key, @Nonnull String categoryKey, @Nullable String parentKey, int sortId,
                                                    boolean plusLicense, @Nonnull Class<?> caller )
    {
        // Linear search of all permissions. Synchronized, so two getOrAdd calls for the same key
        // cannot both miss it and add it twice.
        for( Permission permission : Permission.values() )
        {
            if( permission.getKey().equals( key ) )
            {
                // An existing permission is returned as it is; the category, parent, sort number,
                // license and caller given here are ignored.
                return permission;
            }
        }
        return add( key, categoryKey, parentKey, sortId, plusLicense, caller );
    }
}
