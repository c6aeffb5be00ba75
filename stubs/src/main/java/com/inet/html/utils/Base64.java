package com.inet.html.utils;

/**
 * Stand-in for the HTML library's Base64 encoder.
 */
public class Base64
{
}
