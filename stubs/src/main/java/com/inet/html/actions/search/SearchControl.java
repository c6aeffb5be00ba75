/*
 * Stand-in for the HTML library's search control: joins the search dialog and the highlighter of a text component.
 */
package com.inet.html.actions.search;

/**
 * The search of a text component, kept as its client property "searchController".
 */
public class SearchControl
{
    private final DefaultSearchDialog dialog;

    /**
     * Creates the control.
     * @param dialog the search dialog
     * @param highlighter the highlighter that marks the matches of the dialog
     */
    public SearchControl( DefaultSearchDialog dialog, DefaultSearchHighlighter highlighter )
    {
        this.dialog = dialog;
        dialog.setHighlighter( highlighter );
    }

    /**
     * Returns the search dialog.
     * @return the dialog
     */
    public DefaultSearchDialog getDialog()
    {
        return dialog;
    }
}
