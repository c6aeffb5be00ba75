/*
 * Lets the user point a table source at another database and change its alias and database
 * identifier, in a modal dialog. Combo selection and text edits re-run updateOkEnabled, which
 * applies the same checks that actionPerformed repeats on OK. The fields are filled from the
 * TableSourceVO and snapshotted in initialValues; on OK the new alias, identifier and database are
 * compared with that snapshot. They are kept for getResult only when something differs, so callers
 * read getResult after the modal dialog closes.
 */
package com.inet.designer.dialog.visualdb2;

import com.inet.adhoc.base.model.DatabaseVO;
import com.inet.adhoc.base.model.TableSourceVO;
import com.inet.adhoc.client.page.TableComponent;
import com.inet.designer.i18n.LanguageMessages;
import com.inet.designer.util.DesignerUtil;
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
import javax.swing.Icon;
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

public class DatabaseLocationDialog extends JDialog implements ActionListener
{
    private JComboBox databaseCombo = new JComboBox();
    private JTextField aliasField = new JTextField();
    private JTextField databaseIdField = new JTextField();

    private JButton okButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "OK" ) );
    private JButton cancelButton = LaF.BUTTONFACTORY.createPlainButton( LanguageMessages.getMessage( "Cancel" ) );

    private List<DatabaseVO> databases;
    private TableSourceVO tableSource;
    /**
     * Snapshot in the same order as the result array (alias, identifier, database), taken after
     * the preselection so that an untouched dialog compares equal on OK.
     */
    private Object[] initialValues;

    /**
     * Stays null after Cancel, Escape, closing the window, or OK with unchanged values; set only
     * on a valid, changed OK.
     */
    private Object[] result;

    /**
     * @param parentFrame The parent dialog
     * @param databases the available databases
     * @param vo the table SourceVO
     */
    public DatabaseLocationDialog( Dialog parentFrame, List<DatabaseVO> databases, TableSourceVO vo )
    {
        // Modal: setVisible(true) blocks the caller until dispose(), so getResult is meaningful
        // only after that call returns.
        super( parentFrame, true );

        databaseCombo.setName( "cbDatabase" );
        aliasField.setName( "tfAlias" );
        databaseIdField.setName( "tfDBId" );
        okButton.setName( "bOK" );
        cancelButton.setName( "bCancel" );

        this.databases = databases;
        this.tableSource = vo;

        // The document listeners are attached only after buildUi has set the initial texts, so
        // filling the fields does not run updateOkEnabled.
        buildUi();
        addDocumentListeners();
    }

    private void buildUi()
    {
        DatabaseVO[] dbsArray = databases.toArray( new DatabaseVO[0] );
        databaseCombo.setModel( new DefaultComboBoxModel<DatabaseVO>( dbsArray ) );
        // Added before the preselection below, so setSelectedIndex fires it and the OK state is
        // computed for the preselected database.
        databaseCombo.addItemListener( new ItemListener()
        {

            @Override
            public void itemStateChanged( ItemEvent e )
            {
                updateOkEnabled();
            }
        } );
        // Preselects the first database whose datasource name equals the table source's
        // datasource; with no match the combo keeps the model's default selection.
        for( int i = 0; i < dbsArray.length; i++ )
        {
            if( dbsArray[i].getDatasourceName().equals( tableSource.getDatasource() ) )
            {
                databaseCombo.setSelectedIndex( i );
                break;
            }
        }
        aliasField.setText( tableSource.getAlias() );
        databaseIdField.setText( tableSource.getDatabaseIdentifier() );
        // Read back from the widgets rather than the VO so the comparison on OK uses the same
        // values the user sees.
        initialValues = new Object[] { aliasField.getText(), databaseIdField.getText(), databaseCombo.getSelectedItem() };

        setTitle( LanguageMessages.format( "SetLocation.title", tableSource.getAlias() ) );

        // the description panel for table SourceVO selection
        String subTile = LanguageMessages.getMessage( "SetLocation.menuName" );
        String description = LanguageMessages.getMessage( "SetLocation.description" );
        Icon ico = null;

        Container contentPane = getContentPane();
        contentPane.add( LaF.createNorthPanel( subTile, description, ico ), BorderLayout.NORTH );

        TableComponent panel = new TableComponent( new double[][] { { -2, -1 }, { -2, -2, -2 } } );
        panel.add( new JLabel( LanguageMessages.getMessage( "SetLocation.datasource" ) ), "0,0,l,c" );
        panel.add( databaseCombo, "1,0,f,c" );
        panel.add( new JLabel( LanguageMessages.getMessage( "Dataview.Alias" ) ), "0,1,l,c" );
        panel.add( aliasField, "1,1,f,c" );
        // Command-based sources get no location row, matching isFieldValid, which accepts any
        // identifier for them.
        if( !tableSource.isCommand() )
        {
            panel.add( new JLabel( LanguageMessages.getMessage( "SetLocation.location" ) ), "0,2,l,c" );
            panel.add( databaseIdField, "1,2,f,c" );
        }
        panel.setHGap( 10 );
        panel.setVGap( 10 );
        panel.setBorder( BorderFactory.createEmptyBorder( 10, 50, 10, 50 ) );
        contentPane.add( panel, BorderLayout.CENTER );

        JPanel buttonPanel = new JPanel( new BorderLayout() );
        JPanel keyButtonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 10, 10 ) );

        keyButtonPanel.add( okButton );
        keyButtonPanel.add( cancelButton );

        buttonPanel.add( new JSeparator(), BorderLayout.NORTH );
        buttonPanel.add( keyButtonPanel, BorderLayout.CENTER );

        contentPane.add( buttonPanel, BorderLayout.SOUTH );

        okButton.addActionListener( this );
        cancelButton.addActionListener( this );

        KeyStroke stroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        // Escape closes without touching result, so it behaves like Cancel.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( stroke, "escape" );
        getRootPane().getActionMap().put( "escape", new AbstractAction()
        {

            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        } );

        // Enter anywhere in the dialog presses OK, which still runs the validation in
        // actionPerformed.
        getRootPane().setDefaultButton( okButton );

        setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
    }

    private void addDocumentListeners()
    {
        DocumentListener listener = new DocumentListener()
        {

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                updateOkEnabled();
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                updateOkEnabled();
            }

            @Override
            public void changedUpdate( DocumentEvent e )
            {
                // do nothing
            }
        };
        aliasField.getDocument().addDocumentListener( listener );
        if( !tableSource.isCommand() )
        {
            databaseIdField.getDocument().addDocumentListener( listener );
        }
    }

    /**
     * OK is enabled when the identifier is valid and, for a JDBC database, the alias is valid too;
     * non-JDBC databases skip the alias check.
     */
    private void updateOkEnabled()
    {
        DatabaseVO database = (DatabaseVO)databaseCombo.getSelectedItem();
        okButton.setEnabled( (!database.isJDBC() || isFieldValid( aliasField )) && isFieldValid( databaseIdField ) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent event )
    {
        if( cancelButton.equals( event.getSource() ) )
        {
            dispose();
        }
        else if( okButton.equals( event.getSource() ) )
        {
            String alias = aliasField.getText();
            String dbId = databaseIdField.getText();
            DatabaseVO database = (DatabaseVO)databaseCombo.getSelectedItem();

            // Because && binds tighter than ||, this reads (JDBC and alias invalid) or identifier
            // invalid, the exact negation of the rule in updateOkEnabled; on failure the dialog
            // stays open.
            if( database.isJDBC() && !isFieldValid( aliasField ) || !isFieldValid( databaseIdField ) )
            {
                return;
            }

            Object[] result = new Object[] { alias, dbId, database };

            // Arrays.equals compares element by element with equals, e.g. only editing the alias
            // from "A" to "B" makes them differ and stores the result.
            if( !Arrays.equals( initialValues, result ) )
            {
                // values has been changed
                this.result = result;
            }

            dispose();
        }
    }

    private boolean isFieldValid( JTextField field )
    {
        String value = field.getText();
        // DesignerUtil.validateAlias returns null for an acceptable alias, so any non-null value
        // marks the field invalid.
        if( field == aliasField )
        {
            // a null result means the alias is valid
            String tableAlias = DesignerUtil.validateAlias( null, value );
            return tableAlias == null;
        }
        else if( field == databaseIdField )
        {
            // For non-command sources the identifier must contain a non-whitespace character, so "
            // " is rejected while " db " passes.
            return tableSource.isCommand() ? true : value.trim().length() > 0;
        }
        return true;
    }

    /**
     * returns the result - the new value of the TableSourceVO and the DatabaseVO<br>
     * The result array contains at position:<br>
     * 0 the alias<br>
     * 1 the database identifier (database attribute)<br>
     * 2 the database VO.<br>
     *
     * @return the result
     */
    public Object[] getResult()
    {
        // Null unless OK was pressed with valid, changed values.
        return result;
    }
}
