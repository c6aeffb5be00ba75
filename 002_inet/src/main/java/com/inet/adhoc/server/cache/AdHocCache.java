package com.inet.adhoc.server.cache;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.base.i18n.ErrorKey;
import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.DataView;
import com.inet.adhoc.base.model.NamedObject;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.model.ReportEntry;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageEnums;
import com.inet.adhoc.base.page.PageEnums.StorageLocation;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.server.RenderData2;
import com.inet.adhoc.server.RenderData2.HistoryEntry;
import com.inet.adhoc.server.ReportPages;
import com.inet.adhoc.server.cache.impl.EmptyCacheNode;
import com.inet.adhoc.server.cache.impl.upload.UploadPayload;
import com.inet.adhoc.server.cache.impl.userstore.UserStoreException;
import com.inet.adhoc.server.cache.intf.CacheFilter;
import com.inet.adhoc.server.cache.intf.CacheRootProvider;
import com.inet.adhoc.server.cache.intf.CacheUpdater;
import com.inet.adhoc.server.cache.intf.CachedQuery;
import com.inet.adhoc.server.cache.intf.CachedResource;
import com.inet.adhoc.server.cache.intf.QueryCache;
import com.inet.adhoc.server.cache.intf.QueryCacheProvider;
import com.inet.adhoc.server.cache.intf.UploadCache;
import com.inet.adhoc.server.cache.webuser.AccessScope;
import com.inet.adhoc.server.io.transfer.TransferException;
import com.inet.adhoc.server.model.LocalizedText;
import com.inet.adhoc.server.model.ReportTypeModel;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.designer.util.DesignerLog;
import com.inet.report.ReportException;
import com.inet.report.parser.RFReader;
import com.inet.report.translation.Translations;
import com.inet.thread.ThreadUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

/**
 * Caches layouts for one web user context.
 */
public class AdHocCache
{
    private static final ConfigValue<Boolean> downloadStateFlag = new ConfigValue<Boolean>( ConfigKey.ADHOC_DOWNLOAD_STATE_ENABLED );

    private static final ConfigValue<Boolean> downloadRptFlag = new ConfigValue<Boolean>(ConfigKey.ADHOC_DOWNLOAD_RPT_ENABLED);

    /**
     * Features in the cache used in the Ad-hoc context
     */
    public static enum CacheFeature
    {
        /**
         * <code>true / false</code> whether the Ad-hoc has access to all dataviews in the Ad-hoc context.
         */
        dataview( "KEY_DATAVIEWS_ACTIVE"), //
        /**
         * <code>true / false</code> whether it is allowed to download the state.
         */
        downloadState( "KEY_DOWNLOAD_DUMP_ACTIVE"), //
        /**
         * <code>true / false</code> whether it is allowed to download the RPT report.
         */
        downloadRPT( "KEY_DOWNLOAD_RPT_ACTIVE"), //
        /**
         * <code>true / false</code> whether it is allowed by the user to store a query.
         */
        userStore( "KEY_STORE_ACTIVE"), //
        /**
         * <code>true / false</code> whether it is allowed by the user to upload data.
         */
        uploadCSV( "KEY_UPLOAD_ACTIVE");

        private final String key;

        private CacheFeature( String key )
        {
            this.key = key;
        }

    }

    private AtomicInteger idCounter = new AtomicInteger();

    /**
     * The root directory.
     */
    private CacheDirectory rootDir;

    /**
     * Cache of layout objects. The key is the layout ID, the value is the cached ReportPages.
     */
    private ConcurrentHashMap<Integer, ReportPages> layoutCache = new ConcurrentHashMap<Integer, ReportPages>();

    /**
     * Last time the cache was modified, 0 if never.
     */
    private long lastScanTime = 0;

    /**
     * True from the start of scanning until the scan thread has begun its pass.
     */
    private boolean scanning = false;

    /**
     * Queue for pre-fetching of layouts.
     */
    private LinkedBlockingQueue<PrefetchTask> prefetchQueue = new LinkedBlockingQueue<>();

    /**
     * Delay in milliseconds between two scans.
     */
    private long scanIntervalMs = 30000;

    /**
     * Lock that can be locked while the first scanning is in process.
     */
    private ReentrantLock scanLock = new ReentrantLock();

    /**
     * Lock that is used while the file tree is scanned or read.
     */
    private ReentrantLock treeLock = new ReentrantLock();

    /**
     * The thread that searches and collects layouts.
     */
    private BackgroundThread scanThread;

    /**
     * The thread that does pre-fetching of layouts.
     */
    private BackgroundThread prefetchThread;

    /**
     * The file system.
     */
    private CacheRootProvider store;

    private UploadCache uploadHandler;

    private QueryCacheProvider userStoreProvider;

    private NameFilter reportFilter = new NameFilter( ".rpt" );

    private NameFilter dataViewFilter = new NameFilter( ".dataview" );

    private final static Comparator<NamedObject> nameOrder = new Comparator<NamedObject>()
    {
        private int compareLayouts( NamedObject o1, NamedObject o2 )
        {
            int cmp = o1.getName().compareTo( o2.getName() );
            // Equal names are only distinguished for different objects: a ReportEntry sorts after
            // a non-ReportEntry, so a report and a dataview with the same name can both sit in one
            // TreeSet. Two different ReportEntry objects with the same name compare as 0 and
            // collapse into one.
            if( cmp == 0 && o1 != o2 )
                return (o2 instanceof ReportEntry ? 1 : 0) - (o1 instanceof ReportEntry ? 1 : 0);
            return cmp;
        }

        @Override
        public int compare( NamedObject o1, NamedObject o2 )
        {
            return compareLayouts( o1, o2 );
        }
    };

    private final AccessScope webUserContext;

    private boolean dataViewEnabled = true;

    private static byte[] warningImage;
    static
    {
        BufferedImage image = new BufferedImage( 68, 96, BufferedImage.TYPE_INT_ARGB );
        Graphics g = image.getGraphics();
        g.setColor( Color.WHITE );
        g.fillRect( 0, 0, image.getWidth(), image.getHeight() );
        try
        {
            BufferedImage warning = ImageIO.read( XmlUtil.class.getResource( "images/warning.gif" ) );
            g.drawImage( warning, image.getWidth() - 5 - warning.getWidth(), image.getHeight() - 5 - warning.getHeight(), null );
        }
        catch( IOException ex )
        {
            DesignerLog.logWarn( ex );
            g.setColor( Color.RED );
            int x = image.getWidth() - 20;
            int y = image.getHeight() - 20;
            g.drawLine( x, y, x + 15, y + 15 );
            g.drawLine( x + 15, y, x, y + 15 );
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            ImageIO.write( image, "png", out );
            warningImage = out.toByteArray();
        }
        catch( IOException ex )
        {
            DesignerLog.logWarn( ex );
        }
    }

    /**
     * A simple filter implementation
     */
    private static class NameFilter
    {
        private final String suffix;

        /**
         * Creates a new instance of NameFilter
         * 
         * @param suffix the filter
         */
        public NameFilter( String suffix )
        {
            this.suffix = suffix;
        }

        /**
         * Used to tell whether or not the cached resource matches the filter.
         * 
         * @param resource the resource in question
         * @return true iff the name of the resource ends with the suffix and the resource is not valid
         */
        public boolean matches( CachedResource resource )
        {
            // Only resources whose isValid() is false count as layouts; a matching suffix alone is
            // not enough.
            return resource.getName().endsWith( suffix ) && !resource.isValid();
        }
    }

    /**
     * Create an instance of cache.
     * 
     * @param webUserContext the context
     */
    public AdHocCache( AccessScope webUserContext )
    {
        this.webUserContext = webUserContext;
    }

    /**
     * Clears the cache and stops the background threads.
     */
    public void clear()
    {
        prefetchQueue.clear();
        layoutCache.clear();
        shutdown();
        rootDir = null;
    }

    private abstract static class BackgroundThread extends Thread
    {
        private boolean running = false;

        private boolean finished = false;

        /**
         * Monitor for the waits of the thread, notified by stopThread(). Use like this:
         * 
         * <pre>
         * try
         * {
         *     synchronized( getLock() )
         *     {
         *         getLock().wait( time );
         *     }
         * }
         * catch( InterruptedException e )
         * {
         *     return;
         * }
         * </pre>
         */
        private Object lock = new Object();

