/*
 * Serves a rendered ad hoc report to a viewer by asking the shared report cache for pages, fonts,
 * the group tree and export chunks under a cache key that this object builds from its
 * exportProperties. createCacheKey hands this instance to the cache as the engine factory, so the
 * cache calls back into createEngine and getKey, and both delegate to the EngineProvider given to
 * setEngineFactory, which must be set before any key is built. Setting a report property discards
 * the key, and page access rebuilds it lazily; a key missing from the cache is rebuilt once.
 * Copies from getCopy keep the root of the instance they came from, and only non-root instances
 * adjust subreport properties and record the properties their engine was created with.
 */
package com.inet.adhoc.server;

import com.inet.adhoc.base.XmlUtil;
import com.inet.adhoc.server.handler.EngineProvider;
import com.inet.adhoc.viewer.PromptException;
import com.inet.report.BaseUtils;
import com.inet.report.Engine;
import com.inet.report.PromptRequestWarning;
import com.inet.report.RDC;
import com.inet.report.ReportException;
import com.inet.report.cache.Cache;
import com.inet.report.cache.EngineFactory;
import com.inet.report.cache.KeyNotFoundException;
import com.inet.report.cache.PageOutOfRangeException;
import com.inet.report.cache.ReportCacheKey;
import com.inet.report.prompt.Prompt;
import com.inet.report.svg.SVGUtils;
import com.inet.report.util.RenderDataUtils;
import com.inet.report.util.RuntimeUtilities;
import com.inet.viewer.PromptData;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;
import com.inet.viewer.archive.search.SearchHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Render data that uses a {@link com.inet.report.Engine} to render the report.
 *
 */
public class EngineRenderData2 implements EngineFactory, RenderData, Serializable
{

    /**
     * Stamped into every cache key request as the "report" property; renewed from
     * System.nanoTime() whenever a key is created, so each new key request carries a different
     * value than earlier ones.
     */
    private long reportId;

    private String reportTitle;

    /**
     * Key of the current render in the shared cache; null until created and after
     * setReportProperty or stop. Being transient it is also null after deserialization, which the
     * accessors treat as no report or rebuild on demand.
     */
    private transient ReportCacheKey cacheKey;

    private EngineProvider engineFactory;

    private final Properties exportProperties = new Properties();

    /**
     * Position of the next export chunk. createCacheKey sets it to 1 minus the format type: 1 for
     * plain formats (start at page 1), 0 for svg (viewer package first), -1 for html (viewer file,
     * then group tree, then pages).
     */
    private int chunkIndex = 1;

    /**
     * The instance whose createEngine passes properties through unchanged; this for publicly built
     * instances, and carried over to every copy made by getCopy.
     */
    private final EngineRenderData2 root;

    private boolean promptOnRefresh = false;

    /**
     * Compared by sameExportSettings together with every key starting with "prompt"; a difference
     * in any of them means an earlier export can't be reused.
     */
    private static final String[] subreportKeys = { "subreport_ondemand", "subreport", "export_fmt", "promptonrefresh", "delimiter" };

    /**
     * Constructor that defines itself as a root.
     */
    public EngineRenderData2()
    {
        // A directly built instance is its own root, so createEngine forwards properties
        // unchanged.
        root = this;
        reportId = System.nanoTime();
    }

    /**
     * Constructor with known root.
     *
     * @param root that defines the relations.
     */
    private EngineRenderData2( EngineRenderData2 root )
    {
        // Copies keep the given root, so copies of copies all point at the first instance, while
        // each gets its own reportId.
        this.root = root;
        this.reportId = System.nanoTime();
    }

