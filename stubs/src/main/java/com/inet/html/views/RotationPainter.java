package com.inet.html.views;

/**
 * Stand-in for the HTML library's rotating painter.
 */
public class RotationPainter extends ContentPainter
{
}
