package com.inet.adhoc.server;

import com.inet.adhoc.base.model.PasswordData;
import com.inet.adhoc.io.IPathResolver;
import com.inet.adhoc.io.IRequestHandler;
import com.inet.adhoc.io.IRequestHandlerFactory;
import com.inet.adhoc.server.cache.AHCache;
import com.inet.adhoc.server.cache.AHCache.ChannelContainer;
import com.inet.adhoc.server.cache.impl.hdstore.DirectoryLayoutStorage;
import com.inet.adhoc.server.cache.impl.permissions.DefaultPermissionsFactory;
import com.inet.adhoc.server.cache.impl.repostore.RepositoryLayoutStorage;
import com.inet.adhoc.server.cache.impl.resourcestore.ResourceLayoutStorage;
import com.inet.adhoc.server.cache.impl.upload.MemoryUploadCache;
import com.inet.adhoc.server.cache.impl.upload.TempFileUploadCache;
import com.inet.adhoc.server.cache.impl.userstore.DirectoryUserStore;
import com.inet.adhoc.server.cache.impl.userstore.RepositoryUserStore;
import com.inet.adhoc.server.cache.intf.CacheAccessPolicy;
import com.inet.adhoc.server.cache.intf.LayoutStorage;
import com.inet.adhoc.server.cache.intf.PermissionsFactory;
import com.inet.adhoc.server.cache.intf.UploadCache;
import com.inet.adhoc.server.cache.intf.UserStoreFactory;
import com.inet.adhoc.server.cache.webuser.DefaultWebUserProvider;
import com.inet.adhoc.server.cache.webuser.WizardWebUserProvider;
import com.inet.adhoc.server.io.RequestProcessor;
import com.inet.adhoc.server.io.ServerRequestHandler;
import com.inet.annotations.InternalApi;
import com.inet.classloader.BaseLocator;
import com.inet.config.ConfigKey;
import com.inet.config.Configuration;
import com.inet.config.ConfigurationChangeEvent;
import com.inet.config.ConfigurationChangeListener;
import com.inet.config.ConfigurationManager;
import com.inet.config.ConfigurationModificationEvent;
import com.inet.plugin.ServerPluginManager;
import com.inet.report.BaseUtils;
import com.inet.report.PropertiesChecker;
import com.inet.report.repository.Repository;
import com.inet.report.repository.RepositoryChangeListener;
import com.inet.report.repository.RepositoryManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.management.ServiceNotFoundException;

/**
 * Implementation of the adhoc request handler factory.
 */
@InternalApi
public class AHRequestHandlerFactory extends IRequestHandlerFactory {

    private AHCache cacheManager;

    // 0 = internal, 1 = HD directory, 2 = repository, 3 = custom layout storage, -1 = not set
    private int storageMode = -1;
    private String storeLocation;
    private String repositoryName;

    private String userStoreLocation;

    private boolean uploadCacheActive;

    private UploadCache uploadCache;

    private final boolean wizardMode;

    private Thread updateThread;

    private IPathResolver pathResolver = new DefaultPathResolver();

    private String realPath = pathResolver.getRealPath( "" );

    private Object repositoryManager;

    private Object repositoryListener;

    private boolean dataViewsEnabled = true;

    private PermissionsFactory permissionsFactory;

    private PropertiesChecker propertiesChecker;

    /**
     * The handlers are weak keys, so a request handler no longer referenced elsewhere drops out of
     * the register and is no longer refreshed. All access is synchronized on this map.
     */
    private final WeakHashMap<ServerRequestHandler, RequestEntry> requestHandlers = new WeakHashMap<ServerRequestHandler, RequestEntry>();

    private UserStoreFactory userStorage;

    private LayoutStorage layoutStorage;

    private boolean passwordCheckEnabled = true;

    private ConfigurationListener configurationListener;

