package com.inet.designer.plugin.jbuilder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.primetime.PrimeTime;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.Context;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.report.RDC;

/**
 * The OpenTool started by the host example: the tool bar and the menu made of its groups stay disabled until the
 * viewer of a report is activated.
 */
public class DesignerOpenToolTest
{
    @TempDir
    Path folder;

    @Test
    void toolBarAndMenuAreEnabledWhenAReportViewerIsActivated() throws Exception
    {
        RunningDesigner.start();
        File file = folder.resolve( "report.rpt" ).toFile();
        RDC.saveEngine( file, DesignerApp.createEmptyEngine() );
        PrimeTime.main( new String[] { DesignerOpenTool.class.getName(), "--" } );
        Browser browser = Browser.findBrowser( null );
        try
        {
            JButton databaseField = null;
            for( Component button : RunningDesigner.find( browser, JToolBar.class, null ).getComponents() )
            {
                databaseField = button instanceof JButton && ((JButton)button).getAction() == OpenToolActions.insertDatabaseField ? (JButton)button : databaseField;
            }
            JMenu menu = browser.getJMenuBar().getMenu( 1 );
            assertFalse( databaseField.isEnabled() );
            assertFalse( menu.isEnabled() );

            Project project = browser.getProjectView().getActiveProject();
            ReportFileNode node = new ReportFileNode( project, project, new Url( file ) );
            browser.setActiveViewer( node, new ReportViewerFactory().createNodeViewer( new Context( browser, node ) ) );
            assertTrue( databaseField.isEnabled() );
            assertTrue( menu.isEnabled() );
        }
        finally
        {
            browser.setActiveViewer( null, null );
            browser.dispose();
        }
    }
}
