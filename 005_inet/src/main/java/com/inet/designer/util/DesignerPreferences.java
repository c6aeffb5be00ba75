package com.inet.designer.util;

import com.inet.designer.Designer;
import com.inet.lib.util.PreferencesUtils;

import java.security.AccessControlException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Access to preferences of the report designer.
 */
public class DesignerPreferences
{
    /**
     * Relative node path derived from the Designer class; every user and system node used by this
     * class lives below it.
     */
    public final static String PREFS_NODE_PATH;

    static
    {
        PREFS_NODE_PATH = PreferencesUtils.getRelativePrefPath( Designer.class );
    }

    public static final String PREFS_MEASUREMENT = "measurement";

    public static final String PREFS_CLASSES = "classes";

    public static final String PREFS_PREFS = "prefs";

    public static final String WELCOME_SHOW = "welcome_show";

    public static final String WELCOME_UPDATE = "welcome_update";

    public static final String WELCOME_LAST_UPDATE = "welcome_last_update";

    /**
     * Returns null instead of a node when the user tree is not readable at this path, so callers
     * fall back to defaults rather than fail.
     */
    private static Preferences getUserRootPrefs()
    {
        if( PreferencesUtils.isUserReadable( PREFS_NODE_PATH ) )
        {
            return PreferencesUtils.userRoot().node( PREFS_NODE_PATH );
        }
        return null;
    }

    /**
     * Get a user preference node.
     *
     * @param path the relative path from the own node.
     * @return the preferences or null if the user has no permission
     */
    public static Preferences getUserPrefs( String path )
    {
        // A null root means no permission, and it is passed on as null; callers treat that as
        // "nothing stored".
        Preferences rootPrefs = getUserRootPrefs();
        if( rootPrefs == null )
        {
            return null;
        }
        return rootPrefs.node( path );
    }

    /**
     * Set a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param value the property value which can be null to remove the preference.
     */
    public static void setStringPref( String path, String key, String value )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                // A null value means remove the key; the existing value is checked first so that
                // an absent key is left alone.
                if( value == null )
                {
                    if( prefs.get( key, null ) != null )
                        prefs.remove( key );
                }
                else
                {
                    prefs.put( key, value );
                }
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Set a user preference for a unit.
     *
     * @param path the preference path from the own node.
     * @param unit the unit to save
     */
    public static void setUnitPref( String path, Unit unit )
    {
        // A null unit is stored as inch, so a later read never finds an empty unit node.
        if( unit == null )
        {
            unit = Unit.UNIT_INCH;
        }
        // Only built-in units have a resource key; custom units are stored by name alone.
        if( unit.unitKey != null )
        {
            setStringPref( path, "unitKey", unit.unitKey );
        }
        else
        {
            setStringPref( path, "unitKey", null );
        }
        // The name is stored for every unit because getUnitPref needs it, even for keyed units.
        setStringPref( path, "name", unit.toString() );
        setDoublePref( path, "twipsPerUnit", unit.getTwipsPerUnit() );
        setBooleanPref( path, "metric", unit.isMetric() );
    }

    /**
     * Get a user preference for a unit.
     *
     * @param path the preference path from the own node.
     * @param defaultUnit the default if the unit could not be read
     * @return the unit
     */
    public static Unit getUnitPref( String path, Unit defaultUnit )
    {
        // All four values are read before checking, because the unit is rebuilt from whichever of
        // them are present.
        String unitKey = getStringPref( path, "unitKey", null );
        double twipsPerUnit = getDoublePref( path, "twipsPerUnit", 0 );
        boolean metric = getBooleanPref( path, "metric", false );
        String name = getStringPref( path, "name", null );
        // A missing name or a rate of zero or less (0 is the read default) means nothing usable
        // was stored, so the caller's default is used.
        if( name == null || twipsPerUnit <= 0 )
        {
            return defaultUnit;
        }
        // No key means a custom unit, rebuilt from its stored name and rate.
        if( unitKey == null )
        {
            return new Unit( name, twipsPerUnit, metric, true );
        }
        // A known key returns the shared built-in instance, so the stored rate is ignored and
        // identity checks against the constants keep working.
        if( Unit.getUnit( unitKey ) != null )
        {
            return Unit.getUnit( unitKey );
        }
        // An unknown key keeps the stored rate and is still treated as a resource key.
        return new Unit( unitKey, twipsPerUnit, metric );
    }

