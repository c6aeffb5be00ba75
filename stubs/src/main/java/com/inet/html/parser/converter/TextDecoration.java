package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's text decoration value.
 */
public class TextDecoration extends AttributeValue
{
}
