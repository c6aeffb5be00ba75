package com.inet.designer.jnlp;

import com.inet.classloader.jnlp.BaseUpdateableClassLoader;
import com.inet.shared.loader.AsynURLClassLoader;
import com.inet.shared.loader.LoadProgressListener;

/**
 * JNLP class loader.
 */
public class JnlpClassLoader extends AsynURLClassLoader implements BaseUpdateableClassLoader {

    /**
     * Create a new JNLP class loader with the given download window.
     * 
     * @param downloadWindow an optional download window that shows the status of downloading data from the server
     *            (jars)
     */
    public JnlpClassLoader( LoadProgressListener downloadWindow ) {
        // The package list is read from this classpath resource by the superclass.
        super( "/com/inet/designer/jnlp/packages.lst", downloadWindow );
    }
}
