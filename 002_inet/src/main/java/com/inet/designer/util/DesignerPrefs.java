package com.inet.designer.util;

import com.inet.designer.DesignerFrame;
import com.inet.lib.util.PreferencesUtils;

import java.security.AccessControlException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Handle preferences data
 */
public class DesignerPrefs {

    public static final String prefPath = PreferencesUtils.getRelativePrefPath( DesignerFrame.class );

    private static Preferences getUserPreferences() {
        // Preferences are disabled when the user tree is not readable or the "inetuninstall"
        // system property is true. Every accessor then falls back to its default or does nothing.
        if( !PreferencesUtils.isUserReadable( prefPath ) || Boolean.getBoolean( "inetuninstall" ) ) {
            return null;
        }
        return PreferencesUtils.userRoot().node( prefPath );
    }

    /**
     * Get the user-specific preferences node tree in which this Designer stores its information.
     * 
     * @param key uri of module
     * @return the node
     */
    public static Preferences getUserNode( String key ) {
        // Returns null whenever user preferences are unavailable. All the get and put helpers
        // check for this case.
        Preferences root = getUserPreferences();
        if( root == null ) {
            return null;
        }

        return root.node( key );
    }

    /**
     * Set a user preferences' value.
     * If the value is null, the filed will be removed. No error will occur if the field does not exist or if the value is null
     * 
     * @param key the key of the preferences node
     * @param name the name of the field
     * @param value the value to set
     */
    public static void putUserString( String key, String name, String value ) {
        try {
            Preferences prefsNode = getUserNode( key );
            if( prefsNode == null ) {
                return;
            }
            // A null value removes the entry. Removal happens only if a value is present, so
            // removing a missing entry is a silent no-op.
            if( value == null ) {
                if( prefsNode.get( name, null ) != null ) {
                    prefsNode.remove( name );
                }
            } else {
                prefsNode.put( name, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Save a {@link MeasureUnit}. If mu == null MeasureUnit.defaultMeasureUnit is used. The saved values are the
     * unitKey, name, twipsPerUnit and wether its metric.
     * 
     * @param key The node for the unit.
     * @param mu The unit to save.
     */
    public static void saveUnit( String key, MeasureUnit mu ) {
        if( mu == null ) {
            mu = MeasureUnit.POINTS;
        }
        // A unit without a key is stored only by its name, twips per unit and metric flag. On load
        // it is then rebuilt as a new unit from those values.
        if( mu.resourceKey != null ) {
            putUserString( key, "unitKey", mu.resourceKey );
        } else {
            removeUserKey( key, "unitKey" );
        }
        putUserString( key, "name", mu.toString() );
        putUserDouble( key, "twipsPerUnit", mu.getScale() );
        putUserBoolean( key, "metric", mu.isMetric() );
    }

    /**
     * Load a {@link MeasureUnit}. If not setting present defaultUnit is retured.
     * 
     * @param key The node for the unit.
     * @param defaultUnit An optional default value. <code>null</code> if not present.
     * @return The loaded unit. If an key is present the unit will be getByKey(key). The unit will be saved as new unit
     *         with the "key" and the name
     */
    public static MeasureUnit loadUnit( String key, MeasureUnit defaultUnit ) {
        MeasureUnit unit;
        String unitKey = getUserString( key, "unitKey", null );
        double twipsPerUnit = getUserDouble( key, "twipsPerUnit", 0.0 );
        boolean metric = getUserBoolean( key, "metric", false );
        String name = getUserString( key, "name", null );
        // A missing name or a non-positive twips value counts as "no saved unit", so the caller's
        // default is returned, which may be null.
        if( name == null || twipsPerUnit <= 0 ) {
            unit = defaultUnit;
        } else if( unitKey == null ) {
            unit = new MeasureUnit( name, twipsPerUnit, metric, true );
        } else {
            // A known key returns the registered unit and ignores the stored twips and metric
            // values. An unknown key is rebuilt from the stored values.
            MeasureUnit check = MeasureUnit.fromKey( unitKey );
            if( check != null ) {
                return MeasureUnit.fromKey( unitKey );
            } else {
                unit = new MeasureUnit( unitKey, twipsPerUnit, metric );
            }
        }
        return unit;
    }

    /**
     * Retrieve a user preferences value.
     * 
     * @param key key of the preferences tree
     * @param name name of the value
     * @param def default value
     * @return the value or the default value if the name was not found
     */
    public static boolean getUserBoolean( String key, String name, boolean def ) {
        try {
            Preferences prefNode = getUserNode( key );
            return prefNode == null ? def : prefNode.getBoolean( name, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return def;
    }

    /**
     * Set a user preferences' value.
     * 
     * @param key he key of the preferences node
     * @param name the name of the field
     * @param value the value to set
     */
    public static void putUserBoolean( String key, String name, boolean value ) {
        try {
            Preferences prefNode = getUserNode( key );
            if( prefNode != null ) {
                prefNode.putBoolean( name, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    private static Preferences getSystemPreferences() {
        // The system tree has no uninstall check, unlike the user tree.
        if( !PreferencesUtils.isSystemReadable( prefPath ) ) {
            return null;
        }
        return PreferencesUtils.systemRoot().node( prefPath );
    }

    /**
     * GEt the system-wide preferences node tree in which this Designer stores its information.
     * 
     * @param key uri of module
     * @return the node
     */
    static Preferences getSystemNode( String key ) {
        Preferences root = getSystemPreferences();
        if( root == null ) {
            return null;
        }
        return root.node( key );
    }

    /**
     * Retrieve a user preferences value.
     * 
     * @param key key of the preferences tree
     * @param name name of the value
     * @param def default value
     * @return the value or the default value if the name was not found
     */
    public static int getUserInt( String key, String name, int def ) {
        try {
            Preferences prefNode = getUserNode( key );
            return prefNode == null ? def : prefNode.getInt( name, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return def;
    }

    /**
     * Set a user preferences' value.
     * 
     * @param key he key of the preferences node
     * @param name the name of the field
     * @param value the value to set
     */
    public static void putUserInt( String key, String name, int value ) {
        try {
            Preferences prefNode = getUserNode( key );
            if( prefNode != null ) {
                prefNode.putInt( name, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Retrieve a user preferences value.
     * 
     * @param key key of the preferences tree
     * @param name name of the value
     * @param def default value
     * @return the value or the default value if the name was not found
     */
    public static double getUserDouble( String key, String name, double def ) {
        try {
            Preferences prefNode = getUserNode( key );
            return prefNode == null ? def : prefNode.getDouble( name, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return def;
    }

    /**
     * Set a user preferences' double value.
     * 
     * @param key he key of the preferences node
     * @param name the name of the field
     * @param value the value to set
     */
    public static void putUserDouble( String key, String name, double value ) {
        try {
            Preferences prefNode = getUserNode( key );
            if( prefNode != null ) {
                prefNode.putDouble( name, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Removes a fileds and its value.
     * 
     * @param key he key of the preferences node
     * @param name the name of the field
     */
    public static void removeUserKey( String key, String name ) {
        try {
            Preferences prefNode = getUserNode( key );
            if( prefNode != null ) {
                prefNode.remove( name );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Clear all preferences within a preferences node
     * 
     * @param key key of the preferences node
     */
    public static void clearUserNode( String key ) {
        // Only a BackingStoreException is caught here. Unlike the get and put helpers, an
        // AccessControlException is not caught.
        Preferences prefNode = getUserNode( key );
        if( prefNode != null ) {
            try {
                prefNode.clear();
            } catch( BackingStoreException e ) {
                DesignerLog.logWarn( "cannot access preferences" );
            }
        }
    }

    /**
     * Returns the keys stored inside the key
     * 
     * @param key of the preferences node
     * @return the keys
     */
    public static String[] getUserKeys( String key ) {
        // Returns an empty array when preferences are unavailable or the store fails. It never
        // returns null.
        try {
            Preferences prefNode = getUserNode( key );
            if( prefNode != null ) {
                return prefNode.keys();
            }
        } catch( BackingStoreException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return new String[0];
    }

    /**
     * Retrieve a user preferences value.
     * 
     * @param key key of the preferences tree
     * @param name name of the value
     * @param def default value
     * @return the value or the default value if the name was not found
     */
    public static String getUserString( String key, String name, String def ) {
        try {
            Preferences prefNode = getUserNode( key );
            return prefNode == null ? def : prefNode.get( name, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return def;
    }

    /**
     * Get the name of the default rpt configuration
     * 
     * @return the name
     */
    public static String getDefaultConfigName() {
        // Defaults to "Designer_Default" when no name is stored. A null argument to the setter
        // removes the stored name.
        return getUserString( "crystalclear", "defaultConfigName", "Designer_Default" );
    }

    /**
     * Set the new default config name
     * 
     * @param defaultName the name
     */
    public static void setDefaultConfigName( String defaultName ) {
        putUserString( "crystalclear", "defaultConfigName", defaultName );
    }

    /**
     * Get the default scope of the default rpt configuration.
     * 
     * @return the scope value
     */
    public static int getDefaultConfigScope() {
        // The scope defaults to 2 when nothing is stored.
        return getUserInt( "crystalclear", "defaultConfigScope", 2 );
    }

    /**
     * Set the default scope of the default rpt configuration.
     * 
     * @param value the scope value
     */
    public static void setDefaultConfigScope( int value ) {
        putUserInt( "crystalclear", "defaultConfigScope", value );
    }

    /**
     * Get the default web user
     * 
     * @return the user name
     */
    public static String getWebUserName() {
        return getUserString( "crystalclear", "webUserName", "" );
    }

    /**
     * Get the default web user roles for configuration
     * 
     * @return the user roles
     */
    public static String getWebUserRoles() {
        return getUserString( "crystalclear", "webUserRoles", "" );
    }

    /**
     * Get the default author
     * 
     * @return the author
     */
    public static String getDefaultAuthor() {
        // The stored key is spelled "defaultAutor". setDefaultAuthor writes the same key, so both
        // must change together.
        return getUserString( "crystalclear", "defaultAutor", "" );
    }

    /**
     * Set the default web user
     * 
     * @param value the user name
     */
    public static void setWebUserName( String value ) {
        putUserString( "crystalclear", "webUserName", value );
    }

    /**
     * Set the default web user roles for configuration
     * 
     * @param value the user roles
     */
    public static void setWebUserRoles( String value ) {
        putUserString( "crystalclear", "webUserRoles", value );
    }

    /**
     * Set the default author
     * 
     * @param value the author
     */
    public static void setDefaultAuthor( String value ) {
        // Must use the same key spelling as getDefaultAuthor, or the saved author is never read
        // back.
        putUserString( "crystalclear", "defaultAutor", value );
    }
}
