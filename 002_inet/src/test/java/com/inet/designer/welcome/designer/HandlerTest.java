package com.inet.designer.welcome.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.TestSetup;
import com.inet.designer.welcome.WelcomePage;
import com.inet.lib.io.URLProtocolManager;

/**
 * The designer:// links that find and start tutorials.
 */
public class HandlerTest
{
    @Test
    void findTutorialShowsTheTextOfTheFoundTutorial() throws Exception
    {
        Path folder = Files.createDirectories( TestSetup.init().resolve( "handlertest" ) );
        Path file = folder.resolve( "handlertest-intro.tut" );
        Files.write( file, "Intro tutorial: step one".getBytes( StandardCharsets.UTF_8 ) );
        // Registers the file by its URL, so the link can find it by the file name alone.
        WelcomePage.getRegistry().registerTutorial( file.toUri().toURL() );
        // as the designer's window does
        URLProtocolManager.register( "designer", new Handler() );

        // Opening the connection is what triggers the handler. This runs on the event thread
        // because the handler shows Swing dialogs.
        SwingUtilities.invokeAndWait( () -> {
            try
            {
                new URL( "designer://findTutorial?handlertest-intro.tut" ).openConnection();
            }
            catch( Exception e )
            {
                throw new RuntimeException( e );
            }
        } );

        List<String> texts = new ArrayList<>();
        // A second event-thread task runs after the events queued by the first one, so the dialog
        // is shown by then.
        SwingUtilities.invokeAndWait( () -> {
            for( Window window : Window.getWindows() )
            {
                if( window instanceof JDialog && window.isShowing() && "Tutorial".equals( ( (JDialog)window ).getTitle() ) )
                {
                    texts.add( textOf( window ) );
                    // Disposes of each found dialog so that it does not stay open for other tests.
                    window.dispose();
                }
            }
        } );
        // Expects exactly one matching dialog; the message lists any texts that were found.
        assertEquals( 1, texts.size(), texts.toString() );
        assertTrue( texts.get( 0 ).contains( "Intro tutorial: step one" ), texts.get( 0 ) );
    }

    /**
     * Searches depth first and returns the text of the first JEditorPane found, or null when the
     * container holds none.
     */
    private static String textOf( Container container )
    {
        for( Component child : container.getComponents() )
        {
            if( child instanceof JEditorPane )
            {
                return ( (JEditorPane)child ).getText();
            }
            if( child instanceof Container )
            {
                String text = textOf( (Container)child );
                if( text != null )
                {
                    return text;
                }
            }
        }
        return null;
    }
}
