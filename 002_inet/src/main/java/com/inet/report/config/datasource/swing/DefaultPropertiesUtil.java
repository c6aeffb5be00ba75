package com.inet.report.config.datasource.swing;

import com.inet.classloader.LoaderUtils;
import com.inet.lib.list.StringList;
import com.inet.lib.util.StringFunctions;
import com.inet.report.BaseUtils;
import com.inet.report.config.datasource.DataSourceConfiguration;
import com.inet.report.config.datasource.DataSourceConfigurationManager;
import com.inet.report.config.datasource.widget.DriverProperty;
import com.inet.report.config.datasource.widget.DriverStyleSheet;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.annotation.SuppressFBWarnings;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Dialog for editing the properties of a DataSourceConfiguration.
 */
public class DefaultPropertiesUtil extends JDialog implements ActionListener {

    /** Indicates if the DataSourceConfiguration was saved */
    private boolean saved;

    /** Text object for language support */
    private DialogTexts messages;

    /** Buttons for main dialog functions */
    private JButton okButton, cancelButton, helpButton, checkConnectionButton;

    /** Text field to input the DataSourceConfiguration name */
    private JTextField configNameField;

    /**
     * Defines the number of characters in a line of the html tooltip text
     */
    private int tooltipWrapWidth = 100;

    /** Saves the dialog fields grouped by the property group */
    private HashMap<String, HashMap<String, Component>> groupedFields = new HashMap<>();

    /** The storage type of the DataSourceConfiguration */
    private int storageType;

    /** The style schema from which the dialog is built */
    private DriverStyleSheet driverStyleSheet;

    /** Indicates if the dialog is editable */
    private boolean editable;

    /** temporary DataSourceConfiguration for connection check */
    private DataSourceConfiguration tempConfiguration;

    /** DataSourceConfiguration the dialog is working with */
    private DataSourceConfiguration configuration;

    /** URL currently loaded configuration */
    private String url;

    /** database class currently loaded in configuration */
    private String databaseClassname;

    /** driver class currently loaded in configuration */
    private String driverClassname;

    /** Database connection currently opened */
    private Connection connection;

    // ---------------------------------------------------------

    /**
     * Private dialog constructor - to create the dialog use the static
     * show method.
     */
    private DefaultPropertiesUtil( Frame owner, DataSourceConfiguration configuration, int storageType,
                                   DriverStyleSheet driverStyleSheet, boolean editable ) {
        // The dialog is modal, so setVisible in show blocks until the dialog is disposed.
        super( owner, true );
        initialize( configuration, storageType, driverStyleSheet, editable );
    }

    /**
     * Private dialog constructor - to create the dialog use the static
     * show method.
     */
    private DefaultPropertiesUtil( Dialog owner, DataSourceConfiguration configuration, int storageType,
                                   DriverStyleSheet driverStyleSheet, boolean editable ) {
        super( owner, true );
        initialize( configuration, storageType, driverStyleSheet, editable );
    }

    /*
     * Internal initialization method.
     */
    private void initialize( DataSourceConfiguration configuration, int storageType,
                             DriverStyleSheet driverStyleSheet, boolean editable ) {
        // Texts follow the default JVM locale, not any locale of the configuration.
        messages = DialogTexts.getInstance( Locale.getDefault() );

        okButton = new JButton( messages.getText( "ok" ) );
        cancelButton = new JButton( messages.getText( "cancel" ) );
        helpButton = new JButton( messages.getText( "help" ) );
        checkConnectionButton = new JButton( messages.getText( "dsc.checkConnection" ) );

        this.storageType = storageType;
        this.configuration = configuration;
        this.driverStyleSheet = driverStyleSheet;
        this.editable = editable;

        // These three values come from the configuration when the dialog opens and are not edited
        // in the dialog. applyValues writes them back unchanged.
        url = this.configuration.getUrl();
        databaseClassname = this.configuration.getDatabaseClassname();
        driverClassname = this.configuration.getDriverClassname();

        buildLayout();
    }

    // ---------------------------------------------------------

    /**
     * Static method for the creation of the dialog.
     *
     * @param parent parent window of the dialog
     * @param configuration DataSourceConfiguration the dialog will work with
     * @param storageType the storage type the DataSourceConfiguration will be
     *            saved to
     * @param driverStyleSheet the driverStyleSheet which holds general
     *            information about the datasource configuration
     * @param editable optional value is the config editable
     *
     * @return the saved DataSourceConfiguration if one was saved before closing the dialog,
     *         else null
     */
    public static DataSourceConfiguration show( Window parent, DataSourceConfiguration configuration,
                                                int storageType, DriverStyleSheet driverStyleSheet, boolean editable ) {
        DefaultPropertiesUtil dialog;
        if( parent instanceof Dialog ) {
            dialog = new DefaultPropertiesUtil( (Dialog)parent, configuration, storageType, driverStyleSheet, editable );
        } else {
            dialog = new DefaultPropertiesUtil( (Frame)parent, configuration, storageType, driverStyleSheet, editable );
        }

        // This blocks until dispose is called by OK, Cancel, Escape or the close box. Only a
        // successful save sets saved.
        dialog.setVisible( true );

        if( dialog.saved ) {
            return dialog.configuration;
        }

        return null;
    }

