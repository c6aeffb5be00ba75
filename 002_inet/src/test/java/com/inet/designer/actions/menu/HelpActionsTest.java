package com.inet.designer.actions.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import com.inet.designer.RunningDesigner;
import com.inet.help.swing.HelpFrame;
import com.inet.help.swing.SearchHighlight;
import com.inet.plugin.ServerPluginManagerTest;
import com.inet.plugin.help.HelpPage;
import com.inet.swing.search.SearchTextField;

/**
 * Help of the Help menu opens the help viewer on the page of the help plugin that the designer asks for; its search
 * shows the first page found with the hit marked.
 */
public class HelpActionsTest
{
    @Test
    void helpOpensItsPageInTheHelpViewer() throws Exception
    {
        // The help pages come from the help plugin, so the plugins start before the designer.
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();

        RunningDesigner.onEdt( () -> {
            HelpFrame viewer = showViewer();
            assertNotNull( viewer, "the help viewer did not show" );
            JTree pages = find( viewer, JTree.class );
            // The selected tree node holds the page that the viewer shows.
            HelpPage page = (HelpPage)( (DefaultMutableTreeNode)pages.getSelectionPath().getLastPathComponent() ).getUserObject();
            assertEquals( "designer-gettingstarted", page.getKey() );
            JEditorPane content = find( viewer, JEditorPane.class );
            String text = content.getDocument().getText( 0, content.getDocument().getLength() );
            assertTrue( text.contains( page.getTitle() ), text );
            // Hiding the viewer keeps a later call of showViewer from picking up this one as still
            // showing.
            viewer.setVisible( false );
            return null;
        } );
    }

    @Test
    void searchShowsTheFirstHitAndLocatesItsHighlight() throws Exception
    {
        ServerPluginManagerTest.startThePlugins();
        RunningDesigner.start();

        RunningDesigner.onEdt( () -> {
            HelpFrame viewer = showViewer();
            SearchTextField search = find( viewer, SearchTextField.class );
            search.setText( "Chart" );
            // The search runs on the release of Enter. dispatchEvent delivers it at once on this
            // thread, so the result can be read right after.
            search.dispatchEvent( new KeyEvent( search, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n' ) );
            JTextPane content = find( viewer, JTextPane.class );
            String text = content.getDocument().getText( 0, content.getDocument().getLength() );
            assertTrue( text.contains( "Chart" ), text );
            // the hit is marked as HelpView marks it, and found again where the viewer scrolls to it
            assertNotNull( new SearchHighlight( "yellow", "helpPageSearchResult" ).locate( (HTMLDocument)content.getDocument(), content, content ) );
            viewer.setVisible( false );
            return null;
        } );
    }

    /**
     * Chooses Help > Help and returns the help viewer that shows.
     */
    private static HelpFrame showViewer()
    {
        HelpActions.HELP_ACTION.actionPerformed( null );
        HelpFrame viewer = null;
        // If several help viewers show, the last one in Frame.getFrames() order wins. If none
        // shows, the result is null.
        for( Frame frame : Frame.getFrames() )
        {
            if( frame instanceof HelpFrame && frame.isShowing() )
            {
                viewer = (HelpFrame)frame;
            }
        }
        return viewer;
    }

    /**
     * Finds the first component of a type in a container, depth first.
     */
    private static <T> T find( Container container, Class<T> type )
    {
        for( Component child : container.getComponents() )
        {
            // The container itself is not tested. A match deeper in an earlier child beats any
            // later child.
            T found = type.isInstance( child ) ? type.cast( child ) : child instanceof Container ? find( (Container)child, type ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }
}
