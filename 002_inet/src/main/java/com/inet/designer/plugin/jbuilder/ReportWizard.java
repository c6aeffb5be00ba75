package com.inet.designer.plugin.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.node.Project;
import com.borland.primetime.vfs.Url;
import com.borland.primetime.wizard.Wizard;
import com.inet.designer.DesignerApp;
import com.inet.designer.DesignerMessages;
import com.inet.designer.i18n.Messages;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The wizard of the object gallery that adds a new, empty report file to the active project and opens it.
 */
public class ReportWizard implements Wizard {

    /**
     * Asks for the file of the new report, saves an empty report with the default page layout there, adds it to the
     * active project of the IDE window and opens it there.
     *
     * @param browser the IDE window
     */
    @Override
    public void invokeWizard( Browser browser ) {
        // Without an active project there is nothing to add the file to, so the wizard does
        // nothing.
        Project project = browser.getProjectView().getActiveProject();
        if( project == null ) {
            return;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter( DesignerApp.reportFileFilter );
        if( chooser.showSaveDialog( browser ) != JFileChooser.APPROVE_OPTION ) {
            return;
        }
        File file = chooser.getSelectedFile();
        // The check ignores case, so "Sales.RPT" is kept as it is, while "sales" becomes
        // "sales.rpt".
        if( !file.getName().toLowerCase().endsWith( ".rpt" ) ) {
            file = new File( file.getPath() + ".rpt" );
        }
        // The question is asked only for an existing file. Any answer but yes, including closing
        // the dialog, stops before anything is written.
        if( file.exists() && JOptionPane.showConfirmDialog( browser, Messages.getMsg( "FileActions.File_exists_overwrite" ) ) != JOptionPane.YES_OPTION ) {
            return;
        }
        try {
            ReportFileNode node = new ReportFileNode( project, project, new Url( file ) );
            // The empty engine must exist before save so that there is a report to write. The node
            // becomes active only after the save succeeded.
            node.createEmptyEngine();
            node.save();
            browser.setActiveNode( node, true );
        } catch( Exception ex ) {
            DesignerMessages.showError( ex );
        }
    }
}
