package com.inet.html.actions.search;

/**
 * Stand-in for the HTML library's search control.
 */
public class SearchControl
{
}
