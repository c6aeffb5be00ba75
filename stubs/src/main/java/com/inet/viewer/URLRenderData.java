/*
 * Stand-in for the viewer's render data of a report server URL. It keeps the location, the properties and the
 * connection settings; the rendered pages would come from the server protocol of the viewer, which the stand-in
 * does not speak, so the page requests fail with a ViewerException.
 */
package com.inet.viewer;

import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * The render data of a report that a report server renders.
 */
public class URLRenderData extends AbstractRenderData
{
    private SSLSocketFactory sslSocketFactory;

    private HostnameVerifier hostnameVerifier;

    /**
     * Creates the render data.
     * @param location the URL of the report on the server
     */
    public URLRenderData( String location )
    {
        super( location );
    }

    /**
     * Sets the socket factory of HTTPS connections.
     * @param sslSocketFactory the factory
     */
    public void setSslSocketFactory( SSLSocketFactory sslSocketFactory )
    {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Returns the socket factory of HTTPS connections.
     * @return the factory or null
     */
    public SSLSocketFactory getSslSocketFactory()
    {
        return sslSocketFactory;
    }

    /**
     * Sets the host name verifier of HTTPS connections.
     * @param hostnameVerifier the verifier
     */
    public void setHostnameVerifier( HostnameVerifier hostnameVerifier )
    {
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Returns the host name verifier of HTTPS connections.
     * @return the verifier or null
     */
    public HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

    /**
     * Every page, font, group tree, export and search request fails with this message, while the
     * viewer loads them from the report server. Font data and search throw it as an
     * UnsupportedOperationException instead.
     */
    private ViewerException notRendered()
    {
        return new ViewerException( "The viewer stand-in does not load rendered pages from the report server: " + getReportLocation(), null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportTitle()
    {
        return getProperties().getProperty( "report_title" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportTitle( String title )
    {
        getProperties().setProperty( "report_title", title );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPageCount() throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPageLimitExceeded() throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getPageData( int pageNumber ) throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] refreshPageData( int pageNumber ) throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getFontData( int fontID )
    {
        throw new UnsupportedOperationException( notRendered().getMessage() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getGroupTree() throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getExportChunkCount( Properties exportProperties ) throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getNextExportChunk() throws ViewerException
    {
        throw notRendered();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] search( String searchText, int startPage, int flags )
    {
        throw new UnsupportedOperationException( notRendered().getMessage() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetServerCacheTimeout()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop()
    {
    }

    /**
     * {@inheritDoc} The copy has the same location, properties and connection settings.
     */
    @Override
    public RenderData getCopy()
    {
        URLRenderData copy = new URLRenderData( getReportLocation() );
        copyTo( copy );
        copy.sslSocketFactory = sslSocketFactory;
        copy.hostnameVerifier = hostnameVerifier;
        return copy;
    }
}
