package com.inet.designer.dialog.summary;

import com.inet.designer.dialog.FieldSelector;
import com.inet.designer.dialog.TreeFieldSource;
import com.inet.report.Field;

import info.clearthought.layout.TableLayout;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with a bold header, an info line, a "no field"/"user field" radio pair and a field
 * chooser. The chooser value only counts while "user field" is selected.
 */
public class SummaryFieldPanel extends JPanel
{

    private final JLabel headerLabel = new JLabel( "Header" );

    private final JRadioButton noFieldButton = new JRadioButton( "No field" );

    private final JRadioButton userFieldButton = new JRadioButton( "User Field" );

    private final FieldSelector fieldChooser;

    private final SummaryDialogPanel owner;

    private final JLabel infoLabel = new JLabel();

    public SummaryFieldPanel( SummaryDialogPanel owner, TreeFieldSource fieldSource )
    {
        this.owner = owner;
        fieldChooser = new FieldSelector( fieldSource );
        initComponents();
    }

    private void initComponents()
    {
        // Columns: margin, 180 pixels for the radio buttons, gap, and a chooser that takes the
        // rest of the width.
        double[] cols = new double[] { 10, 180, 10, TableLayout.FILL };
        double[] rows = new double[] { 10, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED };
        double[][] size = new double[][] { cols, rows };
        setLayout( new TableLayout( size ) );

        headerLabel.setFont( headerLabel.getFont().deriveFont( Font.BOLD ) );

        ButtonGroup select = new ButtonGroup();
        select.add( noFieldButton );
        select.add( userFieldButton );

        add( headerLabel, "1,2,l,c" );
        // The info label spans from column 1 to column 3.
        add( infoLabel, "1,4,3,1" );
        add( noFieldButton, "1,6,l,c" );
        add( userFieldButton, "1,8,l,c" );
        add( fieldChooser, "3,8,f,c" );

        // Starts in the "no field" state, which matches a disabled chooser.
        noFieldButton.setSelected( true );
        fieldChooser.setEnabled( false );

        noFieldButton.setName( "NoField" );
        noFieldButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                owner.requestVerify();
                fieldChooser.setEnabled( false );
            }
        } );
        userFieldButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                owner.requestVerify();
                fieldChooser.setEnabled( true );
            }
        } );
        fieldChooser.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                // Picking a field selects "user field". doClick runs that button's listener, which
                // enables the chooser and requests verification.
                if( fieldChooser.getField() != null && !userFieldButton.isSelected() )
                {
                    userFieldButton.doClick();
                }
                owner.requestVerify();
            }
        } );
    }

    /**
     * Switches the child components directly. The chooser follows this flag whichever radio is
     * selected.
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        noFieldButton.setEnabled( enabled );
        infoLabel.setEnabled( enabled );
        userFieldButton.setEnabled( enabled );
        headerLabel.setEnabled( enabled );
        fieldChooser.setEnabled( enabled );
    }

    /**
     * Sets the text of the field chooser.
     * 
     * @param text Text to set
     */
    public void setChooserText( String text )
    {
        fieldChooser.setDropText( text );
    }

    public void setInfoText( String message )
    {
        infoLabel.setText( message );
    }

    /**
     * Sets the text for the header label
     * 
     * @param message Text to use in the header
     */
    public void setHeaderText( String message )
    {
        headerLabel.setText( message );
    }

    /**
     * Sets the text on the radio button indicating that no field is selected
     * 
     * @param text title text
     */
    public void setNoFieldText( String text )
    {
        noFieldButton.setText( text );
    }

    /**
     * Sets the text on the radio button indicating that the user has selected a field
     * 
     * @param text title text
     */
    public void setUserFieldText( String text )
    {
        userFieldButton.setText( text );
    }

    /**
     * Set the pre-selected field in the field chooser.
     * 
     * @param field field to select
     */
    public void setChooserField( Field field )
    {
        fieldChooser.setField( field );

    }

    /**
     * Adds a filter to the field chooser.
     * 
     * @param filter the fields filter
     */
    public void addFieldFilter( SummaryFieldFilter filter )
    {
        fieldChooser.setFilter( filter );
    }

    /**
     * Gets the selected field.
     * 
     * @return The field chosen in the field selector or null if no field is selected.
     */
    public Field getSelectedField()
    {
        // While "no field" is selected, any value left in the chooser is ignored.
        if( userFieldButton.isSelected() )
        {
            return fieldChooser.getField();
        }
        return null;
    }

    /**
     * @return true if the user field button is selected. If true, require a user selection in the field chooser
     */
    boolean isUserFieldSelected()
    {
        return userFieldButton.isSelected();
    }
}
