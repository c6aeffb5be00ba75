/*
 * Saves the current settings on the server under a name the user types, and remembers a name to
 * propose, taken from the last stored layout the user picked. StoreToolBar forwards its property
 * change events here. A layout change to a stored entry sets the proposed name from the Report
 * page's selected label, and later layout changes may clear it. actionPerformed navigates again to
 * the current page, then prompts for the name and sends a store request whose result shows a
 * success message.
 */
package com.inet.adhoc.client.gui.actions;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.page.PageEnums.StorageLocation;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.xml.XMLBoolean;
import com.inet.adhoc.base.xml.XMLString;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.Response;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stores the current settings on the server under a name entered by the user.
 */
public class StoreSaveAction extends AbstractAction implements PropertyChangeListener
{
    // name proposed in the store dialog, taken from the selected stored layout
    private String savedName;
    // layout value that was active before a stored layout was selected
    private int savedLayout;
    
    private Icon saveIcon = ClientIcons.loadIcon( "save.png" );
    
    private final WizardPanel client;

    
    public StoreSaveAction( WizardPanel client )
    {
        this.client = client;
        putValue( SMALL_ICON, saveIcon );
        putValue( SHORT_DESCRIPTION, Messages.getMessage( "store.save.btnSaveTooltip" ) );
    }
/**
 * Ask user for store name, create a request and store
 */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        // Navigates again to the page already shown before prompting; this is skipped when there
        // is no current page.
        if( client.getCurrentPage() != null ) {
            client.navigateTo( client.getCurrentPage().getPageType() );
        }
        promptAndStore();
    }
    /**
     * Prompt for a name, preset with the remembered name, and send the store request unless the user cancels.
     */
    private void promptAndStore()
    {
        String title = Messages.getMessage( "store.saveDlg.title" );
        JLabel message = new JLabel( Messages.getMessage( "store.saveDlg.request" ) );
        

        final JTextField storeName = new JTextField();
        // The field starts with the remembered name, or empty when none is kept.
        if (savedName != null )
        {
            storeName.setText( savedName );
        }
        JPanel panel = new JPanel( new GridLayout( 2, 1, 5, 5 ) );
        panel.add( message );
        panel.add( storeName );

        Window parentWindow = SwingUtilities.getWindowAncestor( client );

        int answer = JOptionPane.showOptionDialog( parentWindow,
                                                   panel,
                                                   title,
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE,
                                                   null,
                                                   null,
                                                   null );

        // OK_OPTION equals YES_OPTION, so only OK sends the request; Cancel or closing the dialog
        // stops here.
        if( answer != JOptionPane.YES_OPTION )
        {
            return;
        }


        // The request has no page. The name goes into KEY_STORE_NAME exactly as typed, empty text
        // included, and KEY_STORE_OVERWRITE is always false.
        AdHocRequest serverRequest = new DefaultRequest( ServerCommand.StoreSettings, null, new HashMap<String, XMLValue>() );
        serverRequest.getProperties().put( "KEY_STORE_NAME", new XMLString( storeName.getText() ) );
        serverRequest.getProperties().put( "KEY_STORE_OVERWRITE", new XMLBoolean( false ) );

        client.sendRequest( serverRequest, new ActionListener()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                if( ( (Response)e.getSource() ).isOk() )
                {
                    // Runs only on an OK response. After the message, the Report page is reloaded
                    // with navigateTo(null, true) when it is the current page, and other pages are
                    // left alone.
                    client.resetLastUpdate();
                    JOptionPane.showMessageDialog( SwingUtilities.getWindowAncestor( client ), Messages
                            .getMessage( "store.saveDlg.success" ), title, JOptionPane.INFORMATION_MESSAGE );

                    if ( client.getCurrentPage().getPageType() == PageType.Report )  
                    {
                    client.navigateTo( null, true );
                    }
                }
            }

        }, ServerCommand.StoreSettings.name() );
        
    }
    /**
     * When a stored layout is selected, remembers its label as the name a user may want to save it as.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        
        if( "PROP_LAYOUT_CHANGE".equals( evt.getPropertyName() ) )
        {
            // The event's old and new values are layout offsets read as Integer; only the new
            // value decides whether a stored layout was chosen.
            int previousLayout = (Integer)evt.getOldValue();
            if (StorageLocation.fromOffset( (Integer) evt.getNewValue() ) == StorageLocation.STORED )
            {
                ReportPage page = (ReportPage)client.getPage( PageType.Report, false );
                if( page != null )
                {
                    savedName = page.getSelectedLabel();
                }
                // The layout the user left for the stored one is kept, so a later change that
                // starts from that same layout keeps the name.
                savedLayout = previousLayout;
            }
        
            else if (savedLayout != previousLayout )
            {
                // Any other layout change clears the proposed name unless its old layout equals
                // savedLayout. Example: with savedLayout A, a change from A to B keeps the name,
                // while a change from the stored layout S to A clears it.
                savedName  = null;
            }
    }
    }
}
