package com.inet.persistence;

import com.inet.annotations.InternalApi;
import com.inet.config.ConfigurationManager;
import com.inet.error.ErrorCode;
import com.inet.id.GUID;
import com.inet.lib.io.URLProtocolManager;
import com.inet.lib.util.StringFunctions;
import com.inet.logging.LogManager;
import com.inet.persistence.file.FilePersistence;
import com.inet.persistence.file.FilePersistenceFactory;
import com.inet.persistence.spi.PersistenceFactory;
import com.inet.persistence.spi.PersistencePreferences;
import com.inet.persistence.spi.PersistenceURI;
import com.inet.persistence.spi.PersistenceURLHandler;
import com.inet.persistence.spi.WrappedPeferences;
import com.inet.thread.ServerLock;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ForkJoinPool;
import java.util.prefs.Preferences;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.SuppressFBWarnings;

/**
 * A persistence provider.
 */
@InternalApi
public interface Persistence
{
    /**
     * Access to the Instance.
     * 
     * @return Instance
     */
    public static Persistence getInstance()
    {
        return Singleton.getOrCreateInstance();
    }

    /**
     * Access to the instance that uses the recovery configuration if one is set.
     * 
     * @return Instance
     */
    public static Persistence getRecoveryEnabledInstance()
    {
        return Singleton.getOrCreateRecoveryInstance();
    }

    /**
     * Reset the singleton storages. Use this to reload and configuration and for maintenance only. You should ensure
     * that no other can use the storage. This method can only be called within the MaintenanceMode.IN_PROGRESS
     */
    public static void reset()
    {
        // Holds the same lock as instance creation, so a reset cannot interleave with a lazy
        // initialization in progress.
        synchronized( Singleton.class )
        {
            // Only allowed in IN_PROGRESS, so the references are cleared while no listener should
            // still be using the persistence.
            if( MaintenanceMode.getState() != MaintenanceMode.IN_PROGRESS )
                throw new IllegalStateException( "Reset outside the maintenance mode." );
            // The next getInstance or getRecoveryEnabledInstance call builds a new instance from
            // the current configuration.
            Singleton.instance = null;
            Singleton.recoveryInstance = null;
        }
    }

    /**
     * mandatory UID for cluster persistence
     * 
     * @return uid
     */
    @Nullable
    default String getUID()
    {
        return null;
    }

    /**
     * Access the file for this root directory.
     * 
     * @param path to the child
     * @return file reference
     * @throws NullPointerException if path is null
     * @throws IllegalArgumentException if path contains wrong characters
     */
    @Nonnull
    PersistenceEntry resolve( String path ) throws NullPointerException, IllegalArgumentException;

    /**
     * Test whether the persistence is located in the file system.
     * 
     * @return true, if the persistence entries are files.
     */
    public static boolean isFilePersistence()
    {
        return PersistenceURI.isFilePersistence();
    }

    /**
     * Create a Preferences for the persistence implementation.
     * 
     * @param user true for {@link Preferences#userRoot()}, else {@link Preferences#systemRoot()} for the system root.
     * @return Preferences object
     */
    @Nonnull
    public static Preferences getPreferences( boolean user )
    {
        // File persistence keeps the JDK preferences store, wrapped; any other persistence stores
        // preferences in its own entries.
        if( isFilePersistence() )
            return new WrappedPeferences( user ? Preferences.userRoot() : Preferences.systemRoot() );
        else
            return new PersistencePreferences( Persistence.getInstance(), user );
    }

    /**
     * Persistent access to an event log.
     * 
     * @param reference to the event log queue
     * @return the event log
     */
    @Nonnull
    EventLogPersistence getEventLogPersistence( String reference );

    /**
     * Add an listener {@link PersistenceListener} to the Persistence. This method ensures, that only unique listeners
     * will be added. At this time this method can be called once for each class.
     *
     * @param <T> Type of event the listener can handle
     * @param listener listener
     */
    public <T> void registerListener( @Nonnull PersistenceListener<T> listener );

    /**
     * Send a new event of the type T to the Persistence. Note that all handles are set before and not after the event
     * will sent. To send an event and receive it you must send first and than add the handle.
     * 
     * @param <T> the type of the value
     * @param value to send
     */
    public <T> void sendEvent( @Nonnull T value );

    /**
     * Count the number of child nouns for this node.
     * 
     * @return number of children
     */
    int getNodeCount();

