package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's CSS attribute value.
 */
public abstract class AttributeValue
{
}
