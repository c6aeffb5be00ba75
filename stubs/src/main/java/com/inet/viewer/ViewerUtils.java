package com.inet.viewer;

/**
 * Stand-in for the viewer's utility functions.
 */
public class ViewerUtils
{
}
