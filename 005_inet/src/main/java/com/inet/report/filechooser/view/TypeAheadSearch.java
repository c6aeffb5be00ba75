package com.inet.report.filechooser.view;

import com.inet.swing.JSortedTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

/**
 * Type-ahead search handler for a table. When characters are typed, the types characters are appended to a String and
 * it is checked if one of the table cells values starts with that String. If so, that row is selected. After the timer
 * ticks, the Sting is reset to empty and restart the search.
 */
public class TypeAheadSearch implements ActionListener, KeyListener
{

    private Timer timer;

    private StringBuffer typedBuffer;

    private final JSortedTable table;


    /**
    * Type-ahead search handler for a table
    * @param table JSortedTable
    */
    public TypeAheadSearch( JSortedTable table )
    {
    	
        // After 1000 ms without a printable key, the timer fires actionPerformed and the buffer is
        // reset.
        timer = new Timer( 1000, this );
        typedBuffer = new StringBuffer();
        this.table = table;
    }


    @Override
    public void keyTyped( KeyEvent e )
    {
    }

    @Override
    public void keyPressed( KeyEvent e ) {
    	//  Check if the a letter was typed
        char keyChar = e.getKeyChar();
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of( keyChar );
        // Only printable chars extend the search. Control keys and chars without a defined Unicode
        // block are ignored.
        if( !Character.isISOControl( keyChar ) && keyChar != KeyEvent.CHAR_UNDEFINED && unicodeBlock != null && unicodeBlock != Character.UnicodeBlock.SPECIALS ) {
        	
        	 // Add the character to the typed string
            typedBuffer.append( keyChar );
            selectMatchingRow();
            // Restart our timer (so when typing fast enough, the timer is restarted most of the time)
            timer.restart();
        }
    }

    /**
     * Selects the first row whose value starts with the typed string
     */
    private void selectMatchingRow()
    {
        // Matching is a case-insensitive prefix test against column 0 of the model. An empty match
        // leaves the selection unchanged.
        String typedString = typedBuffer.toString().toLowerCase();
        int count = table.getRowCount();
        for( int i = 0; i < count; i++ )
        {
            Object currentEntry = table.getModel().getValueAt( i, 0 );
            if( currentEntry != null && currentEntry.toString().toLowerCase().startsWith( typedString ) )
            {
                // We found a row, select! Note: row indexes may need to be sorted, since JTable allows
                // row sorters!
                int selectionRow = table.getModelRow( i );
				// Only the first matching row is selected and the search stops there.
				table.setRowSelectionInterval( selectionRow, selectionRow );
                return;
            }
        }
    }

    @Override
    public void keyReleased( KeyEvent e )
    {
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
    	 // Timer ticked, so reset the typed String
        timer.stop();
        // The timer is stopped so it does not repeat. The next accepted key restarts it with an
        // empty buffer.
        typedBuffer = new StringBuffer();
    }
}
