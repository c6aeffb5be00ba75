package com.inet.html.css;

/**
 * Stand-in for the HTML library's style resolver.
 */
public class StyleResolver
{
}