    /**
     * Sets the provider that creates the engines.
     *
     * @param engineFactory the engine provider
     */
    public void setEngineFactory( EngineProvider engineFactory )
    {
        this.engineFactory = engineFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RenderData getCopy()
    {
        EngineRenderData2 form = new EngineRenderData2( root );
        // Copies share the engine provider and start with a snapshot of the current properties;
        // the cache key is not copied, so the copy renders anew on first access.
        form.setEngineFactory( engineFactory );
        form.getProperties().putAll( getProperties() );
        return form;
    }

    /**
     * Returns the engine factory that is used for the cache.
     *
     * @return this instance
     */
    protected EngineFactory asEngineFactory()
    {
        // Handed to the cache by createCacheKey so that the cache calls back into createEngine and
        // getKey of this instance.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Engine createEngine( Properties props ) throws ReportException
    {
        Engine engine = null;
        if( root == this )
        {
            // Root instances forward the caller's properties unchanged.
            engine = engineFactory.createEngine( props );
        }
        else
        {
            boolean isOnDemandSubReport = props.containsKey( "subreport_ondemand" );
            Properties newProps = new Properties();
            newProps.putAll( props );
            // For an on-demand subreport the engine is created without the two subreport keys,
            // then the full original properties are applied via RDC.setEngineParams; a failure
            // there is only logged and the engine is still returned.
            if( isOnDemandSubReport )
            {
                newProps.remove( "subreport_ondemand" );
                newProps.remove( "subreport" );
            }
            engine = engineFactory.createEngine( newProps );
            if( isOnDemandSubReport )
            {
                try
                {
                    RDC.setEngineParams( engine, props, null, null );
                }
                catch( Exception e )
                {
                    XmlUtil.logError( e );
                }
            }
            // The properties used for this engine replace the stored ones, so later
            // sameExportSettings checks compare against what was actually rendered.
            exportProperties.clear();
            exportProperties.putAll( props );
        }
        return engine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportCacheKey getKey( Properties properties ) throws ReportException
    {
        // Overwrites any "report" value in the passed properties with this instance's id before
        // asking the provider; the caller's object is changed too.
        properties.put( "report", Long.toString( reportId ) );
        return engineFactory.getKey( properties );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportLocation()
    {
        return "adhoc";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] refreshPageData( int pageNumber ) throws ViewerException
    {
        // Creating the key with forceRefresh sets "promptonrefresh", so the report is rendered
        // again with prompting before the page is fetched.
        createCacheKey( true );
        return getPageData( pageNumber );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExportChunkCount( Properties expProps ) throws ViewerException
    {
        // A "file" property marks a full export whose chunk count covers all pages; otherwise one
        // chunk is reported.
        boolean fullExport = expProps.containsKey( "file" );

        boolean sameSettings = sameExportSettings( expProps, exportProperties );
        // When the relevant settings match and a key exists, 0 is returned and the existing render
        // is kept.
        if( sameSettings && (cacheKey != null) )
        {
            return 0;
        }
        // A partial export starts from the new properties only; a full export merges them over the
        // old ones.
        if( !fullExport )
        {
            exportProperties.clear();
        }
        String oldFormatType = exportProperties.getProperty( "export_fmt" );
        String newFormatType = expProps.getProperty( "export_fmt" );
        // Null-safe comparison: a format appearing, disappearing or changing all count as a
        // change.
        boolean changedFormat = oldFormatType != null ? !oldFormatType.equals( newFormatType ) : newFormatType != null;
        if( changedFormat )
        {
            cacheKey = null;
        }
        exportProperties.putAll( expProps );
        createCacheKey( false );
        if( fullExport )
        {
            // Example for html with 5 pages: 5 + 2 = 7 chunks, matching chunkIndex running from -1
            // (viewer file) through 0 (group tree) to pages 1..5.
            return getPageCount() + getFormatType();
        }
        return 1;
    }

    /**
     * Check export settings if both have the same settings that are used to create a report.
     * <p>
     * The list of important properties is static and catch the prompt parameter too.
     *
     * @param expProps the properties to check
     * @param exportProperties that was used to create a export
     * @return true if both have not any different options
     */
    private boolean sameExportSettings( Properties expProps, Properties exportProperties )
    {
        // Both maps get every key of subreportKeys, with null where a property is missing, so a
        // key absent on both sides compares equal; prompt keys are added only where present.
        Map<String, Object> oldSet = new HashMap<>();
        Map<String, Object> newSet = new HashMap<>();
        for( String key : subreportKeys )
        {
            oldSet.put( key, expProps.getProperty( key ) );
            newSet.put( key, exportProperties.getProperty( key ) );
        }
        for( Object keyObject : expProps.keySet() )
        {
            if( keyObject.toString().startsWith( "prompt" ) )
            {
                oldSet.put( keyObject.toString(), expProps.get( keyObject ) );
            }
        }
        for( Object keyObject : exportProperties.keySet() )
        {
            if( keyObject.toString().startsWith( "prompt" ) )
            {
                newSet.put( keyObject.toString(), exportProperties.get( keyObject ) );
            }
        }
        return oldSet.equals( newSet );
    }

    /**
     * Maps the export format to the offset used in chunk counting: 1 for "svg", 2 for any value
     * starting with "htm", 0 for anything else including null.
     */
    private int getFormatType()
    {
        int format = -1;
        String expFormat = exportProperties.getProperty( "export_fmt" );
        if( "svg".equals( expFormat ) )
        {
            format = 1;
        }
        else if( (expFormat != null) && expFormat.startsWith( "htm" ) )
        {
            format = 2;
        }
        else
        {
            format = 0;
        }
        return format;
    }

    private void createCacheKey( boolean forceRefresh )
    {
        // Resets the chunk position for the new render, e.g. html gives 1 - 2 = -1.
        chunkIndex = 1 - getFormatType();
        try
        {
            // A fresh id means the properties the cache passes to getKey carry a new "report"
            // value.
            reportId = System.nanoTime();
            Properties cacheProperties = new Properties();
            cacheProperties.putAll( exportProperties );
            // promptonrefresh is set for a forced refresh or when the prompt-on-refresh flag is
            // on, and removed otherwise so a value left in exportProperties can't force it.
            if( forceRefresh || promptOnRefresh )
            {
                cacheProperties.setProperty( "promptonrefresh", "true" );
            }
            else
            {
                cacheProperties.remove( "promptonrefresh" );
            }
            cacheKey = getCache().getKey( cacheProperties, null, asEngineFactory(), null );
        }
        catch( ReportException e )
        {
            // If wrapping yields a ViewerException it is thrown unchanged; otherwise the original
            // error is logged and wrapped in a new ViewerException.
            Throwable wrappedException = wrapPromptException( e );
            if( wrappedException instanceof ViewerException )
            {
                throw (ViewerException)wrappedException;
            }
            XmlUtil.logError( e );
            throw new ViewerException( "Problem while creating key... ", e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getFontData( int fontID )
    {
        // Without a key there is no render to read fonts from.
        if( cacheKey == null )
        {
            return null;
        }
        try
        {
            // Font data is requested under the negated font id, e.g. font 3 as page -3; an
            // out-of-range answer falls through to null.
            return getCache().getPageAndWait( cacheKey, -fontID, 600000 );
        }
        catch( PageOutOfRangeException e )
        {
            // by definition returned
        }
        catch( ReportException e )
        {
            throw ViewerException.createViewerException( wrapPromptException( e ) );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getGroupTree() throws ViewerException
    {
        if( cacheKey == null )
        {
            return null;
        }
        try
        {
            // Index 0 is the group tree; key and report errors are logged and give null instead of
            // an exception.
            return getCache().getPageAndWait( cacheKey, 0, 600000 );
        }
        catch( KeyNotFoundException e1 )
        {
            XmlUtil.logError( e1 );
        }
        catch( ReportException e1 )
        {
            XmlUtil.logError( e1 );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getNextExportChunk() throws ViewerException
    {
        try
        {
            String type = exportProperties.getProperty( "export_fmt" );
            // Expects export_fmt to be set, as it is after getExportChunkCount.
            if( type.equals( "svg" ) )
            {
                // First svg chunk: a viewer package for the render's page count, named after the
                // part of "file" between its last slash and last dot, e.g. "out/report.svg" gives
                // "report".
                if( chunkIndex == 0 )
                {
                    chunkIndex++;
                    String fileName = exportProperties.getProperty( "file" );
                    fileName = fileName.substring( fileName.lastIndexOf( "/" ) + 1, fileName.lastIndexOf( "." ) );
                    int autoRefresh = SVGUtils.getAutoRefresh( exportProperties );
                    return SVGUtils.getSvgViewerPackage( getCache().getPageCountAndWait( cacheKey, 600000 ), true, fileName, autoRefresh );
                }
                else
                {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Each later svg chunk wraps one page as "<n>.svg", e.g. chunkIndex 2 gives
                    // "2.svg" holding page 2, then advances.
                    String fileName = chunkIndex + ".svg";
                    RenderDataUtils.writeFileData( baos, fileName, getCache().getPageAndWait( cacheKey, chunkIndex++, 600000 ) );
                    return baos.toByteArray();
                }
            }
            else
            {
                // Positive positions are page numbers passed to the cache directly.
                if( chunkIndex > 0 )
                {
                    return getCache().getPageAndWait( cacheKey, chunkIndex++, 600000 );
                }
                else if( chunkIndex == 0 )
                {
                    // Position 0 yields the group tree, which html exports send after the viewer
                    // file.
                    chunkIndex++;
                    return getCache().getGroupTreeAndWait( cacheKey, -1, 3 );
                }
                else
                {
                    chunkIndex++;

                    // Position -1 yields the html viewer file, named after the last path segment
                    // of "file"; other formats reaching here get null.
                    if( type.startsWith( "htm" ) )
                    {
                        String fileName = exportProperties.getProperty( "file" );
                        fileName = fileName.substring( fileName.lastIndexOf( "/" ) + 1 );

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        RenderDataUtils.writeFileData( baos, fileName, RenderDataUtils.getHtmlViewerData() );
                        return baos.toByteArray();
                    }
                    return null;
                }
            }
        }
        catch( PageOutOfRangeException e )
        {
            // Every failure is logged and ends the chunk with null rather than an exception.
            BaseUtils.error( "Chunk " + chunkIndex + " out of range..." );
            XmlUtil.logError( e );
        }
        catch( KeyNotFoundException e )
        {
            XmlUtil.logError( e );
        }
        catch( ReportException e )
        {
            XmlUtil.logError( e );
        }
        catch( IOException e )
        {
            XmlUtil.logError( e );
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPageCount() throws ViewerException
    {
        // The key is read once into a local and all cache calls below use that local.
        ReportCacheKey key = cacheKey;
        if( key == null )
        {
            return -1;
        }
        Cache cache = getCache();
        try
        {
            // Waits for the page count; svg adds one for the viewer package chunk. A failure
            // recorded for the key is still raised as a ViewerException after the count arrives.
            int unused = cache.getPageCountAndWait( key, 600000 );

            String type = exportProperties.getProperty( "export_fmt" );
            if( "svg".equals( type ) )
            {
                unused++;
            }

            Throwable ex = cache.getFailureCause( key );
            if( ex != null )
            {
                throw ViewerException.createViewerException( wrapPromptException( ex ) );
            }
            return unused;
        }
        catch( KeyNotFoundException unused )
        {
            // The key is no longer in the cache: a new one is created and the count is tried once
            // more; a second failure is logged and -1 returned.
            createCacheKey( false );
            // retry with the newly created key
            key = cacheKey;
            if( key == null )
            {
                return -1;
            }
            try
            {
                int unused2 = cache.getPageCountAndWait( key, 600000 );

                String type = exportProperties.getProperty( "export_fmt" );
                if( "svg".equals( type ) )
                {
                    unused2++;
                }

                Throwable ex = cache.getFailureCause( key );
                if( ex != null )
                {
                    throw ViewerException.createViewerException( wrapPromptException( ex ) );
                }
                return unused2;
            }
            catch( KeyNotFoundException e1 )
            {
                XmlUtil.logError( unused );
            }
            catch( ReportException e1 )
            {
                XmlUtil.logError( unused );
            }
        }
        catch( ReportException unused )
        {
            // Other cache errors are logged and reported as -1, the same value as for no key.
            XmlUtil.logError( unused );
        }
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getPageData( int pageNumber ) throws ViewerException
    {
        return getPageDataInternal( pageNumber, true );
    }

    /**
     * Use a recursive and "try" variant to reload the report, in case it was removed from the cache
     *
     * @param pageNumber the number of the page
     * @param firstTry if that is true, then reload the report is reloaded on a KeyNotFound
     * @return the data or <code>null</code> if no data exists.
     * @throws ViewerException if any error occurs during the access
     */
    private byte[] getPageDataInternal( int pageNumber, boolean firstTry ) throws ViewerException
    {
        Cache cache = getCache();
        if( cacheKey == null )
        {
            // With no properties yet, the first render is forced with promptonrefresh; otherwise
            // it follows the prompt-on-refresh flag.
            createCacheKey( exportProperties.size() == 0 );
        }
        ReportCacheKey key = cacheKey;
        if( key == null )
        {
            return null;
        }
        try
        {
            // After the data arrives, a failure recorded for the key still turns into a
            // ViewerException.
            byte[] data = cache.getPageAndWait( key, pageNumber, 600000 );
            Throwable ex = cache.getFailureCause( key );
            if( ex != null )
            {
                throw ViewerException.createViewerException( wrapPromptException( ex ) );
            }
            return data;
        }
        catch( PageOutOfRangeException e )
        {
            // A page beyond the end of the report gives null.
            return null;
        }
        catch( ReportException exception )
        {
            // Only the first attempt recovers from a missing key by clearing cacheKey and
            // recursing, which rebuilds it; the second attempt throws, so there is at most one
            // retry.
            if( firstTry && (exception instanceof KeyNotFoundException) )
            {
                // workaround: if the engine was removed before. Create it again.
                cacheKey = null;
                return getPageDataInternal( pageNumber, false );
            }
            throw ViewerException.createViewerException( wrapPromptException( exception ) );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getProperties()
    {
        // Returns the live properties object; changes made through it do not clear cacheKey,
        // unlike setReportProperty.
        return exportProperties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportProperty( String key )
    {
        return exportProperties.getProperty( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportTitle()
    {
        return reportTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPageLimitExceeded() throws ViewerException
    {
        if( cacheKey == null )
        {
            return false;
        }
        try
        {
            Cache cache = getCache();
            return cache.isPageLimitExceeded( cacheKey );
        }
        catch( Exception e )
        {
            throw new ViewerException( "problem while fetching the isPageLimitExceeded flag", e );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPromptOnRefresh()
    {
        return promptOnRefresh;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetServerCacheTimeout()
    {
        Cache cache = getCache();
        ReportCacheKey key = cacheKey;
        // Only an existing entry has its timeout reset; no key or a removed entry does nothing.
        if( key != null && cache.exists( key ) )
        {
            cache.resetCacheTimeout( key );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] search( String searchStr, int startPage, int flags )
    {
        try
        {
            // SearchHandler reads pages through this render data; a viewer error comes back as
            // error data instead of being thrown.
            return new SearchHandler( this ).search( searchStr, startPage, flags );
        }
        catch( ViewerException e )
        {
            return RuntimeUtilities.getErrorData( e, exportProperties );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPromptOnRefresh( boolean promptOnRefresh )
    {
        this.promptOnRefresh = promptOnRefresh;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportLocation( String location )
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportProperty( String key, String value )
    {
        // Setting subreport_ondemand, with any value, drops a "subreport" key.
        if( "subreport_ondemand".equals( key ) )
        {
            exportProperties.remove( "subreport" );
        }
        // A null value removes the key.
        if( value == null )
        {
            exportProperties.remove( key );
        }
        else
        {
            exportProperties.setProperty( key, value );
        }
        // Any change discards the key, so the next page access builds a new render with the
        // updated properties.
        this.cacheKey = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportTitle( String title )
    {
        this.reportTitle = title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop()
    {
        Cache cache = getCache();
        ReportCacheKey key = cacheKey;
        if( key != null )
        {
            try
            {
                // Deletes the render from the shared cache; a failed delete is logged and the key
                // is cleared anyway.
                cache.delete( key );
            }
            catch( ReportException e )
            {
                XmlUtil.logError( e );
            }
        }
        cacheKey = null;
    }

    /**
     * Use the right exception, in case a {@link PromptRequestWarning} is thrown.
     *
     * @param e the exception that may be thrown
     * @return the {@link PromptException} with the start and the transformed prompts, or otherwise the same exception
     */
    private Throwable wrapPromptException( Throwable e )
    {
        // When "http_server_port" is set, the error data for the exception is decoded as UTF-8 and
        // passed to the PromptException; otherwise an empty string is passed.
        String locale = "";
        if( exportProperties.containsKey( "http_server_port" ) )
        {
            locale = new String( RuntimeUtilities.getErrorData( e, exportProperties ), StandardCharsets.UTF_8 );
        }
        if( e instanceof PromptRequestWarning )
        {
            Prompt[] oldprompts = ((PromptRequestWarning)e).getPrompts();
            PromptData[] newprompts = new PromptData[oldprompts.length];
            for( int i = 0; i < oldprompts.length; i++ )
            {
                Prompt aPrompt = oldprompts[i];
                // Prompts marked as not used become placeholder entries, so the array keeps one
                // entry per original prompt at the same index.
                if( oldprompts[i].isNotUsed() )
                {
                    newprompts[i] = new PromptData( true );
                }
                else
                {
                    newprompts[i] = new PromptData( aPrompt.getName(), aPrompt.getDisplayName(), aPrompt.getSubreportName(),
                            aPrompt.getPromptText(), aPrompt.getDefaultValues(), aPrompt.getDescs(), aPrompt.getValueTypeNewProt(),
                            aPrompt.isDiscrete(), aPrompt.isRange(), aPrompt.isMulti(), aPrompt.isEditable(), aPrompt.isOnlyDescs(),
                            aPrompt.isInformixPrompt(), aPrompt.getEditMask(), aPrompt.getMinValue(), aPrompt.getMaxValue() );
                }
                // The cascading parent is copied for every entry, placeholders included.
                newprompts[i].setCascadingParent( aPrompt.getCascadingParent() );
            }
            return new PromptException( newprompts, locale );
        }
        // Anything other than a prompt request is returned unchanged.
        return e;
    }

    /**
     * Get the current cache to provide a access to the engine cache.
     *
     * @return the engine cache
     */
    private Cache getCache()
    {
        // Looked up on every call rather than stored in a field.
        return Cache.getCache();
    }
}
