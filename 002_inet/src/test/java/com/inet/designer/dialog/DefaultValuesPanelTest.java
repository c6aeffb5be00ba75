/*
 * Opens the options dialog through Options > Default properties, waits for its pages to be filled,
 * then inspects the default values panel. Plugins are started first, and the action is queued with
 * invokeLater so the test thread can wait for the dialog by its title. The check walks the cards
 * in the center of the panel's BorderLayout. There must be more than ten, each holding a property
 * editor panel and preferring a width under 1000 pixels. The dialogs are closed in finally, so a
 * failed check leaves no dialog open.
 */
package com.inet.designer.dialog;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.DesignerOptionsMenu;
import com.inet.designer.i18n.Messages;
import com.inet.designer.remote.RepositoryConfigPanel;
import com.inet.plugin.ServerPluginManagerTest;

/**
 * Options > Default properties opens the options dialog on the default values: each kind of element and value shows
 * its default in editors of its own, no wider than a screen, and every page of the dialog is filled.
 */
public class DefaultValuesPanelTest
{
    @Test
    void eachDefaultHasEditorsOfItsOwn() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();
        SwingUtilities.invokeLater( () -> DesignerOptionsMenu.DEFAULT_PROPERTIES_ACTION.actionPerformed( null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMessage( "DesignerMenuBar.Options" ) );
        try
        {
            RepositoryConfigPanel lastPage = RunningDesigner.onEdt( () -> RunningDesigner.find( dialog, RepositoryConfigPanel.class, null ) );
            // The pages are still being filled when the dialog shows. The loop polls the
            // repository configuration page every 100 ms, up to 100 times or about ten seconds,
            // and stops once it reports init.
            for( int i = 0; i < 100 && !lastPage.isInit(); i++ )
            {
                Thread.sleep( 100 );
            }
            assertTrue( lastPage.isInit(), "the pages after the configuration page were not filled" );
            RunningDesigner.onEdt( () -> {
                DefaultValuesPanel values = RunningDesigner.find( dialog, DefaultValuesPanel.class, null );
                // The cards container is whatever sits in the CENTER of the panel's BorderLayout,
                // and the cast holds only while the panel uses that layout.
                Container cards = (Container)( (BorderLayout)values.getLayout() ).getLayoutComponent( BorderLayout.CENTER );
                assertTrue( cards.getComponentCount() > 10, "cards: " + cards.getComponentCount() );
                for( Component card : cards.getComponents() )
                {
                    // Each card must contain a property editor panel somewhere inside it, found
                    // depth first.
                    assertNotNull( RunningDesigner.find( (Container)card, com.inet.designer.editor.properties.PropertyEditorPanel.class, null ) );
                    // A preferred width of 1000 or more fails, with the width in the message.
                    assertTrue( card.getPreferredSize().width < 1000, "width " + card.getPreferredSize().width );
                }
                return null;
            } );
        }
        finally
        {
            RunningDesigner.closeDialogs();
        }
    }
}
