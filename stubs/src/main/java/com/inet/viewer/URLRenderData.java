package com.inet.viewer;

/**
 * Stand-in for the viewer's render data from a report server URL.
 */
public class URLRenderData implements RenderData
{
}
