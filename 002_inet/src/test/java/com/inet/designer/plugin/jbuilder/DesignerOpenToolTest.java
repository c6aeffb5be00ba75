/*
 * Starts the PrimeTime host with the designer OpenTool once for the whole class and drives its
 * browser window. The first test saves an empty report and finds the insert-database-field button
 * and the second menu. It checks that both are disabled, activates a report viewer for a node of
 * that file, and checks that both are enabled. The second test invokes the first registered
 * wizard, picks a file in its save dialog, and checks the active node, the viewer and the window
 * title. Each test clears the active viewer in finally, so that the shared browser starts the next
 * test without a report viewer.
 */
package com.inet.designer.plugin.jbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.primetime.PrimeTime;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Context;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.WizardManager;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.RDC;

/**
 * The OpenTool started by the host example: the tool bar and the menu made of its groups stay disabled until the
 * viewer of a report is activated; File > New > Report opens the new report.
 */
public class DesignerOpenToolTest
{
    @TempDir
    Path folder;

    /**
     * Shared by both tests and set once in startHost; closeHost disposes it after all of them.
     */
    private static Browser browser;

    /**
     * Starts the designer and, once, as the OpenTool registers its groups, viewers and wizard anew at each start, the
     * host with the OpenTool and no file.
     *
     * @throws Exception if the start fails
     */
    @BeforeAll
    static void startHost() throws Exception
    {
        RunningDesigner.start();
        PrimeTime.main( new String[] { DesignerOpenTool.class.getName(), "--" } );
        // The browser window of the host that main opened, which both tests look up components in.
        browser = Browser.findBrowser( null );
    }

    /**
     * Closes the window of the host.
     */
    @AfterAll
    static void closeHost()
    {
        browser.dispose();
    }

    @Test
    void toolBarAndMenuAreEnabledWhenAReportViewerIsActivated() throws Exception
    {
        File file = folder.resolve( "report.rpt" ).toFile();
        RDC.saveEngine( file, DesignerApp.createEmptyEngine() );
        try
        {
            JButton databaseField = null;
            for( Component button : RunningDesigner.find( browser, JToolBar.class, null ).getComponents() )
            {
                // Keeps the last tool bar button whose action is the insert-database-field action;
                // the other components leave the variable as it was.
                databaseField = button instanceof JButton && ((JButton)button).getAction() == OpenToolActions.insertDatabaseField ? (JButton)button : databaseField;
            }
            // Index 1 is the second menu of the menu bar.
            JMenu menu = browser.getJMenuBar().getMenu( 1 );
            assertFalse( databaseField.isEnabled() );
            assertFalse( menu.isEnabled() );

            Project project = browser.getProjectView().getActiveProject();
            ReportFileNode node = new ReportFileNode( project, project, new Url( file ) );
            // Activating the viewer made by ReportViewerFactory for the report's node is the step
            // that enables the button and the menu.
            browser.setActiveViewer( node, new ReportViewerFactory().createNodeViewer( new Context( browser, node ) ) );
            assertTrue( databaseField.isEnabled() );
            assertTrue( menu.isEnabled() );
        }
        finally
        {
            // Clearing the active viewer leaves the shared browser without a report viewer, as the
            // other test expects.
            browser.setActiveViewer( null, null );
        }
    }

    @Test
    void newReportWizardActivatesTheViewerOfTheNewReport() throws Exception
    {
        File file = folder.resolve( "new.rpt" ).toFile();
        try
        {
            // The wizard runs later on the event thread, because it shows a file chooser dialog
            // that this thread must find and answer.
            SwingUtilities.invokeLater( () -> WizardManager.getWizardActions().get( 0 ).createWizard().invokeWizard( browser ) );
            // The dialog is found by the save title of the look and feel, so the lookup follows
            // the UIManager strings.
            JFileChooser chooser = RunningDesigner.find( RunningDesigner.dialog( UIManager.getString( "FileChooser.saveDialogTitleText" ) ), JFileChooser.class, null );
            // The file chooser is changed only on the event thread, as Swing requires.
            RunningDesigner.onEdt( () -> {
                chooser.setSelectedFile( file );
                chooser.approveSelection();
                return null;
            } );
            // The checks run in their own onEdt call, after approveSelection has returned on the
            // event thread.
            RunningDesigner.onEdt( () -> {
                assertEquals( file.getPath(), ((ReportFileNode)browser.getActiveNode()).getUrl().getFile() );
                assertTrue( SwingUtilities.isDescendingFrom( browser.getActiveViewer().getViewerComponent(), browser ) );
                assertEquals( "new.rpt", browser.getTitle() );
                return null;
            } );
        }
        finally
        {
            browser.setActiveViewer( null, null );
        }
    }
}
