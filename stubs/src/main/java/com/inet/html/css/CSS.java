package com.inet.html.css;

/**
 * Stand-in for the HTML library's CSS attribute keys.
 */
public class CSS
{
}
