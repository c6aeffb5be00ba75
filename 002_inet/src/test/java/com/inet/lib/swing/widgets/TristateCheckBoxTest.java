/*
 * Checks how a TristateCheckBox with tristate allowed behaves in the mixed state 2 while it is
 * disabled. A disabled box still takes state 2 when it is set, and setSelected still leaves it.
 * The mixed state also survives being disabled and enabled again.
 */
package com.inet.lib.swing.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The check box of the property pages that shows a mixed state when the selected elements differ.
 */
public class TristateCheckBoxTest
{
    @Test
    void aDisabledBoxTakesAndLeavesTheMixedState()
    {
        TristateCheckBox box = TristateCheckBox.create( "Keep together" );
        box.setAllowTristate( true );
        // The box is disabled before any state is set.
        box.setEnabled( false );
        box.setState( 2 );
        assertEquals( 2, box.getState() );
        assertTrue( box.isTristate() );
        box.setSelected( true );
        // Selecting turns state 2 into 0. Deselecting, further below, turns it into 1.
        assertEquals( 0, box.getState() );
        box.setState( 2 );
        box.setSelected( false );
        assertEquals( 1, box.getState() );
    }

    @Test
    void aBoxInTheMixedStateKeepsItWhenDisabled()
    {
        TristateCheckBox box = TristateCheckBox.create( "Keep together" );
        box.setAllowTristate( true );
        box.setState( 2 );
        // The box first enters the mixed state while enabled, then is disabled and enabled again.
        // State 2 must remain through both changes.
        box.setEnabled( false );
        assertEquals( 2, box.getState() );
        box.setEnabled( true );
        assertEquals( 2, box.getState() );
    }
}
