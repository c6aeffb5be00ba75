package com.inet.viewer;

/**
 * Stand-in for the viewer's error dialog.
 */
public class JErrorDialog
{
}