        @Override
        public synchronized void start()
        {
            running = true;
            finished = false;
            super.start();
        }

        /**
         * Returns the current state of the thread.
         * 
         * @return true iff the thread is running, false otherwise
         */
        protected boolean isRunning()
        {
            return running;
        }

        /**
         * Gets the lock used for waits.
         * 
         * @return the lock, not null
         */
        protected Object getLock()
        {
            return lock;
        }

        /**
         * The entry point of the thread.
         */
        protected abstract void doWork();

        /**
         * Stopping the thread. This method may block until the working has terminated (max. 3 seconds) or may even kill the thread.
         */
        public void stopThread()
        {
            running = false;
            synchronized( lock )
            {
                // Notifies and waits up to 30 times 100 ms, about 3 seconds, for run() to set
                // finished; an interrupt ends the wait early.
                for( int i = 0; i < 30 && !finished; i++ )
                {
                    lock.notifyAll();
                    try
                    {
                        lock.wait( 100 );
                    }
                    catch( InterruptedException e )
                    {
                        break;
                    }
                }
            }

            // A worker that has not finished by then is stopped forcibly through ThreadUtils.
            if( !finished )
            {
                ThreadUtils.stopThread( this );
            }
        }

        @Override
        public final void run()
        {
            // finished is only set when doWork returns normally; an exception leaves it false, so
            // stopThread falls through to the forced stop.
            doWork();
            finished = true;
        }

    }

    /**
     * Starts the scanning in the background.
     */
    public void startScanning()
    {
        // Only one scan thread may run at a time; a second call while the thread is alive returns
        // without rebuilding the tree or resetting the scan state.
        if( scanThread != null && scanThread.isAlive() ) // mehrfacher Aufruf zur Sicherheit
            return;
        if( store == null )
        {
            DesignerLog.logError( "Ad-hoc cannot be initialized as no backing store is set."
                                          + " Please check the Ad-hoc and plugins configuration." );
            return;
        }
        com.inet.adhoc.server.cache.intf.CacheDirectory rt = store.getRootDirectory();
        if( rt == null )
            throw new IllegalStateException( "Ad-hoc is requested to run, but the root folder is not set" );
        if( rootDir == null )
            webUserContext.runInScope( () -> rootDir = new CacheDirectory( rt ) );

        // Set before the thread starts so that collectLayoutTree waits up to 1 second (100 sleeps
        // of 10 ms) for the scan thread to begin its first pass.
        scanning = true;
        // An empty tree forces lastScanTime back to 0, so the next pass holds scanLock and readers
        // block until the tree is filled again.
        if( rootDir.isEmpty() )
            lastScanTime = 0; // rootDir has no layouts or sub dirs, so further scanning must take place

        scanThread = new BackgroundThread()
        {
            @Override
            protected void doWork()
            {
                com.inet.adhoc.server.cache.intf.CacheDirectory r = rt;
                try
                {
                    // Math.max of MIN_PRIORITY + 1 and MIN_PRIORITY is always MIN_PRIORITY + 1, so
                    // the scan thread runs just above minimum priority.
                    Thread.currentThread().setPriority( Math.max( Thread.MIN_PRIORITY + 1, Thread.MIN_PRIORITY ) );
                    Thread.currentThread().setName( "AdHoc Layout Finder" );
                }
                catch( Throwable t )
                {
                    // possible security exception
                }
                // The scan thread enters the web user scope so that store access and directory
                // construction run for this context.
                webUserContext.enter();

                while( true )
                {
                    // While nothing has been scanned yet, the pass runs under scanLock;
                    // collectLayoutTree and collectDataViews wait on this lock (10 s and 1 s) so
                    // the first request sees a filled tree.
                    if( lastScanTime == 0 )
                        scanLock.lock();
                    scanning = false;
                    if( r instanceof EmptyCacheNode )
                    {
                        // the root is a placeholder, fetch the current root directory
                        r = store.getRootDirectory();
                        // Once the store returns a real directory instead of a placeholder, the
                        // tree is rebuilt from scratch so that entries gathered from the
                        // placeholder are dropped.
                        if( !(r instanceof EmptyCacheNode) ) // reset rootDir once the real root is available
                            rootDir = new CacheDirectory( r );
                    }
                    try
                    {
                        boolean changed = false;
                        try
                        {
                            // tryLock does not wait; if another thread holds treeLock the scan
                            // still runs unlocked, and the finally block only unlocks when this
                            // thread really got the lock.
                            treeLock.tryLock();
                            changed = scanDirectory( r, rootDir );
                        }
                        finally
                        {
                            if( treeLock.isHeldByCurrentThread() )
                                treeLock.unlock();
                        }
                        // A placeholder root can yield no changes, yet lastScanTime must leave 0
                        // so readers stop waiting on scanLock and treeLock.
                        if( r instanceof EmptyCacheNode && lastScanTime == 0 )
                            lastScanTime = System.currentTimeMillis();
                        if( changed )
                        {
                            lastScanTime = System.currentTimeMillis();
                            startPrefetch();
                        }
                    }
                    catch( Throwable t )
                    {
                        DesignerLog.logDebug( t );
                    }
                    finally
                    {
                        // done() is called on the store directory after every pass, including
                        // passes that threw.
                        if( r != null )
                            r.done();
                    }
                    // The lock is only held when this pass started with lastScanTime 0; later
                    // passes skip the unlock.
                    if( scanLock.isLocked() && scanLock.isHeldByCurrentThread() )
                    {
                        try
                        {
                            scanLock.unlock();
                        }
                        catch( IllegalMonitorStateException ex )
                        {
                            //could have been released in the meantime
                        }
                    }
                    try
                    {
                        synchronized( getLock() )
                        {
                            // Waits scanIntervalMs (30000 ms by default) between passes;
                            // stopThread() notifies this monitor so shutdown does not wait the
                            // full interval.
                            getLock().wait( scanIntervalMs );
                        }
                    }
                    catch( InterruptedException e )
                    {
                        break;
                    }
                    // The loop ends only on interruption or after stopThread() cleared the running
                    // flag.
                    if( !isRunning() )
                    {
                        break;
                    }

                }

            }
        };
        scanThread.setDaemon( true );
        scanThread.start();
    }

