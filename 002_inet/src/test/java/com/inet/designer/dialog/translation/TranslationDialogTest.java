/*
 * Opens a report with one field element, selects that element's editor and then runs Report >
 * Translations through its action, queued with invokeLater so the test thread can wait for the
 * dialog by its title. In the dialog a text field gets a resource bundle name and the default
 * button confirms it. The test then checks that the name reached the report's translations and
 * that no other dialog is left open.
 */
package com.inet.designer.dialog.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerApp;
import com.inet.designer.RunningDesigner;
import com.inet.designer.actions.menu.ReportMenuActions;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.report.FieldElement;

/**
 * Report > Translations: OK writes the settings into the report and closes the dialog, also while an element of the
 * report is selected; no other dialog opens.
 */
public class TranslationDialogTest
{
    @Test
    void okWithASelectedElementOpensNoOtherDialog() throws Exception
    {
        RunningDesigner.start();
        Engine engine = DesignerApp.createEmptyEngine();
        // A field element 4000 by 600 at the section's top left gives the page an element to
        // select.
        FieldElement element = engine.getArea( 2 ).getSection( 0 ).addFieldElement( engine.getFields().getSpecialField( 7 ), 0, 0, 4000, 600 );
        RunningDesigner.onEdt( () -> {
            DesignerApp.openEngine( engine, true );
            // The element's editor is selected before the action runs, which is the case under
            // test.
            ActiveViews.getActiveReportEditor( false ).getPage().selectEditors( DesignerApp.findEditorFor( element ) );
            return null;
        } );

        SwingUtilities.invokeLater( () -> ReportMenuActions.translationsAction.actionPerformed( null ) );
        JDialog dialog = RunningDesigner.dialog( Messages.getMessage( "Translations.TranslationsSettingsTitle" ) );
        RunningDesigner.onEdt( () -> {
            // The name typed here is what the assertion below expects as the report's resource
            // bundle name.
            RunningDesigner.find( dialog, JTextField.class, null ).setText( "report" );
            dialog.getRootPane().getDefaultButton().doClick();
            return null;
        } );
        assertEquals( "report", engine.getTranslations().getResourceBundleName() );
        // An empty list from closeDialogs means that OK left no other dialog showing.
        assertEquals( Collections.emptyList(), RunningDesigner.closeDialogs() );
    }
}
