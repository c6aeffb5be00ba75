/*
 * Toolbar that switches the chooser between its views 0 and 1, offers refresh, search and, in mode
 * 0, keywords actions, and holds a toggle that shows or hides the properties panel. The base
 * constructor runs buildToolBar before this constructor's body, so the three toggle fields are set
 * during super() and the property listener is registered after them. The properties toggle stores
 * its state in user preferences when possible. It talks to other components through property
 * change events on this toolbar: it fires showproperties or hideproperties, and it reacts to
 * presspropertybutton and unpresspropertybutton.
 */
package com.inet.report.filechooser.toolbar;

import com.inet.lib.util.PreferencesUtils;
import com.inet.report.filechooser.FileChooserPanel;
import com.inet.report.filechooser.UnifiedFileChooser;
import com.inet.report.filechooser.actions.FileActions;
import com.inet.report.filechooser.i18n.Messages;
import com.inet.report.filechooser.selection.FileSelection;
import com.inet.report.filechooser.utils.FileChooserIcons;
import com.inet.swing.image.ImageUtils;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * The view toolbar toggles between detail and preview view.
 */
public class ViewToolBar extends BaseToolBar implements PropertyChangeListener
{

    private static final String prefPath = PreferencesUtils.getRelativePrefPath( UnifiedFileChooser.class );

    /**
     * The node is opened only when the user node for the chooser's path is readable; otherwise
     * prefs stays null and the toggle state is neither restored nor saved.
     */
    private static final Preferences prefs =
        PreferencesUtils.isUserReadable( prefPath ) ? PreferencesUtils.userRoot().node( prefPath ) : null;

    /**
     * Checked apart from readability, so a readable but unwritable node is still read by
     * isPropertiesExpanded but never written.
     */
    private static final boolean prefsWritable = PreferencesUtils.isUserWriteable( prefPath );

    /**
     * These fields must not get initializers: buildToolBar assigns them during the super
     * constructor, and an initializer would run after super() returns and reset them to null.
     */
    private JToggleButton detailsToggle;

    private JToggleButton previewToggle;

    private JToggleButton propertiesToggle;

    /**
     * Builds the ViewToolBar
     * 
     * @param model the model
     * @param icons the icons
     * @param context the UFC
     */
    public ViewToolBar( FileSelection model, FileActions icons, FileChooserPanel context )
    {
        super( model, icons, context );
        addPropertyChangeListener( this );
        this.setBorder( null );
    }

