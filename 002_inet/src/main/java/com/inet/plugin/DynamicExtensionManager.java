package com.inet.plugin;

import com.inet.annotations.InternalApi;
import com.inet.logging.LogManager;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This manager supports to register implement instances to the server manager during runtime.
 */
@InternalApi
public class DynamicExtensionManager
{

    /**
     * Created eagerly, so one manager exists per class loader.
     */
    private static final DynamicExtensionManager instance = new DynamicExtensionManager();

    /**
     * Lists are CopyOnWriteArrayList, so readers can iterate them while register or unregister
     * change them.
     */
    private final ConcurrentHashMap<Class<?>, List<?>> listsByInterface = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<DynamicExtensionListener>> listenersByInterface =
        new ConcurrentHashMap<>();

    /**
     * @return the singleton instance of the manager.
     */
    public static DynamicExtensionManager getInstance()
    {
        return instance;
    }

    /**
     * Registers an implementation of the interface during runtime.
     * 
     * @param interfaceClass the interface
     * @param instance the implementation of the interfac
     * @param <T> the type of the interface
     */
    public <T> void register( Class<T> interfaceClass, T instance )
    {
        if( instance == null )
        {
            return;
        }
        // The lock makes the check for a missing list and the put one step, so two threads cannot
        // each create a list and lose one registration.
        synchronized( listsByInterface )
        {
            List<T> list = (List<T>)listsByInterface.get( interfaceClass );
            if( list == null )
            {
                list = new CopyOnWriteArrayList<>();
                listsByInterface.put( interfaceClass, list );
            }
            // Duplicates are not rejected; registering the same instance twice lists it twice.
            list.add( instance );
        }
        String interfaceName = interfaceClass.getName();
        String implementationName = instance.getClass().getName();
        LogManager.getConfigLogger().debug( "  - register " + interfaceName + ": " + implementationName ); //$NON-NLS-1$ //$NON-NLS-2$
        // Listeners are told outside the lock, so a listener may call back into this manager
        // without deadlock.
        notifyListeners( interfaceClass );
    }

    /**
     * Search the list of all manual registered implementation for an interface and remove this item.
     * 
     * @param interfaceClass the interface
     * @param instance the implementation of the interfac
     * @param <T> the type of the interface
     */
    public <T> void unregister( Class<T> interfaceClass, T instance )
    {
        if( instance == null )
        {
            return;
        }
        boolean result = false;
        synchronized( listsByInterface )
        {
            List<T> list = (List<T>)listsByInterface.get( interfaceClass );
            if( list != null )
            {
                // Removes only the first equal entry, so an instance registered twice stays once.
                result = list.remove( instance );
            }
        }
        String interfaceName = interfaceClass.getName();
        String implementationName = instance.getClass().getName();
        LogManager.getConfigLogger()
                  .debug( "  - remove " + interfaceName + ": " + implementationName + (result ? "" : " failed") );
        if( result )
        {
            // Listeners are only told when something was really removed.
            notifyListeners( interfaceClass );
        }
    }

    /**
     * Resolve all static and dynamically registered extensions for the given interface.
     * 
     * @param interfaceClass an interface to search for
     * @return list of all implementation found. Never null.
     */
    @Nonnull
    public <T> List<T> get( @Nonnull Class<T> interfaceClass )
    {
        // Static extensions come first and dynamic ones after, and the returned list is changed in
        // place by addAll.
        List<T> result = ServerPluginManager.getInstance().collectExtensions( interfaceClass );
        // Read without the lock; the concurrent map and copy-on-write list give a consistent
        // snapshot.
        List<T> dynamic = (List<T>)listsByInterface.get( interfaceClass );
        if( dynamic != null )
        {
            result.addAll( dynamic );
        }
        if( LogManager.getConfigLogger().isDebug() )
        {
            LogManager.getConfigLogger()
                      .debug( "get dynamic extensions for: " + interfaceClass.getName() + " (" + result.size() + ")" );
        }
        return result;
    }

