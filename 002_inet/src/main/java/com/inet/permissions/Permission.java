package com.inet.permissions;

import com.inet.annotations.InternalApi;
import com.inet.classloader.LoaderUtils;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.i18n.DisplayableKey;
import com.inet.lib.i18n.DisplayableMapCache;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * A permission of the role based security.
 */
@InternalApi
public class Permission implements DisplayableKey<String>, Serializable {

    /**
     * Global registry: every permission built by the registering constructor is added here, so
     * keys are unique for the life of the class.
     */
    private static final ConcurrentHashMap<String, Permission> permissionsByKey = new ConcurrentHashMap<>();
    
    /**
     * Pre-seeded with the default category, so permissions created with the single-argument
     * constructor always resolve a category.
     */
    private static final ConcurrentHashMap<String, PermissionCategory> categoriesByKey =
            new ConcurrentHashMap<String, PermissionCategory>()
            {
                {
                    put(PermissionCategory.DEFAULT.getCategoryKey(), PermissionCategory.DEFAULT);
                }
            };

    private String key;

    private int sortId;

    private boolean plusLicense;

    private final String resourceBundleName;

    /**
     * Transient, so after deserialization caller is null and getDisplayName falls back to the key.
     */
    private final transient Object caller;

    private final String categoryKey;

    private final String parentKey;

    /**
     * The permission to configure the system
     */
    public static final Permission CONFIGURATION = new Permission( "configuration", "administration", null, 6500, false,
            "com.inet.permissions.i18n.Translations", Permission.class );

    /**
     * Creates a permission with an empty key.
     */
    private Permission()
    {
        this( "" );
    }

    /**
     * Creates a permission with the given key in the default category without translation. The permission is not registered.
     *
     * @param key the key for the new Permission.
     */
    public Permission( String key )
    {
        this.key = key;
        this.categoryKey = PermissionCategory.DEFAULT.getCategoryKey();
        this.parentKey = null;
        this.resourceBundleName = null;
        this.caller = null;
        // Unregistered permissions sort after the registered ones that use lower sort ids, such as
        // CONFIGURATION with 6500.
        this.sortId = 10000;
    }

    /**
     * Create a new permission
     * 
     * @param key the key for the new Permission.
     * @param categoryKey the key fo the category. May not be null.
     * @param parentKey the key of the parent this Permission depends on, null if the permission has not parent.
     * @param sortId the sorting number, the smaller it is the topper it will be shown.
     * @param plusLicense true, if the permission is available only with the plus-license, false otherwise.
     * @param resourceBundleName The resourceBundleName used for create the category and get the caller bundle.
     * @param caller the class which knows the resourceBundle with the category keys.
     * @throws IllegalStateException if the key is already registered
     * @throws IllegalArgumentException if the key is null
     * @throws IllegalArgumentException if the key contains " or , characters
     */
    Permission( String key, String categoryKey, String parentKey, int sortId, boolean plusLicense,
            String resourceBundleName, Object caller )
    {
        // Checked before the null check; containsKey on a ConcurrentHashMap throws
        // NullPointerException for a null key, so a null key fails here rather than with the
        // IllegalArgumentException below.
        if( permissionsByKey.containsKey( key ) )
        {
            throw new IllegalStateException( "Key already exists: " + key );
        }
        if( key == null )
        {
            throw new IllegalArgumentException( "Key cannot be null" );
        }
        // The quote and comma characters are rejected because keys may be joined or quoted in
        // stored lists.
        if( key.contains( "\"" ) || key.contains( "," ) )
        {
            throw new IllegalArgumentException( "Key must not contain \" or ," );
        }
        // The first permission of a category creates it; later permissions in the same category
        // reuse it, whatever bundle they pass.
        if( !categoriesByKey.containsKey( categoryKey ) )
        {
            PermissionCategory category = new PermissionCategory( categoryKey, resourceBundleName, caller );
            categoriesByKey.put( category.getCategoryKey(), category );
        }
        // Registered before the fields are set, so another thread reading the registry can briefly
        // see this object with a null key.
        permissionsByKey.put( key, this );

        this.key = key;
        this.categoryKey = categoryKey;
        this.parentKey = parentKey;
        this.sortId = sortId;
        this.plusLicense = plusLicense;
        this.resourceBundleName = resourceBundleName;
        this.caller = caller;
    }

    /**
     * Return the Permissions
     * @return list the values as permission array
     */
    @Nonnull
    public static Permission[] values()
    {
        return permissionsByKey.values().toArray(new Permission[0]);
    }
    
    /**
     * Return the Permission for a given key
     * @param key permission key
     * @return the permission instance
     * @throws IllegalArgumentException if the key is unknown
     */
    @Nonnull
    public static Permission valueOf( String key ) throws IllegalArgumentException
    {
        Permission perm = permissionsByKey.get( key );
        if( perm == null )
        {
            throw new IllegalArgumentException( "No Permission " + key );
        }
        return perm;
    }

