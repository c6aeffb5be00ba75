package com.inet.designer.actions.toolbar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.inet.designer.RunningDesigner;

/**
 * The font controls follow the enabled state that the designer gives the font tool bar as a report is open or not.
 */
public class FontToolBarTest
{
    @Test
    void controlsFollowTheToolBar() throws Exception
    {
        RunningDesigner.start();
        RunningDesigner.onEdt( () -> {
            FontToolBar bar = FontToolBar.create();
            assertFalse( bar.boldButton.isEnabled() );
            bar.setEnabled( true );
            assertTrue( bar.fontNameBox.isEnabled() );
            bar.setEnabled( false );
            assertFalse( bar.fontNameBox.isEnabled() );
            return null;
        } );
    }
}
