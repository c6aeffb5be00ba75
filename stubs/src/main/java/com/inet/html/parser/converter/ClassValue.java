package com.inet.html.parser.converter;

/**
 * Stand-in for the HTML library's class attribute value.
 */
public class ClassValue extends AttributeValue
{
}