    /**
     * @param dir a resource from which to scan for reports
     * @param cdir the target directory
     * @return true iff the function made changes to cdir
     */
    private boolean scanDirectory( com.inet.adhoc.server.cache.intf.CacheDirectory dir, CacheDirectory cdir )
    {
        boolean changed = false;
        // first this directory for reports:
        if( cdir == null )
            return true;

        List<? extends CachedResource> resources = dir.getResources();
        if( resources == null )
            throw new IllegalStateException( "dir at " + dir.getName() + " is not a directory!" );
        Set<String> subDirsNames = new TreeSet<>();
        Set<String> layoutNames = new TreeSet<>();
        for( CachedResource r : resources )
        {
            String name = r.getName();
            if( reportFilter.matches( r ) )
            {
                // Cuts the 4 characters of ".rpt", e.g. "sales.rpt" becomes "sales"; layouts are
                // keyed by the bare name.
                name = name.substring( 0, name.length() - 4 );
                layoutNames.add( name );
                // we have a report:
                NamedObject nt = cdir.findLayout( name, false );
                if( nt != null )
                {
                    ReportTypeModel rptModel = (ReportTypeModel)nt;
                    // An unchanged timestamp keeps the cached entry and its id; any other value,
                    // newer or older, reloads it.
                    if( r.getTimestamp() == rptModel.getLastModified() )
                    {
                        continue;
                    }
                }
                try
                {
                    int id;
                    // A changed report keeps its previous id so that layoutCache keys, history
                    // pages and stored queries that point to it stay valid; only new reports draw
                    // a fresh id.
                    if( nt instanceof ReportEntry )
                    {
                        id = ((ReportEntry)nt).getId();
                    }
                    else
                    {
                        id = idCounter.incrementAndGet();
                    }

                    ReportTypeModel rt = new ReportTypeModel( id, r.getUrl(), name, r.getTimestamp() );
                    // The task is queued before the thumbnail and summary are read; the prefetch
                    // thread only starts once the scan reports a change.
                    prefetchQueue.offer( new PrefetchTask( rt, Integer.valueOf( id ) ) );
                    try
                    {
                        RFReader rdr = new RFReader( rt.getUrl() );
                        rt.setData( rdr.getThumbnail() );
                        rt.setNameTranslation( readSummary( rdr ) );
                    }
                    catch( IOException ex )
                    {
                        XmlUtil.logError( ex );
                    }
                    // Tree changes are synchronized on rootDir, the same monitor readers use while
                    // they walk the tree.
                    synchronized( rootDir )
                    {
                        DesignerLog.logDebug( "AHCache: Added layout '" + r.getName() + "' width id " + id );
                        changed = true;

                        putLayout( cdir, name, rt );
                    }
                }
                catch( MalformedURLException ex )
                {
                    XmlUtil.logError( ex );
                }
            }
            else if( dataViewFilter.matches( r ) )
            {
                name = name.substring( 0, name.length() - ".dataview".length() );
                layoutNames.add( name );

                NamedObject nt = cdir.findLayout( name, true );
                if( nt != null )
                {
                    com.inet.adhoc.server.model.DataView dv = (com.inet.adhoc.server.model.DataView)nt;
                    if( r.getTimestamp() == dv.getLastModified() )
                    {
                        continue;
                    }
                }
                try
                {
                    com.inet.adhoc.server.model.DataView dataView = new com.inet.adhoc.server.model.DataView( name, name, r.getUrl(), r.getTimestamp() );
                    synchronized( rootDir )
                    {
                        DesignerLog.logDebug( "AHCache: Added DataView '" + r.getName() + "'" );
                        changed = true;
                        putLayout( cdir, name, dataView );
                    }
                }
                catch( MalformedURLException ex )
                {
                    XmlUtil.logError( ex );
                }
            }

        }
        // check for removed layouts:

        if( !cdir.isEmpty() )
        {
            List<? extends com.inet.adhoc.server.cache.intf.CacheDirectory> subdirs = dir.getSubDirectories();
            if( subdirs != null && subdirs.size() > 0 )
            {
                for( com.inet.adhoc.server.cache.intf.CacheDirectory cr : subdirs )
                {
                    subDirsNames.add( cr.getName() );

                }
            }
            List<NamedObject> layouts;
            synchronized( rootDir )
            {
                layouts = cdir.getLayouts();
            }
            for( NamedObject dt : layouts )
            {
                // A cached layout whose name no longer appeared in this pass is dropped together
                // with its entry in layoutCache. Matching is by name only, so a report and a
                // dataview sharing a name both stay while either file exists.
                if( !layoutNames.contains( dt.getName() ) )
                {
                    synchronized( rootDir )
                    {
                        cdir.removeLayout( dt );
                        changed = true;
                        DesignerLog.logDebug(
                                                    "AHCache: Layout '" + dt.getName() + "' was removed in background, removing the layout from the cache..." );
                    }
                }
            }
            List<CacheDirectory> cachedDirList;
            synchronized( rootDir )
            {
                cachedDirList = cdir.getSubDirectories();
            }
            for( CacheDirectory cachedDir : cachedDirList )
            {
                if( !subDirsNames.contains( cachedDir.getName() ) )
                {
                    // the directory has been removed since the last scan
                    synchronized( rootDir )
                    {
                        cdir.removeSubDirectory( cachedDir );
                        changed = true;
                        DesignerLog.logDebug( "AHCache: Dir '" + cachedDir.getName()
                                                      + "' was removed in background, removing the directory from the cache..." );
                    }
                }
            }
        }
        // now search sub-dirs for templates, too. If the dir already exists in the cache, its translations get re-read.
        List<? extends com.inet.adhoc.server.cache.intf.CacheDirectory> subdirs = dir.getSubDirectories();
        if( subdirs != null && subdirs.size() > 0 )
        {
            for( com.inet.adhoc.server.cache.intf.CacheDirectory cr : subdirs )
            {
                // Sub-directories whose names start with a dot are neither added nor scanned.
                if( cr.getName().startsWith( "." ) ) // ignore hidden folders
                    continue;
                CacheDirectory cachedDir = cdir.findSubDirectory( cr.getName() );
                if( cachedDir == null )
                {
                    cachedDir = new CacheDirectory( cr );
                    cdir.addSubDirectory( cachedDir );
                    DesignerLog.logDebug( "AHCache: Added directory '" + cr.getName() + "'" );
                }
                else
                {
                    // check for translations, could have changed:
                    boolean transChanged = false;
                    try
                    {
                        transChanged = cachedDir.loadTranslations( cr );
                    }
                    catch( IOException e )
                    {
                    }
                    // A translation file that cannot be read counts as unchanged and does not stop
                    // the scan.
                    changed |= transChanged;
                }
                changed |= scanDirectory( cr, cachedDir );
            }
        }
        return changed;
    }

    private void putLayout( CacheDirectory cdir, String name, NamedObject rt )
    {
        // Replaces any older entry of the same kind and name. The old one must be removed first
        // because the name order treats same-named entries of one kind as equal, so add() alone
        // would keep the old object.
        NamedObject old = cdir.findLayout( name, rt instanceof DataView );
        if( old != null )
        {
            cdir.removeLayout( old );
        }
        cdir.addLayout( rt );
    }

    /**
     * Gets the report title form the specified report file or <code>null</code> if the report does not have a title.
     *
     * @param rdr the RFReader
     * @return the report title or <code>null</code>
     */
    private LocalizedText readSummary( RFReader rdr )
    {
        try
        {
            Hashtable<String, String> info = rdr.getSummaryMetaInfo();
            if( info == null )
            {
                return null;
            }
            String title = info.get( "Title" );
            if( title == null )
            {
                return null;
            }
            Translations translations = rdr.getTranslations();
            return new LocalizedText( title, translations, LocalizedText.REPORT_PATTERN );
        }
        catch( IOException ex )
        {
            DesignerLog.logError( ex );
        }
        return null;
    }

    /**
     * @param layoutId the layout ID
     * @return the found layout or <code>null</code>
     */
    private ReportEntry findLayoutById( int layoutId )
    {
        // Copies the whole tree under the rootDir lock, then searches outside it; this is a linear
        // scan over all layouts on every call.
        List<NamedObject> layouts = new ArrayList<NamedObject>();
        if( rootDir != null )
        {
            synchronized( rootDir )
            {
                rootDir.collectLayouts( layouts );
            }
        }
        for( NamedObject l : layouts )
        {
            if( l instanceof ReportEntry )
            {
                ReportEntry rt = (ReportEntry)l;
                if( rt.getId() == layoutId )
                {
                    return rt;
                }
            }
        }
        return null;
    }

    /**
     * Collects the layout tree. If the Ad-hoc server is currently initializing, waits for the initialization for a limited time.
     * 
     * @param locale the locale
     * @param session the user session
     * @return the tree
     */
    private Map<String, ArrayList<ReportEntry>> collectLayoutTree( Locale locale, UserSession session )
    {
        // Waits at most 100 × 10 ms = 1 s for the scan thread to start; an interrupt returns an
        // empty tree right away.
        if( scanning )
        {
            for( int i = 0; i < 100 && scanning; i++ )
            {
                try
                {
                    Thread.sleep( 10 );
                }
                catch( InterruptedException ex )
                {
                    return new LinkedHashMap<String, ArrayList<ReportEntry>>();
                }
            } // always stop after 1s and return something even if this is nothing
        }
        try
        {
            // Waits up to 10 s for the first scan pass to release scanLock, then releases it at
            // once; on timeout the tree is returned as it is.
            if( scanLock.isLocked() )
            {
                if( scanLock.tryLock( 10, TimeUnit.SECONDS ) )
                {
                    scanLock.unlock();
                }
            }

        }
        catch( InterruptedException ex )
        {
            DesignerLog.logDebug( ex );
        }

        Map<String, ArrayList<ReportEntry>> result = new LinkedHashMap<String, ArrayList<ReportEntry>>();
        if( rootDir == null )
            return result;
        synchronized( rootDir )
        {
            AdHocCache.collectTree( rootDir, result, "", locale, session );
        }
        return result;
    }

