/*
 * Stand-in for the HTML library's search action: opens the search of the text component, found in its client
 * property "searchController".
 */
package com.inet.html.actions.search;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * Opens the search dialog of a text component, or finds the next match.
 */
public class SearchAction extends TextAction
{
    private final boolean openDialog;

    private final boolean forward;

    /**
     * Creates the action.
     * @param openDialog true to open the search dialog, false to find the next match directly
     * @param forward the direction of a direct search
     */
    public SearchAction( boolean openDialog, boolean forward )
    {
        super( "Find" );
        this.openDialog = openDialog;
        this.forward = forward;
        putValue( ACTION_COMMAND_KEY, "inet-search" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        JTextComponent target = getTextComponent( e );
        if( target == null )
        {
            return;
        }
        Object control = target.getClientProperty( "searchController" );
        if( control instanceof SearchControl )
        {
            DefaultSearchDialog dialog = ( (SearchControl)control ).getDialog();
            if( openDialog )
            {
                dialog.open();
            }
            else
            {
                dialog.findNext( forward );
            }
        }
    }
}
