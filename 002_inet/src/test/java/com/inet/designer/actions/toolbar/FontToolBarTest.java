package com.inet.designer.actions.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;

/**
 * The font controls follow the enabled state that the designer gives the font tool bar as a report is open or not,
 * and show the size of the attributes of the selected text.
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

    @Test
    void aPointSizeIsShownAsThatSize() throws Exception
    {
        RunningDesigner.start();
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( DesignerApp.createEmptyEngine(), true );
            FontToolBar bar = FontToolBar.create();
            bar.setEnabled( true );
            SimpleAttributeSet attributes = new SimpleAttributeSet();
            StyleConstants.setFontSize( attributes, 10 );
            bar.applyAttributes( attributes );
            assertEquals( 200, bar.getFontSize() );
            assertEquals( 10, bar.getFontSizePoints() );
            return null;
        } );
    }
}
