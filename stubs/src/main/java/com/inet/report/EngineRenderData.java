/*
 * Stand-in for the report engine's render data of the viewer: creates the engine of a report and hands its pages to
 * the viewer. The engine stand-in renders no pages, so the viewer gets none.
 */
package com.inet.report;

import java.io.File;
import java.util.Properties;

import com.inet.viewer.AbstractRenderData;
import com.inet.viewer.RenderData;
import com.inet.viewer.ViewerException;

/**
 * Render data that runs a report in this program.
 */
public class EngineRenderData extends AbstractRenderData
{
    /** Whether the next request creates the engine again. */
    protected boolean isRefresh = true;

    private String title;

    private Engine engine;

    /**
     * Creates render data for a report file.
     * @param location the location of the report file
     */
    public EngineRenderData( String location )
    {
        super( location );
    }

    /**
     * Creates the engine of the report.
     * @param props the properties of the request
     * @return the engine
     * @throws ReportException if the report can not be loaded
     */
    protected Engine createEngine( Properties props ) throws ReportException
    {
        Engine created = RDC.loadEngine( new File( getReportLocation() ), props.getProperty( "export_fmt" ) );
        setEngineParams( created, props, true );
        return created;
    }

    /**
     * Returns the engine, created and run if there is none yet or a refresh is due.
     * @param props the properties of the request
     * @return the engine
     * @throws ReportException if the engine can not be created
     */
    protected Engine checkEngine( Properties props ) throws ReportException
    {
        if( engine == null || isRefresh )
        {
            engine = createEngine( props );
            engine.execute();
            isRefresh = false;
        }
        return engine;
    }

    /**
     * Hands the properties of a request to an engine.
     * @param target the engine
     * @param props the properties
     * @param overwrite whether the properties replace those the engine has
     * @throws ReportException if the properties are not allowed
     */
    protected void setEngineParams( Engine target, Properties props, boolean overwrite ) throws ReportException
    {
        if( props == null )
        {
            return;
        }
        if( overwrite || target.getUserProperties() == null )
        {
            RDC.setEngineParams( target, props, null, null );
        }
    }

    /**
     * Forgets the engine so that the next request creates it again.
     */
    protected void clearEngineCache()
    {
        engine = null;
    }

    /**
     * Stops and forgets the engine.
     */
    public void clear()
    {
        stop();
        clearEngineCache();
    }

    @Override
    public String getReportTitle()
    {
        return title;
    }

    @Override
    public void setReportTitle( String title )
    {
        this.title = title;
    }

    private Engine engine() throws ViewerException
    {
        try
        {
            return checkEngine( getProperties() );
        }
        catch( ReportException e )
        {
            throw new ViewerException( e.getMessage(), e );
        }
    }

    @Override
    public int getPageCount() throws ViewerException
    {
        try
        {
            return engine().getPageCount();
        }
        catch( ReportException e )
        {
            throw new ViewerException( e.getMessage(), e );
        }
    }

    @Override
    public boolean isPageLimitExceeded() throws ViewerException
    {
        return false;
    }

    @Override
    public byte[] getPageData( int pageNumber ) throws ViewerException
    {
        try
        {
            return engine().getPageData( pageNumber );
        }
        catch( ReportException e )
        {
            throw new ViewerException( e.getMessage(), e );
        }
    }

    @Override
    public byte[] refreshPageData( int pageNumber ) throws ViewerException
    {
        isRefresh = true;
        return getPageData( pageNumber );
    }

    /**
     * The stand-in renders no pages and embeds no fonts.
     * @param fontID the id of the font
     * @return null
     */
    @Override
    public byte[] getFontData( int fontID )
    {
        return null;
    }

    /**
     * The stand-in renders no pages, so there is no group tree.
     * @return an empty tree
     */
    @Override
    public byte[] getGroupTree() throws ViewerException
    {
        engine();
        return new byte[0];
    }

    /**
     * The stand-in exports nothing.
     * @param exportProperties the export properties
     * @return never
     * @throws ViewerException always
     */
    @Override
    public int getExportChunkCount( Properties exportProperties ) throws ViewerException
    {
        throw new ViewerException( "The report engine stand-in exports no reports.", null );
    }

    /**
     * The stand-in exports nothing.
     * @return never
     * @throws ViewerException always
     */
    @Override
    public byte[] getNextExportChunk() throws ViewerException
    {
        throw new ViewerException( "The report engine stand-in exports no reports.", null );
    }

    /**
     * The stand-in renders no pages to search.
     * @param searchText the text
     * @param startPage the page to start with
     * @param flags the search flags
     * @return null, nothing found
     */
    @Override
    public byte[] search( String searchText, int startPage, int flags )
    {
        return null;
    }

    @Override
    public void resetServerCacheTimeout()
    {
        // the engine is kept in this object, there is no server cache
    }

    @Override
    public void stop()
    {
        if( engine != null )
        {
            engine.stop();
        }
    }

    @Override
    public RenderData getCopy()
    {
        EngineRenderData copy = new EngineRenderData( getReportLocation() );
        copy.title = title;
        copyTo( copy );
        return copy;
    }
}
