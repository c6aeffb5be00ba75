/*
 * Asks the server for the current report data and, when it returns packed bytes, lets the user
 * choose a file and writes them there. The request runs first, and the save dialog opens only from
 * the response callback, so the user sees nothing when the server sends no data. A file named
 * without an extension gets .adhocsave added.
 */
package com.inet.adhoc.client.gui.actions;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ReportData;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.FileDialogs;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.Response;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveDumpAction extends AbstractAction
{

    private final Component parent;

    private final WizardPanel client;

    public SaveDumpAction( Component parent, WizardPanel client )
    {
        putValue( SHORT_DESCRIPTION, Messages.getMessage( "Action.saveDump" ) );
        putValue( SMALL_ICON, ClientIcons.loadIcon( "actions/download_16.gif" ) );
        this.parent = parent;
        this.client = client;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        if( client.getCurrentPage() != null )
        {
            // Navigates again to the page already shown before the request is built; this is
            // skipped when there is no current page.
            client.navigateTo( client.getCurrentPage().getPageType() );
        }

        // A ReportInfo command with a CSVData page and no model; the response page's user choices
        // are cast to ReportData.
        AdHocRequest request = new DefaultRequest( ServerCommand.ReportInfo, new Page( PageType.CSVData, null, null ), null );

        ActionListener resultListener = new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                Response response = (Response)evt.getSource();

                byte[] bytes = null;
                // A response without ReportData, or with null zip data, ends here without any
                // dialog.
                ReportData data = (ReportData)response.getPage().getUserChoices();
                if( data != null )
                {
                    bytes = data.getZipData();
                }

                if( bytes != null )
                {
                    JFileChooser chooser = new JFileChooser( FileDialogs.getLastDirectory() );
                    chooser.setMultiSelectionEnabled( false );
                    chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
                    chooser.setAcceptAllFileFilterUsed( true );
                    chooser.addChoosableFileFilter( FileDialogs.dumpFilter );

                    // Any answer but an approved choice, such as cancel, drops the downloaded
                    // bytes.
                    int answer = chooser.showSaveDialog( parent );

                    if( answer == JFileChooser.APPROVE_OPTION )
                    {
                        File file = chooser.getSelectedFile();
                        saveToFile( bytes, file );
                    }

                }
            }
        };

        client.sendRequest( request, resultListener, ServerCommand.ReportInfo.name() );
    }

    /**
     * A package-private writer used by the response callback; a null file does nothing. The file
     * itself, not its folder, is stored as the last directory.
     */
    @SuppressFBWarnings(
        value = "PATH_TRAVERSAL_IN",
        justification = "client side code" )
    void saveToFile( byte[] bytes, File file )
    {
        if( file != null )
        {
            FileDialogs.setLastDirectory( file );

            // Only a name with no dot gets the extension: report becomes report.adhocsave, while
            // my.dump is written as given.
            if( !file.getName().contains( "." ) )
            {
                file = new File( file.getParentFile(), file.getName() + ".adhocsave" );
            }

            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream( file );
                fos.write( bytes );
                fos.close();
            }
            catch( SecurityException e )
            {
                // A denied write and an I/O error are both shown through the client. The finally
                // block closes the stream if it was opened, and a second close after success has
                // no effect.
                client.showError( e );
            }
            catch( IOException e )
            {
                client.showError( e );
            }
            finally
            {
                if( fos != null )
                {
                    try
                    {
                        fos.close();
                    }
                    catch( IOException e )
                    {
                        //ignore
                    }
                }
            }

        }
    }

}
