package com.inet.plugin;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The class loader of a plugin. It loads the classes of the packages that other plugins share with this plugin from
 * the class loaders of these plugins, all other classes from its own jars and then from its parent.
 */
public class DependencyClassLoader extends URLClassLoader
{
    static
    {
        // Lets loadClass lock per class name through getClassLoadingLock instead of on the whole
        // loader; it must run in the static initializer of this class.
        registerAsParallelCapable();
    }

    @Nonnull
    private final String                   pluginId;

    private final boolean                  ownFirst;

    /**
     * The class loaders of the shared packages by package name; the empty name shares all packages.
     */
    private final Map<String, ClassLoader> dependencies = new ConcurrentHashMap<>();

    /**
     * Create a class loader whose parent knows the classes of the Java platform only.
     *
     * @param urls the jars of the plugin
     * @param pluginId the id of the plugin
     * @param ownFirst true to search the own jars before the parent
     */
    public DependencyClassLoader( URL[] urls, @Nonnull String pluginId, boolean ownFirst )
    {
        // The platform loader does not see application classes, so these come only from the own
        // jars or a registered dependency.
        this( urls, ClassLoader.getPlatformClassLoader(), pluginId, ownFirst );
    }

    /**
     * @param urls the jars of the plugin
     * @param parent the parent class loader
     * @param pluginId the id of the plugin
     * @param ownFirst true to search the own jars before the parent
     */
    public DependencyClassLoader( URL[] urls, ClassLoader parent, @Nonnull String pluginId, boolean ownFirst )
    {
        super( urls, parent );
        this.pluginId = pluginId;
        this.ownFirst = ownFirst;
    }

    /**
     * Load the classes and resources of a package and its sub packages from another class loader.
     *
     * @param packageName the name of the package, the empty name for all packages
     * @param classLoader the class loader of the package
     */
    public void addClassLoader( @Nonnull String packageName, @Nonnull ClassLoader classLoader )
    {
        // A later call for the same package replaces the class loader of the earlier one.
        dependencies.put( packageName, classLoader );
    }

    /**
     * Find the class loader of the longest shared package that contains a name.
     *
     * @param name a class name with dots or a resource path with slashes
     * @return the class loader or null if the name is not in a shared package
     */
    @Nullable
    private ClassLoader findDependency( @Nonnull String name )
    {
        // Resource paths become dotted too: "com/a/B.class" is matched as "com.a.B.class".
        String dotted = name.replace( '/', '.' );
        ClassLoader result = null;
        int length = -1;
        for( Map.Entry<String, ClassLoader> entry : dependencies.entrySet() )
        {
            String pkg = entry.getKey();
            // The longest package wins, and the empty name matches with length 0, so any named
            // package overrides it. The added '.' keeps "com.a" from matching "com.ab.C".
            if( pkg.length() > length && (pkg.isEmpty() || dotted.startsWith( pkg + '.' )) )
            {
                result = entry.getValue();
                length = pkg.length();
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class<?> loadClass( String name, boolean resolve ) throws ClassNotFoundException
    {
        // Locks per name, so that two threads never define the same class twice.
        synchronized( getClassLoadingLock( name ) )
        {
            Class<?> clazz = findLoadedClass( name );
            if( clazz == null )
            {
                ClassLoader dependency = findDependency( name );
                // A dependency registered as this loader itself is skipped, which avoids endless
                // recursion.
                if( dependency != null && dependency != this )
                {
                    try
                    {
                        clazz = dependency.loadClass( name );
                    }
                    catch( ClassNotFoundException ex )
                    {
                        // not in the shared package, search the own jars
                    }
                }
            }
            // With ownFirst, the own jars are searched before the parent.
            if( clazz == null && ownFirst )
            {
                try
                {
                    clazz = findClass( name );
                }
                catch( ClassNotFoundException ex )
                {
                    // search the parent
                }
            }
            if( clazz == null )
            {
                try
                {
                    clazz = getParent().loadClass( name );
                }
                catch( ClassNotFoundException ex )
                {
                    // With ownFirst the own jars were already searched, so the parent's exception
                    // is final; otherwise the own jars come last and their exception is thrown.
                    if( ownFirst )
                    {
                        throw ex;
                    }
                    clazz = findClass( name );
                }
            }
            if( resolve )
            {
                resolveClass( clazz );
            }
            return clazz;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public URL getResource( String name )
    {
        // Resources use the same order as classes: shared package, then own jars if ownFirst, then
        // the default lookup.
        ClassLoader dependency = findDependency( name );
        if( dependency != null && dependency != this )
        {
            URL url = dependency.getResource( name );
            if( url != null )
            {
                return url;
            }
        }
        if( ownFirst )
        {
            URL url = findResource( name );
            if( url != null )
            {
                return url;
            }
        }
        return super.getResource( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Enumeration<URL> getResources( String name ) throws IOException
    {
        ClassLoader dependency = findDependency( name );
        if( dependency != null && dependency != this )
        {
            Enumeration<URL> urls = dependency.getResources( name );
            // A non-empty result of the dependency replaces all others; it is not merged with the
            // own or parent resources.
            if( urls.hasMoreElements() )
            {
                return urls;
            }
        }
        return super.getResources( name );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getClass().getSimpleName() + '[' + pluginId + ']';
    }
}