    /**
     * Create a IndexPersistence based on the this configuration with the give index name.
     * 
     * @param <ID> type of the ids
     * @param indexName name of the index
     * @return the configured index for this persistence
     */
    public <ID> SearchIndexPersistence<ID> getSearchIndexPersistence( @Nonnull String indexName );

    /**
     * Lock an object with the given key. If key is the same for different Persistence implementation this locks will
     * disturb. Should return null on timeout or other errors.
     * <p>
     * Locks should be closed in the current Thread.
     * 
     * @param key identifier
     * @return Lock object returns null on timeout or by errors
     */
    @Nullable
    ServerLock tryLock( @Nonnull String key );

    /**
     * Lock an object with the given key. If key is the same for different Persistence implementation this locks will
     * disturb. Should return null on timeout or other errors.
     * <p>
     * Locks should be closed in the current Thread.
     * 
     * @param key identifier
     * @return Lock object returns null on timeout or by errors
     */
    @Nullable
    default ServerLock tryLock( @Nonnull GUID key )
    {
        // Locks on the GUID's string form, so it shares the lock space with string keys that have
        // the same text.
        return tryLock( key.toString() );
    }

    /**
     * Lock an object with the given key. If key is the same for different Persistence implementation this locks will
     * disturb. Should return null on timeout or other errors.
     * <p>
     * Locks should be closed in the current Thread.
     * 
     * @param key identifier
     * @return Lock object returns null on timeout or by errors
     */
    @Nullable
    default ServerLock tryLock( @Nonnull Class key )
    {
        // Uses the fully qualified class name as the key, so it collides with a string lock on
        // that same name.
        return tryLock( key.getName() );
    }

    /**
     * Lock an object with the given key. If key is the same for different Persistence implementation this locks will
     * disturb. Should return null on timeout or other errors. The read lock implementation in the persistence should
     * not prevent other read locks. If this is not possible than the write locks are ok.
     * <p>
     * Locks should be closed in the current Thread.
     *
     * @param key identifier
     * @return Lock object returns null on timeout or by errors
     */
    @Nullable
    ServerLock tryReadLock( @Nonnull String key );

    /**
     * Lock an object with the given key. If key is the same for different Persistence implementation this locks will
     * disturb. Should return null on timeout or other errors. This lock must ensure that all read and write locks must wait
     * until this lock is closed. If this lock is called several times then the next are optional. The first ensures that
     * you cannot get any other lock.
     * <p>
     * Locks should be closed in the current Thread.
     *
     * @param key identifier
     * @return Lock object returns null on timeout or by errors
     */
    @Nullable
    ServerLock tryWriteLock( @Nonnull String key );

    /**
     * Holds the lazily created persistence instances.
     */
    abstract static class Singleton
    {

        /**
         * Volatile, so the unsynchronized first read in getOrCreateInstance sees only a fully
         * constructed instance.
         */
        private static volatile Persistence instance;

        private static volatile Persistence recoveryInstance;

        /**
         * Runs when Singleton is first used, so "persistence" URLs, as built by
         * PersistenceEntry.toURL, can be opened from then on.
         */
        static
        {
            // register the persistence URL handler before any URLConnection is used
            URLProtocolManager.register( "persistence", new PersistenceURLHandler() );
        }

        /**
         * Double-checked lazy creation: the fast path skips the lock, and the second check under
         * the lock keeps creation to a single instance.
         */
        static Persistence getOrCreateInstance()
        {
            Persistence result = Singleton.instance;
            if( result == null )
            {
                synchronized( Singleton.class )
                {
                    if( Singleton.instance == null )
                    {
                        Singleton.instance = createPersistence( false );
                    }
                    result = Singleton.instance;
                }
            }
            return result;
        }

        /*
         * persistence which uses the recovery configuration if one is set, else the standard persistence.
         */
        static Persistence getOrCreateRecoveryInstance()
        {
            // Without a recovery configuration this ends up as the same object as the standard
            // instance.
            Persistence result = Singleton.recoveryInstance;
            if( result == null )
            {
                synchronized( Singleton.class )
                {
                    if( Singleton.recoveryInstance == null )
                    {
                        Singleton.recoveryInstance = createPersistence( true );
                    }
                    result = Singleton.recoveryInstance;
                }
            }
            return result;
        }

