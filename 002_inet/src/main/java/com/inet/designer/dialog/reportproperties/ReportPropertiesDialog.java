/*
 * Shows one dialog with three property pages for an Engine: each page loads from the engine, a
 * HelpControl groups them, and after a successful commit an undo step is added to the active
 * editor when any page reports changes. The pages are static, so the same instances are reused on
 * every call and are cleaned up after setVisible returns.
 */
package com.inet.designer.dialog.reportproperties;

import com.inet.designer.ActiveViews;
import com.inet.designer.DesignerFrame;
import com.inet.designer.HelpControl;
import com.inet.designer.i18n.Messages;
import com.inet.report.Engine;
import com.inet.swing.control.Control;
import com.inet.swing.control.ControlDialog;

/**
 * Dialog for document properties like conversion of Null to Default, Statistics etc.
 */
public class ReportPropertiesDialog {

    /**
     * One instance of each page is shared by all calls to showDialog; load refreshes each one
     * every time.
     */
    private static DocumentPropertiesPanel documentPanel = new DocumentPropertiesPanel();
    private static SummaryInfoPanel summaryPanel = new SummaryInfoPanel();
    private static RestrictionsPanel extraPanel = new RestrictionsPanel();

    /**
     * Shows the dialog.
     * 
     * @param engine the current engine
     */
    public static void showDialog( Engine engine ) {
        documentPanel.load( engine );
        summaryPanel.load( engine );
        extraPanel.load( engine );
        HelpControl control = new HelpControl( new Control[]{ documentPanel, summaryPanel, extraPanel }, null ) {
            /**
             * {@inheritDoc}
             */
            @Override
            public boolean commit() {
                if( super.commit() ) {
                    // An undo step is recorded only when the base commit succeeded and at least
                    // one page wrote a change.
                    if( documentPanel.isModified() || summaryPanel.isModified() || extraPanel.isModified() ) {
                        DesignerFrame.instance.getModel().getActiveEditor().addUndoStep( Messages.getString( "Document_Properties" ), true );
                    }
                    return true;
                }
                return false;
            }
        };
        ControlDialog dialog = ControlDialog.create( control, ActiveViews.getActiveReportEditor( false ), Messages.getString( "Document_Properties" ) );
        // The dialog opens on the document page first.
        control.setSelected( documentPanel );
        dialog.setVisible( true );

        // Drops the engine data that the static pages would otherwise keep between calls.
        documentPanel.cleanUp();
        summaryPanel.cleanUp();
        extraPanel.cleanUp();
    }

}
