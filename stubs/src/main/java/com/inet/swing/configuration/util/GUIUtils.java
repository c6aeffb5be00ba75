package com.inet.swing.configuration.util;

/**
 * Stand-in for the Swing library's configuration GUI helpers.
 */
public class GUIUtils
{
}