    /**
     * Gets a registered Permission with the key. If
     * the key is not registered, a new Permission with the key will be created.
     * @param key permission key
     * @return the permission instance
     */
    @Nonnull
    public static Permission valueOfExistingOrCreate(String key )
    {
        Permission perm = permissionsByKey.get( key );
        if( perm == null )
        {
            // The new permission is not registered, so repeated calls for an unknown key return
            // distinct but equal objects.
            perm = new Permission( key );
        }
        return perm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName()
    {
        if( resourceBundleName != null && caller != null )
        {
            try
            {
                ResourceBundle bundle =
                        LoaderUtils.getBundle( resourceBundleName, ClientLocale.getThreadLocale(), caller );
                // Looks up the entry "Permissions.<key>" in the caller's bundle for the thread's
                // locale, for example "Permissions.configuration".
                return bundle.getString( "Permissions." + key );
            }
            catch( MissingResourceException e )
            {
                // use the key as display name
            }
        }

        return key;
    }

    /**
     * Create a map that returns all display names for all Permissions.
     *
     * @return the new Map
     */
    public static Map<String, String> getDisplayNameMap()
    {
        return DisplayableMapCache.getMap( permissionsByKey.values(), Permission.class, permissionsByKey.size() );
    }

    /**
     * Return the key of the referenced {@link PermissionCategory}
     * 
     * @return the key of the referenced {@link PermissionCategory}
     */
    public String getCategoryKey()
    {
        return categoryKey;
    }

    /**
     * Return the {@link PermissionCategory} referenced by the categoryKey
     * 
     * @return the {@link PermissionCategory} referenced by the categoryKey
     */
    public PermissionCategory getCategory()
    {
        return categoriesByKey.get( categoryKey );
    }

    /**
     * Return the key of the parent permission this permission depends on
     * 
     * @return the key of the parent permission this permission depends on
     */
    public String getParentKey()
    {
        return parentKey;
    }

    /**
     * Get the display name of the category
     * @return the display name of the category
     */
    public String getCategoryDisplayName()
    {
        // Throws NullPointerException if the category key was never registered.
        return categoriesByKey.get( categoryKey ).getCategoryDisplayName();
    }
    
    /**
     * Is the permission licensed only with the plus-license.
     * @return true, if the permission is available only with the plus-license, false otherwise.
     */
    public boolean isPlusLicense()
    {
        return plusLicense;
    }

    /**
     * Get the key of this permission
     * @return the key of this permission
     */
    @Override
    public String getKey()
    {
        return key;
    }

    /**
     * get the sort id
     * @return the sort id
     */
    public int getSortId()
    {
        return sortId;
    }

    @Override
    public String toString()
    {
        return key;
    }

    /**
     * use the key to check if two permission are equal
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj.getClass() != getClass())
        {
            return false;
        }
        // Equality uses only the key, so an unregistered copy from valueOfExistingOrCreate matches
        // a registered permission.
        return key.equals( (((Permission)obj).key ) );
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    /**
     * Use the resource bundle "structure.i18n.ConfigStructure" in the package of the caller
     * @param key category key
     * @param sortId sort idn
     * @param caller the calling class
     */
    public static void createCategory( String key, int sortId, @Nonnull Class<?> caller )
    {
        final String className = caller.getName();
        // Example: a caller com.foo.Bar gives the bundle name
        // "com.foo.structure.i18n.ConfigStructure".
        String resourceBundleName = className.substring( 0, className.lastIndexOf( '.' ) + 1 ) + "structure.i18n.ConfigStructure";

        createCategory( key, sortId, resourceBundleName, caller );
    }

    /**
     * Use the given resource bundle and caller
     * @param key category key
     * @param sortId sort idn
     * @param resourceBundleName bundle name
     * @param caller the calling class
     */
    public static void createCategory( String key, int sortId, String resourceBundleName, @Nonnull Class<?> caller )
    {
        if( key == null )
        {
            throw new IllegalArgumentException( "Key cannot be null" );
        }
        if( key.contains( "\"" ) || key.contains( "," ) )
        {
            throw new IllegalArgumentException( "categoryKey must not contain \" or ," );
        }
        PermissionCategory category = new PermissionCategory( key, sortId, resourceBundleName, caller );
        // Replaces any existing category with the same key, including one created implicitly by a
        // permission.
        categoriesByKey.put( category.getCategoryKey(), category );
    }

    /**
     * Filters out all permission from a set where permissions are missing in the PermissionChain of a given permission.
     * @param permissions Set of permissions
     * @return Set of the permissions whose ancestor permissions are all contained in the given set
     */
    public static Set<Permission> filterOutPermissionsWithoutGrantedAncestorPermissions( Set<Permission> permissions )
    {
        Set<Permission> result = new HashSet<>();
        for( Permission permission : permissions )
        {
            boolean valid = true;
            String parentKey = permission.getParentKey();
            // Walks the whole parent chain; a permission is kept only if every ancestor is also in
            // the set. A cycle in the parent keys would loop forever.
            while( parentKey != null )
            {
                Permission parent = valueOfExistingOrCreate( parentKey );
                if( !permissions.contains( parent ) )
                {
                    valid = false;
                    break;
                }
                parentKey = parent.getParentKey();
            }
            if( valid )
            {
                result.add( permission );
            }
        }
        return result;
    }

}
