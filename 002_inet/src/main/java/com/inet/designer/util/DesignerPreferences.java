package com.inet.designer.util;

import com.inet.designer.DesignerApp;
import com.inet.lib.util.PreferencesUtils;

import java.security.AccessControlException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * A wrapper for preferences management in the designer
 */
public class DesignerPreferences {

    /**
     * Root Node for all designer preferences.
     */
    public static final String PREFS_NODE_PATH = PreferencesUtils.getRelativePrefPath( DesignerApp.class );

    /**
     * node for storing custom measurement entries.
     */
    public static final String PREFS_MEASUREMENT = "measurement";

    /**
     * node for storing information about available custom classes.
     */
    public static final String PREFS_CLASSES = "classes";

    /**
     * node for application preferences.
     */
    public static final String PREFS_PREFS = "prefs";

    /**
     * key entry for welcome screen visibility.
     */
    public static final String WELCOME_SHOW = "welcome_show";

    /**
     * key entry for welcome screen update status.
     */
    public static final String WELCOME_UPDATE = "welcome_update";

    /**
     * key entry for welcome screen last update status.
     */
    public static final String WELCOME_LAST_UPDATE = "welcome_last_update";

    /**
     * Get root node for all user preferences.
     * 
     * @return Preferences root node.
     */
    private static Preferences getUserRootNode() {
        // Returns null when the user tree is not readable at this path, so every accessor below
        // has to treat a null node as "preferences unavailable" and fall back to its default or
        // skip the write.
        return PreferencesUtils.isUserReadable( PREFS_NODE_PATH ) ? PreferencesUtils.userRoot().node(
            PREFS_NODE_PATH ) : null;
    }

    /**
     * Get sub node for user preferences.
     * 
     * @param nodePath The path name of the node.
     * @return Preferences node.
     */
    public static Preferences getUserPrefs( String nodePath ) {
        // Sub nodes are created on demand by node(), so asking for a path that was never written
        // still yields a usable empty node when the root is readable.
        final Preferences root = getUserRootNode();
        return root == null ? null : root.node( nodePath );
    }

