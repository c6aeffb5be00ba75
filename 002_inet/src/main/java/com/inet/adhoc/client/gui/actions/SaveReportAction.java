/*
 * Asks the server to create a report engine and saves the returned engine bytes as a report file
 * the user chooses. The request goes out first, and the save dialog opens in the response callback
 * only when the response carries engine data, so an empty answer shows nothing. A file named
 * without an extension gets .rpt added.
 */
package com.inet.adhoc.client.gui.actions;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.xml.XMLByteArray;
import com.inet.adhoc.base.xml.XMLValue;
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
import java.util.HashMap;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action to create an engine from the server and save the report
 */
public class SaveReportAction extends AbstractAction
{

    private final Component parent;

    private final WizardPanel client;

    public SaveReportAction( Component parent, WizardPanel client )
    {
        putValue( SHORT_DESCRIPTION, Messages.getMessage( "Action.saveReport" ) );
        putValue( SMALL_ICON, ClientIcons.loadIcon( "actions/download_rpt_16.gif" ) );
        this.parent = parent;
        this.client = client;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        if  (client.getCurrentPage() != null ) 
        {
            // Navigates again to the page already shown before the request is built; this is
            // skipped when no page is current.
            client.navigateTo( client.getCurrentPage().getPageType() );
        }
        // CreateEngine carries no page, only an empty property map.
        final AdHocRequest request = new DefaultRequest( ServerCommand.CreateEngine, null, new HashMap<String, XMLValue>() );

        final ActionListener resultListener = new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            @SuppressFBWarnings(
                value = "PATH_TRAVERSAL_IN",
                justification = "client side code" )
            public void actionPerformed( ActionEvent evt )
            {
                Response response = (Response)evt.getSource();
                // The engine bytes come back as a response property, not in its page. A missing
                // key leaves engineData null and ends the handler.
                XMLByteArray engineData =
                                (XMLByteArray)response.getProperties().get( "KEY_ENGINE_DATA" );

                if( engineData != null )
                {
                    JFileChooser chooser = new JFileChooser( FileDialogs.getLastDirectory() );
                    chooser.setMultiSelectionEnabled( false );
                    chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
                    chooser.setAcceptAllFileFilterUsed( true );
                    chooser.addChoosableFileFilter( FileDialogs.reportFilter );
                    // A file is used only when the dialog was approved.
                    int result = chooser.showSaveDialog( parent );
                    File file = result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;

                    if( file != null )
                    {
                        // Remembers the file itself; FileDialogs later walks up from it to an
                        // existing directory.
                        FileDialogs.setLastDirectory( file );

                        // Only a name without any dot gets the extension: sales becomes sales.rpt,
                        // while sales.v2 is kept as given.
                        if( !file.getName().contains( "." ) )
                        {
                            file = new File( file.getParentFile(), file.getName() + ".rpt" );
                        }

                        FileOutputStream fos = null;
                        try
                        {
                            fos = new FileOutputStream( file );
                            fos.write( engineData.getBytes() );
                            fos.close();
                        }
                        catch( IOException e )
                        {
                            // A write error is shown through the client, and the stream is closed
                            // if it had been opened; an error from that close is ignored.
                            client.showError( e );
                            if( fos != null )
                            {
                                try
                                {
                                    fos.close();
                                }
                                catch( IOException e2 )
                                {
                                    // ignore
                                }
                            }
                        }

                    }
                }
            }

        };

        client.sendRequest( request, resultListener, ServerCommand.CreateEngine.name() );
    }

}
