package com.inet.jnlp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory to create Java Network Launch Protocol files.
 *
 */
public class JnlpFactory
{

    /**
     * Documents keyed by title; a factory built by create() holds exactly one.
     */
    private Map<String, JnlpDocument> documents = new HashMap<String, JnlpDocument>();


    private JnlpFactory()
    {
    }

    /**
     * Create a default initialized factory.
     *
     * @param title the application name
     * @param jarFileHref the href to the jar file
     * @param mainClass the main class
     * @return the initialized factory
     */
    public static synchronized JnlpFactory createDefault( String title, String jarFileHref, String mainClass )
    {
        // Opens and exports these JDK-internal packages to classpath code, which strong
        // encapsulation otherwise blocks. The trailing space is kept as part of the attribute.
        String vmArgs = "--add-opens=java.base/java.net=ALL-UNNAMED --add-opens=java.base/java.security=ALL-UNNAMED "
                + "--add-exports=java.base/sun.net.www.protocol.jar=ALL-UNNAMED --add-opens=java.desktop/sun.awt.shell=ALL-UNNAMED --add-exports=java.desktop/sun.print=ALL-UNNAMED ";
        // Java default heap sizes and no extra resources.
        return create( title, jarFileHref, mainClass, null, null, vmArgs, null );
    }

    /**
     * Create a initialized factory. Note: heap sizes are required properly defined with units (e.g 1G or 128M)
     *
     * @param title the application name
     * @param jarFileHref the href to the jar file
     * @param mainClass the main class
     * @param initialHeapSize initial heap size (e.g. 128M or 1G) or null for java default
     * @param maxHeapSize maximum heap size (e.g. 1G) or null for java default
     * @param vmArgs custom vm args
     * @param extensionElements additional resource elements or null
     * @return the initialized factory
     */
    public static synchronized JnlpFactory create( String title,
                                                   String jarFileHref,
                                                   String mainClass,
                                                   String initialHeapSize,
                                                   String maxHeapSize,
                                                   String vmArgs,
                                                   List<JnlpElement> extensionElements )
    {
        JnlpFactory factory = new JnlpFactory();
        factory.initDocument( title, jarFileHref, mainClass, initialHeapSize, maxHeapSize, vmArgs, extensionElements );
        return factory;
    }

    private void initDocument( String title,
                               String jarFileHref,
                               String mainClass,
                               String initialHeapSize,
                               String maxHeapSize,
                               String vmArgs,
                               List<JnlpElement> extensionElements )
    {
        JnlpDocument document = new JnlpDocument( title );
        // The client runs with all permissions.
        document.addSecurity( "<all-permissions/>" );
        // "21*" accepts any Java version starting with 21.
        document.addResource( new J2seResource( "21*", initialHeapSize, maxHeapSize, vmArgs ) );
        // The application jar is the main jar and is downloaded eagerly.
        document.addResource( new JarResource( jarFileHref, true, false ) );
        if( extensionElements != null )
        {
            for( JnlpElement element : extensionElements )
            {
                document.addResource( element );
            }
        }
        document.setApplicationDesc( new ApplicationDesc( mainClass ) );

        // The same title replaces an earlier document, and getDocument() returns null for unknown
        // titles.
        documents.put( title, document );
    }

    public JnlpDocument getDocument( String title )
    {
        return documents.get( title );
    }

}
