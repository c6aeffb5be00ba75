package com.inet.adhoc.server;

import com.inet.adhoc.base.model.ValueAccessor;
import com.inet.adhoc.io.AdHocService;
import com.inet.adhoc.io.RequestProcessor;
import com.inet.adhoc.io.Translator;
import com.inet.adhoc.server.cache.AdHocCache;
import com.inet.adhoc.server.cache.impl.resourcestore.TemplateSource;
import com.inet.adhoc.server.cache.intf.CacheRootProvider;
import com.inet.adhoc.server.cache.intf.CacheUpdater;
import com.inet.adhoc.server.cache.intf.QueryCacheProvider;
import com.inet.adhoc.server.cache.webuser.AnonymousAccess;
import com.inet.adhoc.server.cache.webuser.PrivilegedAccess;
import com.inet.adhoc.server.io.CommandRouter;
import com.inet.adhoc.server.io.LocalEngineFactory;
import com.inet.designer.util.DesignerLog;
import com.inet.report.PropertiesChecker;

import java.io.File;
import java.util.Locale;
import java.util.WeakHashMap;

import javax.annotation.SuppressFBWarnings;
import javax.management.ServiceNotFoundException;

/**
 * The main server class of the AdHoc report designer. Use the static {@link #create(boolean, boolean)} method to create
 * a new instance of this class.
 */
public class AdHocServerProvider extends AdHocService {

    private AdHocCache cache;

    private int storageMode = -1;

    /**
     * Default translator resolves relative paths against the working directory until setTranslator
     * installs another one.
     */
    private Translator locator = new PathResolver();

    /**
     * Cached base path; setTranslator compares against it and returns early when a new translator
     * maps "" to the same location.
     */
    private String basePath = locator.translate( "" );

    private PropertiesChecker propertiesChecker;

    /**
     * Weak keys let an entry disappear once its LocalEngineFactory is no longer referenced elsewhere;
     * access is synchronized because a WeakHashMap is not thread safe.
     */
    private final WeakHashMap<LocalEngineFactory, EngineHolder> engineHolders = new WeakHashMap<LocalEngineFactory, EngineHolder>();

    private QueryCacheProvider cacheListener;

    private CacheRootProvider resourceStore;

    private boolean allowPasswordCheck = true;

    private AdHocServerProvider( boolean fullUser )
    {
        if( fullUser )
        {
            cache = new AdHocCache( new AnonymousAccess() );
        }
        else
        {
            cache = new AdHocCache( new PrivilegedAccess() );
        }
        // the data view is disabled in the server context
        cache.setDataViewEnabled( false );
        // The field starts at -1, so this first call never returns early and always installs the
        // template store.
        setStorageMode( 0 );
        updateCacheListener();
        cache.setDataViewEnabled( false );
    }

    /**
     * Passes the current user store provider to the cache.
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only admin set the directory" )
    private void updateCacheListener()
    {
        if( cacheListener != null )
        {
            if( cache != null )
            {
                cache.setUserStoreProvider( cacheListener );
            }
        }
        else
        {
            if( cache != null )
            {
                cache.setUserStoreProvider( null );
            }
        }
    }

    /**
     * The path are only defined by the admin not by the end user.
     *
     * @param mode of the AdHoc report storage
     */
    @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only admin set the directory" )
    private void setStorageMode( int mode )
    {
        // Repeating the current mode is a no-op; setTranslator forces a reload by setting the
        // field to Integer.MIN_VALUE before calling this.
        if( storageMode == mode )
        {
            return;
        }
        DesignerLog.logDebug( "Ad-Hoc: update template and storage location" );
        if( cache != null )
        {
            // A new TemplateSource is created on every effective mode change, and resourceStore
            // keeps the latest one.
            resourceStore = new TemplateSource();
            cache.setStore( resourceStore );
        }
        storageMode = mode;
    }

    /**
     * Creates a new AdHocServerProvider instance witch can calculate and render reports and it's AdHoc definition.
     *
     * @param fullUser selects the user access that is used by the cache
     * @param global <code>true</code> if the provider should use a global instance (only one instance will be used at
     *            same time)
     * @return the provider instance
     */
    public static AdHocService create( boolean fullUser, boolean global )
    {
        // Non-global callers always get a fresh provider and never touch the shared instance.
        if( !global )
        {
            return new AdHocServerProvider( fullUser );
        }
        else
        {
            AdHocService service;
            service = AdHocService.getInstance();
            if( service == null )
            {
                // The second lookup only matters if another thread sets the instance in between;
                // nothing here locks, so two callers racing may both create a provider.
                service = AdHocService.getInstance();
                if( service == null )
                {
                    service = new AdHocServerProvider( fullUser );
                    AdHocService.setInstance( service );
                }
            }
            return service;
        }
    }

