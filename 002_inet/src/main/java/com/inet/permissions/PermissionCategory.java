package com.inet.permissions;

import com.inet.classloader.LoaderUtils;
import com.inet.http.servlet.ClientLocale;

import java.util.MissingResourceException;

import javax.annotation.Nonnull;

/**
 * A group of permissions, shown together in the permission settings.
 */
public class PermissionCategory
{
    /**
     * The category of the permissions that are created without a category.
     */
    public static final PermissionCategory DEFAULT = new PermissionCategory( "default", Integer.MAX_VALUE, null, null );

    /**
     * The key is the fallback display name, so it must not be null.
     */
    @Nonnull
    private final String key;

    private final int    sortId;

    private final String resourceBundleName;

    /**
     * Only used to load the bundle; with a null caller the key is shown as the name.
     */
    private final Object caller;

    /**
     * Create a category that is sorted at the end.
     *
     * @param key the key of the category
     * @param resourceBundleName the bundle with the display name under "Category.[key]", or null
     * @param caller the class whose class loader loads the bundle, or null
     */
    public PermissionCategory( @Nonnull String key, String resourceBundleName, Object caller )
    {
        // Integer.MAX_VALUE is the largest sort number, so the category goes after all numbered
        // ones; equal numbers are not ordered here.
        this( key, Integer.MAX_VALUE, resourceBundleName, caller );
    }

    /**
     * @param key the key of the category
     * @param sortId the sort number, the smaller it is the topper it will be shown
     * @param resourceBundleName the bundle with the display name under "Category.[key]", or null
     * @param caller the class whose class loader loads the bundle, or null
     */
    public PermissionCategory( @Nonnull String key, int sortId, String resourceBundleName, Object caller )
    {
        this.key = key;
        this.sortId = sortId;
        this.resourceBundleName = resourceBundleName;
        this.caller = caller;
    }

    /**
     * @return the key of the category
     */
    @Nonnull
    public String getCategoryKey()
    {
        return key;
    }

    /**
     * @return the sort number, the smaller it is the topper it will be shown
     */
    public int getSortId()
    {
        return sortId;
    }

    /**
     * @return the translated name of the category, the key if there is no translation
     */
    @Nonnull
    public String getCategoryDisplayName()
    {
        // Both the bundle and the caller are needed; without either the key is the name.
        if( resourceBundleName != null && caller != null )
        {
            try
            {
                // Uses the locale of the client thread; for the key "admin" the bundle entry is
                // "Category.admin".
                return LoaderUtils.getBundle( resourceBundleName, ClientLocale.getThreadLocale(), caller ).getString( "Category." + key );
            }
            catch( MissingResourceException e )
            {
                // use the key as display name
            }
        }
        // Reached with no bundle, no caller, or no translation for this key.
        return key;
    }
}
