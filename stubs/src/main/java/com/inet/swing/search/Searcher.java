package com.inet.swing.search;

/**
 * Stand-in for the Swing library's component searcher.
 */
public class Searcher
{
}
