package com.inet.html.css;

/**
 * Stand-in for the HTML library's tag and attribute keys.
 */
public class HTML
{
}