    /**
     * Same as {@link #get(Class)} but returns one instance identified by the name. If no instance is found with this
     * name, this method can search again for the instance 'default'. If this name is not available to this method
     * throws an {@link IllegalStateException}.
     * 
     * @param instanceKey a the instance name
     * @param useDefault to <code>true</code> a default instance can be returned
     * @return the first instance with this name
     * @throws IllegalStateException if no instance can be resolved with {@link NamedExtension#getName()} equals to
     *             <b>instanceKey</b> or the default could not be returned.
     */
    @Nonnull
    public <T extends NamedExtension> T getSingleInstanceByName( @Nonnull Class<T> interfaceClass,
                                                                 @Nullable String instanceKey,
                                                                 boolean useDefault )
        throws IllegalStateException
    {
        return ServerPluginManager.findNamedExtension( get( interfaceClass ), interfaceClass, instanceKey, useDefault );
    }

    /**
     * Register a {@link DynamicExtensionListener} to get notified if an extension was registered or unregistered. The
     * listener will be notified during registration or during de-registration.
     * 
     * @param interfaceClass the interface for the listener
     * @param listener the listener that must be notified if the found extensions are changed
     * @see {@link #unregister(Class, Object)},
     *      {@link #unregisterListener(Class, DynamicExtensionListener)}
     */
    public <T> void registerListener( @Nonnull Class<T> interfaceClass, @Nonnull DynamicExtensionListener<T> listener )
    {
        // This check-then-put is not atomic, so two concurrent first registrations for one
        // interface can drop one listener.
        CopyOnWriteArrayList<DynamicExtensionListener> notificationList = listenersByInterface.get( interfaceClass );
        if( notificationList == null )
        {
            notificationList = new CopyOnWriteArrayList<>();
            listenersByInterface.put( interfaceClass, notificationList );
        }
        notificationList.add( listener );
    }

    /**
     * De-registers a listener.
     * 
     * @param interfaceClass the class for the listener
     * @param listener the listener that should be removed
     */
    public <T> void unregisterListener( @Nonnull Class<T> interfaceClass, @Nonnull DynamicExtensionListener listener )
    {
        List<?> notificationList = listenersByInterface.get( interfaceClass );
        if( notificationList != null )
        {
            notificationList.remove( listener );
        }
    }

    /**
     * Notifies the listeners of all interfaces that have registered listeners.
     */
    void notifyAllListeners()
    {
        for( Class<?> interfaceName : listenersByInterface.keySet() )
        {
            notifyListeners( interfaceName );
        }
    }

    /**
     * Fire notification for listeners under a given interface class name.
     * 
     * @param interfaceClass defines which interface must have notified
     */
    private <T> void notifyListeners( @Nonnull Class<T> interfaceClass )
    {
        // Notifications only go out in the INIT state; changes in any other state tell no
        // listener.
        if( ServerPluginManager.getInstance().getState() == ServerPluginManager.ServerPluginManagerState.INIT )
        {
            List<?> notificationList = listenersByInterface.get( interfaceClass );
            if( notificationList != null && !notificationList.isEmpty() )
            {
                // Every listener gets the full current list of static and dynamic extensions, not
                // only the changed item.
                List<T> result = get( interfaceClass );
                for( DynamicExtensionListener<T> listener : (List<DynamicExtensionListener<T>>)notificationList )
                {
                    listener.valuesChanged( result );
                }
            }
        }
    }

    /**
     * @param inteface a interface class
     * @return the list of all registered implementation for instances of this interface
     */
    @Nullable
    <T> List<T> getRegisteredInstances( @Nonnull Class<T> inteface )
    {
        // Returns the live dynamic list or null, without the static extensions.
        return (List<T>)listsByInterface.get( inteface );
    }

    /**
     * Get all instances of the interface that are registered statically. The result is only calculated on request time.
     * 
     * @param interfaceClass the class of the interface
     * @return all static registered instances.
     */
    @Nonnull
    public <T> List<T> getStaticRegistered( @Nonnull Class<T> interfaceClass )
    {
        return ServerPluginManager.getInstance().collectExtensions( interfaceClass );
    }
}
