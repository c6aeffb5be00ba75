package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's text alignment value.
 */
public class TextAlign extends AttributeValue
{
}
