/*
 * Shows the links between the report and its subreports in one dialog, with one
 * SubreportLinksPanel per subreport element found on the host's first tab. Each panel is titled
 * with its subreport's report title and filled with the links the host reports for that element;
 * the panel whose title equals the requested name starts selected, otherwise the first. Dialog
 * bounds are restored from and saved back to the application under this class.
 */
package com.inet.designer.dialog;

import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.HelpControl;
import com.inet.designer.editor.DesignElement;
import com.inet.designer.editor.DesignerDocument;
import com.inet.designer.editor.SubreportElement;
import com.inet.designer.editor.properties.SubreportLinksPanel;
import com.inet.designer.i18n.Messages;
import com.inet.report.Element;
import com.inet.report.ReportException;
import com.inet.report.Subreport;
import com.inet.swing.control.ControlDialog;
import com.inet.swing.control.ControlManager;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;

public class SubreportLinksDialog  {

    /**
     * The instance of this form.
     */
    private static final SubreportLinksDialog instance = new SubreportLinksDialog();

  
    /**
     * Keeps the page's editors that are subreport elements, in page order; with none an empty
     * array results.
     */
    private static SubreportElement [] getSubreportElements(DesignerDocument document) {
        DesignElement[] elements = document.getPage().getEditors();
        Collection<DesignElement> result = new ArrayList<DesignElement>();
        for (int i = 0; i < elements.length; i++) {
            DesignElement designElement = elements[i];
            if (designElement instanceof SubreportElement) {
                result.add(designElement);
            }
        }
        SubreportElement[] sre = new SubreportElement[result.size()];
        return result.toArray(sre);
    }

    /**
     * Shows the dialog.
     *
     * @param document the document whose subreports are shown
     * @param selectedSubreportName the title of the subreport to select initially
     */
    public static void showSubreportLinks(DesignerDocument document, String selectedSubreportName) {
        try {
            // Subreports come from tab 0 of the document's host; the passed document supplies the
            // host and parents the dialog.
            SubreportElement[] subreportElements = getSubreportElements(document.getHost().getTab(  0 ));
            SubreportLinksPanel[] panes = new SubreportLinksPanel[subreportElements.length];
            SubreportLinksPanel selectedPanel = null;
            for ( int i = 0; i < subreportElements.length; i++  ) {
                Subreport s = (Subreport)subreportElements[i].getReportElement();
                String srName = s.getEngine().getReportTitle();
                // A missing or blank title becomes the localized unnamed label, which is also what
                // selectedSubreportName is compared against.
                if (srName == null || srName.trim().length() == 0)
                    srName = Messages.getMessage("SubreportLinksDialog.Unnamed");
                SubreportLinksPanel panel = new SubreportLinksPanel(srName);
                panel.setLinks( s, document.getHost().getSubreportLinks( new Element[] { subreportElements[i].getReportElement() } ) );
                panes[ i ] = panel;
                // When several titles match, the last match wins because each one overwrites
                // selectedPanel.
                if (srName != null && srName.equals(selectedSubreportName)) {
                    selectedPanel = panel;
                }
            }

            ControlManager manager = new HelpControl( panes, Messages.getMessage( "subreportLinks.title" ) );
            // With no match the first panel is selected; with no subreports nothing is.
            if (selectedPanel != null)
                manager.setSelected(selectedPanel);
            else if (manager.getControlCount() > 0)
                manager.setSelected(manager.getControl(0));

            ControlDialog dlg = ControlDialog.create( manager, document, Messages.getMessage( "subreportLinks.title" ));
            // Saved bounds are applied before showing and the final bounds stored after setVisible
            // returns.
            Rectangle dialogBounds = DesignerApp.getBounds(instance.getClass());
            if (dialogBounds != null) {
                dlg.setBounds(dialogBounds);
            }
            dlg.setVisible( true );
            DesignerApp.setBounds(instance.getClass(), dlg.getBounds());
        } catch ( ReportException e ) {
            // A ReportException while reading subreports or links stops before the dialog opens
            // and is shown as an error.
            DesignerMessages.showError(e);
        }
    }

}
