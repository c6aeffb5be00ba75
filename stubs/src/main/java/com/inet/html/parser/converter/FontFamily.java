package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's font family value.
 */
public class FontFamily extends AttributeValue
{
}
