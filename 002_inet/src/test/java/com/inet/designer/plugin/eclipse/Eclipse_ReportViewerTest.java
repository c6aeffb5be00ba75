package com.inet.designer.plugin.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.editor.ReportEditor;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.Section;

/**
 * The report editor of the Eclipse plug-in opens a report file in an SWT window, as the workbench opens it with the
 * editor's site and a file input, and saves the report that it holds into that file.
 */
public class Eclipse_ReportViewerTest
{
    @TempDir
    Path folder;

    @Test
    void opensAReportFileAndSavesIt() throws Exception
    {
        RunningDesigner.start();
        File file = folder.resolve( "report.rpt" ).toFile();
        Engine saved = DesignerApp.createEmptyEngine();
        saved.getArea( 2 ).getSection( 0 ).addText( 100, 50, 2000, 250 );
        RDC.saveEngine( file, saved );

        Display display = new Display();
        Shell shell = new Shell( display );
        IWorkbenchPage page = answer( IWorkbenchPage.class );
        Eclipse_ReportViewer editor = new Eclipse_ReportViewer();
        editor.init( answer( IEditorSite.class, page, shell ), answer( IPathEditorInput.class, new org.eclipse.core.runtime.Path( file.getPath() ) ) );
        editor.createPartControl( shell );
        try
        {
            assertEquals( "report.rpt", editor.getPartName() );
            Engine engine = editor.getHelperReportViewer().getReportEditor().getEngine();
            Section detail = engine.getArea( 2 ).getSection( 0 );
            assertEquals( 1, detail.getReportElementsCount() );

            detail.addBox( 100, 400, 2000, 300 );
            editor.doSave( new NullProgressMonitor() );
            assertEquals( 2, RDC.loadEngine( file ).getArea( 2 ).getSection( 0 ).getReportElementsCount() );
        }
        finally
        {
            editor.dispose();
            display.dispose();
        }
    }

    @Test
    void aFailedSaveLeavesTheReportChanged() throws Exception
    {
        RunningDesigner.start();
        File file = folder.resolve( "report.rpt" ).toFile();
        RDC.saveEngine( file, DesignerApp.createEmptyEngine() );

        Display display = new Display();
        Shell shell = new Shell( display );
        Eclipse_ReportViewer editor = new Eclipse_ReportViewer();
        editor.init( answer( IEditorSite.class, answer( IWorkbenchPage.class ), shell ), answer( IPathEditorInput.class, new org.eclipse.core.runtime.Path( file.getPath() ) ) );
        editor.createPartControl( shell );
        try
        {
            ReportEditor reportEditor = editor.getHelperReportViewer().getReportEditor();
            reportEditor.getEngine().getArea( 2 ).getSection( 0 ).addBox( 100, 400, 2000, 300 );
            reportEditor.addUndoStep( "Box", true );
            // the file can not be written: a folder of its name stands in its place
            file.delete();
            file.mkdir();
            NullProgressMonitor monitor = new NullProgressMonitor();
            editor.doSave( monitor );
            assertTrue( monitor.isCanceled() );
            assertTrue( editor.isDirty() );
        }
        finally
        {
            editor.dispose();
            display.dispose();
        }
    }

    /**
     * Creates an object of a workbench interface that answers each call with the given value of its return type, or
     * with nothing: the page of a workbench without other parts, the site with its page and shell, a file input.
     */
    private static <T> T answer( Class<T> type, Object... answers )
    {
        return type.cast( Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( proxy, method, args ) -> {
            for( Object answer : answers )
            {
                if( method.getReturnType().isInstance( answer ) )
                {
                    return answer;
                }
            }
            return null;
        } ) );
    }
}
