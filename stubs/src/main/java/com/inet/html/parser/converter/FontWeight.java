package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's font weight value.
 */
public class FontWeight extends AttributeValue
{
}
