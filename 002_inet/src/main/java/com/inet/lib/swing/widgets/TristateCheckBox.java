package com.inet.lib.swing.widgets;

import com.inet.swing.widgets.TristateComponent;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;

/**
 * Extends {@link javax.swing.JCheckBox} with the ability to display a grayed state.
 * The states are 0 (selected), 1 (deselected) and 2 (tristate).
 */
public class TristateCheckBox extends JCheckBox implements TristateComponent {

    private TristateButtonModel stateModel;

    /**
     * Constructs a <code>TristateCheckBox</code> without text.
     */
    private TristateCheckBox() {
        super();
    }
    
    /**
     * Constructs an empty <code>TristateCheckBox</code> with the specified text and installs the action to change
     * the state when the space key is pressed.
     */
    private TristateCheckBox( final String text ) {
        super( text );
        init();
    }
    
    /**
     * Constructs a TristateCheckBox with the specified text. Sets the selectable three state model in the
     * deselected state.
     */
    public static TristateCheckBox create( final String text ) {
        final TristateCheckBox chk = new TristateCheckBox( text );
        final TristateButtonModel model = new TristateButtonModel( chk );
        model.setState( 1 );
        chk.stateModel = model;
        chk.setModel( model );
        chk.setFocusable( true );
        return chk;
    }

    /**
     * Sets the listener. MouseListener is ignored.
     */
    private void init() {
        final ClickAction action = new ClickAction();

        // Calls super because the overridden addMouseListener swallows every listener, including
        // this one.
        super.addMouseListener( action );
        final ActionMap actionMap = super.getActionMap();
        actionMap.put( "pressed", action );
        // The state changes on the space key press; removing the released action stops a second
        // change on key release.
        actionMap.put( "released", null ); // remove the released action, the state is changed on pressed
    }

    /**
     * Disabled to the normal CheckBox behavior.
     */
    @Override
    public synchronized void addMouseListener( MouseListener l ) {
        // disabled
    }

    /**
     * Returns the state of the button. This function is a short cut to {@link TristateButtonModel#getState()}.
     * 
     * @return the current state of the button, 0 (selected), 1 (deselected) or 2 (tristate)
     */
    public int getState() {
        return stateModel.getState();
    }

    /**
     * Sets the state of the button. This function is a short cut to {@link TristateButtonModel#setState(int)}.
     * 
     * @param state the state of the button, 0 (selected), 1 (deselected) or 2 (tristate)
     * @see TristateButtonModel#setState(int)
     */
    public void setState( int state ) {
        stateModel.setState( state );
    }

    /**
     * Attaches the TristateButtonModel to the TristateCheckBox.
     */
    public void attachModel( TristateButtonModel model ) {
        stateModel = model;
    }

    /**
     * Sets the selected or deselected state of the button.
     * 
     * @param selected {@code true} selects the button, {@code false} deselects the button
     * @see TristateButtonModel#setState(int)
     * @see javax.swing.AbstractButton#setSelected(boolean)
     */
    @Override
    public void setSelected( boolean selected ) {
        if( selected ) {
            setState( 0 );
        } else {
            setState( 1 );
        }
        super.setSelected( selected );
    }

    /**
     * Enables or disables the third state. Resets the remembered initial state of the model.
     * 
     * @param flag {@code false} allows only the selected and deselected state, {@code true} allows the tristate state
     * @see TristateButtonModel#setAllowTristate(boolean)
     */
    public void setAllowTristate( boolean flag ) {
        // Forgets the remembered initial state, so cycleState offers tristate only if a later
        // setState call records state 2 as the first state.
        stateModel.state = -1;
        stateModel.setAllowTristate( flag );
    }
    
    /* TristateComponent implementation */

    /* (non-Javadoc)
     * @see com.inet.swing.widgets.TristateComponent#isTristate()
     */
    @Override
    public boolean isTristate() {
        // State 2 means selected and armed at the same time in the model.
        return getState() == 2;
    }

    /* (non-Javadoc)
     * @see com.inet.swing.widgets.TristateComponent#setTristate(boolean)
     */
    @Override
    public void setTristate( boolean tristate ) {
        // False does nothing here; the caller must set state 0 or 1 to leave the tristate display.
        if( tristate ) {
            setState( 2 );
        }
    }
    
    private class ClickAction extends AbstractAction implements MouseListener {

        @Override
        public void mousePressed( MouseEvent evt ) {
            if( TristateCheckBox.this.isEnabled() ) {
                grabFocus();
                // Cycles on press rather than on click, matching the keyboard action which also
                // fires on press.
                stateModel.cycleState();
            }
        }

        @Override
        public void mouseClicked( MouseEvent evt ) {
            // ignored
        }

        @Override
        public void mouseEntered( MouseEvent evt ) {
            // ignored
        }

        @Override
        public void mouseExited( MouseEvent evt ) {
            // ignored
        }