    /**
     * Get a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param defaultVal the default value
     * @return the stored or default value
     */
    public static boolean getBooleanPref( String path, String key, boolean defaultVal )
    {
        // Every getter returns defaultVal when the node is missing or access is denied, so callers
        // always receive a value.
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs == null )
            {
                return defaultVal;
            }
            return prefs.getBoolean( key, defaultVal );
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
            return defaultVal;
        }
    }

    /**
     * Set a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param value the boolean property value
     */
    public static void setBooleanPref( String path, String key, boolean value )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                prefs.putBoolean( key, value );
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Mirrors getUserRootPrefs for the system tree: null when that tree is not readable at this
     * path.
     */
    private static Preferences getSystemRootPrefs()
    {
        if( PreferencesUtils.isSystemReadable( PREFS_NODE_PATH ) )
        {
            return PreferencesUtils.systemRoot().node( PREFS_NODE_PATH );
        }
        return null;
    }

    /**
     * Get the system preference node.
     *
     * @param path the relative path from the own node.
     * @return the preferences or null if the user has no permission
     */
    static Preferences getSystemPrefs( String path )
    {
        Preferences rootPrefs = getSystemRootPrefs();
        if( rootPrefs == null )
        {
            return null;
        }
        return rootPrefs.node( path );
    }

    /**
     * Get a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param defaultVal the default value
     * @return the stored or default value
     */
    public static int getIntPref( String path, String key, int defaultVal )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs == null )
            {
                return defaultVal;
            }
            return prefs.getInt( key, defaultVal );
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
            return defaultVal;
        }
    }

    /**
     * Set a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param value the int property value
     */
    public static void setIntPref( String path, String key, int value )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                prefs.putInt( key, value );
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Set a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param value the long property value
     */
    public static void setLongPref( String path, String key, long value )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                prefs.putLong( key, value );
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Get a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param defaultVal the default value
     * @return the stored or default value
     */
    public static long getLongPref( String path, String key, long defaultVal )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs == null )
            {
                return defaultVal;
            }
            return prefs.getLong( key, defaultVal );
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
            return defaultVal;
        }
    }

    /**
     * Get a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param defaultVal the default value
     * @return the stored or default value
     */
    public static double getDoublePref( String path, String key, double defaultVal )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs == null )
            {
                return defaultVal;
            }
            return prefs.getDouble( key, defaultVal );
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
            return defaultVal;
        }
    }

    /**
     * Set a user preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param value the double property value
     */
    public static void setDoublePref( String path, String key, double value )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                prefs.putDouble( key, value );
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Remove a user preference.
     *
     * @param path the relative path from the own node.
     * @param key the property key
     */
    public static void removePref( String path, String key )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                prefs.remove( key );
            }
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
    }

    /**
     * Remove all prefs
     *
     * @param path the relative path from the own node.
     */
    public static void removeAllPref( String path )
    {
        // clear() removes only the keys of this node; child nodes stay.
        Preferences prefs = getUserPrefs( path );
        if( prefs != null )
        {
            try
            {
                prefs.clear();
            }
            catch( BackingStoreException e )
            {
                DesignerLogger.warning( "cannot access preferences" );
            }
        }
    }

    /**
     * @param path the path
     * @return the keys of the node
     */
    public static String[] getPrefNodeKeys( String path )
    {
        // Returns an empty array, never null, when there is no node or the store fails.
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs != null )
            {
                return prefs.keys();
            }
        }
        catch( BackingStoreException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
        }
        return new String[0];
    }

    /**
     * Get a String preference.
     * 
     * @param path the relative path from the own node.
     * @param key the property key
     * @param defaultVal the default value
     * @return the stored or default value
     */
    public static String getStringPref( String path, String key, String defaultVal )
    {
        try
        {
            Preferences prefs = getUserPrefs( path );
            if( prefs == null )
            {
                return defaultVal;
            }
            return prefs.get( key, defaultVal );
        }
        catch( AccessControlException e )
        {
            DesignerLogger.warning( "cannot access preferences" );
            return defaultVal;
        }
    }
}
