package com.inet.html.utils;

/**
 * Stand-in for the HTML library's element helpers.
 */
public class ElementUtils
{
}
