package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's text direction value.
 */
public class Direction extends AttributeValue
{
}
