package com.inet.lib.swing.widgets;

import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends {@link JSlider} with the ability to display a grayed state.
 */
public class TristateSlider extends JSlider implements TristateComponent {

    /** Tristate state. */
    private boolean tristate = false;
    /**
     * Change listener used for the tristate mode.
     */
    private ChangeListener changeListener = new ChangeListener() {
        
        @Override
        public void stateChanged( ChangeEvent evt ) {
            // Any value change, including ones made in code, ends tristate.
            firePropertyChange("TRISTATE", tristate, false );
            if( tristate ) {
                setTristate( false );
            }
            repaint();
        }
    };

    /**
     * Create a slider.
     */
    public TristateSlider() {
        super();
        addChangeListener( changeListener );
    }

    /**
     * Returns the current tristate state.
     */
    @Override
    public boolean isTristate() {
        return tristate;
    }

    /**
     * Sets the current tristate state.
     */
    @Override
    public void setTristate( boolean tristate ) {
        this.tristate = tristate;
        if( tristate ) {
            setBackground( LaF.CLR_GRADIENT );
            setOpaque( true );
            
            // remove listener temporarily to avoid the tristate to be cleared when the value is set to minimum
            removeChangeListener( changeListener );
            // Moves the knob to the minimum as the neutral value shown while grayed.
            setValue( getMinimum() );
            addChangeListener( changeListener );
        } else {
            // Leaving tristate only drops opacity; the background color stays as it was set.
            setOpaque( false );
        }
    }
}
