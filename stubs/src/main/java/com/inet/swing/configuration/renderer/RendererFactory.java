/*
 * Stand-in for the Swing library's configuration renderer factory: creates the renderer of a property type; the
 * factories are registered by key.
 */
package com.inet.swing.configuration.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.inet.swing.configuration.util.DataFactory;

/**
 * Creates renderers for configuration properties.
 */
public abstract class RendererFactory
{
    private static final Map<String, RendererFactory> FACTORIES = new ConcurrentHashMap<String, RendererFactory>();

    /**
     * Registers the factory for a property type.
     * @param key the property type, e.g. "ItemListlicensekey"
     * @param factory the factory
     */
    public static void addRenderer( String key, RendererFactory factory )
    {
        FACTORIES.put( key, factory );
    }

    /**
     * Creates a renderer.
     * @param propName the name of the property
     * @param configuration the source of the configuration data
     * @param readOnly whether the property cannot be changed
     * @return the renderer
     */
    public abstract Renderer createRenderer( String propName, DataFactory configuration, boolean readOnly );
}
