package com.inet.html.views;

/**
 * Stand-in for the HTML library's content painter.
 */
public class ContentPainter
{
}
