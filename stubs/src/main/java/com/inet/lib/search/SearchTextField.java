/*
 * Stand-in for the library's search field: the search field of the Swing library under the library's name.
 */
package com.inet.lib.search;

/**
 * A text field for search terms; Enter fires the property change "filter_enter_event".
 */
public class SearchTextField extends com.inet.swing.search.SearchTextField
{
}
