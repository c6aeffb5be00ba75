package com.inet.designer.actions.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import com.inet.designer.RunningDesigner;
import com.inet.help.swing.HelpFrame;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.plugin.help.HelpPage;

/**
 * Help of the Help menu opens the help viewer on the page of the help plugin that the designer asks for.
 */
public class HelpActionsTest
{
    @Test
    void helpOpensItsPageInTheHelpViewer() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();

        RunningDesigner.onEdt( () -> {
            HelpActions.HELP_ACTION.actionPerformed( null );
            HelpFrame viewer = null;
            for( Frame frame : Frame.getFrames() )
            {
                if( frame instanceof HelpFrame && frame.isShowing() )
                {
                    viewer = (HelpFrame)frame;
                }
            }
            assertNotNull( viewer, "the help viewer did not show" );
            JTree pages = find( viewer, JTree.class );
            HelpPage page = (HelpPage)( (DefaultMutableTreeNode)pages.getSelectionPath().getLastPathComponent() ).getUserObject();
            assertEquals( "designer-gettingstarted", page.getKey() );
            JEditorPane content = find( viewer, JEditorPane.class );
            String text = content.getDocument().getText( 0, content.getDocument().getLength() );
            assertTrue( text.contains( page.getTitle() ), text );
            viewer.setVisible( false );
            return null;
        } );
    }

    /**
     * Finds the first component of a type in a container, depth first.
     */
    private static <T> T find( Container container, Class<T> type )
    {
        for( Component child : container.getComponents() )
        {
            T found = type.isInstance( child ) ? type.cast( child ) : child instanceof Container ? find( (Container)child, type ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
