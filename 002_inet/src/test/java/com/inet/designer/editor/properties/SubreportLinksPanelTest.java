/*
 * Builds each report in code, then opens it with DesignerApp.openEngine through
 * RunningDesigner.onEdt before any view is touched, so that Swing work runs on the event dispatch
 * thread. The first test fires the links action from a later event and waits for the dialog by its
 * title. It fills and commits the dialog, then reads the links back after a save and load round
 * trip to a temporary file. The second test sets a link in code, removes the first editor of the
 * page and reads the field's reference holder count directly.
 */
package com.inet.designer.editor.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.editor.DesignView;
import com.inet.designer.i18n.Messages;
import com.inet.report.DatabaseField;
import com.inet.report.Engine;
import com.inet.report.RDC;
import com.inet.report.ReferencedObject;
import com.inet.report.SubreportLink;

/**
 * Report > Subreport links: a field of the main report added as link in the dialog is a link of the subreport
 * after the report is saved and opened again; a deleted subreport leaves no link.
 */
public class SubreportLinksPanelTest
{
    @Test
    void linkIsKeptWithTheReport( @TempDir Path dir ) throws Exception
    {
        // Each test starts the designer itself, so either can run alone.
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        engine.getDatabaseTables().createDatasource( "" ).createTableSource( "Customers" ).addColumn( "CustomerID", 6 );
        // The elements of this section are what the reopened report is later asked for links.
        engine.getArea( 2 ).getSection( 0 ).addSubreport( 100, 50, 3000, 1000 );
        // onEdt hands back the lambda's value, so a lambda with nothing to return gives null.
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            return null;
        } );

        // The action shows a dialog and may not return until it closes, so it is queued rather
        // than run through onEdt, and the test goes on to wait for the dialog.
        SwingUtilities.invokeLater( () -> ReportMenuActions.subreportLinksAction.actionPerformed( null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMessage( "subreportLinks.title" ) );
        RunningDesigner.onEdt( () -> {
            // Index 0 is expected to be the CustomerID column, the field that the final assertion
            // looks for.
            RunningDesigner.find( dialog, JComboBox.class, "SubreportLinksField" ).setSelectedIndex( 0 );
            RunningDesigner.find( dialog, JButton.class, "SubreportLinksAdd" ).doClick();
            // The default button closes the dialog with what was added.
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );

        File file = dir.resolve( "linked.rpt" ).toFile();
        // Saving and loading again checks that the link is written to the file and is not only
        // held by the open editor.
        RDC.saveEngine( file, engine );
        Engine reopened = RDC.loadEngine( file );
        // The reopened engine needs its own editor because the links are read through the host of
        // the active report editor.
        SubreportLink[] links = RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( reopened, true );
            return ActiveViews.getActiveReportEditor( false ).getHost().getSubreportLinks( reopened.getArea( 2 ).getSection( 0 ).getElements() );
        } );
        assertEquals( 1, links.length );
        // The expected field is taken from the reopened engine, not the one built at the start.
        assertArrayEquals( new ReferencedObject[] { reopened.getFields().getDatabaseField( 0 ) }, links[0].getReferencedObjects() );
    }

    @Test
    void deletedSubreportLeavesNoLink() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        DatabaseField field = engine.getDatabaseTables().createDatasource( "" ).createTableSource( "Customers" ).addColumn( "CustomerID", 6 );
        // Here the link is set in code, so the field has a holder before the editor is removed.
        engine.getArea( 2 ).getSection( 0 ).addSubreport( 100, 50, 3000, 1000 ).addSubreportLink( field );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            DesignView view = ActiveViews.getActiveReportEditor( false ).getPage();
            // Removing the subreport's editor from the page is what must drop the link.
            view.removeEditor( view.getEditors()[0], false );
            return null;
        } );
        // Zero holders means no link still points at the field after the subreport is gone.
        assertEquals( 0, field.getReferenceHolderCount() );
    }
}
