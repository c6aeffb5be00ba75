package com.inet.viewer;

/**
 * Stand-in for the viewer's exception.
 */
public class ViewerException extends Exception
{
}
