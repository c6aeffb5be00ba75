package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.inet.designer.i18n.Messages;

/**
 * The menu bar of the designer window hands out its menus by their position, so Swing reaches each of them, the
 * Options menu too; embedding code gets them by their type.
 */
public class DesignerMenusTest
{
    @Test
    void eachMenuOfTheBarCanBeChosen() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        RunningDesigner.onEdt( () -> {
            JMenuBar bar = frame.getJMenuBar();
            JMenu options = EmbeddedUtils.getMenu( EmbeddedUtils.MENU_OPTION );
            assertEquals( Messages.getString( "DesignerMenuBar.Options" ), options.getText() );
            for( int i = 0; i < bar.getMenuCount(); i++ )
            {
                // Swing selects menus by index. getMenu(i) must return the very component at
                // position i for every index.
                assertSame( bar.getComponent( i ), bar.getMenu( i ) );
            }
            // Selects the Options menu by its component index, as keyboard navigation does.
            // Clearing the selection afterwards leaves the shared window as it was.
            bar.getSelectionModel().setSelectedIndex( bar.getComponentIndex( options ) );
            assertNotNull( bar.getMenu( bar.getSelectionModel().getSelectedIndex() ) );
            bar.getSelectionModel().clearSelection();
            return null;
        } );
    }
}
