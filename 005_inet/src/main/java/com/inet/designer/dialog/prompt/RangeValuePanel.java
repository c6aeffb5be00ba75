/*
 * Lets the user enter a range as a from row and a to row. Each row has a value input and a check
 * box for whether that bound is included. setRangeValue fills the inputs from a FormulaRange, or
 * puts any other value into the lower input. getRangeValue builds a new FormulaRange from both
 * inputs and both check boxes. Both inputs use the value type given at construction.
 */
package com.inet.designer.dialog.prompt;

import com.inet.designer.i18n.LanguageMessages;
import com.inet.report.FormulaRange;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel allows the user to define a value range.
 *
 */
public class RangeValuePanel extends JPanel
{

    private ValueInputPanel lowerPanel;
    private ValueInputPanel upperPanel;
    private JLabel fromLabel = new JLabel( LanguageMessages.getMessage( "prompt.from" ) );
    private JLabel toLabel = new JLabel( LanguageMessages.getMessage( "prompt.to" ) );
    private JCheckBox includeLowerCheckBox = new JCheckBox( LanguageMessages.getMessage( "prompt.include_value" ) );
    private JCheckBox includeUpperCheckBox = new JCheckBox( LanguageMessages.getMessage( "prompt.include_value" ) );

    public RangeValuePanel( JDialog dialog, int valueType )
    {
        // Both inputs use shortFormat false, so text values are parsed with parseValue, and an
        // empty text is not turned into null beforehand.
        lowerPanel = new ValueInputPanel( dialog, valueType, false );
        upperPanel = new ValueInputPanel( dialog, valueType, false );
        buildLayout();
    }
    
    void buildLayout()
    {
        setLayout( new GridBagLayout() );  
        // check boxes
        includeUpperCheckBox.setName( "Dcb_IncludeHigher" );
        // Both include boxes start checked, so a new range includes both ends unless the user
        // clears a box.
        includeUpperCheckBox.setSelected( true );
        includeLowerCheckBox.setName( "Dcb_IncludeLower" );
        includeLowerCheckBox.setSelected( true );
        // panelLower panelUpper:
        lowerPanel.setName( "panelLower" );
        upperPanel.setName( "panelUpper" );
        add( fromLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 10 ), 0, 0 ) );
        add( lowerPanel, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( includeLowerCheckBox, new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( toLabel, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 10 ), 0, 0 ) );
        add( upperPanel, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        add( includeUpperCheckBox, new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 10, 0 ), 0, 0 ) );
        // Fixes the preferred size at the size computed from the components just added.
        setPreferredSize( getPreferredSize() );
    }
    
    public Object getRangeValue() throws Exception
    {
        // getValue may throw on input it cannot parse, and the exception is passed to the caller.
        // For date types an empty field gives a null end.
        FormulaRange ret = new FormulaRange( lowerPanel.getValue( false ), upperPanel.getValue( false ));
        ret.setHighLimitIncluded(includeUpperCheckBox.isSelected() );
        ret.setLowLimitIncluded(includeLowerCheckBox.isSelected() );
        return ret;
    }
    
    /**
     * A null range clears both inputs. A FormulaRange sets both ends and both include boxes. Any
     * other value goes into the lower input only, and the upper input and the boxes keep their
     * state.
     */
    void setRangeValue( Object range )
    {
        if( range == null ) {
            lowerPanel.setValue( null );
            upperPanel.setValue( null );
        }
        if( range instanceof FormulaRange ) {
            FormulaRange r = (FormulaRange)range;
            lowerPanel.setValue(r.getFrom());
            upperPanel.setValue(r.getTo());
            includeLowerCheckBox.setSelected( r.isLowLimitIncluded() );
            includeUpperCheckBox.setSelected( r.isHighLimitIncluded() );
        }
        else {
            lowerPanel.setValue( range );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled( boolean enabled )
    {
        // Acts only when the state really changes, and then enables or disables each child:
        // labels, inputs and check boxes.
        if( isEnabled() != enabled )
        {
            super.setEnabled( enabled );
            for ( int i = 0; i < getComponentCount(); i++ )
            {
                getComponent( i ).setEnabled( enabled );
            }
        }
    }

}
