package com.inet.designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.inet.TestSetup;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignView;
import com.inet.report.Section;

/**
 * Starts the designer once per test process the way a user does, through {@link Main}, and runs test steps on the
 * event thread. The designer exits the process when a second window is made or its window is closed, so it is
 * started only once and its window is left open until the process ends.
 */
public final class RunningDesigner
{
    /**
     * Set once the designer window shows; null until then, and for good if it never showed.
     */
    private static DesignerFrame frame;

    /**
     * Set before the start, so a timed out start is never repeated; a second designer window would
     * end the process. Every later call then fails with the same error.
     */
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
            // Main.main runs on a thread of its own so this method can poll and time out. The
            // thread is a daemon, so it does not keep the process alive.
            Thread starter = new Thread( () -> Main.main( new String[0] ), "designer start" );
            starter.setDaemon( true );
            starter.start();
            // Polls every 100 ms for up to 30 s for a showing DesignerFrame.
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
        // invokeLater rather than invokeAndWait, so the caller can give up after 10 s. An
        // exception from the step comes out of get wrapped in an ExecutionException.
        SwingUtilities.invokeLater( task );
        try
        {
            return task.get( 10, TimeUnit.SECONDS );
        }
        catch( TimeoutException e )
        {
            // Disposing the showing dialogs ends their modal loops, so the blocked step can finish
            // and later tests on the shared designer are not stuck.
            throw new AssertionError( "the step did not end within 10 s; dialogs shown: " + closeDialogs() );
        }
    }

    /**
     * Closes the dialogs that show.
     *
     * @return the titles of the closed dialogs
     */
    public static List<String> closeDialogs()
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
        return titles;
    }

    /**
     * Waits until a dialog with the title shows, e.g. a modal dialog that a step started later on the event thread.
     *
     * @param title the title of the dialog
     * @return the dialog
     * @throws InterruptedException if interrupted while waiting
     */
    public static JDialog dialog( String title ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while( System.currentTimeMillis() < end )
        {
            for( Window window : Window.getWindows() )
            {
                if( window instanceof JDialog && window.isShowing() && title.equals( ( (JDialog)window ).getTitle() ) )
                {
                    return (JDialog)window;
                }
            }
            Thread.sleep( 100 );
        }
        throw new AssertionError( "no dialog " + title + " within 10 s" );
    }

    /**
     * Finds a component of a type, and with a name if one is given, in a container.
     *
     * @param container the container
     * @param type the type
     * @param name the name or null for any
     * @param <T> the type
     * @return the first such component, or null
     */
    public static <T extends Component> T find( Container container, Class<T> type, String name )
    {
        // Depth first in child order. A matching child is returned before anything below it.
        for( Component child : container.getComponents() )
        {
            if( type.isInstance( child ) && ( name == null || name.equals( child.getName() ) ) )
            {
                return type.cast( child );
            }
            T found = child instanceof Container ? find( (Container)child, type, name ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Drags the mouse over the page of a report, as when drawing an element with an insert tool.
     *
     * @param page the page
     * @param section the section in which the drag begins
     * @param x1 the x where the drag begins, in report units
     * @param y1 the y where the drag begins, in report units below the top of the section
     * @param x2 the x where the drag ends
     * @param y2 the y where the drag ends, below the top of the section
     */
    public static void drag( DesignView page, Section section, int x1, int y1, int x2, int y2 )
    {
        // The section's top and the given y are in report units. mouse() converts both to pixels.
        int top = page.findSectionModel( section ).getPosition();
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_PRESSED, x1, top + y1 ) );
        // One drag event at the midpoint. For example, (100, 200) to (300, 400) drags through
        // (200, 300).
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_DRAGGED, ( x1 + x2 ) / 2, top + ( y1 + y2 ) / 2 ) );
        page.dispatchEvent( mouse( page, MouseEvent.MOUSE_RELEASED, x2, top + y2 ) );
    }

    /**
     * Drags an element with the mouse in steps of 10 pixels, as the pointer does: each event is given in the
     * coordinates of the element where it is at that moment.
     *
     * @param editor the editor of the element
     * @param dx the distance to the right in pixels, a multiple of 10
     */
    public static void dragElement( DesignElement editor, int dx )
    {
        dragElement( editor, editor.getWidth() / 2, dx );
    }

    /**
     * Drags an element with the mouse as {@link #dragElement(DesignElement, int)} does, from a point at its middle
     * height, e.g. on the handle at its right end.
     *
     * @param editor the editor of the element
     * @param from the x where the drag begins, in pixels from the left of the element
     * @param dx the distance to the right in pixels, a multiple of 10
     */
    public static void dragElement( DesignElement editor, int from, int dx )
    {
        int x = editor.getX() + from;
        int y = editor.getY() + editor.getHeight() / 2;
        // This makes dx / 10 + 2 events. For dx 30: a press at +0, drags at +10, +20 and +30, and
        // a release at min(40, 30) = +30.
        for( int i = 0; i <= dx / 10 + 1; i++ )
        {
            int id = i == 0 ? MouseEvent.MOUSE_PRESSED : i > dx / 10 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
            // editor.getX() is read at dispatch time. The element moves while dragged, so each
            // point stays in its current coordinates.
            editor.dispatchEvent( new MouseEvent( editor, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                                                  x + Math.min( 10 * i, dx ) - editor.getX(), y - editor.getY(), 1, false,
                                                  MouseEvent.BUTTON1 ) );
        }
    }

    private static MouseEvent mouse( DesignView page, int id, int x, int y )
    {
        // The release carries no button-down modifier, since the button is up by then.
        int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        return new MouseEvent( page, id, System.currentTimeMillis(), modifiers, page.toPixels( x ), page.toPixels( y ), 1, false,
                               MouseEvent.BUTTON1 );
    }
}
