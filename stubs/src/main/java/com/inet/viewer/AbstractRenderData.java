/*
 * Stand-in for the viewer's common part of render data: keeps the location of the report, its properties and the
 * prompt setting; the subclasses deliver the pages.
 */
package com.inet.viewer;

import java.util.Properties;

/**
 * Render data that keeps the location, the properties and the prompt setting of a report.
 */
public abstract class AbstractRenderData implements RenderData
{
    private String location;

    private final Properties properties = new Properties();

    private boolean promptOnRefresh;

    /**
     * Creates the render data.
     * @param location the location of the report
     */
    protected AbstractRenderData( String location )
    {
        this.location = location;
    }

    /**
     * Hands the properties and the prompt setting to a copy.
     * @param copy the copy
     */
    protected void copyTo( AbstractRenderData copy )
    {
        copy.properties.putAll( properties );
        copy.promptOnRefresh = promptOnRefresh;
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
}