        @Override
        public void mouseReleased( MouseEvent evt ) {
            // ignored
        }

        @Override
        public void actionPerformed( ActionEvent evt ) {
            if( TristateCheckBox.this.isEnabled() ) {
                grabFocus();
                stateModel.cycleState();
            }
        }
    }
    
    /**
     * Hardcore ButtonModel to provide the tristate behavior.
     */
    public static class TristateButtonModel extends DefaultButtonModel {
        
        private final TristateCheckBox owner;
        /**
         * The first state that was set, -1 if none.
         */
        private int state;
        /**
         * Display the gray state.
         */
        private boolean allowTristate;
        
        /**
         * Creates a ButtonModel with selected state support. The selected state can be changed by
         * {@link #setState(int)}. A call of {@link #setState(int)} with the tristate value needs allowTristate to be
         * true. {@link #setAllowTristate(boolean)} is only used internal.
         * @param owner the button
         */
        public TristateButtonModel( TristateCheckBox owner ) {
            super();
            this.owner = owner;
            // -1 marks that no state has been set yet; the first setState call records its value.
            state = -1;
        }

        /**
         * @see TristateCheckBox#getState()
         */
        public int getState() {
            // Selected plus armed is read as tristate, selected alone as 0, otherwise 1.
            if( isSelected() ) {
                if( isArmed() ) {
                    return 2;
                }
                return 0;
            }
            return 1;
        }

        /**
         * @see TristateCheckBox#setState(int)
         */
        public void setState( int state ) {
            switch( state ) {
                case 0:
                    // Sets the state mask itself because this class's own setArmed ignores every call
                    // and DefaultButtonModel ignores armed and pressed while the button is disabled.
                    stateMask &= ~( ARMED | PRESSED );
                    fireStateChanged();
                    setSelected( true );
                    fireActionPerformed( new ActionEvent( this, -1, "selected" ) );
                    break;
                case 1:
                    stateMask &= ~( ARMED | PRESSED );
                    fireStateChanged();
                    setSelected( false );
                    fireActionPerformed( new ActionEvent( this, -1, "deselected" ) );
                    break;
                case 2:
                    // Throws unless setAllowTristate(true) was called first; no action event is
                    // fired for state 2.
                    if( !allowTristate ) {
                        throw new IllegalArgumentException(
                                "Tristate selection not allowed. Please set TristateCheckBox.setAllowTrisate(true); if you want to use tristate selection" );
                    }
                    stateMask |= ARMED | PRESSED;
                    fireStateChanged();
                    setSelected( true );
                    break;
                // Unknown values change nothing but are still recorded as the first state when
                // none is set.
                default:
                    break;
            }
            if( this.state == -1 ) {
                this.state = state;
            }
        }

        /**
         * Internal use. Return always {@code true} if getState() is the tristate state.<br>
         * <br>
         * Selected/Armed/Pressed -> <br>
         * S----A--P Select + Armed = Tristate. Armed is always Pressed.<br>
         * S-------- Selected<br>
         * --------- Deselected<br>
         * 
         * @see javax.swing.ButtonModel#isPressed()
         */
        @Override
        public boolean isPressed() {
            // Reports pressed in tristate so the look and feel paints the button grayed.
            if( getState() == 2 ) {
                return true;
            }
            return super.isPressed();
        }

        /**
         * Order: tristate to selected, selected to deselected, deselected to tristate only if
         * tristate is allowed and the first state recorded was 2, else to selected.
         */
        public void cycleState() {
            switch( getState() ) {
                case 2:
                    setState( 0 );
                    break;
                case 0:
                    setState( 1 );
                    break;
                case 1:
                    if( allowTristate && state == 2 ) {
                        setState( 2 );
                    } else {
                        setState( 0 );
                    }
                    break;
                default:
                    return;
            }
        }

        /**
         * @see javax.swing.ButtonModel#setArmed(boolean)
         */
        @Override
        public void setArmed( boolean b ) {
            // The ArmState is managed by setState.
        }

        /**
         * Overwritten to disable the Focus if the button is disabled.
         * 
         * @see javax.swing.ButtonModel#setEnabled(boolean)
         */
        @Override
        public void setEnabled( boolean b ) {
            if( owner != null ) {
                // A disabled button also leaves the focus cycle; owner is null-checked because the
                // model may be built without a button.
                owner.setFocusable( b );
            }
            // DefaultButtonModel clears armed and pressed when disabling, which would end the mixed state.
            int tristate = stateMask & ( ARMED | PRESSED );
            super.setEnabled( b );
            stateMask |= tristate;
        }

        /**
         * Will the tristate display be shown?
         * 
         * @param allowTristate {@code true} allows the tristate state, {@code false} allows only the selected and
         *            deselected state
         */
        public void setAllowTristate( boolean allowTristate ) {
            this.allowTristate = allowTristate;
        }
    }

}