    /**
     * Collects all dataViews. If the Ad-hoc server is currently initializing, waits for the initialization for a limited time.
     * 
     * @param locale the locale
     * @param session the user session
     * @return the dataviews
     */
    private List<DataView> collectDataViews( Locale locale, UserSession session )
    {
        ArrayList<DataView> result = new ArrayList<DataView>();
        // With the system property adhoc.forceVL set, no dataviews are listed at all.
        if( System.getProperty( "adhoc.forceVL" ) != null )
        {
            return result;
        }
        if( lastScanTime == 0 )
        {
            try
            {
                if( scanLock.isLocked() )
                {
                    if( scanLock.tryLock( 1, TimeUnit.SECONDS ) )
                    {
                        scanLock.unlock();
                    }
                }
            }
            catch( InterruptedException ex )
            {
                DesignerLog.logDebug( ex );
            }
        }
        if( rootDir == null )
            return result;
        synchronized( rootDir )
        {
            AdHocCache.collectDataViewTree( rootDir, result, "", locale, session );
        }
        return result;
    }

    /**
     * @param cdir the directory to collect the layouts from
     * @param result the list of reports to fill
     */
    private static void collectTree( CacheDirectory cdir, Map<String, ArrayList<ReportEntry>> result, String prefix, Locale l, UserSession session )
    {
        CacheFilter cf = cdir.getSource();
        String name = cdir.getDisplayName( l );
        name = prefix + name;
        ArrayList<NamedObject> layouts = cdir.getLayouts();
        if( layouts != null && layouts.size() > 0 )
        {
            ArrayList<ReportEntry> filtered = new ArrayList<ReportEntry>();
            for( NamedObject lay : layouts )
            {
                // A null visibilityFilter shows every report; otherwise the filter gets the file
                // name with ".rpt" appended, the display path and the directory's source filter.
                // Reports whose ReportTypeModel is disabled after a failed load are skipped.
                if( lay instanceof ReportEntry && (session.visibilityFilter == null || session.visibilityFilter.isVisible( lay.getName() + ".rpt", name, cf )) )
                {
                    if( lay instanceof ReportTypeModel && !((ReportTypeModel)lay).isEnabled() )
                    {
                        continue;
                    }
                    filtered.add( (ReportEntry)lay );
                }
            }
            if( filtered.size() > 0 )
            {
                // Keys are display paths built from translated directory names, e.g. "root/Sales";
                // two directories whose translated paths are equal share one key, and the later
                // one replaces the earlier list.
                result.put( name, filtered );
            }
        }
        List<CacheDirectory> subdirs = cdir.getSubDirectories();
        for( CacheDirectory subDir : subdirs )
        {
            // Sub-trees without any layout, counted recursively, are skipped entirely.
            if( subDir.countLayouts() > 0 )
            {
                AdHocCache.collectTree( subDir, result, name + "/", l, session );
            }
        }
    }

    /**
     * @param cdir the directory to collect the dataviews from
     * @param result the list of dataviews to fill
     */
    private static void collectDataViewTree( CacheDirectory cdir, ArrayList<DataView> result, String prefix, Locale l, UserSession session )
    {
        CacheFilter cf = cdir.getSource();
        String name = cdir.getDisplayName( l );
        name = prefix + name;
        ArrayList<NamedObject> layouts = cdir.getLayouts();
        if( layouts != null && layouts.size() > 0 )
        {
            for( NamedObject lay : layouts )
            {
                if( lay instanceof DataView && (session.visibilityFilter == null || session.visibilityFilter.isVisible( lay.getName() + ".dataview", name, cf )) )
                {
                    if( lay instanceof com.inet.adhoc.server.model.DataView && !((com.inet.adhoc.server.model.DataView)lay).isEnabled() )
                    {
                        continue;
                    }
                    result.add( (DataView)lay );
                }
            }
        }
        List<CacheDirectory> subdirs = cdir.getSubDirectories();
        for( CacheDirectory subDir : subdirs )
        {
            if( subDir.countLayouts() > 0 )
            {
                AdHocCache.collectDataViewTree( subDir, result, name + "/", l, session );
            }
        }
    }

    /**
     * Gets the report with the specified ID.
     * 
     * @param layoutId the report ID
     * @return the report
     */
    ReportPages getLayout( int layoutId )
    {
        Integer key = layoutId;
        ReportPages rp = layoutCache.get( key );
        if( rp == null )
        {
            // not prefetched
            ReportEntry nt = null;
            // find the layout
            if( layoutId >= 0 )
            {
                nt = findLayoutById( layoutId );
                // A non-negative id that is not in the tree means the layout was removed; the
                // error key is thrown as the message.
                if( nt == null )
                    throw new IllegalStateException( ErrorKey.layoutRemoved.getKey() );
            }
            rp = loadLayout( new PrefetchTask( nt, key ) );
        }
        return rp;
    }

    private ReportPages loadLayout( PrefetchTask work )
    {
        Integer key = work.layoutId;
        ReportEntry nt = work.layout;
        ReportPages rp = layoutCache.get( key );

        // The cache is checked again under the layoutCache monitor only through rp read before it,
        // so two threads may both build the same layout; the last put wins.
        synchronized( layoutCache )
        {
            if( rp == null )
            {
                try
                {
                    if( key >= 0 )
                    {
                        rp = new ReportPages( nt == null ? null : nt.getUrl() );
                    }
                    else
                    {
                        rp = new ReportPages( key == -2 );
                    }

                    // A successful load re-enables a report that was disabled after an earlier
                    // failure; a failure disables it, so collectTree hides it.
                    if( nt instanceof ReportTypeModel )
                        ((ReportTypeModel)nt).setEnabled( true );
                }
                catch( ReportException ex )
                {
                    if( nt instanceof ReportTypeModel )
                        ((ReportTypeModel)nt).setEnabled( false );
                    XmlUtil.logError( ex );
                    throw new IllegalStateException( ex );
                }
            }
            // Removes a pending task for the same layout. PrefetchTask has no equals, so only this
            // exact task instance is removed.
            prefetchQueue.remove( work );
            layoutCache.put( key, rp );
        }
        return rp;
    }

    /**
     * Starts prefetching (if it is not already running).
     */
    private synchronized void startPrefetch()
    {
        // Only one prefetch thread may exist; it ends on its own once the queue is empty, and the
        // next change starts a new one.
        if( prefetchThread == null || !prefetchThread.isAlive() )
        {
            prefetchThread = new PrefetchThread();
            try
            {
                prefetchThread.setName( "AdHoc layout prefetch" );
                prefetchThread.setDaemon( true );
                prefetchThread.setPriority( Math.max( Thread.MIN_PRIORITY + 1, Thread.MIN_PRIORITY ) );
            }
            catch( Throwable t )
            {
                // possible security exception
            }
            prefetchThread.start();
        }
    }

    private class PrefetchThread extends BackgroundThread
    {

        @Override
        protected void doWork()
        {
            try
            {
                // Both arguments are MIN_PRIORITY, so this lowers the thread to minimum priority,
                // below what startPrefetch set.
                Thread.currentThread().setPriority( Math.max( Thread.MIN_PRIORITY, Thread.MIN_PRIORITY ) );
            }
            catch( SecurityException ex )
            {
                //stay with the same priority 
            }
            webUserContext.enter();

            while( isRunning() )
            {
                PrefetchTask work = prefetchQueue.poll();
                // An empty queue ends the thread; new tasks queued later wait for the next
                // startPrefetch.
                if( work == null )
                    break;
                try
                {
                    loadLayout( work );
                }
                catch( Throwable e )
                {
                    if( e instanceof InterruptedException )
                    {
                        DesignerLog.logDebug( "AdHoc prefetch terminated due to an interruption request" );
                        break;
                    }
                    else
                    {
                        DesignerLog.logError( "AdHoc prefetch failed for layout #" + work.layoutId );
                        DesignerLog.logError( e );
                    }
                }

                try
                {
                    // A 10 ms pause between loads keeps prefetching from occupying the CPU.
                    Thread.sleep( 10 );
                }
                catch( InterruptedException ex )
                {
                    prefetchThread = null;
                    break;
                }
            }
        }
    }

    private static class PrefetchTask
    {

        /**
         * The layout to load.
         */
        private ReportEntry layout;

