package com.inet.html.handler;

/**
 * Stand-in for the HTML library's handler of pasted files.
 */
public interface PasteFileHandler
{
}
