/*
 * Builds a row of small toolbar buttons for storing, deleting, saving and loading dumps and saving
 * a report, and keeps their visibility and enabled states in step with the wizard. The constructor
 * adds every control hidden. A caller must call updateVisibility to show the wanted groups, and
 * that call also disables the buttons until wizard events arrive. propertyChange reacts to user
 * data and page change events by enabling or disabling buttons, and passes every event on to the
 * store action so it can track layout changes. The toolbar itself is handed to the dump and report
 * actions as the parent of their file dialogs.
 */
package com.inet.adhoc.client.gui;

import com.inet.adhoc.base.model.ModelElement;
import com.inet.adhoc.base.model.NumberValue;
import com.inet.adhoc.base.page.PageEnums.StorageLocation;
import com.inet.adhoc.base.page.PageType;
import com.inet.adhoc.client.ClientIcons;
import com.inet.adhoc.client.WizardPanel;
import com.inet.adhoc.client.gui.actions.DeleteStoreAction;
import com.inet.adhoc.client.gui.actions.LoadDumpAction;
import com.inet.adhoc.client.gui.actions.SaveDumpAction;
import com.inet.adhoc.client.gui.actions.SaveReportAction;
import com.inet.adhoc.client.gui.actions.StoreSaveAction;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * The StoreToolBar provides the store, delete, save dump, load dump and save report actions. Which of them are
 * visible and enabled depends on the current client state.
 */
public class StoreToolBar extends JPanel implements PropertyChangeListener
{
    /**
     * Swing shows this icon on the store button while it is disabled; the action's own icon is
     * used otherwise.
     */
    private Icon saveDisabledIcon = ClientIcons.loadIcon( "save_disabled.png" );

    private Icon deleteDisabledIcon = ClientIcons.loadIcon( "delete_disabled.png" );

    private JButton storeButton = null;

    private JButton deleteButton = null;

    private JButton saveDumpButton = null;

    private JButton loadDumpButton = null;

    private JButton saveReportButton = null;

    /**
     * Kept as a field so that propertyChange can forward each event to it.
     */
    private StoreSaveAction storeSaveAction;

    /**
     * The store group holds the store button, the delete button and their trailing separator,
     * which are shown and hidden together.
     */
    private List<JComponent> storeComponents = new ArrayList<JComponent>();

    /**
     * The dump group holds save report, a separator, save dump, load dump and a separator;
     * updateVisibility shows it as a whole and then hides single buttons.
     */
    private List<JComponent> dumpComponents = new ArrayList<JComponent>();

    /**
     * 
     * @param client the client connection
     */
    public StoreToolBar( WizardPanel client )
    {
        setOpaque( false );
        setLayout( new FlowLayout( FlowLayout.LEFT, 2, 2 ) );

        storeSaveAction = new StoreSaveAction( client );
        storeButton = new JButton( storeSaveAction );
        storeButton.setName( "adhoc.button.store" );
        storeButton.setDisabledIcon( saveDisabledIcon );
        storeButton.setPreferredSize( new Dimension( 18, 18 ) );

        // The delete action gets the store button so it can disable that button after a successful
        // delete.
        deleteButton = new JButton( new DeleteStoreAction( client, storeButton ) );
        deleteButton.setDisabledIcon( deleteDisabledIcon );
        deleteButton.setName( "adhoc.button.delete" );
        deleteButton.setPreferredSize( new Dimension( 18, 18 ) );

        storeComponents.addAll( Arrays.asList( storeButton, deleteButton, new JSeparator( SwingConstants.VERTICAL ) ) );
        // Every component starts hidden and nothing shows until updateVisibility is called. The
        // add order fixes the left to right order in the FlowLayout.
        setComponentsVisible( storeComponents, false );
        for( JComponent component : storeComponents )
        {
            add( component );
        }

        saveReportButton = new JButton( new SaveReportAction( this, client ) );
        // Save report and save dump start disabled, while load dump is never disabled anywhere in
        // this class.
        saveReportButton.setEnabled( false );
        saveReportButton.setPreferredSize( new Dimension( 18, 18 ) );

        loadDumpButton = new JButton( new LoadDumpAction( this, client ) );
        loadDumpButton.setPreferredSize( new Dimension( 18, 18 ) );

        saveDumpButton = new JButton( new SaveDumpAction( this, client ) );
        saveDumpButton.setEnabled( false );
        saveDumpButton.setPreferredSize( new Dimension( 18, 18 ) );

        dumpComponents.addAll( Arrays.asList( saveReportButton, new JSeparator( SwingConstants.VERTICAL ), saveDumpButton,
                                              loadDumpButton, new JSeparator( SwingConstants.VERTICAL ) ) );
        setComponentsVisible( dumpComponents, false );
        for( JComponent component : dumpComponents )
        {
            add( component );
        }

    }

