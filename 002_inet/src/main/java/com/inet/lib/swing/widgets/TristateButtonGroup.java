package com.inet.lib.swing.widgets;

import com.inet.swing.widgets.TristateComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Extends {@link javax.swing.ButtonGroup} with the ability to display a grayed selection.
 */
public class TristateButtonGroup extends ButtonGroup implements TristateComponent {

    /** Tristate state. */
    private boolean tristate = false;

    /**
     * Returns the current tristate state.
     */
    public boolean isTristate() {
        return tristate;
    }

    /**
     * Sets the current tristate state.
     */
    public void setTristate( boolean tristate ) {
        this.tristate = tristate;
        // Tristate clears the group selection so that no button appears chosen; turning tristate
        // off restores nothing, so the group stays empty until a button is clicked.
        if( this.tristate ) {
            clearSelection();
        }
    }

    /**
     * Get the current selection
     */
    @Override
    public ButtonModel getSelection() {
        // While tristate is on, callers see no selection even if a button model is still selected.
        if( tristate ) {
            return null;
        }
        return super.getSelection();
    }

    @Override
    public void add( AbstractButton b ) {
        super.add( b );
        // Any click on a member button leaves the tristate mode, so getSelection reports the
        // clicked button again.
        b.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                setTristate( false );
            }
        } );
    }
}