    /*
     * Build the gui.
     */
    private void buildLayout() {
        // general layout
        Container contentPane = getContentPane();
        contentPane.setLayout( new BorderLayout() );
        String title = driverStyleSheet.getDisplayName();
        if( !editable ) {
            title += " (" + messages.getText( "readonly" ) + ")";
        }
        setTitle( title );

        // create the dialog's base panel
        JPanel mainPanel = new JPanel( new BorderLayout() );

        // create the north panel
        mainPanel.add(
            LaF.createNorthPanel( driverStyleSheet.getDisplayName(), driverStyleSheet.getDescription(),
                                  messages.getIcon( "defaultDriver.png" ) ), "North" );

        // create the nested panel for dialog work area
        JPanel workPanel = new JPanel( new BorderLayout() );
        workPanel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

        // config name label/field
        JPanel nameOuterPanel = new JPanel( new BorderLayout() );
        nameOuterPanel.setBorder( BorderFactory.createEmptyBorder( 10, 0, 10, 0 ) );
        JLabel nameLabel = new JLabel( messages.getText( "dsc.config_name" ) );
        nameLabel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 10 ) );
        configNameField = new JTextField();
        // The configuration name is limited to 80 characters while typing.
        configNameField.setDocument( new LimitedLengthDocument( 80 ) );
        configNameField.setText( configuration.getConfigurationName() );
        configNameField.setName( "dsc.configname" );
        nameOuterPanel.add( nameLabel, "West" );
        nameOuterPanel.add( configNameField, "Center" );

        // create the tabbed pane
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.setPreferredSize( new Dimension( 500, 260 ) );

        // create the configuration parts panel
        workPanel.add( nameOuterPanel, "North" );
        workPanel.add( tabPane, "Center" );

        // add the work panel to the main panel
        mainPanel.add( workPanel, "Center" );

        // create the south panel
        // - holds all buttons for the dialog functionality
        JPanel southPanel = new JPanel();
        southPanel.setLayout( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        southPanel.setBorder( LaF.getBorder( 1 ) );

        // add buttons
        checkConnectionButton.setName( "dsc.checkconnection" );
        okButton.setName( "inet.lib.ok" );
        cancelButton.setName( "inet.lib.cancel" );
        helpButton.setName( "inet.lib.help" );
        southPanel.add( checkConnectionButton );
        southPanel.add( okButton );
        southPanel.add( cancelButton );
        southPanel.add( helpButton );

        mainPanel.add( southPanel, "South" );

        // create components in the form groups
        HashMap<String, JPanel> groupedFieldPanels = new HashMap<>();
        final int driverPropertyCount = driverStyleSheet.getPropertyCount();
        int r = 0; // actual row in the property group
        for( int c = 0; c < driverPropertyCount; c++ ) {
            DriverProperty driverProperty = driverStyleSheet.getDriverProperty( c );
            // type 9 has no editor
            if( driverProperty.getType() == 9 ) {
                continue;
            }

            String group = driverProperty.getGroup();

            // check if group was already marked, else create it
            if( group != null && !groupedFieldPanels.containsKey( group ) ) {
                // The row counter restarts only when a group is seen for the first time. Rows are
                // laid out in the order the style sheet lists the properties.
                r = 0;

                String groupDisplayName = driverProperty.getGroupDisplayName();
                if( groupDisplayName == null || groupDisplayName.length() == 0 ) {
                    groupDisplayName = messages.getText( group );
                }

                JPanel groupedFieldPanel = new JPanel( new GridBagLayout() );
                // add an empty/invisible panel on the last row to block vertical panel streching
                groupedFieldPanel.add(
                    new JPanel(),
                    new GridBagConstraints( 0, // x
                                            driverStyleSheet.getPropertyCount(), // y
                                            2, // gridwidth
                                            1, // gridheight
                                            0, 1, // weightx/y
                                            GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets( 5, 10, 5,
                                                                                                           0 ), // insets
                                            0, 0 ) ); // paddings internal
                                                      // component

                // make the panel scrollable and add the scroll panel to the tabbed pane
                JScrollPane scrollPane = new JScrollPane( groupedFieldPanel );
                scrollPane.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
                scrollPane.getVerticalScrollBar().setUnitIncrement( 5 );
                String htmlStart = "<font style='font-size:2pt'>&nbsp;</font>"; // small blank line below the tab label
                // The tab title is html so that it can carry a small blank line under the group
                // name.
                tabPane.add( toHtml( groupDisplayName + "<br>" + htmlStart ), scrollPane );
                // add the panel to the map of groups and create a sub map in the field map
                groupedFieldPanels.put( group, groupedFieldPanel );
                groupedFields.put( group, new HashMap<String, Component>() );
            }

            final String fieldName = driverProperty.getName();
            String displayName = driverProperty.getDisplayName();
            if( displayName == null || displayName.length() == 0 ) {
                displayName = messages.getText( fieldName );
            }
            JLabel label = new JLabel( toHtml( displayName ) );
            // Tooltips are wrapped at tooltipWrapWidth (100) characters, so long help texts do not
            // show up as one very wide line.
            label.setToolTipText( wrapHtml( driverProperty.getHelp(), tooltipWrapWidth ) );
            Component createEditor = createEditor( driverProperty, this );
            if( createEditor != null ) {
                // The check-connection button is only useful while a class name is entered, so
                // every edit of the "class" field re-evaluates its enabled state. A field holding
                // only blanks counts as empty.
                if( driverProperty.getName().equals( "class" ) ) {
                    final JTextField classField = (JTextField)createEditor;
                    classField.getDocument().addDocumentListener( new DocumentListener() {

                        @Override
                        public void changedUpdate( DocumentEvent e ) {
                            updateButtonState();
                        }

                        @Override
                        public void insertUpdate( DocumentEvent e ) {
                            updateButtonState();
                        }

                        @Override
                        public void removeUpdate( DocumentEvent e ) {
                            updateButtonState();
                        }

                        private void updateButtonState() {
                            checkConnectionButton
                                                 .setEnabled( classField.getText().trim().length() > 0 );
                        }
                    } );
                }
                groupedFieldPanels.get( group ).add(
                    label,
                    new GridBagConstraints( 0, // x
                                            r, // y
                                            1, // gridwidth
                                            1, // gridheight
                                            0, 0, // weightx/y
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5,
                                                                                                                     10,
                                                                                                                     5,
                                                                                                                     0 ), // insets
                                            0, 0 ) ); // paddings internal
                groupedFieldPanels.get( group ).add(
                    createEditor,
                    new GridBagConstraints( 1, // x
                                            r, // y
                                            1, // gridwidth
                                            1, // gridheight
                                            1, 0, // weightx/y
                                            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5,
                                                                                                                     10,
                                                                                                                     5, 10 ), // insets
                                            0, 0 ) ); // paddings internal
                groupedFields.get( group ).put( fieldName, createEditor );

                // increase row to add next component in group
                r++;
            }
        }

        // add main panel to dialog
        contentPane.add( mainPanel, "Center" );

        // register button listener
        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        helpButton.addActionListener( this );
        checkConnectionButton.addActionListener( this );

        // register keyestroke
        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        // Escape closes the dialog like Cancel, without saving.
        mainPanel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( stroke, "escape" );
        mainPanel.getActionMap().put( "escape", new AbstractAction() {

            @Override
            public void actionPerformed( ActionEvent actionEvent ) {
                dispose();
            }
        } );

        // handle settings for disabled actions
        boolean driverDefined = ( ( driverClassname != null && driverClassname.trim().length() > 0 ) || ( databaseClassname != null && databaseClassname
                .trim().length() > 0 ) );
        checkConnectionButton.setEnabled( driverDefined );

        // In read-only mode OK is disabled, so nothing can be saved. The connection check stays
        // available.
        okButton.setEnabled( editable );

        /*
         * For the dialog to be usable by keyboard only the Return (Enter) key
         * should activate the default button. We therefore set the default
         * button. The tab and shift-tab sequence will cycle the focus (and
         * default button) around the dialog.
         */
        getRootPane().setDefaultButton( okButton );
        // Closing the window discards all edits, because saved stays false.
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

        LaF.center( this );
    }

    // ---------------------------------------------------------

    /**
     * Set the text and make html conform
     *
     * @param message text
     * @return html text
     */
    private String toHtml( String message ) {
        // Wrapping in html lets labels and tab titles contain "<br>" and other markup.
        return wrapHtml( message, -1 );
    }

    /**
     * Set the text to a nice width
     *
     * @param message text
     * @param wrapWidth the number of characters after which a line is broken, -1 for no wrapping
     * @return html text
     */
    private String wrapHtml( String message, final int wrapWidth ) {
        // A width of -1 means no line breaks, only the html wrapper. A text no longer than the
        // width is also returned unchanged, for example a 90-character tooltip with width 100
        // becomes just "<html>" + text + "</html>".
        if( wrapWidth != -1 ) {
            int length = message.length();
            if( length > wrapWidth ) {
                StringBuffer buffer = new StringBuffer( message );
                StringBuffer html = new StringBuffer();

                int start = 0;
                int end = wrapWidth + 1;

                // iterate over the length of the text - break the text nicely
                // at
                // the next " " one after wrapWidth
                while( length > wrapWidth ) {
                    // Lines are broken at a space found after the width, never inside a word. When
                    // no further space exists, the rest of the text is taken up to the end.
                    end = buffer.indexOf( " ", end );
                    if( end == -1 ) {
                        end = length;
                    }
                    length -= end;

                    html.append( buffer.substring( start, end ) );
                    html.append( "<br>" );
                    buffer.delete( start, end );
                }
                html.append( buffer );

                message = html.toString();
            }
        }
        return "<html>" + message + "</html>";
    }

    // ---------------------------------------------------------

    /**
     * Validate the values and if they are valid save them into the
     * DataSourceConfiguration.<br>
     * Close the dialog if no errors where found.
     */
    private void saveAndClose() {
        validateAndSave();

        // The dialog closes only after a successful save. On a validation message it stays open
        // for correction.
        if( saved ) {
            dispose();
        }
    }

    /**
     * Apply all data inserted in the dialog onto the given
     * DataSourceConfiguration.
     *
     * @param configuration DataSourceConfiguration to save the values on
     */
    private void applyValues( DataSourceConfiguration configuration ) {
        configuration.setUrl( url );
        configuration.setDriverClassname( driverClassname );
        configuration.setDatabaseClassname( databaseClassname );

        // iterate over the fields and write them into the configuration
        boolean passwordFound = false;
        // Every editor in every group is written back as a property keyed by its field name. The
        // url and the two class names go back unchanged, exactly as they were read when the dialog
        // opened.
        Object[] groups = groupedFields.keySet().toArray();
        for( int g = 0; g < groups.length; g++ ) {
            Object[] names = ( groupedFields.get( groups[g] ) ).keySet().toArray();
            for( int n = 0; n < names.length; n++ ) {
                Object field = ( groupedFields.get( groups[g] ) ).get( names[n] );
                String name = names[n].toString();

                if( field instanceof JTextField ) {
                    configuration.addProperty( name, ( (JTextField)field ).getText().trim() );
                } else if( field instanceof ValueComboBox ) {
                    configuration.addProperty( name, ( (ValueComboBox)field ).getSelectedKey() );
                } else if( field instanceof JComboBox ) {
                    configuration.addProperty( name, ( (JComboBox)field ).getSelectedItem().toString().trim() );
                } else if( field instanceof JPanel ) {
                    JPanel panel = (JPanel)field;

                    for( int c = 0; c < panel.getComponentCount(); c++ ) {
                        // The text of a panel's text field is stored untrimmed. This covers the
                        // file and folder panel, and also the password panel, since JPasswordField
                        // is a JTextField.
                        if( panel.getComponent( c ) instanceof JTextField ) {
                            configuration.addProperty( name, ( (JTextField)panel.getComponent( c ) ).getText() );
                        }
                        if( panel.getComponent( c ) instanceof JCheckBox ) {
                            // Only the panel for the property named "password" controls the
                            // save-password flag. A check box in any other panel is ignored.
                            if( name.equals( "password" ) ) {
                                configuration.setSavePassword( ( (JCheckBox)panel.getComponent( c ) ).isSelected() );
                                passwordFound = true;
                            }
                        }

                    }

                }
            }
        }
        // Without a "password" editor the save-password flag is always cleared, so a flag left
        // over from an earlier driver setup is not carried along.
        if( !passwordFound ) {
            configuration.setSavePassword( false );
        }
    }

    /**
     * Get the value from a field.
     *
     * @param fieldName use the property name as the finder
     * @return String value
     */
    private String getFieldValue( String fieldName ) {
        // This is a linear search over all groups. It returns the first match, and null if no
        // editor has that name. For a password panel it returns the password text untrimmed.
        Object[] groups = groupedFields.keySet().toArray();
        for( int g = 0; g < groups.length; g++ ) {
            Object[] names = ( groupedFields.get( groups[g] ) ).keySet().toArray();
            for( int n = 0; n < names.length; n++ ) {
                Object field = ( groupedFields.get( groups[g] ) ).get( names[n] );
                if( names[n].toString().equals( fieldName ) ) {
                    if( field instanceof JTextField ) {
                        return ( (JTextField)field ).getText().trim();
                    } else if( field instanceof ValueComboBox ) {
                        return ( (ValueComboBox)field ).getSelectedKey();
                    } else if( field instanceof JComboBox ) {
                        return ( (JComboBox)field ).getSelectedItem().toString().trim();
                    } else if( field instanceof JPanel ) {
                        JPanel panel = (JPanel)field;
                        for( int c = 0; c < panel.getComponentCount(); c++ ) {
                            if( panel.getComponent( c ) instanceof JTextField ) {
                                return ( (JTextField)panel.getComponent( c ) ).getText();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Validate the inserted data and save this to the given
     * DataSourceConfiguration.<br>
     * If an error was found in the inserted data the user will be informed about
     * it and no data will be saved.
     */
    private void validateAndSave() {
        // The name is trimmed, so a name made only of blanks counts as missing.
        String configname = configNameField.getText().trim();
        if( configname.length() == 0 ) {
            messages.showMessage( this, "dsc.enterConfigName" );
            configNameField.requestFocus();
            return;
        }

        // check if class exist and is really a database class
        String databaseClassName = getFieldValue( "databaseClassName" );
        // The class check runs only for a non-blank value in the "databaseClassName" field. A
        // class that loads but is not a DataFactory stops the save.
        if( databaseClassName != null && databaseClassName.trim().length() > 0 ) {
            Class cls;
            try {
                cls = LoaderUtils.classForName( databaseClassName, this );
                // check if given class is assignable from database class
                if( !( LoaderUtils.classForName( "com.inet.report.database.DataFactory", this ).isAssignableFrom( cls ) ) ) {
                    messages.showMessage( this, "dsc.classIsNoDatabase" );
                    return;
                }
            } catch( ClassNotFoundException e ) {
                messages.showMessage( this, "dsc.databaseClassNotFound", databaseClassName );
            }
        }

        // Renaming first checks that the new name is free under this storage type, then removes
        // the old entry, then creates a fresh configuration. An old name that is null or empty has
        // nothing to remove.
        if( !configname.equals( configuration.getConfigurationName() ) ) {
            if( DataSourceConfigurationManager.exists( configname, storageType ) ) {
                messages.showMessage( this, "dsc.configNameAlreadyExists" );
                configNameField.requestFocus();
                return;
            }
            String oldName = configuration.getConfigurationName();
            if( oldName != null && oldName.length() > 0 ) {
                DataSourceConfigurationManager.removeDatasourceConfiguration( oldName, storageType );
            }
            // The field now points at the new configuration, so the values are applied to it and
            // show returns it instead of the one passed in.
            configuration = DataSourceConfigurationManager.createDataSourceConfiguration( configname, storageType );
        }
        applyValues( configuration );
        // Save the new DataSourceConfiguration
        configuration.save( storageType );

        // Mark the DataSourceConfiguration as saved - is used by the show method
        // to determine if a DataSourceConfiguration was changed/saved while
        // the user worked in the dialog
        saved = true;
    }

    // ---------------------------------------------------------

    /**
     * Build the right editor to the given DriverProperty and fill it with the
     * values from the configuration
     *
     * @param driverProperty the DriverProperty to build the editor for
     * @param parent the dialog used as parent of the file chooser and for loading the catalogs
     * @return The specific ui component based on the DriverProperty type
     */
    private Component createEditor( DriverProperty driverProperty, final DefaultPropertiesUtil parent ) {
        final String propertyName = driverProperty.getName();
        final int type = driverProperty.getType();

        switch( type ) {
            case 1:
                if( driverProperty.hasValueChoice() ) {
                    ValueComboBox choice = new ValueComboBox();
                    choice.setValueMap( driverProperty.getValueChoice() );
                    choice.setSelectedKey( configuration.getProperty( propertyName ) );
                    choice.setEditable( false );
                    return choice;
                } else {
                    return new JTextField( configuration.getProperty( propertyName ) );
                }
            case 3:
                // boolean choice
                JComboBox choice = new JComboBox( new Object[]{ "true", "false" } );
                // Any stored value other than exactly "true", including null, shows as "false".
                // Saving then writes "false" explicitly.
                if( "true".equals( configuration.getProperty( propertyName ) ) ) {
                    choice.setSelectedIndex( 0 );
                } else {
                    choice.setSelectedIndex( 1 );
                }
                return choice;
            case 6:
                // catalog list, loaded from the database when the popup opens
                ValueComboBox catalogs = new ValueComboBox();
                // Only the stored value is shown at first. The list of choices is filled from the
                // database when the popup first opens.
                catalogs.setSelectedKey( configuration.getProperty( propertyName ) );
                catalogs.addPopupMenuListener( new PopupMenuListener() {

                    private boolean popupInProgress;

                    @Override
                    public void popupMenuWillBecomeVisible( PopupMenuEvent ev ) {
                        // Reentrancy guard: setPopupVisible below fires popupMenuWillBecomeVisible
                        // again on this listener, and without the flag that nested call would
                        // reload the catalogs and reopen the popup endlessly.
                        if( !popupInProgress ) {
                            JComboBox source = (JComboBox)ev.getSource();
                            Object selected = source.getSelectedItem();

                            // The catalog list is fetched anew from the database every time the
                            // popup opens. Replacing the model drops the selection, so the
                            // previously selected item is put back afterwards.
                            source.setModel( new DefaultComboBoxModel( parent.loadCatalogs().toArray() ) );
                            source.setSelectedItem( selected );

                            // The popup is reopened after the model swap so it shows the new
                            // items. The finally block resets the flag even if opening the popup
                            // throws, so later openings still reload.
                            popupInProgress = true;
                            try {
                                source.getUI().setPopupVisible( source, true );
                            } finally {
                                popupInProgress = false;
                            }
                        }
                    }

                    @Override
                    public void popupMenuWillBecomeInvisible( PopupMenuEvent ev ) {
                    }

                    @Override
                    public void popupMenuCanceled( PopupMenuEvent ev ) {
                    }
                } );
                return catalogs;
            case 4:
            case 8:
                // file (4) or folder (8)
                JPanel pnl = new JPanel( new GridBagLayout() );
                final JTextField textField = new JTextField( configuration.getProperty( propertyName ) );
                JButton button = new JButton( messages.getIcon( "openFile.gif" ) );
                button.setMargin( new Insets( 0, 0, 0, 0 ) );
                button.addActionListener( new ActionListener() {

                    @SuppressFBWarnings(
                                         value = "PATH_TRAVERSAL_IN",
                                         justification = "Only used on client side" )
                    @Override
                    public void actionPerformed( ActionEvent arg0 ) {
                        JFileChooser fc = new JFileChooser();
                        // The chooser starts from the path in the text field. For folders, that
                        // path is also used as the current directory.
                        fc.setSelectedFile( new File( textField.getText() ) );
                        fc.setMultiSelectionEnabled( false );
                        // check if type is directory and set the file selection mode
                        if( 8 == type ) {
                            fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
                            fc.setDialogTitle( messages.getText( "dsc.selectfolder" ) );
                            fc.setCurrentDirectory( new File( textField.getText() ) );
                        }
                        // The field changes only when the user approves. It then gets an absolute
                        // path.
                        if( JFileChooser.APPROVE_OPTION == fc.showOpenDialog( parent ) ) {
                            textField.setText( fc.getSelectedFile().getAbsolutePath() );
                        }
                    }
                } );

                pnl.add(
                    textField,
                    new GridBagConstraints( 0, 0, // x, y
                                            1, 1, // gridwidth, gridheight
                                            1.0, 0.0, // weightx, weighty
                                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), // insets
                                            0, 0 ) ); // paddings internal
                // component
                pnl.add(
                    button,
                    new GridBagConstraints( 1, 0, // x, y
                                            1, 1, // gridwidth, gridheight
                                            0.0, 0.0, // weightx, weighty
                                            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), // insets
                                            0, 0 ) ); // paddings internal
                // component
                return pnl;
            case 9:
                // A null editor makes buildLayout skip the property.
                return null;
            case 7:
                // password field with the option to save the password
                JPanel pwdPnl = new JPanel( new BorderLayout() );
                JPasswordField passwordField = new JPasswordField( configuration.getProperty( propertyName ) );
                JCheckBox savePassword = new JCheckBox( messages.getText( "savingpassword" ) );
                // The check box shows the configuration's save-password flag. applyValues reads it
                // back only for the property named "password".
                savePassword.setSelected( configuration.isSavePassword() );
                pwdPnl.add( passwordField, BorderLayout.NORTH );
                pwdPnl.add( savePassword, BorderLayout.SOUTH );
                return pwdPnl;
            default:
                // Any type not handled above is edited as plain text.
                return new JTextField( configuration.getProperty( propertyName ) );
        }
    }

    // ---------------------------------------------------------

    /**
     * Create a DataSourceConfiguration out of the values that are currently inserted into the dialog.
     *
     * @return created DataSourceConfiguration out of values in dialog
     */
    @SuppressFBWarnings(
                         value = "PREDICTABLE_RANDOM",
                         justification = "No security critical contexts" )
    private DataSourceConfiguration createTempConfiguration() {
        // Only one temporary configuration exists at a time; an earlier one is removed before a
        // new one is made.
        if( tempConfiguration != null ) {
            removeTempConfiguration();
        }
        // The name is the current millis in hex followed by a random int in hex, for example
        // "18c2f3a1b00" + "7f3a2c1d", so repeated checks do not collide with each other or with
        // user configurations. Storage type 4 is used both here and in removeTempConfiguration.
        tempConfiguration = DataSourceConfigurationManager
                .createDataSourceConfiguration( Long.toHexString( System.currentTimeMillis() )
                                                        + Integer.toHexString( new Random().nextInt() ),
                                                4 );

        // The temporary configuration gets the dialog's current, unsaved values, so a check or
        // catalog load reflects the current edits.
        applyValues( tempConfiguration );

        tempConfiguration.save();
        return tempConfiguration;
    }

    /**
     * Remove the recently created temp configuration.
     */
    private void removeTempConfiguration() {
        // Clearing the reference afterwards lets callers test for null before removing again.
        DataSourceConfigurationManager.removeDatasourceConfiguration( tempConfiguration.getConfigurationName(),
                                                                      4 );
        tempConfiguration = null;
    }

    // ---------------------------------------------------------

    /**
     * Uses a temporary configuration to validate the connection to the database. If the validation succeeds, a
     * "connection valid" message is displayed to the user, otherwise an error message is shown to the user.
     */
    private void testConnection() {
        // create a temporary configuration to test the values which are currently inserted in the dialog
        tempConfiguration = createTempConfiguration();

        try {
            // suppose no password is needed if no field for a password exists
            String password = tempConfiguration.getPassword();

            boolean passwordfield = false;
            // Each group maps to a HashMap of editors. The search only asks whether any group has
            // an editor named "password".
            for( Object key : groupedFields.keySet() ) {
                Object field = groupedFields.get( key );
                if( field instanceof HashMap ) {
                    if( ( (HashMap)field ).containsKey( "password" ) ) {
                        passwordfield = true;
                        break;
                    }
                }
            }

            // The user is prompted only when all of the following hold: no password is stored,
            // saving is off, the dialog has a password editor, and the configuration needs a
            // password.
            if( ( password == null || password.equals( "" ) ) && !tempConfiguration.isSavePassword() && passwordfield
                    && tempConfiguration.isNeedPassword() ) {

                // no password so ask for it
                String pw = PasswordPrompt.requestPassword( this, configuration.getConfigurationName() );
                // A null result means the prompt was cancelled. The temporary configuration is
                // removed here, and because that sets the field to null, the finally block does
                // not remove it a second time.
                if( pw == null ) {
                    // cancel was pressed -> remove the temporary configuration
                    removeTempConfiguration();
                    return;
                }
                tempConfiguration.setPassword( pw );
            }
            tempConfiguration.validate();
            // connection established successfully
            String message = messages.getText( "dsc.connectionValid" );
            messages.showMessage( this, message );

        } catch( Throwable e ) {
            // Connection establishment failed
            messages.showError( this, e );
        } finally {
            // This removes the temporary configuration after both success and failure, so no
            // temporary entry outlives the check.
            if( tempConfiguration != null ) {
                removeTempConfiguration();
            }
        }
    }

    /**
     * Open a connection to the database.
     *
     * @param configuration The DataSourceConfiguration object to use to connect the database.
     * @return the opened Connection, or null if no connection could be opened
     */
    private Connection openConnection( DataSourceConfiguration configuration ) {
        // load the appropriate driver class
        String driverClass = configuration.getDriverClassname();
        Driver driver = null;

        // With a driver class set, the connection is opened through that driver directly. Any
        // loading or registration failure is logged only in debug mode and yields null.
        if( driverClass != null && driverClass.trim().length() != 0 ) {
        	try {
                driver = (Driver)LoaderUtils.classForName( driverClass, this ).newInstance();
                DriverManager.registerDriver( driver );
            } catch( SQLException e ) {
                if( BaseUtils.isDebug() ) {
                	BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't locate driver: " + e.toString() );
                }
                return null;
            } catch( ClassNotFoundException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't locate driver: " + e.toString() );
                }
                return null;
            } catch( InstantiationException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't locate driver: " + e.toString() );
                }
                return null;
            } catch( IllegalAccessException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't locate driver: " + e.toString() );
                }
                return null;
            }

            Properties properties = configuration.getProperties();
            String url = DataSourceConfiguration.adaptUrl( configuration.getUrl(), properties );
            // The keys are copied into an array first, so that properties can be removed while
            // looping without iterating the live key set.
            String[] keys = properties.keySet().toArray( new String[properties.size()] );
            for( int i = 0; i < keys.length; i++ ) {
                String val = properties.getProperty( keys[i] );
                // Properties that are null or empty are removed before connecting, so the driver
                // sees only the keys that have values.
                if( val == null || val.length() == 0 ) {
                    properties.remove( keys[i] );
                }
            }
            if( driver != null ) {
            	// open a connection to the database
                try {
                    return driver.connect( url, properties );
                } catch( SQLException e ) {
                    if( BaseUtils.isDebug() ) {
                        BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't establish the database connection: "
                            + e.toString() );
                    }
                }
            }
        } else {
            // Without a driver class, only the database class is instantiated, and this path
            // always ends with null. The catalog list therefore stays empty for such
            // configurations.
            String databaseClassName = configuration.getDatabaseClassname();
            try {
                LoaderUtils.classForName( databaseClassName, this ).newInstance();
            } catch( InstantiationException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't find database class: " + e.toString() );
                }
            } catch( ClassNotFoundException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't find database class: " + e.toString() );
                }
            } catch( IllegalAccessException e ) {
                if( BaseUtils.isDebug() ) {
                    BaseUtils.debug( "CustomizedDataSourceDialog#getConnection() - Can't find database class: " + e.toString() );
                }
            }
        }
        return null;
    }

    /**
     * Try to load the different catalogs from the configuration
     *
     * @return a list with catalogs or empty list
     */
    private StringList loadCatalogs() {
        // create a temporary configuration with the saved values
        createTempConfiguration();

        StringList catalogs = new StringList();
        try {
            connection = openConnection( tempConfiguration );

            // When no connection can be opened the result is an empty list, not an error, so the
            // combo box simply shows no entries.
            if( connection == null ) {
                return catalogs;
            } else {
                DatabaseMetaData metaData = connection.getMetaData();

                ResultSet catalogList = metaData.getCatalogs();
                while( catalogList.next() ) {
                    // Column 1 of DatabaseMetaData.getCatalogs is the catalog name.
                    catalogs.addElement( catalogList.getString( 1 ) );
                }

                connection.close();
                connection = null;
            }
        } catch( SQLException e ) {
            if( BaseUtils.isDebug() ) {
                BaseUtils.debug( e.getMessage() );
            }
            return catalogs;
        } finally {
            removeTempConfiguration();
        }
        return catalogs;
    }

    // ---------------------------------------------------------

    /**
     * Build the html for the help dialog from the driver style sheet
     *
     * @return html string
     */
    private String buildHelpHtml() {
        // A non-empty help text from the style sheet is used as is; otherwise a table is generated
        // from the property help.
        if( driverStyleSheet.getHelp().length() > 0 ) {
            return driverStyleSheet.getHelp();
        }

        HtmlBuilder html = new HtmlBuilder( new StringBuilder() );
        String groupFooter = null;
        int propertyCount = driverStyleSheet.getPropertyCount();
        for( int c = 0; c < propertyCount; c++ ) {
            DriverProperty driverProperty = driverStyleSheet.getDriverProperty( c );
            if( driverProperty.getType() == 9 ) {
                continue;
            }

            // build general information
            String fieldName = driverProperty.getName();
            String displayName = driverProperty.getDisplayName();
            if( displayName == null || displayName.length() == 0 ) {
                displayName = messages.getText( fieldName );
            }

            // A new section begins whenever the group differs from the previous property's group.
            // If the properties of one group are not listed together, that group gets more than
            // one section.
            if( groupFooter != driverProperty.getGroup() ) {
                // the group has changed, start the new group

                // first close the old group
                if( groupFooter != null ) {
                    // Before the first group nothing is open, so nothing is closed.
                    html.append( "</tbody></table>" );
                }

                // now open the new group
                groupFooter = driverProperty.getGroup();
                String groupDisplayName = driverProperty.getGroupDisplayName();
                if( groupDisplayName == null || groupDisplayName.length() == 0 ) {
                    groupDisplayName = messages.getText( groupFooter );
                }

                // Display names and help texts are escaped, while the surrounding markup is
                // appended raw.
                html.append( "<h3>" ).appendEscaped( groupDisplayName ).append( "</h3>\n" ).append( "<table><thead>" );
                html.append( "<tr style=\"border-bottom: 1px solid #000\">" ).append( "<th align=\"left\">" )
                        .appendEscaped( messages.getText( "property_name" ) ).append( "</th>" )
                        .append( "<th align=\"left\">" ).appendEscaped( messages.getText( "property_descr" ) ).append( "</th>" )
                        .append( "</tr></thead></tbody>" );
            }

            // the DriverProperty table is composed in a htmltable
            html.append( "      <tr>" )
                    .append( "        <td valign=\"top\"><nobr><b>" ).appendEscaped( displayName ).append( "</b></nobr></td>" )
                    .append( "        <td valign=\"top\">" ).appendEscaped( driverProperty.getHelp() ).append( "</td>" )
                    .append( "      </tr>" );
        }

        // close the last group
        html.append( "</tbody></table>" );

        return html.toString();
    }

    // ---------------------------------------------------------

    /**
     * Handle the button inputs.
     */
    @Override
    public void actionPerformed( ActionEvent ev ) {
        Object src = ev.getSource();
        if( src == cancelButton ) {
            dispose();
        } else if( src == okButton ) {
            saveAndClose();
        } else if( src == helpButton ) {
            // The help shows either the style sheet's own help or the generated property table.
            HelpDialog.showHelpPage( this, "DataSource", driverStyleSheet.getDisplayName(), buildHelpHtml() );
        } else if( src == checkConnectionButton ) {
            testConnection();
        }
    }

    /**
     * Simple builder for the help html text.
     */
    private class HtmlBuilder {

        private StringBuilder buffer;

        /**
         * @param buffer the buffer the html is written to
         */
        public HtmlBuilder( StringBuilder buffer ) {
            this.buffer = buffer;
        }

        public HtmlBuilder append( String str ) {
            buffer.append( str );
            return this;
        }

        public HtmlBuilder appendEscaped( String str ) {
            // The string is HTML-encoded so help text cannot break the surrounding markup.
            return append( StringFunctions.encodeHTML( str ) );
        }

        @Override
        public String toString() {
            return buffer.toString();
        }

    }
}
