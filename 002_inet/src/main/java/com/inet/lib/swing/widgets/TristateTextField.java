/*
 * Text field that can show a mixed, undecided value by painting its background in a highlight
 * colour. setTristate sets the flag. Any insert or removal in the field's document clears it again
 * through a listener, which also restores the look-and-feel background.
 */
package com.inet.lib.swing.widgets;

import com.inet.swing.LaF;
import com.inet.swing.widgets.TristateComponent;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Extends {@link JTextField} with the ability to display a grayed selection.
 */
public class TristateTextField extends JTextField implements TristateComponent {

    /** Tristate state. */
    private boolean tristate = false;
    private Color defaultBackground;

    /**
     * Create a text field.
     */
    public TristateTextField() {
        super();
        // Read once here. If the look and feel defines no such key, this is null and leaving
        // tristate keeps whatever background is current.
        defaultBackground = UIManager.getColor ( "TextField.background" );
        getDocument().addDocumentListener( new DocumentChangeListener() );
    }

    /**
     * Create a text field.
     */
    public TristateTextField( String text ) {
        super( text );
        defaultBackground = UIManager.getColor ( "TextField.background" );
        getDocument().addDocumentListener( new DocumentChangeListener() );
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
        if( tristate ) {
            this.tristate = true;
            setBackground( LaF.CLR_GRADIENT_BRIGTHER );
        } else {
            this.tristate = false;
            if( defaultBackground != null ) {
                setBackground( defaultBackground );
            }
        }
    }
    
    /**
     * Only real text edits end the mixed state, including edits made by setText; attribute-only
     * changes arrive at changedUpdate and are ignored.
     */
    class DocumentChangeListener implements DocumentListener {

        /**
         * @see DocumentListener#changedUpdate(DocumentEvent)
         */
        @Override
        public void changedUpdate( DocumentEvent e ) {            
        }

        /**
         * @see DocumentListener#insertUpdate(DocumentEvent)
         */
        @Override
        public void insertUpdate( DocumentEvent e ) {
            setTristate( false );
        }

        /**
         * @see DocumentListener#removeUpdate(DocumentEvent)
         */
        @Override
        public void removeUpdate( DocumentEvent e ) {
            setTristate( false );
        }
        
    }
    
}
