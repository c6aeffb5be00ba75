package com.inet.html.css;

/**
 * Stand-in for the HTML library's temporary style keys.
 */
public class TemporaryStyle
{
}
