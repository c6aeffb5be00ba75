/*
 * Stand-in for the Swing library's search field: a text field that reports the enter key as property change
 * "filter_enter_event".
 */
package com.inet.swing.search;

import javax.swing.JTextField;

/**
 * A text field for search terms. Enter fires the property change "filter_enter_event" with the text as new value.
 */
public class SearchTextField extends JTextField
{
    /**
     * Creates an empty search field.
     */
    public SearchTextField()
    {
        addActionListener( e -> firePropertyChange( "filter_enter_event", null, getText() ) );
    }
}
