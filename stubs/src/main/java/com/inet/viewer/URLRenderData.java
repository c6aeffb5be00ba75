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
public class URLRenderData implements RenderData
{
    private String location;

    private final Properties properties = new Properties();

    private boolean promptOnRefresh;

    private SSLSocketFactory sslSocketFactory;

    private HostnameVerifier hostnameVerifier;

    /**
     * Creates the render data.
     * @param location the URL of the report on the server
     */
    public URLRenderData( String location )
    {
        this.location = location;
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

    private ViewerException notRendered()
    {
        return new ViewerException( "The viewer stand-in does not load rendered pages from the report server: " + location, null );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportLocation()
    {
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportLocation( String location )
    {
        this.location = location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportTitle()
    {
        return properties.getProperty( "report_title" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportTitle( String title )
    {
        properties.setProperty( "report_title", title );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getReportProperty( String key )
    {
        return properties.getProperty( key );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReportProperty( String key, String value )
    {
        if( value == null )
        {
            properties.remove( key );
        }
        else
        {
            properties.setProperty( key, value );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getProperties()
    {
        return properties;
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
    public void setPromptOnRefresh( boolean promptOnRefresh )
    {
        this.promptOnRefresh = promptOnRefresh;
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
        URLRenderData copy = new URLRenderData( location );
        copy.properties.putAll( properties );
        copy.promptOnRefresh = promptOnRefresh;
        copy.sslSocketFactory = sslSocketFactory;
        copy.hostnameVerifier = hostnameVerifier;
        return copy;
    }
}
