package com.inet.viewer.archive.search;

/**
 * Stand-in for the viewer's text search in rendered pages.
 */
public class SearchHandler
{
}
