package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's color value.
 */
public class ColorValue extends AttributeValue
{
}
