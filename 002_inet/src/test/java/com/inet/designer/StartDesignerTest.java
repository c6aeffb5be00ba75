package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;
import com.inet.Start;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.reportwizard.ReportWizardDialog;

/**
 * The designer starts as its users start it, {@code com.inet.Start designer}, from the plugins folder that the build
 * makes, in a Java process of its own: its window shows with no error in its log, and File &gt; New opens the report
 * wizard, which offers the layout of the designer plugin's templates.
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
        assertTrue( designer.out.contains( "report wizard offers the layout List of templates" ), log );
        assertFalse( log.contains( "ERROR" ), log );
        assertFalse( log.contains( "Exception" ), log );
    }

    /**
     * Runs in the started process: starts the designer with {@code Start designer}, waits for its window, chooses File
     * &gt; New and looks for the layout in the report wizard; ends with 0 if it is there.
     *
     * @param args not used
     * @throws Exception if a step fails
     */
    public static void main( String[] args ) throws Exception
    {
        Start.main( new String[] { "designer" } );
        DesignerFrame frame = waitFor( () -> {
            for( Frame window : Frame.getFrames() )
            {
                if( window instanceof DesignerFrame && window.isShowing() )
                {
                    return (DesignerFrame)window;
                }
            }
            return null;
        } );
        SwingUtilities.invokeLater( () -> findNewItem( frame.getJMenuBar() ).doClick() );
        ReportWizardDialog wizard = waitFor( () -> {
            for( Window window : Window.getWindows() )
            {
                if( window instanceof ReportWizardDialog && window.isShowing() )
                {
                    return (ReportWizardDialog)window;
                }
            }
            return null;
        } );
        // the layouts come from the wizard's server in the background; their folder is a group of the report page
        waitFor( () -> {
            JList<?> list = find( wizard, JList.class, ReportPage.class );
            ListModel<?> model = list == null ? null : list.getModel();
            for( int i = 0; model != null && i < model.getSize(); i++ )
            {
                if( model.getElementAt( i ).toString().trim().equals( "templates" ) )
                {
                    int index = i;
                    SwingUtilities.invokeLater( () -> list.setSelectedIndex( index ) );
                    return list;
                }
            }
            return null;
        } );
        // the tile of the layout, named after the layout
        waitFor( () -> find( wizard, Component.class, "List" ) );
        System.out.println( "report wizard offers the layout List of templates" );
        System.exit( 0 );
    }

    /**
     * Finds the item of the menu bar that runs File &gt; New.
     *
     * @param menuBar the menu bar
     * @return the item
     */
    private static JMenuItem findNewItem( JMenuBar menuBar )
    {
        for( Component menu : menuBar.getComponents() )
        {
            for( Component item : menu instanceof JMenu ? ((JMenu)menu).getMenuComponents() : new Component[0] )
            {
                if( item instanceof JMenuItem && ((JMenuItem)item).getAction() == FileActions.NEW_ACTION )
                {
                    return (JMenuItem)item;
                }
            }
        }
        throw new AssertionError( "no File > New" );
    }

    /**
     * Finds a showing component below a container.
     *
     * @param parent the container
     * @param type the class of the component
     * @param where the class of a container the component is in, or the name of the component
     * @param <T> the class of the component
     * @return the component or null
     */
    private static <T> T find( Component parent, Class<T> type, Object where )
    {
        if( parent.isShowing() && type.isInstance( parent )
            && (where.equals( parent.getName() ) || where instanceof Class && SwingUtilities.getAncestorOfClass( (Class<?>)where, parent ) != null) )
        {
            return type.cast( parent );
        }
        for( Component child : parent instanceof Container ? ((Container)parent).getComponents() : new Component[0] )
        {
            T found = find( child, type, where );
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Asks until the answer is not null, at most 40 s.
     *
     * @param question the question, asked on the event thread
     * @param <T> the class of the answer
     * @return the answer
     * @throws Exception if there is no answer in time
     */
    private static <T> T waitFor( Callable<T> question ) throws Exception
    {
        long end = System.currentTimeMillis() + 40000;
        while( System.currentTimeMillis() < end )
        {
            Object[] answer = new Object[1];
            SwingUtilities.invokeAndWait( () -> {
                try
                {
                    answer[0] = question.call();
                }
                catch( Exception e )
                {
                    throw new IllegalStateException( e );
                }
            } );
            if( answer[0] != null )
            {
                @SuppressWarnings( "unchecked" )
                T result = (T)answer[0];
                return result;
            }
            Thread.sleep( 200 );
        }
        System.out.println( "no answer within 40 s" );
        System.exit( 1 );
        return null;
    }
}
