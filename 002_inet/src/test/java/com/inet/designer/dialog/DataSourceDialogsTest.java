/*
 * Drives the data source editing of a report with a subreport through its real dialogs.
 * DataSourceDialogs.editDataSource runs on the event thread by invokeLater while the test thread
 * waits for the selection dialog, picks another configuration there, presses OK and then cancels
 * the confirmation question. The value the call returns, or what it throws, travels back through a
 * CompletableFuture, so the test thread stays free to answer the dialogs that appear before the
 * call returns. The configuration helper saves the two configurations, and button and selectDialog
 * search the component tree and the window list.
 */
package com.inet.designer.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.dialog.visualdb2.DataSourceSelectDialog;
import com.inet.designer.i18n.Messages;
import com.inet.report.Datasource;
import com.inet.report.Engine;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;

/**
 * Editing the data source of a report with subreports.
 */
public class DataSourceDialogsTest
{
    /**
     * The data source of a report with a subreport is switched to another configuration, and the question whether to
     * apply it to the subreports is cancelled: the data source keeps its configuration.
     */
    @Test
    void cancelInTheSubreportQuestionKeepsTheConfiguration() throws Exception
    {
        RunningDesigner.start();
        // The data source starts with the first configuration; the second is saved only so the
        // table has another row to switch to.
        DataSourceConfiguration first = configuration( "dialogs first" );
        configuration( "dialogs second" );
        Engine engine = DesignerApp.createEmptyEngine();
        // A subreport in the first section of area 2 gives the report the subreports that the
        // question about applying the change is asked for.
        engine.getArea( 2 ).getSection( 0 ).addSubreport( 100, 50, 2000, 300 );
        Datasource ds = engine.getDatabaseTables().getDatasource( 0 );
        ds.setDataSourceConfiguration( first );

        CompletableFuture<Integer> result = new CompletableFuture<>();
        // Any throwable is passed into the future, so result.get rethrows it at once instead of
        // the test waiting out the timeout.
        SwingUtilities.invokeLater( () -> {
            try
            {
                result.complete( DataSourceDialogs.editDataSource( engine, ds, false ) );
            }
            catch( Throwable t )
            {
                result.completeExceptionally( t );
            }
        } );
        // The selection dialog is shown by the call queued above, so the test polls for it instead
        // of expecting it at once.
        JDialog select = selectDialog();
        RunningDesigner.onEdt( () -> {
            JTable table = RunningDesigner.find( select, JTable.class, "config.datasource.configtable" );
            // Selects the row whose first column reads "dialogs second"; if no row matches, the
            // selection stays as it was and the assertions show it.
            for( int row = 0; row < table.getRowCount(); row++ )
            {
                if( "dialogs second".equals( table.getValueAt( row, 0 ) ) )
                {
                    table.setRowSelectionInterval( row, row );
                }
            }
            RunningDesigner.find( select, JButton.class, "OK" ).doClick();
            return null;
        } );
        JDialog question = RunningDesigner.dialog( Messages.getMessage( "DesignerUtils.Confirmation_Request_Dialog_Title" ) );
        RunningDesigner.onEdt( () -> {
            // The Cancel button is found by the look and feel's own text, so the search matches
            // the option pane in any language.
            button( question, UIManager.getString( "OptionPane.cancelButtonText" ) ).doClick();
            return null;
        } );
        // Waits at most 10 s for the call; a timeout fails with a TimeoutException, and a
        // throwable from the call fails as an ExecutionException.
        assertEquals( JOptionPane.CANCEL_OPTION, (int)result.get( 10, TimeUnit.SECONDS ) );
        assertEquals( "dialogs first", ds.getDataSourceConfigurationName() );
    }

    private static DataSourceConfiguration configuration( String name )
    {
        DataSourceConfiguration config = DataSourceConfigurationManager.createDataSourceConfiguration( name, 2 );
        config.setDriverClassname( "org.h2.Driver" );
        // Spaces become underscores, so each name gets its own in-memory H2 URL, e.g. "dialogs
        // second" gives jdbc:h2:mem:dialogs_second.
        config.setUrl( "jdbc:h2:mem:" + name.replace( ' ', '_' ) );
        config.setUser( "sa" );
        config.save();
        return config;
    }

    /**
     * Searches depth first and returns the first JButton whose text equals the given text exactly,
     * or null; text must not be null.
     */
    private static JButton button( Container container, String text )
    {
        for( Component child : container.getComponents() )
        {
            JButton found = child instanceof JButton && text.equals( ( (JButton)child ).getText() ) ? (JButton)child
                            : child instanceof Container ? button( (Container)child, text ) : null;
            if( found != null )
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms for up to 10 s for a showing DataSourceSelectDialog and fails with an
     * AssertionError if none appears.
     */
    private static JDialog selectDialog() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while( System.currentTimeMillis() < end )
        {
            for( Window window : Window.getWindows() )
            {
                if( window instanceof DataSourceSelectDialog && window.isShowing() )
                {
                    return (JDialog)window;
                }
            }
            Thread.sleep( 100 );
        }
        throw new AssertionError( "the data source dialog did not show" );
    }
}
