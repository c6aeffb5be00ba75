package com.inet.lib.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;

import com.inet.annotations.InternalApi;

/**
 * Access to the Java preferences with checks whether a node can be read or written.
 */
@InternalApi
public class PreferencesUtils {

    private PreferencesUtils() {
        // static helpers only
    }

    /**
     * Returns the root of the preferences of the current user.
     * @return the user root
     */
    public static Preferences userRoot() {
        return Preferences.userRoot();
    }

    /**
     * Returns the root of the preferences of the system.
     * @return the system root
     */
    public static Preferences systemRoot() {
        return Preferences.systemRoot();
    }

    /**
     * Returns the path of the node of a class relative to a root: the package of the class with '/'.
     * @param clazz the class
     * @return the relative path
     */
    @Nonnull
    public static String getRelativePrefPath( @Nonnull Class<?> clazz ) {
        // Example: com.inet.lib.util gives "com/inet/lib/util". There is no leading '/', since
        // node() treats such a path as absolute.
        return clazz.getPackage().getName().replace( '.', '/' );
    }

    /**
     * Checks whether the node of the user preferences can be read.
     * @param path the relative path
     * @return true if readable
     */
    public static boolean isUserReadable( @Nonnull String path ) {
        // The method reference defers getting the root into the try block, so a failure there also
        // gives false.
        return isReadable( Preferences::userRoot, path );
    }

    /**
     * Checks whether the node of the system preferences can be read.
     * @param path the relative path
     * @return true if readable
     */
    public static boolean isSystemReadable( @Nonnull String path ) {
        return isReadable( Preferences::systemRoot, path );
    }

    /**
     * Checks whether the node of the user preferences can be written.
     * @param path the relative path
     * @return true if writable
     */
    public static boolean isUserWriteable( @Nonnull String path ) {
        try {
            // node() creates a missing node, and flush() must store it; a failing backing store or
            // a denied access gives false.
            Preferences node = Preferences.userRoot().node( path );
            node.flush();
            return true;
        } catch( BackingStoreException | RuntimeException ex ) {
            return false;
        }
    }

    private static boolean isReadable( @Nonnull java.util.function.Supplier<Preferences> root, @Nonnull String path ) {
        try {
            // Reading the keys goes to the backing store, so an unreadable node throws here.
            root.get().node( path ).keys();
            return true;
        } catch( BackingStoreException | RuntimeException ex ) {
            return false;
        }
    }
}
