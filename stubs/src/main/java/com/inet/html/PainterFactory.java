package com.inet.html;

/**
 * Stand-in for the HTML library's painter factory.
 */
public interface PainterFactory
{
}