        /**
         * The map key.
         */
        private Integer layoutId;

        /**
         * Creates a new instance of PrefetchTask
         * 
         * @param nt the ReportType
         * @param key the Integer key
         */
        public PrefetchTask( ReportEntry nt, Integer key )
        {
            this.layout = nt;
            this.layoutId = key;
        }

    }

    /**
     * A node of the cached layout tree. Equality, hash and order use only the directory name, so
     * two directories with the same name cannot both sit in one parent's set.
     */
    private class CacheDirectory implements Comparable
    {
        private TreeSet<CacheDirectory> subDirectories;

        private TreeSet<NamedObject> layouts;

        private HashMap<String, String> translations;

        private String name;

        private long translationsTime = 0;

        private CacheFilter source;

        public CacheDirectory( com.inet.adhoc.server.cache.intf.CacheDirectory source )
        {
            this.source = source.getFilter();
            name = source.getName();
            try
            {
                loadTranslations( source );
            }
            catch( IOException e )
            {
                DesignerLog.logWarn( "AHCache: Failed to read directory translations for '" + source.getName() + "'" );
            }
        }

        /**
         * Gets the source filter of this directory.
         *
         * @return the source filter
         */
        public CacheFilter getSource()
        {
            return source;
        }

        /**
         * Loads the file '.directoryName' and stores the text translations. Does nothing if the source resource has not changed since the
         * last call.
         *
         * @param source the source directory
         * @return true iff the function has changed the in-memory translations from its last status
         */
        public boolean loadTranslations( com.inet.adhoc.server.cache.intf.CacheDirectory source ) throws IOException
        {
            CachedResource res = source.getResource( ".directoryName" );
            if( res != null )
            { // translation file exists in the store
                // Timestamps not newer than the last read are skipped, so an older replacement
                // file is ignored.
                if( res.getTimestamp() <= translationsTime )
                {
                    // no changed in the source after the last collection:
                    return false;
                }
                if( translations != null )
                {
                    translations.clear();
                }
                BufferedReader r = new BufferedReader( new InputStreamReader( res.getStream() ) );
                String s;
                try
                {
                    while( (s = r.readLine()) != null )
                    {
                        int idx = s.indexOf( "=" );
                        // Lines without "=" or starting with "=" are ignored; keys are trimmed and
                        // lower-cased language codes, e.g. "DE = Berichte" maps "de" to
                        // "Berichte".
                        if( idx > 0 )
                        {
                            String key = s.substring( 0, idx ).trim().toLowerCase();
                            String value = s.substring( idx + 1, s.length() ).trim();
                            if( translations == null )
                            {
                                translations = new HashMap<String, String>();
                            }
                            translations.put( key, value );
                        }
                    }
                }
                finally
                {
                    r.close();
                }
                translationsTime = res.getTimestamp();
                return true;
            }
            // A deleted translation file counts as a change so that display names fall back to the
            // directory name.
            if( translations != null )
            { // translation file removed
                translations = null;
                return true;
            }
            return false;
        }

