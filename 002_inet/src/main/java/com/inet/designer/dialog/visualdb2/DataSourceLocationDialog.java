package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.Database2;
import com.inet.adhoc.base.model.TableSource2;
import com.inet.adhoc.client.page.TableLayoutPanel;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.ReportUtils;
import com.inet.swing.LaF;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Dialog for changing the database, alias and location of a table source.
 *
 */
public class DataSourceLocationDialog extends JDialog implements ActionListener
{

    /**
     * The database to use.
     */
    private JComboBox dataSourceCombo = new JComboBox();

    /**
     * The text field used for changing the alias.
     */
    private JTextField aliasField = new JTextField();

    /**
     * The text field used for changing the location.
     */
    private JTextField locationField = new JTextField();

    /**
     * The ok button.
     */
    private JButton okButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "OK" ) );

    /**
     * The cancel button.
     */
    private JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( Messages.getMessage( "Cancel" ) );

    /**
     * The list of datasources to choose from.
     */
    private List<Database2> dataSources;

    /**
     * The table source to edit.
     */
    private TableSource2 dataSource;

    /**
     * The initial values as an array with 2 elements of type String (the alias and the location) and 1 element of
     * type Database2.
     */
    private Object[] initialValues;

    /**
     * The result values as an array with 2 elements of type String (the new alias and location) and 1 element of type
     * Database2 - the database to which the table source was moved.
     */
    private Object[] resultValues;

    /**
     * Creates a modal with the specified owner.
     * 
     * 
     * @param parent Dialog from which the dialog is displayed; may be null
     * @param dataSources list of available data sources
     * @param dataSource the table source to edit
     */
    public DataSourceLocationDialog( Dialog parent, List<Database2> dataSources, TableSource2 dataSource )
    {
        // dataSources and dataSource are used without null checks when the layout is built.
        super( parent, true );
        dataSourceCombo.setName( "cbDatabase" );
        aliasField.setName( "tfAlias" );
        locationField.setName( "tfDBId" );
        okButton.setName( "bOK" );
        cancelButton.setName( "bCancel" );
        this.dataSources = dataSources;
        this.dataSource = dataSource;
        buildLayout();
        addListeners();
    }

    /**
     * Build dialog layout.
     */
    private void buildLayout()
    {
        // models
        Database2[] dbArray = dataSources.toArray( new Database2[0] );
        dataSourceCombo.setModel( new DefaultComboBoxModel( dbArray ) );
        // The listener is added before the preselection below, so moving the selection to a
        // different entry already updates the OK button.
        dataSourceCombo.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                updateOkButton();
            }
        } );
        // The entry is matched by database id. Without a match, the combo keeps the model's
        // default selection.
        for( int i = 0; i < dbArray.length; i++ )
        {
            if( dbArray[i].getName().equals( dataSource.getDataSource() ) )
            {
                dataSourceCombo.setSelectedIndex( i );
                break;
            }
        }

        aliasField.setText( dataSource.getEffectiveAlias() );
        locationField.setText( dataSource.getSourceName() );
        // This is captured after the fields and combo are filled. OK compares against it to tell
        // whether anything changed.
        initialValues = new Object[]
        {
                aliasField.getText(), locationField.getText(), dataSourceCombo.getSelectedItem()
        };

        // layout init
        setTitle( Messages.getMessage1( "SetLocation.title", dataSource.getEffectiveAlias() ) );
        Container parentPane = getContentPane();

        // top - description
        parentPane
                .add( LaF.createNorthPanel( Messages.getMessage( "SetLocation.menuName" ),
                        Messages.getMessage( "SetLocation.description" ), null ), BorderLayout.NORTH );

        // center
        double fill = -1.0;
        double preferred = -2.0;
        // -1 fills and -2 takes the preferred size. Labels keep their width and the inputs
        // stretch.
        double[][] size =
        {
                { preferred, fill }, // cols
                { preferred, preferred, preferred }
        // rows
        };
        TableLayoutPanel contentPane = new TableLayoutPanel( size );
        // database
        contentPane.add( new JLabel( Messages.getMessage( "SetLocation.datasource" ) ), "0,0,l,c" );
        contentPane.add( dataSourceCombo, "1,0,f,c" );
        // alias
        contentPane.add( new JLabel( Messages.getMessage( "Dataview.Alias" ) ), "0,1,l,c" );
        contentPane.add( aliasField, "1,1,f,c" );
        // location
        if( !dataSource.isAliasType() )
        {
            contentPane.add( new JLabel( Messages.getMessage( "SetLocation.location" ) ), "0,2,l,c" );
            contentPane.add( locationField, "1,2,f,c" );
        }
        contentPane.setHorizontalGap( 10 );
        contentPane.setVerticalGap( 10 );
        contentPane.setBorder( BorderFactory.createEmptyBorder( 10, 50, 10, 50 ) );

        parentPane.add( contentPane, BorderLayout.CENTER );

        // south
        JPanel bottomPane = new JPanel( new BorderLayout() );
        JPanel buttonPane = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );
        buttonPane.add( okButton );
        buttonPane.add( cancelButton );
        bottomPane.add( new JSeparator(), BorderLayout.NORTH );
        bottomPane.add( buttonPane, BorderLayout.CENTER );
        parentPane.add( bottomPane, BorderLayout.SOUTH );

        okButton.addActionListener( this );
        cancelButton.addActionListener( this );
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( escapeKeyStroke, "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction()
        {
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );
        getRootPane().setDefaultButton( okButton );

        // setup self
        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    }

    /**
     * Add listeners.
     */
    private void addListeners()
    {
        DocumentListener docListener = new DocumentListener()
        {
            // This stays empty because plain text fields fire it only for attribute changes, not
            // text edits.
            public void changedUpdate( DocumentEvent e )
            {
            }

            public void insertUpdate( DocumentEvent e )
            {
                updateOkButton();
            }

            public void removeUpdate( DocumentEvent e )
            {
                updateOkButton();
            }
        };

        aliasField.getDocument().addDocumentListener( docListener );
        // The location field is listened to only when it can be edited.
        if( !dataSource.isAliasType() )
        {
            locationField.getDocument().addDocumentListener( docListener );
        }
    }

    /**
     * Update OK button state.
     */
    private void updateOkButton()
    {
        Database2 db = (Database2)dataSourceCombo.getSelectedItem();
        // The alias counts only if the selected database requires one. The location must be
        // non-blank unless fixed.
        okButton.setEnabled( ( db.isJdbc() ? isFieldValid( aliasField ) : true )
            && isFieldValid( locationField ) );
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed( ActionEvent e )
    {
        if( cancelButton.equals( e.getSource() ) )
        {
            dispose();
        }
        else if( okButton.equals( e.getSource() ) )
        {
            String alias = aliasField.getText();
            String location = locationField.getText();
            Database2 db = (Database2)dataSourceCombo.getSelectedItem();
            // validate alias
            if( db.isJdbc() ? !isFieldValid( aliasField ) : false )
            {
                return;
            }
            // validate location
            if( !isFieldValid( locationField ) )
            {
                return;
            }
            Object[] results = new Object[]
            {
                    alias, location, db
            };
            // Arrays.equals compares element by element with equals. If alias, location and
            // database are unchanged, resultValues stays null.
            if( !Arrays.equals( initialValues, results ) )
            {
                resultValues = results;
            }
            dispose();
        }
    }

    /**
     * Check if the field has a valid value.
     * 
     * @param field the input field to check
     * @return true - if the input is valid, false - otherwise.
     */
    private boolean isFieldValid( JTextField field )
    {
        String valueToCheck = field.getText();
        if( field == aliasField )
        {
            // validate the alias
            return ReportUtils.validateAlias( null, valueToCheck ) == null;
        }
        else if( field == locationField )
        {
            // validate the location
            if( !dataSource.isAliasType() )
            {
                // Whitespace-only text is rejected. For example, "  " trims to length 0.
                return valueToCheck.trim().length() > 0;
            }
        }
        // A fixed location, or any other field, is always valid.
        return true;
    }

    /**
     * @return the resultValues
     */
    public Object[] getResultValues()
    {
        // The array holds the alias, the location and the Database2, in that order. It is null
        // after Cancel, Escape or closing, and when nothing changed.
        return resultValues;
    }

}
