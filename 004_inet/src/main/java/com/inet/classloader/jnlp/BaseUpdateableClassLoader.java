package com.inet.classloader.jnlp;

import com.inet.annotations.InternalApi;

import java.net.URL;

/**
 * The basic class loader for server side JNLP class loading.
 */
@InternalApi
public interface BaseUpdateableClassLoader {

    /**
     * Add the given resources to the URL Class Loader.
     *
     * @param url the url containing the class or resource to load
     */
    void addUrl( URL url );

    /**
     * @return the current URLs of this class loader
     */
    URL[] getUrls();

}
