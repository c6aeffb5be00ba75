package com.inet.swing.i18n;

/**
 * Stand-in for the Swing library's message constants.
 */
public class LibConstants
{
}