    /**
     * Set the string value of a preference entry to a given node. If the supplied value is <code>null</code> the key
     * will be removed.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param value The target value or <code>null</code>.
     */
    public static void setStringPref( String nodePath, String key, String value ) {
        // AccessControlException is caught because a security manager may forbid preference
        // access; the write is then dropped after a warning rather than failing the caller.
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                if( value == null ) {
                    // Checked first so a key that is already absent is never removed, which avoids
                    // a needless write to the backing store.
                    if( prefs.get( key, null ) != null ) {
                        prefs.remove( key );
                    }
                } else {
                    prefs.put( key, value );
                }
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Set the unit value of the value to a given node. If the supplied unit is <code>null</code> the UNIT_INCH unit
     * will be used.
     * 
     * @param nodePath The path name of the node.
     * @param unit The unit value or <code>null</code>.
     */
    public static void setUnitPref( String nodePath, Unit unit ) {
        // A null unit is stored as inches, so reading the node back later returns inches and not
        // the caller's default.
        if( unit == null ) {
            unit = Unit.UNIT_INCH;
        }
        // A unit without a key is a user defined unit, known only by its display name; its null key
        // removes the unitKey entry, so getUnitPref rebuilds it from the stored name.
        setStringPref( nodePath, "unitKey", unit.key );
        setStringPref( nodePath, "name", unit.toString() );
        // twipsPerUnit must stay positive, because getUnitPref treats zero or a negative value as
        // "nothing stored" and returns the default.
        setDoublePref( nodePath, "twipsPerUnit", unit.getTwipsPerUnit() );
        setBooleanPref( nodePath, "metric", unit.isMetric() );
    }

    /**
     * Get the user defined unit for a given preferences node.
     * 
     * @param nodePath The path name of the node.
     * @param defaultUnit The default unit, this value is returned if no user preferences are set.
     * @return The unit value.
     */
    public static Unit getUnitPref( String nodePath, Unit defaultUnit ) {
        // All four entries are read even when only some are used, so partly written nodes are
        // handled by the checks below.
        String unitKey = getStringPref( nodePath, "unitKey", null );
        double twipsPerUnit = getDoublePref( nodePath, "twipsPerUnit", 0 );
        boolean isMetric = getBooleanPref( nodePath, "metric", false );
        String unitName = getStringPref( nodePath, "name", null );
        // A missing name or a factor of 0 (the read default) means no usable unit was saved; for
        // example, a node holding only unitKey gives back defaultUnit.
        if( unitName == null || twipsPerUnit <= 0 ) {
            return defaultUnit;
        } else {
            if( unitKey == null ) {
                return new Unit( unitName, twipsPerUnit, isMetric, true );
            }

            // A known key returns the shared predefined instance, so the stored factor is ignored
            // and identity comparisons with the Unit constants keep working.
            if( Unit.getUnit( unitKey ) != null ) {
                return Unit.getUnit( unitKey );
            }
            // An unknown key keeps the stored factor and metric flag, and its display text is
            // looked up from the key.
            return new Unit( unitKey, twipsPerUnit, isMetric );
        }
    }

    /**
     * Get the boolean value for given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param def The default value if the node or the key entry is missing.
     * @return The stored value or the default value.
     */
    public static boolean getBooleanPref( String nodePath, String key, boolean def ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            return prefs == null ? def : prefs.getBoolean( key, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
            return def;
        }
    }

    /**
     * Set the boolean value to the node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param value The new target value.
     */
    public static void setBooleanPref( String nodePath, String key, boolean value ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                prefs.putBoolean( key, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Get root node for all system preferences.
     * 
     * @return Preferences root node.
     */
    private static Preferences getSystemRootNode() {
        // Mirrors getUserRootNode for the system tree and returns null when that tree is not
        // readable.
        return PreferencesUtils.isSystemReadable( PREFS_NODE_PATH ) ? PreferencesUtils.systemRoot().node(
            PREFS_NODE_PATH ) : null;
    }

    /**
     * Get sub node for system preferences.
     * 
     * @param nodePath The path name of the node.
     * @return Preferences node.
     */
    static Preferences getSystemNode( String nodePath ) {
        // Returns null when the system root cannot be read.
        final Preferences root = getSystemRootNode();
        return root == null ? null : root.node( nodePath );
    }

    /**
     * Get the integer value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param def The default value, used if the key entry is missing.
     * @return The stored value or the default value.
     */
    public static int getIntPref( String nodePath, String key, int def ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            return prefs == null ? def : prefs.getInt( key, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
            return def;
        }
    }

    /**
     * Set the integer value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param value The target value.
     */
    public static void setIntPref( String nodePath, String key, int value ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                prefs.putInt( key, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Set the long value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param value The target value.
     */
    public static void setLongPref( String nodePath, String key, long value ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                prefs.putLong( key, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Get the long value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param def The default value, used if the key entry is missing.
     * @return The stored value or the default value.
     */
    public static long getLongPref( String nodePath, String key, long def ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            return prefs == null ? def : prefs.getLong( key, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
            return def;
        }
    }

    /**
     * Get the double value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param def The default value, used if the key entry is missing.
     * @return The stored value or the default value.
     */
    public static double getDoublePref( String nodePath, String key, double def ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            return prefs == null ? def : prefs.getDouble( key, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
            return def;
        }
    }

    /**
     * Set the double value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param value The target value.
     */
    public static void setDoublePref( String nodePath, String key, double value ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                prefs.putDouble( key, value );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Remove the given key value for a given node.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry to remove.
     */
    public static void removePref( String nodePath, String key ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                prefs.remove( key );
            }
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
    }

    /**
     * Remove all key values for a given node.
     * 
     * @param nodePath The path name of the node.
     */
    public static void removeAllPref( String nodePath ) {
        // Unlike the other writers this one does not catch AccessControlException; only a
        // BackingStoreException from clear() is logged.
        Preferences prefs = getUserPrefs( nodePath );
        if( prefs != null ) {
            try {
                prefs.clear();
            } catch( BackingStoreException ex ) {
                DesignerLog.logWarn( "cannot access preferences" );
            }
        }
    }

    /**
     * Get all available keys for a given node,
     * 
     * @param nodePath The path name of the node.
     * @return The keys of the node or an empty array.
     */
    public static String[] getPrefNodeKeys( String nodePath ) {
        // An empty array is returned both when the node is unavailable and when listing the keys
        // fails, so callers cannot tell these cases apart.
        try {
            Preferences prefs = getUserPrefs( nodePath );
            if( prefs != null ) {
                return prefs.keys();
            }
        } catch( BackingStoreException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
        }
        return new String[0];
    }

    /**
     * Get the string preferences for the given node and key entry.
     * 
     * @param nodePath The path name of the node.
     * @param key The key entry.
     * @param def The default value, used if the key entry is missing.
     * @return The stored value or the default value.
     */
    public static String getStringPref( String nodePath, String key, String def ) {
        try {
            Preferences prefs = getUserPrefs( nodePath );
            return prefs == null ? def : prefs.get( key, def );
        } catch( AccessControlException ex ) {
            DesignerLog.logWarn( "cannot access preferences" );
            return def;
        }
    }

}
