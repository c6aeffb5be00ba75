package com.inet.designer.util;

import java.net.URL;

/**
 * Helpers for URLs and for classes that are loaded by name, e.g. the Java beans of the user.
 */
public class UrlHelper {

    /**
     * Returns the URL with the scheme http or https instead of its own scheme. A scheme that ends with "s", e.g.
     * "designers" or "webdavs", becomes https, any other becomes http. An http or https URL stays as it is.
     *
     * @param url the URL
     * @return the URL as string with the scheme http or https
     */
    public static String getHttpUrlString( URL url ) {
        // The scheme is lower-cased, so "HTTP" passes unchanged and "WEBDAVS" maps to https.
        String protocol = url.getProtocol().toLowerCase();
        String text = url.toExternalForm();
        if( protocol.equals( "http" ) || protocol.equals( "https" ) ) {
            return text;
        }
        return ( protocol.endsWith( "s" ) ? "https" : "http" ) + text.substring( protocol.length() );
    }

    /**
     * Loads a class by name with the context class loader of the current thread, which also knows the libraries that
     * were added to the Designer, and else with the class loader of the Designer.
     *
     * @param className the fully qualified name of the class
     * @return the class
     * @throws ClassNotFoundException if the class can not be found
     */
    public static Class<?> classForName( String className ) throws ClassNotFoundException {
        // The context class loader may be null; then only the own loader is tried.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if( loader != null ) {
            try {
                return Class.forName( className, true, loader );
            } catch( ClassNotFoundException e ) {
                // try the own class loader
            }
        }
        // If the class is still not found here, this exception reaches the caller.
        return Class.forName( className );
    }
}
