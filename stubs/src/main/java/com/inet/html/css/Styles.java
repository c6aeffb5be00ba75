package com.inet.html.css;

/**
 * Stand-in for the HTML library's style sheet.
 */
public class Styles
{
}