    private void setComponentsVisible( List<JComponent> components, boolean visible )
    {
        for( JComponent hideOrShow : components )
        {
            hideOrShow.setVisible( visible );
        }
    }

    /**
     * Update which components on the toolbar should be visible and disable the save, delete, etc actions
     * 
     * @param showStore true when store controls needs to be visible
     * @param showDump true when load and save of a dump should be visible
     * @param showReport true when save report should be visible
     */
    public void updateVisibility( boolean showStore, boolean showDump, boolean showReport )
    {
        // The dump group, separators included, is shown when either flag is set, and the single
        // buttons are then narrowed. Example: showDump false and showReport true leaves save
        // report and both separators visible but hides save and load dump.
        boolean showAnyDumpOrReport = showDump | showReport;
        setComponentsVisible( dumpComponents, showAnyDumpOrReport );
        saveDumpButton.setVisible( showDump );
        loadDumpButton.setVisible( showDump );
        saveReportButton.setVisible( showReport );
        setComponentsVisible( storeComponents, showStore );

        // Every visibility update disables store, delete, save dump and save report; only later
        // property change events enable them again. Load dump is left as it is.
        storeButton.setEnabled( false );
        deleteButton.setEnabled( false );
        saveDumpButton.setEnabled( false );
        saveReportButton.setEnabled( false );
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        if( "PROP_USER_DATA_CHANGE".equals( evt.getPropertyName() ) )
        {
            // For this event the old value holds the page the user left, and the new value holds
            // the model element chosen there.
            PageType previousPage = (PageType)evt.getOldValue();
            ModelElement model = (ModelElement)evt.getNewValue();
            if( previousPage == PageType.Report )
            {
                storeButton.setEnabled( model != null );

                // Delete is enabled only when the model is a number whose int value, read as a
                // storage location offset, gives STORED; any other model, null included, disables
                // it.
                if( model instanceof NumberValue
                    && StorageLocation
                        .fromOffset( ( (NumberValue)model ).getValue().intValue() ) == StorageLocation.STORED )
                {
                    deleteButton.setEnabled( true );
                }
                else
                {
                    deleteButton.setEnabled( false );
                }
            }
            else
            {
                // Leaving any page other than Report enables store, save dump and save report, and
                // delete is kept off.
                enableActions();
                deleteButton.setEnabled( false );
            }
        }
        else if( "PROP_PAGE_CHANGE".equals( evt.getPropertyName() ) && evt.getSource() instanceof WizardPanel )
        {
            // Only a page change whose source is the WizardPanel counts. Moving to any page other
            // than Report enables the save buttons and turns delete off, while arriving at Report
            // leaves the buttons unchanged.
            if( ( (WizardPanel)evt.getSource() ).getCurrentPage().getPageType() != PageType.Report )
            {
                enableActions();
                deleteButton.setEnabled( false );
            }

        }
        // Every event, handled above or not, goes on to the store action, which reacts to layout
        // changes.
        storeSaveAction.propertyChange( evt );

    }

    /**
     * Enables the store, save dump and save report buttons.
     */
    private void enableActions()
    {
        storeButton.setEnabled( true );
        saveDumpButton.setEnabled( true );
        saveReportButton.setEnabled( true );

    }
}
