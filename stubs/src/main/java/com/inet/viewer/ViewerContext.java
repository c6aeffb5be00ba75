package com.inet.viewer;

/**
 * Stand-in for the viewer's context (messages, errors, links).
 */
public interface ViewerContext
{
}
