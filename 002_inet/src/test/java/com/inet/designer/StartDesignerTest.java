package com.inet.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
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
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.JavaProcess;
import com.inet.Start;
import com.inet.adhoc.base.model.ReportField;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.page.DatasourcePage;
import com.inet.adhoc.client.page.FieldList;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.adhoc.client.page.TableSourcePane;
import com.inet.adhoc.client.page.VisualLinkPage;
import com.inet.designer.actions.menu.FileActions;
import com.inet.designer.dialog.pagelayout.PageLayoutModel;
import com.inet.designer.reportwizard.ReportWizardDialog;
import com.inet.report.DatabaseTables;
import com.inet.report.Element;
import com.inet.report.Engine;
import com.inet.report.FieldElement;
import com.inet.report.Text;
import com.inet.report.TextPart;
import com.inet.report.i18n.PageFormat;

/**
 * The designer starts as its users start it, {@code com.inet.Start designer}, from the plugins folder that the build
 * makes, in a Java process of its own: its window shows with no error in its log, and File &gt; New opens the report
 * wizard, which offers the layout of the designer plugin's templates; with the sample database's customers and one of
 * their columns it makes a new report of that layout; the blank landscape layout makes a landscape report, on the paper
 * of a saved default page layout too.
 */
public class StartDesignerTest
{
    @TempDir
    Path folder;

    @Test
    void startDesignerShowsTheWindowAndFileNewMakesAReportOfTheTemplate() throws Exception
    {
        // The steps in main run in a process of their own, because main ends by exiting. Only the
        // exit code and the printed lines come back.
        JavaProcess designer = JavaProcess.run( folder, folder, List.of( "-DDEBUG_LOCAL_CLASSPATH=true" ), StartDesignerTest.class );

        String log = designer.out + designer.err;
        assertEquals( 0, designer.exitCode, log );
        // The line printed after the wizard finishes: the data source names, then the texts of
        // page header, details and page footer.
        assertTrue( designer.out.contains( "[Sample Database] page header [CompanyName] details [Customers.CompanyName] page footer [PageNumber]" ), log );
        // The first blank landscape report, width before height.
        assertTrue( designer.out.contains( "blank landscape 16838 x 11906" ), log );
        // The second report is made after A5 portrait was saved as default. It must still be
        // landscape, with width greater than height, but on the saved paper.
        assertTrue( designer.out.contains( "blank landscape 11906 x 8391" ), log );
        // Any logged error or exception fails the test, even if the process exited with 0.
        assertFalse( log.contains( "ERROR" ), log );
        assertFalse( log.contains( "Exception" ), log );
    }

