package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;
import com.inet.Start;
import com.inet.adhoc.client.page.DatasourcePage;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.reportwizard.ReportWizardDialog;

/**
 * The designer starts as its users start it, {@code com.inet.Start designer}, from the plugins folder that the build
 * makes, in a Java process of its own: its window shows with no error in its log, and File &gt; New opens the report
 * wizard, which offers the layout of the designer plugin's templates and goes on from it to the data source.
 */
public class StartDesignerTest
{
    @TempDir
    Path folder;

    @Test
    void startDesignerShowsTheWindowAndFileNewOffersTheTemplate() throws Exception
    {
        JavaProcess designer = JavaProcess.run( folder, folder, List.of( "-DDEBUG_LOCAL_CLASSPATH=true" ), StartDesignerTest.class );

        String log = designer.out + designer.err;
        assertEquals( 0, designer.exitCode, log );
        assertTrue( designer.out.contains( "the layout List of templates leads to the data source" ), log );
        assertFalse( log.contains( "ERROR" ), log );
        assertFalse( log.contains( "Exception" ), log );
    }

    /**
     * Runs in the started process: starts the designer with {@code Start designer}, waits for its window, chooses File
     * &gt; New, picks the layout of the templates in the report wizard and goes to the next page; ends with 0 if that is
     * the data source page.
     *
     * @param args not used
     * @throws Exception if a step fails
     */
    public static void main( String[] args ) throws Exception
    {
        Start.main( new String[] { "designer" } );
        DesignerFrame frame = (DesignerFrame)waitFor( () -> window( DesignerFrame.class ) );
        SwingUtilities.invokeLater( () -> ((JMenuItem)find( frame.getJMenuBar(), item -> item instanceof JMenuItem
                        && ((JMenuItem)item).getAction() == FileActions.NEW_ACTION )).doClick() );
        Window wizard = waitFor( () -> window( ReportWizardDialog.class ) );
        // the layouts come from the wizard's server in the background; their folder is a group of the report page
        waitFor( () -> {
            JList<?> groups = (JList<?>)find( wizard, c -> c instanceof JList && SwingUtilities.getAncestorOfClass( ReportPage.class, c ) != null );
            ListModel<?> model = groups == null ? null : groups.getModel();
            for( int i = 0; model != null && i < model.getSize(); i++ )
            {
                if( model.getElementAt( i ).toString().trim().equals( "templates" ) )
                {
                    groups.setSelectedIndex( i );
                    return groups;
                }
            }
            return null;
        } );
        // the tile of the layout is named after it; a click picks it
        Component tile = waitFor( () -> find( wizard, c -> c.isShowing() && "List".equals( c.getName() ) ) );
        SwingUtilities.invokeLater( () -> {
            for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED } )
            {
                tile.dispatchEvent( new MouseEvent( tile, id, System.currentTimeMillis(), 0, 20, 20, 1, false, MouseEvent.BUTTON1 ) );
            }
        } );
        AbstractButton next = (AbstractButton)waitFor( () -> find( wizard, c -> c instanceof AbstractButton
                        && "ACTION_NEXT".equals( ((AbstractButton)c).getActionCommand() ) && c.isEnabled() ) );
        SwingUtilities.invokeLater( next::doClick );
        waitFor( () -> find( wizard, c -> c instanceof DatasourcePage && c.isShowing() ) );
        System.out.println( "the layout List of templates leads to the data source" );
        System.exit( 0 );
    }

    /**
     * Returns the showing window of a class.
     *
     * @param type the class
     * @return the window or null
     */
    private static Window window( Class<?> type )
    {
        for( Window window : Window.getWindows() )
        {
            if( type.isInstance( window ) && window.isShowing() )
            {
                return window;
            }
        }
        return null;
    }

    /**
     * Finds a component below a container, menus included.
     *
     * @param parent the container
     * @param test what the component is
     * @return the component or null
     */
    private static Component find( Component parent, Predicate<Component> test )
    {
        if( test.test( parent ) )
        {
            return parent;
        }
        Component[] children = parent instanceof JMenu ? ((JMenu)parent).getMenuComponents()
                        : parent instanceof Container ? ((Container)parent).getComponents() : new Component[0];
        for( Component child : children )
        {
            Component found = find( child, test );
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Asks on the event thread until the answer is not null, at most 40 s; ends the process with 1 if there is none.
     *
     * @param question the question
     * @param <T> the class of the answer
     * @return the answer
     * @throws Exception if the question can not be asked
     */
    private static <T> T waitFor( Callable<T> question ) throws Exception
    {
        long end = System.currentTimeMillis() + 40000;
        while( System.currentTimeMillis() < end )
        {
            List<T> answer = new ArrayList<>();
            SwingUtilities.invokeAndWait( () -> {
                try
                {
                    answer.add( question.call() );
                }
                catch( Exception e )
                {
                    throw new IllegalStateException( e );
                }
            } );
            if( answer.get( 0 ) != null )
            {
                return answer.get( 0 );
            }
            Thread.sleep( 200 );
        }
        System.out.println( "no answer within 40 s at " + Thread.currentThread().getStackTrace()[2] );
        System.exit( 1 );
        return null;
    }
}
