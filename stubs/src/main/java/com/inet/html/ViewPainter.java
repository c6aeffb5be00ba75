package com.inet.html;

/**
 * Stand-in for the HTML library's view painter.
 */
public interface ViewPainter
{
}
