package com.inet.designer;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.inet.TestSetup;

/**
 * Starts the designer once per test process the way a user does, through {@link Main}, and runs test steps on the
 * event thread. The designer exits the process when a second window is made or its window is closed, so it is
 * started only once and its window is left open until the process ends.
 */
public final class RunningDesigner
{
    private static DesignerFrame frame;

    private static boolean started;

    private RunningDesigner()
    {
    }

    /**
     * Starts the designer if not done yet and waits until its window shows.
     *
     * @return the window of the designer
     * @throws InterruptedException if interrupted while waiting
     */
    public static synchronized DesignerFrame start() throws InterruptedException
    {
        if( !started )
        {
            started = true;
            TestSetup.init();
            Thread starter = new Thread( () -> Main.main( new String[0] ), "designer start" );
            starter.setDaemon( true );
            starter.start();
            long end = System.currentTimeMillis() + 30000;
            while( frame == null && System.currentTimeMillis() < end )
            {
                for( Frame window : Frame.getFrames() )
                {
                    if( window instanceof DesignerFrame && window.isShowing() )
                    {
                        frame = (DesignerFrame)window;
                    }
                }
                Thread.sleep( 100 );
            }
        }
        if( frame == null )
        {
            throw new AssertionError( "the designer window did not show within 30 s" );
        }
        return frame;
    }

    /**
     * Runs a step on the event thread and waits for it. A step that blocks, e.g. on a modal error dialog, fails the
     * test after 10 s; the dialogs that show are closed then and named in the failure.
     *
     * @param step the step
     * @param <T> the type of the result
     * @return the result of the step
     * @throws Exception if the step throws
     */
    public static <T> T onEdt( Callable<T> step ) throws Exception
    {
        FutureTask<T> task = new FutureTask<>( step );
        SwingUtilities.invokeLater( task );
        try
        {
            return task.get( 10, TimeUnit.SECONDS );
        }
        catch( TimeoutException e )
        {
            List<String> titles = new ArrayList<>();
            for( Window window : Window.getWindows() )
            {
                if( window instanceof JDialog && window.isShowing() )
                {
                    titles.add( ( (JDialog)window ).getTitle() );
                    window.dispose();
                }
            }
            throw new AssertionError( "the step did not end within 10 s; dialogs shown: " + titles );
        }
    }
}