    /**
     * Internal server implementation to create a request processor.
     *
     * @param locale the locale if the user
     * @return the request process
     * @throws ServiceNotFoundException if the request context (the user runs not in the correct context)
     */
    @Override
    public RequestProcessor getProcessor( Locale locale ) throws ServiceNotFoundException
    {
        return openService( locale, null );
    }

    /**
     * Internal implementation to create supported actions for the request.
     *
     * @param locale the locale if the user
     * @param dataView the value accessor for the render data, can be <code>null</code>
     * @return the request service
     * @throws ServiceNotFoundException if the request context (the user runs not in the correct context)
     */
    public LocalEngineFactory openService( Locale locale, ValueAccessor dataView ) throws ServiceNotFoundException
    {
        EngineRenderData2 engineFactory = new EngineRenderData2();
        RenderData2 engine = new RenderDataImpl( dataView );
        engine.setLocale( locale );
        CacheUpdater cacheUpdater = null;
        // Without a cache the session stays null, and the router and request service receive a
        // null account.
        AdHocCache.UserSession account = cache != null ? cache.createSession( engine, locale, null ) : null;

        CommandRouter io = new CommandRouter( engineFactory, account, cacheUpdater );
        LocalEngineFactory service = new LocalEngineFactory( io, account, locale, engine );
        // The factory and the service refer to each other, so the link is set after both objects
        // exist.
        engineFactory.setEngineFactory( service );

        synchronized( engineHolders )
        {
            engineHolders.put( service, new EngineHolder( engine ) );
        }

        // Every new service gets the provider's current password check flag as a string, "true" or
        // "false".
        service.getContext().getProperties().setProperty( "allowPasswordCheck", Boolean.toString( allowPasswordCheck ) );
        service.setPropertiesChecker( propertiesChecker );
        return service;
    }

    private static class PathResolver implements Translator
    {
        /**
         * {@inheritDoc}
         */
        @SuppressFBWarnings( value = "PATH_TRAVERSAL_IN", justification = "Only admin set the directory" )
        @Override
        public String translate( String path )
        {
            // Example: "reports" run from /opt/app becomes "/opt/app/reports"; "" becomes the
            // working directory with a trailing slash.
            if( !new File( path ).isAbsolute() )
            {
                return System.getProperty( "user.dir" ) + "/" + path;
            }
            return path;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReady()
    {
        return cache != null;
    }

    private boolean pathsEqual( String path1, String path2 )
    {
        // Two nulls are equal; a null second path against a non-null first becomes null after
        // normalizing, and equals(null) returns false.
        if( path1 == null )
        {
            return path2 == null;
        }
        path1 = normalizePath( path1 );
        path2 = normalizePath( path2 );
        return path1.equals( path2 );
    }

    private String normalizePath( String path )
    {
        if( path == null )
        {
            return path;
        }
        // Strips a trailing "/." or "\." first and then one trailing separator, so "/a/b/." and
        // "/a/b/" both become "/a/b".
        if( path.endsWith( "\\." ) || path.endsWith( "/." ) )
        {
            path = path.substring( 0, path.length() - 2 );
        }
        if( path.endsWith( "\\" ) || path.endsWith( "/" ) )
        {
            path = path.substring( 0, path.length() - 1 );
        }
        return path;
    }

    /**
     * Set the translator. This class is used to to create absolute paths or pages from relative path/pages.
     *
     * @param locator the service to transform relative url to absolute url.
     */
    @Override
    public void setTranslator( Translator locator )
    {
        if( locator == null )
        {
            return;
        }
        if( pathsEqual( basePath, locator.translate( "" ) ) )
        {
            return;
        }
        this.locator = locator;
        this.basePath = locator.translate( "" );

        // Only mode 0 reloads its store after the base path changes.
        if( storageMode == 0 )
        {
            // reload the storage location for the new base path
            storageMode = Integer.MIN_VALUE;
            setStorageMode( 0 );
        }
    }

    @Override
    public RequestProcessor getProcessorFor( Locale locale, ValueAccessor valueAccessor ) throws ServiceNotFoundException
    {
        return openService( locale, valueAccessor );
    }

    private static class EngineHolder
    {

        private RenderData2 engine;

        public EngineHolder( RenderData2 engine )
        {
            super();
            this.engine = engine;
        }

    }
}
