/*
 * Lays out two value editors for a range's lower and upper limit, each with a label and an include
 * checkbox, and turns their contents into a FormulaRange. setValue fills the editors and
 * checkboxes from an existing range or a single value, and getValue reads them back. setEnabled
 * switches all child components together.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.i18n.Messages;
import com.inet.report.FormulaRange;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The JPanel to define two values for the upper and lower limit.
 *
 */
public class RangeValuePanel extends JPanel
{

    private ValueEditPanel fromPanel;

    private ValueEditPanel toPanel;

    private JLabel fromLabel = new JLabel( Messages.getMessage( "prompt.from" ) );

    private JLabel toLabel = new JLabel( Messages.getMessage( "prompt.to" ) );

    /**
     * Both include boxes are selected in buildLayout, so a new range includes both limits.
     */
    private JCheckBox includeLowerBox = new JCheckBox( Messages.getMessage( "prompt.include_value" ) );

    private JCheckBox includeHigherBox = new JCheckBox( Messages.getMessage( "prompt.include_value" ) );

    /**
     * @param owner the parent JDialog
     * @param valueType the value type.
     */
    public RangeValuePanel( JDialog owner, int valueType )
    {
        // Passing false for the text limit keeps value type 11 validated as type 11 instead of
        // type 6.
        fromPanel = new ValueEditPanel( owner, valueType, false );
        toPanel = new ValueEditPanel( owner, valueType, false );
        buildLayout();
    }

    void buildLayout()
    {
        // Three columns (label, editor, include checkbox) in rows 1 and 2; only the editor column
        // has a horizontal weight, so it takes any extra width.
        setLayout( new GridBagLayout() );

        includeHigherBox.setName( "Dcb_IncludeHigher" );
        includeHigherBox.setSelected( true );
        includeLowerBox.setName( "Dcb_IncludeLower" );
        includeLowerBox.setSelected( true );

        fromPanel.setName( "panelLower" );
        toPanel.setName( "panelUpper" );

        add(
             fromLabel,
             new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0,
                                                                                                                     0,
                                                                                                                     10,
                                                                                                                     10 ),
                                     0, 0 ) );
        add( fromPanel, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( includeLowerBox, new GridBagConstraints( 2, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                      GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        add(
             toLabel,
             new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0,
                                                                                                                     10,
                                                                                                                     10 ),
                                     0, 0 ) );
        add( toPanel, new GridBagConstraints( 1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                              new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( includeHigherBox, new GridBagConstraints( 2, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );

        // Fixes the preferred size to the one computed for the components just added.
        setPreferredSize( getPreferredSize() );
    }

    /**
     * @return the range with the entered lower and upper limit
     * @throws java.lang.Exception if an entered value is not valid
     */
    public Object getValue() throws Exception
    {
        // getValue(false) parses text through ValueConverter.parseValue instead of mapping empty
        // text to null. Date and date time editors still return null when no date is entered, and
        // an invalid entry throws out of this method.
        FormulaRange range = new FormulaRange( fromPanel.getValue( false ), toPanel.getValue( false ) );
        range.setHighLimitIncluded( includeHigherBox.isSelected() );
        range.setLowLimitIncluded( includeLowerBox.isSelected() );
        return range;
    }

    /**
     * @param value a range to show, a single value for the lower limit or null
     */
    void setValue( Object value )
    {
        // For null, both editors are cleared and the checkboxes keep their state; the else branch
        // below then clears the lower editor a second time.
        if( value == null )
        {
            fromPanel.setValue( null );
            toPanel.setValue( null );
        }

        if( value instanceof FormulaRange )
        {
            FormulaRange range = (FormulaRange)value;
            fromPanel.setValue( range.getFrom() );
            toPanel.setValue( range.getTo() );
            includeLowerBox.setSelected( range.isLowLimitIncluded() );
            includeHigherBox.setSelected( range.isHighLimitIncluded() );
        }
        else
        {
            // A single value fills only the lower limit; the upper editor and both checkboxes are
            // left unchanged.
            fromPanel.setValue( value );
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        // Acts only when the state changes, and passes it to every direct child, so labels,
        // editors and checkboxes are enabled or disabled together.
        if( isEnabled() != enabled )
        {
            super.setEnabled( enabled );
            for( int i = 0; i < getComponentCount(); i++ )
            {
                getComponent( i ).setEnabled( enabled );
            }
        }
    }
}
