package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's length value.
 */
public class LengthUnit extends AttributeValue
{
}