    @Override
    protected void buildToolBar()
    {
        // left side

        // detailsToggle
        detailsToggle =
            new JToggleButton(
                              ImageUtils.getImageIcon( getClass().getResource(
                                                                              "/com/inet/report/filechooser/images/view_details_16.gif" ) ) );
        detailsToggle.putClientProperty( "JButton.buttonType", "segmented" );
        detailsToggle.putClientProperty( "JButton.segmentPosition", "first" );
        detailsToggle.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                // A click flips a JToggleButton, so clicking the button that is already selected
                // would clear it; forcing true keeps it on, and the other toggle is cleared by
                // hand because the two are not in a ButtonGroup.
                detailsToggle.setSelected( true );
                previewToggle.setSelected( false );
                // The view switches, and the selected folder is shown again, only when view 0 is
                // not already active, so repeated clicks do not reload the folder.
                if( !getContext().getView( 0 ).equals( getContext().getActiveView() ) )
                {
                    getContext().setActiveView( getContext().getView( 0 ) );
                    getContext().showFolder( getSelectionModel().getNode() );
                }
            }
        } );
        add( detailsToggle );

        // previewToggle
        previewToggle =
            new JToggleButton(
                              ImageUtils.getImageIcon( getClass().getResource(
                                                                              "/com/inet/report/filechooser/images/view_preview_16.gif" ) ) );
        previewToggle.putClientProperty( "JButton.buttonType", "segmented" );
        previewToggle.putClientProperty( "JButton.segmentPosition", "last" );
        previewToggle.addActionListener( new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                previewToggle.setSelected( true );
                detailsToggle.setSelected( false );
                if( !getContext().getView( 1 ).equals( getContext().getActiveView() ) )
                {
                    getContext().setActiveView( getContext().getView( 1 ) );
                    getContext().showFolder( getSelectionModel().getNode() );
                }
            }
        } );
        add( previewToggle );

        // 20-pixel gaps separate the view toggles, the refresh and search buttons, and the rest.
        addComponent( Box.createHorizontalStrut( 20 ) );
        add( getActions().getRefreshAction() );
        add( getActions().getSearchAction() );
        addComponent( Box.createHorizontalStrut( 20 ) );

        // The keywords action is offered only when the chooser's mode is 0.
        if( getContext().getMode() == 0 )
        {
            add( getActions().getKeywordsAction() );
        }

        // right side
        addComponent( Box.createHorizontalGlue() );

        // properties bar
        propertiesToggle = new JToggleButton( Messages.get( "properties.hidedetails" ), FileChooserIcons.DETAILS_OPEN_ICON )
        {

            @Override
            public void setSelected( boolean b )
            {
                // Each call, including the restore below, updates the label and all three icons
                // and saves the new state when preferences are writable; a BackingStoreException
                // on flush is dropped, so the value may not be stored.
                super.setSelected( b );
                propertiesToggle.setText( propertiesToggle.isSelected() ? Messages.get( "properties.hidedetails" )
                                : Messages.get( "properties.showdetails" ) );
                if( b )
                {
                    propertiesToggle.setSelectedIcon( FileChooserIcons.DETAILS_OPEN_ICON );
                    propertiesToggle.setIcon( FileChooserIcons.DETAILS_OPEN_ICON );
                    propertiesToggle.setRolloverIcon( FileChooserIcons.DETAILS_OPEN_ICON );
                }
                else
                {
                    propertiesToggle.setIcon( FileChooserIcons.DETAILS_CLOSE_ICON );
                    propertiesToggle.setSelectedIcon( FileChooserIcons.DETAILS_CLOSE_ICON );
                    propertiesToggle.setRolloverIcon( FileChooserIcons.DETAILS_CLOSE_ICON );
                }
                if( prefs != null && prefsWritable )
                {
                    prefs.putBoolean( "propertiesExpanded", propertiesToggle.isSelected() );
                    try
                    {
                        prefs.flush();
                    }
                    catch( BackingStoreException e )
                    {
                        // can safely be ignored
                    }
                }
            }
        };
        // Restores the saved state, which defaults to expanded. With no preferences node, the
        // value comes from the toggle itself, so the button keeps the state it was built with.
        propertiesToggle.setSelected( isPropertiesExpanded() );
        propertiesToggle.putClientProperty( "JButton.buttonType", "segmented" );
        propertiesToggle.putClientProperty( "JButton.segmentPosition", "only" );
        propertiesToggle.setToolTipText( Messages.get( "properties.reportdetails" ) );
        propertiesToggle.addActionListener( new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The old and new values are fixed at false and true because firePropertyChange
                // sends nothing when they are equal; only the property name says whether to show
                // or hide.
                ViewToolBar.this.firePropertyChange( propertiesToggle.isSelected() ? "showproperties"
                                : "hideproperties", false, true );
            }
        } );
        add( propertiesToggle );

    }

    /**
     * Sets the default state
     */
    public void selectDefaultView()
    {
        // Needs the context's views 0 and 1 to exist. It selects the details toggle and makes view
        // 0 active, but shows no folder.
        detailsToggle.setToolTipText( getContext().getView( 0 ).toString() );
        previewToggle.setToolTipText( getContext().getView( 1 ).toString() );

        detailsToggle.setSelected( true );
        getContext().setActiveView( getContext().getView( 0 ) );
    }

    /**
     * Returns true if the properties are visible;
     * 
     * @return true if the properties are visible
     */
    public boolean isPropertiesExpanded()
    {
        // Preferences win over the button: when a node exists, the stored value (default true) is
        // returned, whatever the toggle shows.
        if( prefs != null )
        {
            return prefs.getBoolean( "propertiesExpanded", true );
        }
        return propertiesToggle.isSelected();
    }

    /**
     * Listen for property changes.
     * 
     * @param evt the event
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt )
    {
        // Lets other components set the toggle; because this goes through the overridden
        // setSelected, the label, icons and saved preference change too.
        if( "presspropertybutton".equals( evt.getPropertyName() ) )
        {
            propertiesToggle.setSelected( true );
        }
        else if( "unpresspropertybutton".equals( evt.getPropertyName() ) )
        {
            propertiesToggle.setSelected( false );
        }
    }

    @Override
    protected JButton createActionComponent( Action a )
    {
        JButton createActionComponent = super.createActionComponent( a );
        // The buttons that add(Action) builds for refresh, search and keywords get the same
        // standalone segmented style.
        createActionComponent.putClientProperty( "JButton.buttonType", "segmented" );
        createActionComponent.putClientProperty( "JButton.segmentPosition", "only" );
        return createActionComponent;
    }
}
