package com.inet.html.parser;

/**
 * Stand-in for the HTML library's CSS parser.
 */
public class CssParser
{
}
