package com.inet.viewer;

/**
 * Stand-in for the viewer's source of rendered report data.
 */
public interface RenderData
{
}
