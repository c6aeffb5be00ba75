/*
 * Starts the designer through RunningDesigner and checks it in two ways. The first test reads the
 * frame's title, menu bar and desktop on the event dispatch thread. The second connects twice to
 * the socket port that the running designer keeps in the user preferences and sends a line, as a
 * second designer would. Both tests call RunningDesigner.start first, and the first test requires
 * the frame it returns to be DesignerFrame.instance.
 */
package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerPrefs;

/**
 * The designer starts through its main class and shows its window with the menus, the browsers and the desktop.
 */
public class StartupTest
{
    @Test
    void mainShowsTheDesignerWindow() throws Exception
    {
        DesignerFrame frame = RunningDesigner.start();
        assertSame( frame, DesignerFrame.instance );
        // Swing components are read on the event dispatch thread. onEdt hands back the lambda's
        // value, so a check with nothing to return ends with null.
        RunningDesigner.onEdt( () -> {
            assertEquals( Messages.getMsg( "inet_Designer" ), frame.getTitle() );
            JMenuBar menus = frame.getJMenuBar();
            assertTrue( menus.getMenuCount() > 3, "menus: " + menus.getMenuCount() );
            assertTrue( frame.getDesktopPane().isShowing() );
            return null;
        } );
    }

    @Test
    void anotherInstanceStillReachesTheDesignerAfterANewReportOfAWebAddress() throws Exception
    {
        RunningDesigner.start();
        // If no port is stored the default -1 comes back, and the Socket constructor rejects it,
        // so the test fails at the connect.
        int port = DesignerPrefs.getUserInt( "startup", "socket_port", -1 );
        // Two rounds: the second shows that the designer still answers after it has handled the
        // first request.
        for( int i = 0; i < 2; i++ )
        {
            try( Socket socket = new Socket( InetAddress.getLoopbackAddress(), port );
                 PrintWriter out = new PrintWriter( socket.getOutputStream(), true );
                 BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) ) )
            {
                // A reply must come within ten seconds, so a designer that stops answering fails
                // the test instead of hanging it.
                socket.setSoTimeout( 10000 );
                // as another designer started with -new sends it
                out.println( "0http://localhost/new.rpt" );
                // The designer acknowledges the request with a single line reading ok.
                assertEquals( "ok", in.readLine() );
            }
        }
    }
}