    /**
     * Runs in the started process: starts the designer with {@code Start designer}, waits for its window, chooses File
     * &gt; New, picks the layout of the templates in the report wizard, the Sample Database, its table Customers and the
     * column CompanyName, and finishes; prints the data sources and the sections of the new report; makes a report of
     * the blank landscape layout and prints its paper size, again with A5 portrait saved as default; ends with 0.
     *
     * @param args not used
     * @throws Exception if a step fails
     */
    public static void main( String[] args ) throws Exception
    {
        // Start.main returns before the window shows, so the window is waited for.
        Start.main( new String[] { "designer" } );
        DesignerFrame frame = (DesignerFrame)waitFor( () -> window( DesignerFrame.class ) );
        // The click is not waited for: the action opens the modal wizard, and waiting would block
        // until the wizard closes.
        SwingUtilities.invokeLater( () -> ((JMenuItem)find( frame.getJMenuBar(), item -> item instanceof JMenuItem
                        && ((JMenuItem)item).getAction() == FileActions.NEW_ACTION )).doClick() );
        Window wizard = waitFor( () -> window( ReportWizardDialog.class ) );
        // the layouts come from the wizard's server in the background; their folder is a group of the report page
        waitFor( () -> {
            // The group list is the JList inside the report page. It stays null or empty until the
            // layouts have arrived, and waitFor asks again.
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
        click( waitFor( () -> find( wizard, c -> c.isShowing() && "List".equals( c.getName() ) ) ), new Point( 20, 20 ), 1 );
        // press waits until Next is enabled, which the picked layout allows.
        press( wizard, "ACTION_NEXT" );
        JTable sources = (JTable)waitFor( () -> find( wizard, c -> c instanceof JTable && c.isShowing()
                        && SwingUtilities.getAncestorOfClass( DatasourcePage.class, c ) != null ) );
        SwingUtilities.invokeLater( () -> sources.setRowSelectionInterval( 0, 0 ) );
        press( wizard, "ACTION_NEXT" );
        // the tables of the data source, a double click adds one
        JTree tables = (JTree)waitFor( () -> find( wizard, c -> c instanceof JTree && c.isShowing()
                        && SwingUtilities.getAncestorOfClass( VisualLinkPage.class, c ) != null ) );
        click( tables, waitFor( () -> {
            for( int i = 0; i < tables.getRowCount(); i++ )
            {
                // Expanding a row adds its children to getRowCount, so nested tables are reached
                // in the same pass.
                tables.expandRow( i );
                Object node = ((DefaultMutableTreeNode)tables.getPathForRow( i ).getLastPathComponent()).getUserObject();
                if( node instanceof TableSource2 && ((TableSource2)node).getName().equals( "Customers" ) )
                {
                    return tables.getRowBounds( i ).getLocation();
                }
            }
            return null;
        } ), 2 );
        // The table pane shows only after the double click added Customers; pressing Next earlier
        // would carry no table.
        waitFor( () -> find( wizard, c -> c instanceof TableSourcePane && c.isShowing() ) );
        press( wizard, "ACTION_NEXT" );
        // the fields of the chosen tables, a double click makes one a column
        FieldList fields = (FieldList)waitFor( () -> find( wizard, c -> c instanceof FieldList && c.isShowing() ) );
        click( fields, waitFor( () -> {
            for( int i = 0; i < fields.getModel().getSize(); i++ )
            {
                Object field = fields.getModel().getElementAt( i );
                if( field instanceof ReportField && ((ReportField)field).getName().equals( "CompanyName" ) )
                {
                    return fields.indexToLocation( i );
                }
            }
            return null;
        } ), 2 );
        press( wizard, "ACTION_FINISH" );
        // Null until an editor is active, then its report.
        Engine report = waitFor( () -> ActiveViews.getActiveReportEditor( false ) == null ? null : ActiveViews.getActiveReportEditor( false ).getEngine() );
        DatabaseTables tablesOfReport = report.getDatabaseTables();
        List<String> names = new ArrayList<>();
        for( int i = 0; i < tablesOfReport.getDatasourceCount(); i++ )
        {
            names.add( tablesOfReport.getDatasource( i ).getDataSourceConfigurationName() );
        }
        System.out.println( names + " page header " + texts( report, "PH" ) + " details " + texts( report, "D" ) + " page footer " + texts( report, "PF" ) );
        Engine last = report;
        // Two rounds. The second starts after the first round saved A5 portrait as the default
        // page layout.
        for( int i = 0; i < 2; i++ )
        {
            // The editor of the previous report stays active until the new one opens. Waiting for
            // a different engine keeps the previous one from being read again.
            Engine before = last;
            SwingUtilities.invokeLater( () -> ((JMenuItem)find( frame.getJMenuBar(), item -> item instanceof JMenuItem
                            && ((JMenuItem)item).getAction() == FileActions.NEW_ACTION )).doClick() );
            Window blank = waitFor( () -> window( ReportWizardDialog.class ) );
            click( waitFor( () -> find( blank, c -> c.isShowing() && "Blank report (landscape)".equals( c.getName() ) ) ), new Point( 20, 20 ), 1 );
            press( blank, "ACTION_FINISH" );
            last = waitFor( () -> ActiveViews.getActiveReportEditor( false ).getEngine() == before ? null : ActiveViews.getActiveReportEditor( false ).getEngine() );
            System.out.println( "blank landscape " + last.getReportProperties().getPaperWidth() + " x " + last.getReportProperties().getPaperHeight() );
            // the next one is made with A5 portrait saved as the default page layout
            PageLayoutModel a5 = new PageLayoutModel( last );
            a5.setPaperFormat( PageFormat.A5 );
            a5.setOrientation( 1 );
            a5.saveAsDefault();
        }
        // The open designer window keeps the process alive, so the exit is explicit. Exit code 0
        // is what the test asserts.
        System.exit( 0 );
    }

    /**
     * Returns what the elements of the first section of an area show: the name of a field, the text of a text.
     *
     * @param report the report
     * @param area the name of the area
     * @return the names and texts
     * @throws Exception if the area can not be read
     */
    private static List<String> texts( Engine report, String area ) throws Exception
    {
        List<String> texts = new ArrayList<>();
        for( Element element : report.getArea( area ).getSection( 0 ).getElements() )
        {
            // Every element must be a FieldElement, or a Text whose first part is a TextPart. Any
            // other element throws ClassCastException.
            texts.add( element instanceof FieldElement ? ((FieldElement)element).getField().getName()
                            : ((TextPart)((Text)element).getParagraph( 0 ).getPart( 0 )).getText() );
        }
        return texts;
    }

    /**
     * Clicks a button of the wizard once it is enabled.
     *
     * @param wizard the wizard
     * @param command the action command of the button
     * @throws Exception if the button can not be found
     */
    private static void press( Window wizard, String command ) throws Exception
    {
        AbstractButton button = (AbstractButton)waitFor( () -> find( wizard, c -> c instanceof AbstractButton
                        && command.equals( ((AbstractButton)c).getActionCommand() ) && c.isEnabled() ) );
        // Not waited for, so a modal dialog opened by the button does not block this thread.
        SwingUtilities.invokeLater( button::doClick );
    }

    /**
     * Clicks with the left mouse button on a component.
     *
     * @param component the component
     * @param point where, in the component
     * @param count 1 for a click, 2 for a double click
     */
    private static void click( Component component, Point point, int count )
    {
        SwingUtilities.invokeLater( () -> {
            for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED } )
            {
                // The points passed in are top left corners from getRowBounds and indexToLocation;
                // the 5 pixel offset puts the click inside the row.
                component.dispatchEvent( new MouseEvent( component, id, System.currentTimeMillis(), 0, point.x + 5, point.y + 5, count, false,
                                                         MouseEvent.BUTTON1 ) );
            }
        } );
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
        // A JMenu's items are not among its children, so getMenuComponents is used to reach the
        // menu items.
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
            // The question runs on the event thread because it reads Swing components. An
            // exception it throws surfaces from invokeAndWait as an InvocationTargetException.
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
            // Null means not yet; the question is asked again after 200 ms.
            if( answer.get( 0 ) != null )
            {
                return answer.get( 0 );
            }
            Thread.sleep( 200 );
        }
        // Stack trace element 2 is the caller of waitFor, which names the step that timed out.
        // Exiting with 1 makes the test fail on the exit code; the return is never reached.
        System.out.println( "no answer within 40 s at " + Thread.currentThread().getStackTrace()[2] );
        System.exit( 1 );
        return null;
    }
}
