package com.inet.swing.image;

/**
 * Stand-in for the Swing library's image helpers.
 */
public class ImageUtils
{
}
