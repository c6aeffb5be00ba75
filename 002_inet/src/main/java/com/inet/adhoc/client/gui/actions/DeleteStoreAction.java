/*
 * Asks the user to confirm, then sends a request to remove the stored settings behind the current
 * page's model. On success it disables itself and its paired component and reloads the Report
 * page. The confirmation text names the selected report entry, shortened to at most fifteen
 * characters.
 */
package com.inet.adhoc.client.gui.actions;

import com.inet.adhoc.base.i18n.Messages;
import com.inet.adhoc.base.page.Page;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.base.model.ServerCommand;
import com.inet.adhoc.base.xml.XMLValue;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.page.BasePage;
import com.inet.adhoc.client.page.ReportPage;
import com.inet.adhoc.io.AdHocRequest;
import com.inet.adhoc.io.DefaultRequest;
import com.inet.adhoc.io.Response;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Ask the server to remove a stored settings, the active model is always the item to remove.
 */
public class DeleteStoreAction extends AbstractAction
{
    private Icon deleteIcon = ClientIcons.loadIcon( "delete.png" );

    private final WizardPanel client;

    /**
     * The paired component, which in the toolbar is the store button; it is disabled together with
     * this action once the server confirms the delete.
     */
    private final JComponent component;

    /**
     * Make a new delete action
     * 
     * @param client that asks the server to delete the stored settings
     * @param component associated with this action, disabled together with it after a successful delete
     */
    public DeleteStoreAction( WizardPanel client, JComponent component )
    {
        this.client = client;
        this.component = component;
        putValue( SMALL_ICON, deleteIcon );
        putValue( SHORT_DESCRIPTION, Messages.getMessage( "store.save.btnDeleteTooltip" ) );
    }

    /**
     * Delete the stored settings
     */
    @Override
    public void actionPerformed( ActionEvent evt )
    {
        String title = Messages.getMessage( "store.save.delete.title" );

        BasePage basePage = client.getCurrentPage();
        // Placeholder name used in the prompt when there is no current page or it is not the
        // Report page.
        String reportName = "---";
        if( basePage != null && basePage.getPageType() == PageType.Report )
        {
            reportName = ( (ReportPage)basePage ).getSelectedLabel();
        }
        reportName = truncate( reportName );
        String request = Messages.getFormattedMessage( "store.save.delete.confirm", reportName );

        Window parentWindow = SwingUtilities.getWindowAncestor( client );

        int answer =
                        JOptionPane.showOptionDialog( parentWindow,
                                                      request,
                                                      title,
                                                      JOptionPane.OK_CANCEL_OPTION,
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      null,
                                                      null );

        // OK_OPTION has the same value as YES_OPTION, so only OK goes on; Cancel or closing the
        // dialog returns without sending a request.
        if( answer != JOptionPane.YES_OPTION )
        {
            return;
        }

        BasePage currentPage = client.getCurrentPage();
        // The page sent to the server carries the current page type and its model, and that model
        // names the entry to remove.
        Page page = new Page( currentPage.getPageType(), currentPage.getModel2(), null );

        AdHocRequest newRequest =
                        new DefaultRequest( ServerCommand.RemoveSettings, page, new HashMap<String, XMLValue>() );

        ActionListener resultListener = new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                Response response = (Response)evt.getSource();
                if( response.isOk() )
                {
                    // ActionListener has no setEnabled, so this call disables the enclosing
                    // action. A response that is not OK changes nothing.
                    setEnabled( false );
                    component.setEnabled( false );
                    client.navigateTo( PageType.Report, true );
                }
            }
        };

        client.sendRequest( newRequest, resultListener, ServerCommand.StoreSettings.name() );

    }

    /**
     * Shortens names longer than 15 characters to their first 12 plus three dots, so the result is
     * at most 15 long: a 20 character name becomes 12 characters followed by "...". Null and
     * shorter names pass through unchanged.
     */
    private String truncate( String name ) 
    {
        if( name != null )
        {
            if( name.length() > 15 )
            {
                return name.substring( 0, 12 ) + "...";
            }
        }

        return name;

    }
}
