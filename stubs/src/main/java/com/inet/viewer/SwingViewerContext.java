package com.inet.viewer;

/**
 * Stand-in for the viewer's default context.
 */
public class SwingViewerContext implements ViewerContext
{
}
