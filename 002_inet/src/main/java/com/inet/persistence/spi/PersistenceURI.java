/*
 * Determines once, at class initialization, which persistence URI is used. It checks a system
 * property, then an environment variable, then a persistence.properties file in the
 * plugins/persistence folder under the base directory. No value, or an empty one, selects the file
 * persistence.
 */
package com.inet.persistence.spi;

import com.inet.annotations.InternalApi;
import com.inet.classloader.BaseLocator;
import com.inet.lib.util.StringFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.SuppressFBWarnings;

@InternalApi
@SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input is used")
public class PersistenceURI {

    @Nonnull
    public static String getPersistenceLibDir() {
        return BaseLocator.getBaseDirectoryWithoutInitConfig() + "/plugins/persistence";
    }

    public static String getPersistenceURI() {
        return uri;
    }

    public static boolean isFilePersistence() {
        return filePersistence;
    }

    /**
     * Runs in a privileged block, so reading the property, the environment and the file is checked
     * against this class's permissions rather than those of its callers.
     */
    private static String uri = AccessController.doPrivileged((PrivilegedAction<String>)() -> {
        String value = System.getProperty("inet_persistence");
        if (value == null) {
            value = System.getenv("inet_persistence");
            if (value == null) {
                File propFile = new File(new File(getPersistenceLibDir()), "persistence.properties");
                if (propFile.exists()) {
                    Properties pros = new Properties();
                    try( InputStream is = new FileInputStream(propFile) ) {
                        pros.load(is);
                        value = pros.getProperty("inet_persistence");
                    } catch( Throwable e ) {
                        // an unreadable properties file leaves the file persistence in use
                    }
                }
            }
        }
        return value;
    });

    /**
     * Static fields initialize in textual order, so uri is already set when this check runs.
     */
    private static boolean filePersistence = StringFunctions.isEmpty(uri);
}
