package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's font style value.
 */
public class FontStyle extends AttributeValue
{
}
