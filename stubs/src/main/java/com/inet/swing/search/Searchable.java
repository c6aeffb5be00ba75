package com.inet.swing.search;

/**
 * Stand-in for the Swing library's searchable component.
 */
public interface Searchable
{
}
