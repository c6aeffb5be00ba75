/*
 * Lets the user type a prefix to select the first row whose first-column value starts with it,
 * ignoring case. Each accepted key press appends its character, reselects and restarts a
 * one-second Swing timer; when the timer fires after a pause, actionPerformed stops it and starts
 * a fresh prefix.
 */
package com.inet.report.filechooser.view;

import com.inet.swing.JSortedTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Timer;

public class TypeAheadKeyListener implements ActionListener, KeyListener {

    private Timer typeTimer = new Timer( 1000, this );
    private StringBuffer typedPrefix = new StringBuffer();
    private final JSortedTable table;

    public TypeAheadKeyListener( JSortedTable table ) {
        this.table = table;
    }
    
    @Override
    public void keyTyped( KeyEvent e ) {
    }

    @Override
    public void keyPressed( KeyEvent e ) {        
        // do nothing for special keys
        char keyChar = e.getKeyChar(); 
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(keyChar);
        // Skips control characters, undefined key characters and the Specials block, so arrow keys
        // and shortcuts neither extend the prefix nor restart the timer.
        if( !Character.isISOControl(keyChar)  
                && (keyChar != KeyEvent.CHAR_UNDEFINED) 
                && ( ub !=null &&  ub != Character.UnicodeBlock.SPECIALS)) {
            typedPrefix.append( e.getKeyChar() );
            selectMatchingRow();
            typeTimer.restart();
        }
        
    }

    private void selectMatchingRow() {
        String prefix = typedPrefix.toString().toLowerCase();
        int count = table.getRowCount();
    
        // The first match in index order wins; with no match the selection is left unchanged.
        // Example: typing "r" then "e" within a second matches "Report.rpt".
        for(int i = 0; i < count; i++) {
            Object value = table.getModel().getValueAt( i, 0 );
            if(value!=null && value.toString().toLowerCase().startsWith(prefix)) {
                int select = table.getModelRow( i );
                table.setRowSelectionInterval( select, select );
                return;
            }
        }
    }
    
    @Override
    public void keyReleased( KeyEvent e ) {
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        typeTimer.stop();
        typedPrefix = new StringBuffer();
    }

}