    /**
     * Creates a new instance of the adhoc request handler factory.
     *
     * @param wizardMode true to create a factory for wizards, false to create the default factory
     */
    private AHRequestHandlerFactory( boolean wizardMode )
    {
        this.wizardMode = wizardMode;
        // Wizards use a fixed internal templates store and a "wizardSessions" directory user store
        // without uploads, and never register a configuration listener.
        if( wizardMode )
        {
            cacheManager = new AHCache( new WizardWebUserProvider() );
            cacheManager.setDataViewsEnabled( false ); // no data views for wizards
            // At this point storageMode is -1, so the internal store is always applied here.
            applyDataLocation( 0, "templates/", null );
            applyUserStorage( "true", "wizardSessions", false, null );

            cacheManager.setDataViewsEnabled( false );
            permissionsFactory = null; // no permissions checks for wizards
        }
        else
        {
            permissionsFactory = new DefaultPermissionsFactory();

            configurationListener = new ConfigurationListener();
            ConfigurationManager.getInstance().addConfigurationChangeListener( configurationListener );
            init();
        }

    }

    private void init()
    {
        // The first configuration is applied on the constructing thread, so a non-wizard factory
        // has its cache before the constructor returns.
        new ReloadTask( ConfigurationManager.getInstance().getCurrent() ).run();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void finalize() throws Throwable
    {
        if( configurationListener != null )
        {
            ConfigurationManager configManager = ConfigurationManager.getInstance();
            if( configManager != null )
            {
                configManager.removeConfigurationChangeListener( configurationListener );
            }
        }
    }

    /**
     * Called after the configuration has been changed (or should be set for the first time).
     *
     * @param config The server configuration.
     */
    private void applyConfiguration( Configuration config )
    {
        // Each full apply creates a new cache manager, and the storage settings are then pushed
        // into it. The storage methods skip the cache calls while cacheManager is null.
        cacheManager = new AHCache( new DefaultWebUserProvider() );
        applyStorageConfig( config );

        applyLayoutStorage( config );

        cacheManager.setDataViewsEnabled( dataViewsEnabled );

        refreshHandlers();

    }

    /**
     * If the handler register is changed, all used handler need a new cache or the cache has to be adapted.
     */
    private void refreshHandlers()
    {
        // This runs under the register lock so handlers cannot be added during the walk. Every
        // handler gets a new container from the current cache manager and a fresh policy from the
        // current permissions factory.
        synchronized( requestHandlers )
        {
            try
            {
                for( Map.Entry<ServerRequestHandler, RequestEntry> entry : requestHandlers.entrySet() )
                {
                    ServerRequestHandler requestHandler = entry.getKey();
                    RequestEntry requestEntry = entry.getValue();
                    if( requestHandler != null && requestEntry != null )
                    {
                        if( cacheManager == null )
                        {
                            requestHandler.setContainer( null );
                        }
                        else
                        {
                            CacheAccessPolicy policy = permissionsFactory != null ? permissionsFactory.createPolicy() : null;
                            ChannelContainer cache = cacheManager.getContainer( requestEntry.handler, requestEntry.handler.getUserLocale(), policy );
                            requestHandler.setContainer( cache );
                        }
                    }
                }
            }
            catch( Throwable t )
            {
                if( BaseUtils.isError() )
                {
                    BaseUtils.error( t );
                }
            }
        }
    }

    /**
     * Prepares the user storage (HD store or repository) and the upload cache.
     *
     * @param config The server configuration
     */
    private void applyStorageConfig( final Configuration config )
    {
        String saveDef = config.get( ConfigKey.ADHOC_SAVE_ENABLED.getKey() );
        boolean upload = Boolean.parseBoolean( config.get( ConfigKey.ADHOC_UPLOAD_ENABLED.getKey(), ConfigKey.ADHOC_UPLOAD_ENABLED.getDefault() ) );

        applyUserStorage( saveDef, config.get( ConfigKey.ADHOC_SAVE_DIRECTORY.getKey() ), upload, config.get( ConfigKey.ADHOC_UPLOAD_SIZELIMIT.getKey(), ConfigKey.ADHOC_UPLOAD_SIZELIMIT.getDefault() ) );
    }

    /**
     * Sets the user store to HD store, repository store or a custom user store.
     *
     * @param saveDef if not a custom store, this parameter decides which user storage is used
     * @param filePath location of the HD directory
     * @param upload if true, activates the user file upload
     * @param size size limit for a single file
     */
    private void applyUserStorage( String saveDef, final String filePath, boolean upload, String size )
    {
        // look for a custom user store
        if( userStorage != null )
        {
            if( cacheManager != null )
            {
                cacheManager.setUserStoreFactory( userStorage );
            }
        }

        else if( "true".equalsIgnoreCase( saveDef ) )
        {
            // The directory store is only rebuilt when the path differs from the last applied one.
            // A null path leaves the current store untouched.
            if( filePath != null && !filePath.equals( userStoreLocation ) ) // Dont set the same location
            {
                File adhocDir = new File( filePath );
                if( cacheManager != null )
                {
                    cacheManager.setUserStoreFactory( new DirectoryUserStore( adhocDir ) );
                }
                userStoreLocation = filePath;
            }
        }
        else if( repositoryPluginLoaded && "repo".equalsIgnoreCase( saveDef ) )
        {
            if( cacheManager != null )
            {
                cacheManager.setUserStoreFactory( new RepositoryUserStore() );
            }

            userStoreLocation = null;
        }
        else
        {
            if( cacheManager != null )
            {
                cacheManager.setUserStoreFactory( (UserStoreFactory)null );
            }
            userStoreLocation = null;
        }

        // only reload the upload cache if it gets (or had been) activated
        if( upload )
        {
            // The upload cache is created only on the switch from inactive to active. An active
            // cache keeps its content across reloads, and only its size limit is updated.
            if( !uploadCacheActive )
            {
                try
                {
                    // TempFileUploadCache signals with IllegalStateException when it cannot be
                    // used; the memory cache then takes its place.
                    uploadCache = new TempFileUploadCache();
                }
                catch( IllegalStateException e )
                {
                    // fallback if the tempfile cache can not be used
                    BaseUtils.error( "AHCache can not use the tempfile cache. Fallback to memory." );
                    uploadCache = new MemoryUploadCache();
                }
                if( cacheManager != null )
                {
                    cacheManager.setUploadCache( uploadCache );
                }

                uploadCacheActive = true;
            }
            // The configured size is in kilobytes; for example, the default of 100 gives 102400
            // bytes. A value that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            int maxSize = size != null ? Integer.valueOf( size ).intValue() : 100;
            uploadCache.setMaxSize( maxSize * 1024 ); // limit expect size in byte
        }
        else
        {
            // Turning uploads off detaches the cache from the cache manager and drops it. A later
            // activation creates a fresh one.
            if( uploadCacheActive )
            {
                if( cacheManager != null )
                {
                    cacheManager.setUploadCache( (UploadCache)null );
                }

                uploadCacheActive = false;
                uploadCache = null;
            }
        }
    }

    /**
     * Prepares the template storage (HD store, resource store, or repository).
     *
     * @param config The server configuration
     */
    private void applyLayoutStorage( final Configuration config )
    {
        // A custom layout storage (mode 3) overrides the configured data location. It only has to
        // be handed to a newly created cache manager.
        if (storageMode == 3 && layoutStorage != null) {
            if( cacheManager != null )
            {
                cacheManager.setLayoutStorage( layoutStorage );
            }
            return;
        }

        String modeStr = config.get(ConfigKey.ADHOC_DATALOCATION_TYPE.getKey(), ConfigKey.ADHOC_DATALOCATION_TYPE.getDefault());
        // A missing or non-numeric data location type falls back to mode 0, the internal templates
        // store.
        int mode = 0;
        if (modeStr != null) {
            try {
                mode = Integer.parseInt(modeStr);
            } catch (NumberFormatException ignore) {
            }
        }
        applyDataLocation(mode, config.get(ConfigKey.ADHOC_DATALOCATION_DIRECTORY.getKey()), config.get(ConfigKey.ADHOC_DATALOCATION_ROOT.getKey(), ConfigKey.ADHOC_DATALOCATION_ROOT.getDefault()));
    }

    /**
     * Sets the storage according to the mode.
     *
     * @param mode the storage mode
     * @param location the HD directory
     * @param dbProperties the root used for the repository storage
     */
    private void applyDataLocation( int mode, String location, String dbProperties )
    {

        //only reload the cache if something changes
        if( storageMode != mode || storageMode == 1
            || (mode == 2
                && (repositoryName != null ? !repositoryName.equals( dbProperties ) : dbProperties != null)) )
        {
            Object storeInstance = null;
            switch( mode )
            {
                case 0:
                    com.inet.plugin.fs.ResourceFile resourceDir = BaseLocator.getBaseDirectory();
                    if( resourceDir != null )
                    {
                        com.inet.plugin.fs.ResourceFile resourceDirTmpl = resourceDir.createChild( "templates" );
                        storeInstance = resourceDirTmpl;
                        location = resourceDirTmpl.getAbsolutePath();
                    }
                    else
                    {
                        location = pathResolver.getRealPath( "templates/" );
                    }
                    if( BaseUtils.isDebug() )
                    {
                        BaseUtils.debug( "Internal dir: " + location );
                        BaseUtils.debug( "Internal by code: " + getClass().getProtectionDomain().getCodeSource().getLocation() );
                    }

                // Mode 0 has no break and falls through into this case. The internal templates
                // location worked out above is applied by the same code as a configured HD
                // directory, and storeInstance decides between the resource store and the plain
                // directory store.
                case 1:
                    if( storeLocation != null && storeLocation.equals( location ) )
                    {
                        // This return also skips the storageMode assignment at the end. The mode
                        // only stays as it was when the location is unchanged.
                        return; //Dont set the same location
                    }
                    storeLocation = location;
                    if( cacheManager != null )
                    {
                        if( storeInstance != null )
                        {
                            layoutStorage = new ResourceLayoutStorage( (com.inet.plugin.fs.ResourceFile) storeInstance );
                            cacheManager.setLayoutStorage( layoutStorage );
                        }
                        else if( location != null )
                        {
                            File adhocDir = new File( location );

                            layoutStorage = new DirectoryLayoutStorage( adhocDir );
                            cacheManager.setLayoutStorage( layoutStorage );
                        }
                        else
                        {
                            cacheManager.clear();
                        }
                    }
                    // On leaving repository mode the repository listener is detached, so
                    // repository events no longer replace the layout storage.
                    if( repositoryManager != null )
                    {
                        ((RepositoryManager)repositoryManager).removeRepositoryChangeListener( (RepositoryChangeListener)repositoryListener );
                    }
                    break;
                case 2:
                    if( repositoryPluginLoaded )
                    {
                    RepositoryManager manager = RepositoryManager.getInstance();
                    repositoryManager = manager;
                    // One listener instance is reused, so repeated switches to mode 2 register the
                    // same object rather than a new one each time.
                    if( repositoryListener == null )
                    {
                        repositoryListener = new RepositoryListener();
                    }
                    manager.addRepositoryChangeListener( (RepositoryChangeListener)repositoryListener );
                    Repository repository = manager.getActiveRepository();
                    location = null;
                    if( repository != null )
                    {
                        location = repository.getLocation().toString();
                    }
                    // The repository store is rebuilt only if the repository location, the root,
                    // or the mode has changed since the last time it was applied.
                    if( (location != null ? !location.equals( storeLocation )
                        : storeLocation != null) || (repositoryName != null ? !repositoryName.equals( dbProperties )
                            : dbProperties != null) || storageMode != mode )
                    {
                        storeLocation = location;
                        repositoryName = dbProperties;
                        if( cacheManager != null )
                        {
                            layoutStorage = new RepositoryLayoutStorage( dbProperties );
                            cacheManager.setLayoutStorage( layoutStorage );
                        }
                    }
                    }
                    else
                    {
                        //do nothing (repository plugin not available)
                        storeLocation = null;
                        repositoryName = dbProperties;
                    }
            }

            storageMode = mode;
        }
    }

    private class ReloadTask implements Runnable {

        private final Configuration configuration;

        public ReloadTask( Configuration configuration )
        {
            this.configuration = configuration;
        }

        @Override
        public void run()
        {
            // we are running in another thread -> synchronize it with AHRequestHandlerFactory.this
            Thread waitForThread;
            synchronized( AHRequestHandlerFactory.this )
            {
                waitForThread = updateThread;
                updateThread = Thread.currentThread();
            }

            // If there is a reconfiguration in progress then wait until it is done.
            if( waitForThread != null )
            {
                try
                {
                    waitForThread.join();
                }
                catch( InterruptedException e )
                {
                    return;
                }
            }

            // The first reload builds the whole cache through applyConfiguration. Later reloads
            // only adapt the layout and user storage of the existing cache, so handlers keep their
            // containers.
            if( cacheManager == null )
            {
                applyConfiguration( configuration );
            }
            else
            {
                applyLayoutStorage( configuration );
                if( !wizardMode )
                {
                    applyStorageConfig( configuration );
                }
            }

            synchronized( AHRequestHandlerFactory.this )
            {
                // Only clear the marker if no later task has taken over. Otherwise a newer task
                // would lose its predecessor link.
                if( updateThread == Thread.currentThread() )
                {
                    updateThread = null;
                }
            }
        }

    }

    /**
     * Two paths count as the same when they differ only by a trailing "/", "\", "/." or "\."; for
     * example, "/srv/app/." and "/srv/app" match.
     */
    private boolean samePath(String p1, String p2) {
        return p1 == null? p2 == null : normalizePath(p1).equals(normalizePath(p2));
    }

    private String normalizePath(String s) {
        if (s == null) {
            return s;
        }
        // The "." suffix is removed first, so a path like "dir/." ends as "dir" after the
        // separator is removed too.
        if (s.endsWith("\\.") || s.endsWith("/.")) {
            s = s.substring(0, s.length() - 2);
        }
        if (s.endsWith("\\") || s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Provides the <code>AHRequestHandlerFactory</code> with a path resolver, that resolves relative paths of files to absolute paths.
     *
     * @param pathResolver the path resolver.
     */
    public void updatePathResovler( IPathResolver pathResolver )
    {
        // A null resolver, or one resolving to the same root, changes nothing.
        if( pathResolver == null || samePath( realPath, pathResolver.getRealPath( "" ) ) )
        {
            return;
        }
        this.pathResolver = pathResolver;
        realPath = pathResolver.getRealPath( "" );
        if( storageMode == 0 )
        {
            // force reconfiguration
            storageMode = Integer.MIN_VALUE;
            String location = storeLocation;
            storeLocation = null;
            applyDataLocation( 0, location, null );
        }
    }

    private static class DefaultPathResolver implements IPathResolver
    {

        @Override
        public String getRealPath( String path )
        {
            File f = new File( path );
            if( !f.isAbsolute() )
            {
                // A relative path is resolved against the working directory, so "" gives the
                // working directory followed by "/".
                return System.getProperty( "user.dir" ) + "/" + path;
            }
            return path;
        }
    }

    private static class RequestEntry
    {

        private UserSession handler;

        public RequestEntry( UserSession handler )
        {
            this.handler = handler;
        }

    }

    /**
     * A instance of this class must be created for each instance of <code>AHRequestHandlerFactory</code>. This class forwards the configuration changed event to the related factory.
     */
    private class ConfigurationListener implements ConfigurationChangeListener
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void configurationChanged( ConfigurationChangeEvent evt )
        {
            if( evt.isCurrentConfiguration() )
            {
                boolean reload = false;
                // Type 2 modifications reload only if an "adhoc." key changed; type 0 events
                // always reload. The reload runs on its own thread and uses the configuration
                // named by the event.
                if( evt.getType() == 2
                        && evt instanceof ConfigurationModificationEvent )
                {
                    ConfigurationModificationEvent modEvent = (ConfigurationModificationEvent) evt;
                    // only reconnect on relevant changes
                    if( hasAdhocSetting( modEvent.getChangedKeys() ) )
                    {
                        reload = true;
                    }
                }
                if( evt.getType() == 0 )
                {
                    reload = true;
                }
                if( reload )
                {
                    Configuration config = ConfigurationManager.getInstance().get( evt.getChangedConfigurationScope(), evt.getChangedConfigurationName() );
                    new Thread( new ReloadTask( config ) ).start();
                }
            }
        }
    }

    private class RepositoryListener implements RepositoryChangeListener
    {

        @Override
        public void repositoryChanged( EventType type, Repository repository )
        {
            // Repository events only matter while templates come from the repository. The storage
            // is rebuilt with the stored root so it follows the newly active repository.
            if( storageMode == 2 && cacheManager != null )
            {
                Repository current = RepositoryManager.getInstance().getActiveRepository();
                if( current != null )
                {
                    storeLocation = current.getLocation().toString();
                }
                else
                {
                    storeLocation = null;
                }
                cacheManager.setLayoutStorage( new RepositoryLayoutStorage( repositoryName ) );
            }
        }
    }

    /**
     * The plugin check is made once when the class is loaded; repository modes depend on it for
     * the whole lifetime of the class.
     */
    private final static boolean repositoryPluginLoaded = ServerPluginManager.getInstance().isPluginLoaded( "repository" );

    /**
     * Checks whether one of the changed properties is an adhoc.* property.
     *
     * @param adhocKeys Changed properties.
     * @return true if at least one of the properties is a adhoc property.
     */
    private boolean hasAdhocSetting( List<String> adhocKeys )
    {
        // A null or empty key list counts as having no adhoc setting.
        if( adhocKeys != null && adhocKeys.size() > 0 )
        {
            for( String key : adhocKeys )
            {
                if( key.startsWith( "adhoc." ) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a <code>IRequestHandlerFactory</code> that can create <code>IRequestHandler</code>s for generating adhoc reports.
     *
     * @param wizardMode if true, returns a factory for reports for the adhoc wizard.
     * @param shared if true, the factory is stored as the static instance and reused.
     *          If there is already a static factory available, then it will be used even if wizardMode is not the same.
     *          If false, a new factory is created.
     * @return A <code>IRequestHandlerFactory</code>
     */
    public static IRequestHandlerFactory getInstance( boolean wizardMode, boolean shared )
    {
        if( !shared )
        {
            return new AHRequestHandlerFactory( wizardMode );
        }

        // shared factory
        IRequestHandlerFactory factory = IRequestHandlerFactory.getStaticInstance();
        if( factory == null )
        {
            factory = new AHRequestHandlerFactory( wizardMode );
            IRequestHandlerFactory.setStaticInstance( factory );
        }
        return factory;
    }

    /**
     * Creates a request handler for the given locale without passwords.
     *
     * @param locale the locale of the request handler
     * @return the new request handler
     * @throws ServiceNotFoundException if the handler can not be created
     */
    public IRequestHandler createRequestHandler( Locale locale ) throws ServiceNotFoundException
    {
        return createRequestHandler( locale, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServerRequestHandler createRequestHandler( Locale locale, PasswordData passwordData ) throws ServiceNotFoundException
    {
        // The register must receive the finished ServerRequestHandler after construction, because
        // the processor needs the register before the handler exists.
        HandlerRegister registerTemp = new HandlerRegister();
        UserSession requestHandler = new DefaultUserSession(passwordData);
        requestHandler.setUserLocale( locale );
        CacheAccessPolicy policy = permissionsFactory != null ? permissionsFactory.createPolicy() : null;
        // Without a cache manager the handler is created with a null container.
        ChannelContainer cache = cacheManager != null ? cacheManager.getContainer( requestHandler, locale, policy ) : null;
        ServerRequestHandler result = new ServerRequestHandler( new RequestProcessor( registerTemp, cache, policy ), cache, locale, requestHandler );
        registerTemp.setRequestHandler( result );
        synchronized( requestHandlers ) {
            requestHandlers.put( result, new RequestEntry( requestHandler ) );
        }
        // The password check and properties checker settings are read at creation time, so later
        // changes to them do not affect handlers that already exist.
        result.getSession().getProperties().setProperty("allowPasswordCheck", Boolean.toString(passwordCheckEnabled));
        result.setPropertiesChecker( propertiesChecker );
        return result;
    }

    /**
     * Returns whether the cache is available.
     *
     * @return true if the cache is available
     */
    public boolean isServiceEnabled()
    {
        return cacheManager != null;
    }

    /**
     * Shuts down the cache.
     */
    public void shutDown()
    {
        if( cacheManager != null )
        {
            cacheManager.shutDown();
        }
    }

    /**
     * Restarts the cache.
     */
    public void restart()
    {
        if( cacheManager != null )
        {
            cacheManager.restart();
        }
    }

    /**
     * Enables or disables the data views.
     *
     * @param enabled true to enable the data views
     */
    public void setDataViewsEnabled( boolean enabled )
    {
        this.dataViewsEnabled = enabled;
        if( cacheManager != null )
        {
            cacheManager.setDataViewsEnabled( enabled );
        }
    }

    /**
     * Enables or disables the password check of newly created request handlers.
     *
     * @param enabled true to enable the password check
     */
    public void setPasswordCheckEnabled( boolean enabled )
    {
        this.passwordCheckEnabled = enabled;
    }

    /**
     * Waits until the cache has started.
     */
    public void waitForCacheStartup()
    {
        if( cacheManager != null )
        {
            try
            {
                // The short pause gives a reload that was just triggered a chance to start.
                // Requesting a throwaway container then blocks until the cache reports startup.
                Thread.sleep( 50 );
            }
            catch( InterruptedException e )
            {
                return;
            }
            cacheManager.getContainer( new DefaultUserSession(), Locale.getDefault(), null ).waitForStartup();
        }
    }

    /**
     * Sets a alternative user storage implementation. If this user storage is set, the adhoc properties for the user storage have no funtion.
     *
     * @param userStorage the alternative user storage to use.
     */
    public void setUserStorage( UserStoreFactory userStorage )
    {
        this.userStorage = userStorage;
        if( cacheManager != null )
        {
            if( userStorage != null )
            {
                cacheManager.setUserStoreFactory( userStorage );
            }
            else
            {
                // Clearing the custom user store re-applies the current configuration so the
                // configured store takes over again.
                userStoreLocation = null;
                Configuration scope = ConfigurationManager.getInstance().getCurrent();
                applyStorageConfig( scope );
            }
        }
    }

    /**
     * Sets a alternative template storage implementation. If this template storage is set, the adhoc storage properties have no funtion.
     *
     * @param layoutStorage the alternative template storage to use.
     */
    public void setLayoutStorage( LayoutStorage layoutStorage )
    {
        this.layoutStorage = layoutStorage;
        // Setting a custom layout storage switches to mode 3. Clearing it sets -1, so the next
        // applyDataLocation always differs from the configured mode and reloads.
        storageMode = layoutStorage != null ? 3 : -1;
        if( cacheManager != null )
        {
            if( layoutStorage != null )
            {
                cacheManager.setLayoutStorage( layoutStorage );
            }
            else
            {
                storeLocation = null;
                Configuration scope = ConfigurationManager.getInstance().getCurrent();
                applyLayoutStorage( scope );
            }
        }
    }

    /**
     * Returns the template storage in use.
     *
     * @return the template storage
     */
    public LayoutStorage getLayoutStorage()
    {
        // Before a cache manager exists, the locally held storage is reported instead.
        return cacheManager != null ? cacheManager.getLayoutStorage() : layoutStorage;
    }

    /**
     * Sets a alternative permissions implementation.
     *
     * @param permissionsFactory the alternative permissions implementation to use. Set null to use the default (no permissions checks for wizards).
     */
    public void setPermissionsFactory( PermissionsFactory permissionsFactory )
    {
        // A null argument restores the default: no policy for wizards, and
        // DefaultPermissionsFactory otherwise. Existing handlers get new policies immediately.
        if( permissionsFactory == null )
        {
            if( wizardMode )
            {
                this.permissionsFactory = null;
            }
            else
            {
                this.permissionsFactory = new DefaultPermissionsFactory();
            }
        }
        else
        {
            this.permissionsFactory = permissionsFactory;
        }
        refreshHandlers();
    }

    /**
     * Sets the properties checker for newly created request handlers.
     *
     * @param propertiesChecker the properties checker
     */
    public void setPropertiesChecker( PropertiesChecker propertiesChecker )
    {
        this.propertiesChecker = propertiesChecker;
    }
}
