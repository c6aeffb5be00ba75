package com.inet.html.parser;

/**
 * Stand-in for the HTML library's push back reader.
 */
public class PushReader extends java.io.PushbackReader
{
}
