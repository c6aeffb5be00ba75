package com.inet.html.utils;

/**
 * Stand-in for the HTML library's logger.
 */
public class Logger
{
}
