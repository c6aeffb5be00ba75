package com.inet.lib.swing.widgets;

import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Extends {@link JComboBox} with the ability to display a grayed selection.
 */
public class TristateComboBox extends JComboBox implements TristateComponent {

    /** Tristate state. */
    private boolean tristate = false;
    /** The border without the tristate mode. */
    private Border normalBorder;
    /** The border used when the tristate mode is enabled. */
    private Border tristateBorder;
    /** Item listener used to fire the tristate change if the combo is selected. */
    private ItemListener itemListener = new ItemListener() {

        @Override
        public void itemStateChanged( ItemEvent e ) {
            // Fires on every item change, including deselection events, with old value tristate
            // and new value false.
            firePropertyChange( "TRISTATE", tristate, false );
            if( tristate ) {
                setTristate( false );
            }
        }
    };

    /**
     * Create a combo box.
     */
    public TristateComboBox( ComboBoxModel model ) {
        super( model );
        // Borrows a text field border so the normal look matches text fields; tristate uses a 2
        // pixel line border.
        normalBorder = new JTextField().getBorder();
        tristateBorder = BorderFactory.createLineBorder( LaF.CLR_GRADIENT, 2 );
        addItemListener( itemListener );
        setBorder( normalBorder );
    }

    /**
     * Create a combo box.
     */
    public TristateComboBox( Object[] items ) {
        super( items );
        normalBorder = new JTextField().getBorder();
        tristateBorder = BorderFactory.createLineBorder( LaF.CLR_GRADIENT, 2 );
        addItemListener( itemListener );
        setBorder( normalBorder );
    }

    /**
     * Create a combo box.
     */
    public TristateComboBox() {
        super();
        normalBorder = new JTextField().getBorder();
        tristateBorder = BorderFactory.createLineBorder( LaF.CLR_GRADIENT, 2 );
        addItemListener( itemListener );
        setBorder( normalBorder );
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
            setBorder( tristateBorder );

            // remove the item listener temporarily, otherwise setSelectedIndex(-1) would notify the listener and
            // reset the tristate
            removeItemListener( itemListener );
            // Index -1 leaves the combo box with no selected item while grayed.
            setSelectedIndex( -1 );
            addItemListener( itemListener );
        } else {
            setBorder( normalBorder );
        }
    }

}