        @Nonnull
        @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "No user input is used" )
        private static Persistence createPersistence( boolean recovery )
        {
            // Both values are read on every creation, so a reset picks up configuration changes.
            String persistenceURI = PersistenceURI.getPersistenceURI();
            String recoveryConfiguration = ConfigurationManager.getRecoveryConfiguration();
            // Recovery is requested but not configured, so the standard instance is reused. This
            // nested call takes the class lock again, which Java allows because the lock is
            // reentrant.
            if( recovery && recoveryConfiguration == null )
            {
                // standard persistence from current config
                return getOrCreateInstance();
            }
            // While a recovery configuration is set, the standard instance is forced onto the file
            // persistence with the default settings.
            if( !recovery && (recoveryConfiguration != null) )
            {
                // no use of persistence because of recovery mode
                persistenceURI = null;
            }
            try
            {
                // An empty or null URI selects the file persistence; only recovery passes the
                // recovery configuration to the factory.
                if( StringFunctions.isEmpty( persistenceURI ) )
                {
                    FilePersistence persistence = FilePersistenceFactory
                            .createFilePersistenceFactory( recovery ? recoveryConfiguration : null )
                            .createInstance();
                    logMessage( "Persistence: " + persistence.getPersistenceFolder() );
                    return persistence;
                }
                else
                {
                    ClassLoader classLoader = Singleton.class.getClassLoader();
                    if( classLoader == null )
                    {
                        //direkt from jre, it never happen
                        classLoader = ClassLoader.getSystemClassLoader();
                    }
                    // Every .jar in the persistence library directory is added to a child loader
                    // of this class's loader. If the directory does not exist, only the parent
                    // loader is searched.
                    List<URL> urlList = new ArrayList<>();
                    File libs = new File( PersistenceURI.getPersistenceLibDir() );
                    File[] files = libs.listFiles();
                    if( files != null )
                    {
                        for( File file : files )
                        {
                            if( file.getName().toLowerCase().endsWith( ".jar" ) )
                            {
                                try
                                {
                                    urlList.add( file.toURI().toURL() );
                                }
                                catch( MalformedURLException e )
                                {
                                    // ignore it.
                                }
                            }
                        }
                    }
                    // This class loader is never closed, because the created persistence may keep
                    // loading classes from it.
                    ClassLoader ucl = new URLClassLoader( urlList.toArray( new URL[urlList.size()] ), classLoader );
                    ServiceLoader<PersistenceFactory> loader = ServiceLoader.load( PersistenceFactory.class, ucl );
                    List<String> loadedFactories = new ArrayList<String>();
                    Persistence persistence = null;
                    Throwable throwable = null;
                    Iterator<PersistenceFactory> iterator = loader.iterator();
                    // errors of loading or creating a factory are remembered and the next factory is tried
                    do
                    {
                        try
                        {
                            if( !iterator.hasNext() )
                                break;
                            PersistenceFactory factory = iterator.next();
                            loadedFactories.add( factory.getClass().getName() );
                            persistence = factory.createPersistence( persistenceURI );
                        }
                        catch( Throwable th )
                        {
                            throwable = th;
                            th.printStackTrace( System.err );
                        }
                    }
                    while( persistence == null );
                    // Reached when no factory was found or all of them failed. The error lists the
                    // URI, the jars searched and the factories found.
                    if( persistence == null )
                    {
                        Error error = new Error(
                                "No Persistence loaded for config: " + persistenceURI + "\n" +
                                        "\tsearch in libraries: " + urlList + "\n" +
                                        "\tfound factories: " + loadedFactories );
                        if( throwable != null )
                            error.addSuppressed( throwable );
                        throw error;
                    }
                    logMessage( "Persistence: " + persistenceURI );
                    return persistence;
                }
            }
            catch( Throwable th )
            {
                // Any failure is printed and rethrown unchanged through ErrorCode.throwAny; the
                // return statement is only there for the compiler.
                th.printStackTrace( System.err );
                ErrorCode.throwAny( th );
                return null;
            }
        }

        /**
         * The call to getCurrent blocks the pool thread until the configuration is available, so
         * the log goes to the configured targets.
         */
        private static void logMessage( final Object message )
        {
            // log asynchronously after the configuration is available
            ForkJoinPool.commonPool().execute( () -> {
                ConfigurationManager.getInstance().getCurrent();
                try
                {
                    Thread.sleep( 10 );
                }
                catch( Exception ex )
                {
                    //ignore it
                }
                LogManager.getLogger( "Persistence" ).info( message );
                LogManager.getConfigLogger().info( message );
            } );
        }
    }

}
