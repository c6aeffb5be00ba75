/*
 * Lets the user pick a saved dump file, reads it fully into memory and sends its bytes to the
 * server in a load dump request. The server's answer goes to the client's general result listener,
 * not to a listener of this action.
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
import com.inet.viewer.JErrorDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * A toolbar action that uses its parent component as the owner of the open dialog.
 */
public class LoadDumpAction extends AbstractAction 
{

    private Component parent;

    private WizardPanel client;

    public LoadDumpAction( Component parent, WizardPanel client )
    {
        super();
        putValue( AbstractAction.SHORT_DESCRIPTION, Messages.getMessage( "Action.loadDump" ) );
        putValue( AbstractAction.SMALL_ICON, ClientIcons.loadIcon( "actions/upload_16.gif" ) );
        this.parent = parent;
        this.client = client;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        JFileChooser chooser = new JFileChooser( FileDialogs.getLastDirectory() );
        chooser.setMultiSelectionEnabled( false );
        chooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
        chooser.addChoosableFileFilter( FileDialogs.dumpFilter );
        if( chooser.showOpenDialog( parent ) != JFileChooser.APPROVE_OPTION )
        {
            return;
        }
        File file = chooser.getSelectedFile();

        if( file == null )
        {
            return;
        }

        // The chosen file itself is remembered; FileDialogs.getLastDirectory walks up from it to
        // the nearest existing directory the next time.
        FileDialogs.setLastDirectory( file );
        try
        {
            // Files over 1,048,576 bytes (1024 * 1024) are refused with an error dialog.
            // File.length gives 0 for a directory or a missing file, so those pass this check and
            // fail when opened below.
            if( file.length() > 1024 * 1024 )
            {
                JErrorDialog.showError( client, Messages.getMessage( "loadDump.error.title" ), Messages
                        .getMessage( "error.upload.tooLarge" ) );
                return;
            }
            else
            {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream( file );
                byte[] buffer = new byte[1024 * 16];
                int read = 0;
                // read returns -1 at end of file, which ends the loop; the 16 KiB buffer only sets
                // the chunk size.
                while( ( read = fis.read( buffer ) ) > 0 )
                {
                    bos.write( buffer, 0, read );
                }
                fis.close();

                AdHocRequest request = new DefaultRequest( ServerCommand.LoadDump, new Page( PageType.ReportInfo, null, new ReportData( bos.toByteArray(), "dump" ) ), null );
                client.sendRequest( request, client.getResultListener(), ServerCommand.LoadDump.name() );
            }
        }
        catch( IOException e1 )
        {
            // A read error, including a file that cannot be opened, is only printed, and no
            // request is sent.
            e1.printStackTrace();
        }

    }

}