        public CacheDirectory findSubDirectory( String name )
        {
            if( subDirectories != null )
            {
                for( CacheDirectory dr : subDirectories )
                {
                    if( name.equals( dr.getName() ) )
                    {
                        return dr;
                    }
                }
            }
            return null;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Gets the display name of the cache directory in the specified locale.
         * 
         * @param locale the user locale
         * @return the translation or the directory name if the translation is not available
         */
        public String getDisplayName( Locale locale )
        {
            if( locale == null || translations == null )
            {
                return name;
            }
            // Only the language part of the locale is looked up, so every country variant of a
            // language shows the same name.
            String language = locale.getLanguage().toLowerCase();
            String local = translations.get( language );
            if( local != null )
                return local;
            return name;
        }

        public void removeLayout( NamedObject dt )
        {
            if( layouts != null )
            {
                layouts.remove( dt );
            }
            // Removing a report also evicts its loaded pages from layoutCache, so the next
            // getLayout reloads or fails.
            if( dt instanceof ReportEntry )
            {
                layoutCache.remove( Integer.valueOf( ((ReportEntry)dt).getId() ) );
            }
        }

        public void removeSubDirectory( CacheDirectory cachedDir )
        {
            if( subDirectories != null )
            {
                subDirectories.remove( cachedDir );
                List<NamedObject> layoutList = new ArrayList<NamedObject>();
                cachedDir.collectLayouts( layoutList );
                for( NamedObject fileInfo : layoutList )
                {
                    if( fileInfo instanceof ReportEntry )
                    {
                        layoutCache.remove( Integer.valueOf( ((ReportEntry)fileInfo).getId() ) );
                    }
                }
            }
        }

        /**
         * @return the list
         */
        public ArrayList<NamedObject> getLayouts()
        {
            ArrayList<NamedObject> list = new ArrayList<NamedObject>( layouts != null ? layouts.size() : 0 );
            if( layouts != null )
                list.addAll( layouts );
            return list;
        }

        /**
         * Finds the report type with the specified name.
         * 
         * @param name the name
         * @param dataView search for a data view if true, if false search for a report
         * @return the report, or null if it does not exist in this directory
         */
        public NamedObject findLayout( String name, boolean dataView )
        {
            if( layouts == null )
                return null;
            for( NamedObject nt : layouts )
            {
                if( name.equals( nt.getName() ) && (dataView ? (nt instanceof DataView) : (nt instanceof ReportEntry)) )
                    return nt;
            }
            return null;
        }

        /**
         * Gets the subDirectories.
         * 
         * @return the sorted list of sub directories, never null.
         */
        public List<CacheDirectory> getSubDirectories()
        {
            // The initial capacity is taken from the layout count; it only sizes the list and does
            // not limit the result.
            ArrayList<CacheDirectory> list = new ArrayList<CacheDirectory>( layouts != null ? layouts.size() : 0 );
            if( subDirectories != null )
                list.addAll( subDirectories );
            return list;
        }

        /**
         * Adds a sub-directory.
         * 
         * @param dir the sub-dir.
         */
        public void addSubDirectory( CacheDirectory dir )
        {
            if( subDirectories == null )
            {
                subDirectories = new TreeSet<AdHocCache.CacheDirectory>();
            }
            subDirectories.add( dir );
        }

        public void addLayout( NamedObject nt )
        {
            if( layouts == null )
            {
                layouts = new TreeSet<NamedObject>( nameOrder );
            }
            layouts.add( nt );
        }

        public boolean isEmpty()
        {
            if( subDirectories != null && subDirectories.size() > 0 )
                return false;
            if( layouts != null && layouts.size() > 0 )
                return false;
            return true;
        }

        /**
         * Counts the available layouts, including sub-directories.
         * 
         * @return the amount of layouts in this directory and its sub-directories.
         */
        public int countLayouts()
        {
            int cnt = 0;
            if( subDirectories != null )
            {
                for( CacheDirectory subDir : subDirectories )
                {
                    cnt += subDir.countLayouts();
                }
            }
            if( layouts != null )
            {
                cnt += layouts.size();
            }
            return cnt;
        }

        /**
         * Adds all layouts beneath the current structure to the specified list.
         * 
         * @param layoutList the list to add the layouts to
         */
        public void collectLayouts( List<NamedObject> layoutList )
        {
            // Entries are collected in name order, depth first through the sub-directories.
            if( isEmpty() )
                return;
            if( layouts != null )
                layoutList.addAll( layouts );
            if( subDirectories != null )
            {
                for( CacheDirectory subDir : subDirectories )
                {
                    subDir.collectLayouts( layoutList );
                }
            }
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public boolean equals( Object o )
        {
            if( o instanceof CacheDirectory )
            {
                return ((CacheDirectory)o).name.equals( name );
            }
            return false;
        }

        /**
         * Compares the directory names.
         * 
         * @param o the other instance
         * @return as given from this.name.compareTo(o.name)
         */
        public int compareName( CacheDirectory o )
        {
            return name.compareTo( o.name );
        }

        @Override
        public String toString()
        {
            return getName() + " - " + (layouts != null ? layouts.size() : 0) + " Templates, "
                   + (subDirectories != null ? subDirectories.size() : 0) + " sub-directories";
        }

        /**
         * For implementation of {@link Comparable#compareTo(Object)}. For more information about the returned value see {@link #compareName(CacheDirectory)}.
         * 
         * @return see {@link #compareName(CacheDirectory)}
         */
        @Override
        public int compareTo( Object o )
        {
            return compareName( (CacheDirectory)o );
        }
    }

    /**
     * Creates a session for a web user.
     * 
     * @param server the server
     * @param locale the user locale
     * @param visibilityFilter filter that decides the visibility of layouts and dataviews, can be null
     * @return the UserSession
     */
    public UserSession createSession( RenderData2 server, Locale locale, CacheUpdater visibilityFilter )
    {
        return new UserSession( server, locale, visibilityFilter );
    }

    /**
     * Object to hold data for a user.
     */
    public class UserSession implements Serializable
    {
        private final RenderData2 server;

        private final Locale locale;

        private QueryCache userStore;

        private boolean enabled = true;

        private final CacheUpdater visibilityFilter;

        /**
         * Creates a new instance of UserSession
         * 
         * @param server the server
         * @param locale the user locale
         * @param visibilityFilter filter to test against the visibility
         */
        private UserSession( RenderData2 server, Locale locale, CacheUpdater visibilityFilter )
        {
            this.server = server;
            this.locale = locale;
            this.visibilityFilter = visibilityFilter;
            // The query cache is taken once, when the session is created; a provider set later
            // does not reach existing sessions.
            this.userStore = userStoreProvider != null ? userStoreProvider.getQueryCache() : null;
        }

        /**
         * Gets the layout tree of this user.
         * 
         * @return the tree
         */
        public Map<String, ArrayList<ReportEntry>> getLayoutTree()
        {
            Map<String, ArrayList<ReportEntry>> layouts = collectLayoutTree( locale, this );
            if( userStore != null )
            {
                // Before the first scan completes, waits up to 10 s for treeLock so stored queries
                // resolve against a filled tree; an interrupt is ignored.
                if( lastScanTime == 0 )
                {
                    try
                    {
                        if( treeLock.tryLock( 10, TimeUnit.SECONDS ) )
                        {
                            treeLock.unlock();
                        }
                    }
                    catch( InterruptedException e )
                    {
                    }
                }

                List<? extends CachedQuery> stored = userStore.getQueries();
                ArrayList<ReportEntry> storedLayouts = new ArrayList<ReportEntry>();
                int idx = 0;
                for( CachedQuery ob : stored )
                {
                    NamedObject target = resolvePath( ob.getSql(), false );
                    if( target instanceof ReportEntry )
                    {
                        ReportEntry nt = (ReportEntry)target;
                        // Stored entries get ids STORED offset + index into the query list, so the
                        // ids shift when an earlier query is deleted.
                        nt = new ReportEntry( idx + PageEnums.StorageLocation.STORED.getOffset(), nt.getUrl(), ob.getName() );
                        nt.setData( ((ReportEntry)target).getData2() ); // same icon with the stored name and id
                        storedLayouts.add( nt );
                    }
                    // A stored query whose template no longer resolves is still listed under its
                    // name with the warning image as icon, so the user can see and delete it.
                    if( target == null && ob.getName() != null )
                    {
                        ReportEntry nt = new ReportEntry( idx + PageEnums.StorageLocation.STORED.getOffset(), null, ob.getName() );
                        nt.setData( warningImage );
                        storedLayouts.add( nt );
                    }
                    idx++;
                }
                if( storedLayouts.size() > 0 )
                    layouts.put( Messages.getLocalizedMessage( locale, "store.save.treeEntry" ), storedLayouts );
            }
            List<HistoryEntry> history = server.getHistory();
            if( history.size() > 0 )
            {
                ArrayList<ReportEntry> histLayouts = new ArrayList<ReportEntry>();
                int idx = 0;
                for( HistoryEntry hi : history )
                {
                    int histIdx = idx++;
                    int layoutId = getLayoutIdFromHistory( hi );
                    // History entries without a numeric report choice on the first page are
                    // skipped but still use up an index, so histIdx stays equal to the position in
                    // the history list, which getLayout relies on.
                    if( layoutId == Integer.MIN_VALUE )
                    {
                        continue;
                    }
                    ReportEntry nt;
                    if( layoutId >= 0 )
                    { // file based report
                        ReportEntry layout = getReportType2( layoutId );
                        if( layout == null )
                        { // layout deleted > history cannot be used
                            continue;
                        }
                        byte[] data = layout.getData2();
                        nt = new ReportEntry( histIdx + PageEnums.StorageLocation.HISTORY.getOffset(), layout.getUrl(), hi.getName() );
                        nt.setData( data );// same icon with the history name and id
                    }
                    else
                    {
                        try
                        {
                            // A history entry for a negative layout id gets an empty file URL in
                            // place of a template URL.
                            nt = new ReportEntry( histIdx + PageEnums.StorageLocation.HISTORY.getOffset(), new URL( "file", null, "" ), hi.getName() );
                        }
                        catch( MalformedURLException e )
                        {
                            nt = null;
                            DesignerLog.logDebug( e );
                        }
                    }
                    if( nt != null )
                        histLayouts.add( nt );
                }
                if( histLayouts.size() > 0 )
                {
                    layouts.put( Messages.getLocalizedMessage( locale, "ReportPage.history" ), histLayouts );
                }
            }
            return layouts;
        }

        /**
         * @return the last update
         */
        public long getLastUpdate()
        {
            return lastScanTime;
        }

        /**
         * Gets the report with the specified ID.
         * 
         * @param layoutId the report ID
         * @return the report or <code>null</code>
         */
        public ReportPages getLayout( int layoutId )
        {
            StorageLocation loc = StorageLocation.fromOffset( layoutId );
            switch( loc )
            {
                case HISTORY:
                    int id = layoutId - StorageLocation.HISTORY.getOffset();
                    List<HistoryEntry> history = server.getHistory();
                    if( id < 0 || id >= history.size() )
                    {
                        return null;
                    }
                    // A history id becomes the layout id stored in that entry; Integer.MIN_VALUE,
                    // if the entry has no report page, is passed on to the cache lookup unchanged.
                    layoutId = getLayoutIdFromHistory( history.get( id ) );
                    break;
                case STORED:
                    if( userStore != null )
                    {
                        List<? extends CachedQuery> stored = userStore.getQueries();
                        // Only the upper bound is checked; an id below the STORED offset that
                        // still maps to STORED would index below 0.
                        if( stored.size() > layoutId - loc.getOffset() )
                        {
                            CachedQuery spread = stored.get( layoutId - loc.getOffset() );
                            NamedObject target = resolvePath( spread.getSql(), false );
                            if( target instanceof ReportEntry )
                            {
                                // The resolved template id is looked up again through this session
                                // method, which for an ordinary id falls through to the cache.
                                return getLayout( ((ReportEntry)target).getId() );
                            }
                            return null;
                        }
                    }
                    return null;
                default:
                    break;
            }

            return AdHocCache.this.getLayout( layoutId );
        }

        /**
         * Gets the layout ID for all pages in this history. All entries get the same layout ID.
         * 
         * @param hi the history
         * @return the layout ID
         */
        private int getLayoutIdFromHistory( HistoryEntry hi )
        {
            List<Page> pages = hi.getPages();
            // Integer.MIN_VALUE marks "no layout": an empty history, a first page that is not a
            // Report page, or user choices that are not a NumberValue.
            if( pages.size() == 0
                || pages.get( 0 ).getType() != PageType.Report )
                return Integer.MIN_VALUE; // no Report element or no history at all
            Page p = pages.get( 0 );
            if( !(p.getUserChoices() instanceof NumberValue) )
                return Integer.MIN_VALUE;
            return ((NumberValue)p.getUserChoices()).getValue().intValue();
        }

        /**
         * @param enabled set to true to activate requests from the user.
         */
        public void setEnabled( boolean enabled )
        {
            this.enabled = enabled;
        }

        /**
         * Get the {@link ReportEntry} object for a given id.
         * 
         * @param id the id for the report
         * @return the {@link ReportEntry} or null if no report with this id exist.
         */
        public ReportEntry getReportType2( int id )
        {
            StorageLocation loc = StorageLocation.fromOffset( id );
            switch( loc )
            {
                case HISTORY:
                    int tid = id - StorageLocation.HISTORY.getOffset();
                    List<HistoryEntry> history = server.getHistory();
                    if( tid < 0 || tid >= history.size() )
                    {
                        return null;
                    }
                    id = getLayoutIdFromHistory( history.get( tid ) );
                    break;
                case STORED:
                    if( userStore != null )
                    {
                        List<? extends CachedQuery> stored = userStore.getQueries();
                        if( stored.size() > id - loc.getOffset() )
                        {
                            CachedQuery spread = stored.get( id - loc.getOffset() );
                            NamedObject target = resolvePath( spread.getSql(), false );
                            if( target instanceof ReportEntry )
                            {
                                return (ReportEntry)target;
                            }
                            else
                            {
                                DesignerLog.logDebug( "Ad-Hoc: getReportType(" + id + ") could resolve '" + spread.getSql() + "' to a template" );
                            }
                            return null;
                        }
                    }
                    else
                    {
                        DesignerLog.logDebug( "Ad-Hoc: getReportType(" + id + ") failed since no userStore is active" );
                    }
                    return null;
                default:
                    break;
            }
            ReportEntry rt = findLayoutById( id );
            if( rt == null )
            {
                DesignerLog.logDebug( "Ad-Hoc: getReportType(" + id + ") has no result" );
            }
            return rt;
        }

        /**
         * @return true if there is no visibility filter or the filter allows remote data sources.
         */
        public boolean isFilterAllowed()
        {
            // A session without a filter counts as allowed; with a filter, only one that allows
            // remote data sources does.
            return visibilityFilter != null ? visibilityFilter.isRemoteDataSourcesAllowed() : true;
        }

        /**
         * Stores the specified upload for the user.
         * 
         * @param pages the uploaded data
         * @throws UserStoreException if the upload could not be stored or uploads are not allowed
         */
        public void storeUpload( UploadPayload pages ) throws UserStoreException
        {
            if( uploadHandler != null )
            {
                try
                {
                    uploadHandler.store( pages, server );
                }
                catch( IOException e )
                {
                    throw new UserStoreException( ErrorKey.errorUserUploadFailed, e, e.getMessage() );
                }
            }
            else
            {
                throw new UserStoreException( ErrorKey.errorUserUploadForbidden, true );
            }
        }

        /**
         * @return the user upload, or null if none has uploaded a file yet or if the Ad-hoc server has no payload uploader configured.
         */
        public UploadPayload getUpload()
        {
            if( uploadHandler != null )
            {
                return uploadHandler.load( server );
            }
            return null;
        }

        /**
         * @return the upload size in kilobytes, 0 if there is no upload handler.
         */
        public int getUserStoreSizeKb()
        {
            if( uploadHandler != null )
            {
                // Integer division, e.g. 1500 bytes report 1 KB and anything under 1024 bytes
                // reports 0.
                return uploadHandler.getSize() / 1024;
            }
            return 0;
        }

        /**
         * Stores the specified pages in the user store.
         * 
         * @param name the name to store the pages under, cannot be null or empty.
         * @param pages the pages, cannot be null.
         * @param overwrite overwrite an existing layout with the same name if true
         * @return the stored query or null if user storage is not allowed
         * @throws UserStoreException in case that the given name is a duplicate or the cache is not able to store.
         */
        public CachedQuery saveStoredLayout( String name, List<Page> pages, boolean overwrite ) throws UserStoreException
        {
            if( userStore != null )
            {
                if( pages == null || pages.size() == 0 )
                {
                    throw new UserStoreException( ErrorKey.errorUserStoreNoPages, true );
                }
                if( name == null || name.trim().length() == 0 )
                {
                    throw new UserStoreException( ErrorKey.errorUserStoreMissingName, true );
                }
                // resolve the layout path
                String layoutPath = resolveLayoutPath( pages.get( 0 ) );
                if( layoutPath == null )
                {
                    throw new UserStoreException( ErrorKey.errorUserStoreLayoutMissing, true );
                }
                List<? extends CachedQuery> queries = userStore.getQueries();
                if( queries != null )
                {
                    // check for duplicated names:
                    for( CachedQuery spread : queries )
                    {
                        // Names are compared exactly, including case and surrounding blanks;
                        // without overwrite a duplicate is rejected.
                        if( name.equals( spread.getName() ) )
                        {
                            if( !overwrite )
                                throw new UserStoreException( ErrorKey.errorUserStoreDuplicateName, false, name );

                            // remove old entry
                            userStore.removeQuery( spread );
                            break;
                        }
                    }
                }

                try
                {
                    return userStore.createQuery( name, layoutPath, pages );
                }
                catch( UserStoreException e )
                {
                    // Any store failure is reported under the general error key, keeping the cause
                    // and message.
                    throw new UserStoreException( ErrorKey.errorUserStoreGeneralError, e.getCause(), e.getMessage() );
                }
            }
            return null;
        }

        /**
         * Resolve a path to a layout, that is part the given page's layout model.
         * 
         * @param page a page, which holds a model wit a single Report object
         * @return the layout path or null if the given Page is no associated with a layout.
         */
        private String resolveLayoutPath( Page page )
        {
            if( page == null || page.getType() != PageType.Report )
            {
                return null;
            }

            if( page.getUserChoices() instanceof NumberValue )
            {
                int layoutId = getLayoutId( ((NumberValue)page.getUserChoices()).getValue().intValue() );
                if( layoutId == Integer.MIN_VALUE )
                    return null;
                return getLayoutPath( layoutId );
            }
            return null;
        }

        /**
         * @param layoutId the id of a layout within the current global cache
         * @return the resolved path or null if no layout exist for the given id.
         */
        public String getLayoutPath( int layoutId )
        {
            return findLayoutPath( layoutId, "/", rootDir );
        }

        /**
         * Deletes a report from the user store.
         * 
         * @param id the layout ID
         * @return true, if the delete was successful
         */
        public boolean deleteStored( int id )
        {
            if( userStore != null )
            {
                List<? extends CachedQuery> stored = userStore.getQueries();
                if( stored.size() > id - StorageLocation.STORED.getOffset() )
                {
                    CachedQuery spread = stored.get( id - StorageLocation.STORED.getOffset() );
                    // The query at the STORED index is removed; true only means the index was in
                    // range.
                    userStore.removeQuery( spread );
                    return true;
                }
            }
            return false;
        }

        /**
         * @param id the id of a previously stored layout in this user store.
         * @return A new array of page objects to restore the layout, or null if no such layout does exist in this store.
         * @throws TransferException if the stored pages cannot be read
         */
        public List<Page> getStoredPages2( int id ) throws TransferException
        {
            if( StorageLocation.fromOffset( id ) == StorageLocation.STORED && userStore != null )
            {
                List<? extends CachedQuery> stored = userStore.getQueries();
                if( stored.size() > id - StorageLocation.STORED.getOffset() )
                {
                    CachedQuery spread = stored.get( id - StorageLocation.STORED.getOffset() );
                    try
                    {
                        return spread.getPages();
                    }
                    catch( IOException e )
                    {
                        DesignerLog.logDebug( e );
                        throw new TransferException( e, locale, ErrorKey.layoutRemoved, spread.getName() );
                    }
                }
            }
            else
            {
                DesignerLog.logDebug( "Ad-Hoc: getStoredPages(" + id + ") failed. userStore is " + userStore );
            }
            return null;
        }

        /**
         * Resolves a report by path. Will also read from the layout tree.
         * 
         * @param path the path
         * @return returns the report as found in the report tree, or null if no report with the given Path was found.
         */
        public NamedObject findLayoutByPath( String path )
        {
            // A trailing ".rpt" is cut off because tree entries carry bare names.
            if( path.endsWith( ".rpt" ) )
            {
                path = path.substring( 0, path.length() - 4 );
            }
            NamedObject nt = resolvePath( path, false );
            if( nt != null )
            { // direct resolve is possible, preserve path uniqueness
                return nt;
            }
            // Fallback when the path has no exact match: only the last path segment is compared
            // against the URL path of every visible layout, history and stored ones included, and
            // the first match in map order wins.
            Map<String, ArrayList<ReportEntry>> list = getLayoutTree();
            int idx = path.lastIndexOf( '/' );
            if( idx >= 0 )
            {
                path = path.substring( idx + 1 );
            }
            path = "/" + path;
            for( Iterator<ArrayList<ReportEntry>> dirIt = list.values().iterator(); dirIt.hasNext(); )
            {
                ArrayList<ReportEntry> dir = dirIt.next();
                for( ReportEntry lay : dir )
                {
                    String fPath = lay.getUrl().getPath();
                    if( fPath.endsWith( path ) || fPath.endsWith( path + ".rpt" ) )
                        return lay;
                }
            }
            return null;
        }

        /**
         * Converts the given layoutId to an usable report layout-id for the current global cache.
         * 
         * @param layoutId the original layout-id as sent from the client.
         * @return the resolved layout id ( see <code>PageEnums.StorageLocation</code>) or Integer.MIN_VALUE if the given input layout id has no valid
         *         target.
         */
        public int getLayoutId( int layoutId )
        {
            // convert historic or stored layout ids
            StorageLocation loc = StorageLocation.fromOffset( layoutId );

            switch( loc )
            {
                case HISTORY:
                    int histId = layoutId - StorageLocation.HISTORY.getOffset();
                    List<HistoryEntry> history = server.getHistory();
                    if( histId < 0 || histId >= history.size() )
                    {
                        return Integer.MIN_VALUE;
                    }
                    return getLayoutIdFromHistory( history.get( histId ) );
                case STORED:
                    if( userStore != null )
                    {
                        List<? extends CachedQuery> stored = userStore.getQueries();
                        // Ids below the STORED offset are returned unchanged.
                        if( layoutId >= StorageLocation.STORED.getOffset() )
                        {
                            if( stored.size() > layoutId - StorageLocation.STORED.getOffset() )
                            {
                                CachedQuery spread = stored.get( layoutId - StorageLocation.STORED.getOffset() );
                                NamedObject target = resolvePath( spread.getSql(), false );
                                if( target instanceof ReportEntry )
                                {
                                    return ((ReportEntry)target).getId();
                                }
                                else
                                {
                                    DesignerLog.logDebug( "Ad-Hoc: getLayoutID(" + layoutId + ") could resolve '" + spread.getSql() + "' to a template" );
                                }
                            }
                            DesignerLog.logDebug( "Ad-Hoc: getLayoutID(" + layoutId + ") could not ne resolved" );
                            return Integer.MIN_VALUE;
                        }
                    }
                    // Without a user store, STORED ids are returned unchanged instead of
                    // Integer.MIN_VALUE.
                    return layoutId;
                default:
                    return layoutId;
            }
        }

        /**
         * This function gives information about intended features of the Ad-hoc web package.
         * 
         * @param feature the feature in question
         * @return true iff the specified feature should be used by the web app, false for an unknown feature
         */
        public boolean isFeatureEnabled( CacheFeature feature )
        {
            switch( feature )
            {
                case dataview:
                    return AdHocCache.this.dataViewEnabled;
                case downloadState:
                    return downloadStateFlag.get();
                case downloadRPT:
                    return downloadRptFlag.get();
                case userStore:
                    // Upload and user store features depend only on whether a handler or provider
                    // was configured.
                    return userStore != null;
                case uploadCSV:
                    return uploadHandler != null;
                default:
                    break;
            }
            return false;
        }

        /**
         * @return all dataviews, including the uploaded one, that are available to this user or an empty list if this session is not
         *         enabled.
         */
        public List<DataView> getDataViews()
        {
            if( !enabled )
                return new ArrayList<>();
            List<DataView> result = collectDataViews( locale, this );
            UploadPayload upload = getUpload();
            if( upload != null && upload.getFormat() != null )
            {
                if( result == null )
                    result = new ArrayList<>();
                result.add( upload.getFormat() );
            }
            return result;
        }

        /**
         * @return true, if the dataview feature is enabled for the current cache{@link UserSession}.
         */
        public boolean isDataViewAvailable()
        {
            // Dataviews count as available when any are visible, or while a visibility filter
            // exists that does not allow remote data sources, even if the list is empty.
            return enabled && //
                   isFeatureEnabled( CacheFeature.dataview ) && //
                   (getDataViews().size() > 0
                    || (visibilityFilter != null && !visibilityFilter.isRemoteDataSourcesAllowed()));
        }

    }

    /**
     * Finds the path of the layout with the specified layout ID.
     * 
     * @param layoutId the layout ID
     * @param path the path
     * @param dir the directory
     * @return the path relative to directory <code>dir</code>
     */
    public String findLayoutPath( int layoutId,
                                  String path,
                                  CacheDirectory dir )
    {
        if( dir == null )
            return null;
        ArrayList<NamedObject> list;
        try
        {
            // Holds treeLock only to copy the list, and only if it was free; the copy is then
            // searched without the lock.
            treeLock.tryLock();
            list = dir.getLayouts();
        }
        finally
        {
            if( treeLock.isHeldByCurrentThread() )
                treeLock.unlock();
        }
        if( list != null )
        {
            for( NamedObject lay : list )
            {
                if( (lay instanceof ReportEntry) && (((ReportEntry)lay).getId() == layoutId) )
                {
                    // The result is the path plus the bare layout name, without ".rpt", e.g.
                    // "/Sales/monthly", which resolvePath can turn back into the entry.
                    return path + lay.getName();
                }
            }
        }
        List<CacheDirectory> subDirectories;
        try
        {
            treeLock.tryLock();
            subDirectories = dir.getSubDirectories();
        }
        finally
        {
            if( treeLock.isHeldByCurrentThread() )
                treeLock.unlock();
        }
        if( subDirectories != null )
        {
            for( CacheDirectory subDir : subDirectories )
            {
                String p = findLayoutPath( layoutId, path + subDir.getName() + "/", subDir );
                if( p != null )
                    return p;
            }
        }
        return null;
    }

    private NamedObject resolvePath( String name, boolean dataview )
    {
        if( name == null || name.trim().length() == 0 )
        {
            return null;
        }
        if( rootDir == null )
        {
            return null;
        }
        if( name.startsWith( "/" ) )
        {
            name = name.substring( 1 );
        }
        // Every segment but the last must name a sub-directory; the last names the layout. A
        // leading "/" is ignored, and an empty segment such as in "a//b" matches no directory.
        String[] entry = name.split( "/" );
        CacheDirectory dir = rootDir;
        int entryIdx = 0;
        while( entryIdx < entry.length )
        {
            if( entryIdx == entry.length - 1 )
            { // report
                return dir.findLayout( entry[entryIdx], dataview );
            }
            dir = dir.findSubDirectory( entry[entryIdx++] );
            if( dir == null )
                return null;
        }
        return null;
    }

    /**
     * Set the central file-system provider for this cache instance. If a store was set before, the cache is cleared.
     * 
     * @param provider the file-system to be accessed by this cache
     */
    public void setStore( CacheRootProvider provider )
    {
        if( provider != null )
        {
            DesignerLog.logDebug( "AdHoc Cache: new store set: " + provider.getClass().getName() );
            DesignerLog.logDebug( "AdHoc Cache: old store was: " + (store != null ? store.getClass().getName() : "none") );
            // Replacing an existing store clears the cache and stops both threads before scanning
            // restarts; a null provider is ignored.
            boolean storeImplChanged = this.store != null;
            this.store = provider;
            if( storeImplChanged )
            {
                this.clear();
            }
            startScanning();
        }
    }

    public void setUserStoreProvider( QueryCacheProvider userStoreProvider )
    {
        this.userStoreProvider = userStoreProvider;
    }

    /**
     * @param enabled false to hide any dataviews from the web user.
     */
    public void setDataViewEnabled( boolean enabled )
    {
        this.dataViewEnabled = enabled;
    }

    /**
     * Stops the background threads of the instance.
     */
    public void shutdown()
    {
        DesignerLog.logDebug( "AdHoc Cache shutdown" );
        // Each thread is stopped through a local copy of the field, then the field is cleared so
        // that startScanning and startPrefetch create new threads.
        BackgroundThread st = scanThread;
        if( st != null )
        {
            st.stopThread();
            scanThread = null;
        }
        st = prefetchThread;
        if( st != null )
        {
            st.stopThread();
            prefetchThread = null;
        }
    }
}
