package com.inet.guilib;

/**
 * Stand-in for the GUI library's helpers.
 */
public class GUIUtilities
{
}
