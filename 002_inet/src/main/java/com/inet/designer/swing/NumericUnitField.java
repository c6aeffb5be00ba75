package com.inet.designer.swing;

import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;
import com.inet.swing.NumericTextField;
import com.inet.swing.widgets.TristateComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * A field combining a numeric field and a unit combo box, for
 * converting twip (1/1440 of an inch) values to the units of the
 * unit combo box and vice versa.
 */
public class NumericUnitField extends JComponent implements TristateComponent
{
    /**
     * HORIZONTAL adds GRID_FINE to the unit combo, VERTICAL adds GRID_COARSE, and HIDE adds no
     * grid unit.
     */
    public enum Placement{HIDE, VERTICAL, HORIZONTAL}

    /**
     * Shared template only. The constructors hand each field a clone, because DecimalFormat is
     * mutable and a field may change its own format.
     */
    private static DecimalFormat defaultFormat = new DecimalFormat( "#.##" );
    private final NumericTextField textField;
    private final JComboBox unitCombo;
    /**
     * The stored value. The text field only shows it converted into the selected unit.
     */
    private int twips;
    private final boolean nonNegative;
    private final boolean ready = true;
    private Placement placement = Placement.HIDE;

    /**
     * Creates a new <code>NumericUnitField</code> with a default number format
     * of <code>#.##</code> and maximum text length of 10 columns.
     */
    public NumericUnitField(final Placement placement)
    {
        this(10, (DecimalFormat)defaultFormat.clone(), placement, false);
    }

    /**
     * Creates a new <code>NumericUnitField</code> with a default number format
     * of <code>#.##</code> and the given number of columns.
     */
    public NumericUnitField(int columns, Placement placement, boolean nonNegative)
    {
        this(columns, (DecimalFormat)defaultFormat.clone(), placement, nonNegative);
    }

    public NumericUnitField(int columns, DecimalFormat format, final Placement placement)
    {
        this(columns, format, placement, false);
    }
    /**
     * Creates a new <code>NumericUnitField</code> with the indicated formatter
     * and maximum text length in columns.
     *
     * @param columns the maximum number of characters it takes to represent the
     *                largest number in this field
     * @param format  the format to use for the text field
     * @param nonNegative set if the numerical will be non negative
     */
    public NumericUnitField(int columns, DecimalFormat format, final Placement placement, boolean nonNegative)
    {
        this.placement = placement;
        this.nonNegative = nonNegative;
        setLayout(new BorderLayout());
        textField = new NumericTextField(columns, format);
        // Whenever the text field commits a new "value", the text is converted back into twips.
        textField.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if("value".equals(evt.getPropertyName()))
                    commitText();
            }
        });
        // Enter in the text field clicks the root pane's default button, but only if the field is
        // in a root pane that has one.
        textField.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JRootPane rootPane = getRootPane();
                if(rootPane != null)
                {
                    JButton defaultButton = rootPane.getDefaultButton();
                    if(defaultButton != null)
                    {
                        defaultButton.doClick();
                    }
                }
            }
        });

        // Holds all units first, then at most one grid unit that depends on the placement.
        unitCombo = new JComboBox(MeasureUnit.ALL_UNITS);
        if(placement == Placement.HORIZONTAL)
        {
            unitCombo.addItem(MeasureUnit.GRID_FINE);
        }
        else if(placement == Placement.VERTICAL)
        {
            unitCombo.addItem(MeasureUnit.GRID_COARSE);
        }
        // Clears the initial selection so that the setUnit call below always changes the
        // selection, even for the first unit, and the item listener refreshes the display.
        unitCombo.setSelectedItem(null);
        unitCombo.setEditable(false);
        // Registered only after the selection was cleared. refreshDisplay dereferences the
        // selected unit, so a null selection must never reach it.
        unitCombo.addItemListener(new ItemListener()
        {

            public void itemStateChanged(ItemEvent e)
            {
                // Both DESELECTED and SELECTED events refresh the display, but "UNIT_CHANGE" fires
                // only for the newly selected item.
                if(e.getStateChange() == ItemEvent.SELECTED)
                {
                    firePropertyChange( "UNIT_CHANGE", null, e.getItem());
                }
                refreshDisplay();
            }
        } );
        // Selects the designer-wide unit. Through the item listener this also shows the current
        // twips, which is 0 at this point, in that unit's format.
        setUnit( DesignerUtils.getMeasurementUnit() );
        add( textField, BorderLayout.CENTER );
        add( unitCombo, BorderLayout.EAST );
    }

    /**
     * Refreshes the display.
     */
    private void refreshDisplay()
    {
        // read twips data
        MeasureUnit unit = (MeasureUnit)unitCombo.getSelectedItem();
        // Unlike showTwips, this also switches the text field to the unit's own number format.
        double value = unit.fromTwips( twips );
        DecimalFormat format = unit.getFormat();
        textField.setFormat( format );
        textField.setValue( value );
    }

    /**
     * Sets a twips value to display.
     *
     * @param twips The twips value
     */
    private void showTwips( int twips )
    {
        MeasureUnit unit = (MeasureUnit)unitCombo.getSelectedItem();
        double value = unit.fromTwips( twips );
        textField.setValue( value );
    }

    /**
     * Commits the new value to the text field.
     */
    private void commitText()
    {
        // An empty or unparsable text counts as 0. "twips" fires only for an accepted value, and
        // only if it differs from the old one.
        int old = this.twips;
        Double value;
        try
        {
            value = textField.getDoubleValue();
        }
        catch(ParseException e)
        {
            value = null;
        }
        double dd = value == null ? 0 : value.doubleValue();
        // With nonNegative set, a negative entry is rejected.
        if(!nonNegative || dd >= 0)
        {
            MeasureUnit unit = (MeasureUnit)unitCombo.getSelectedItem();
            this.twips = unit.toTwips( dd );
            firePropertyChange( "twips", old, this.twips );
        }
        else
        {
            // Puts the last accepted value back into the text. twips is left unchanged and no
            // event fires.
            showTwips( old );
        }
    }

    /**
     * Returns the current value in twips (1/1440 inch).
     *
     * @return the current value in twips
     */
    public int getTwips()
    {
        return this.twips;
    }

    /**
     * Sets the current value in twips.
     *
     * @param twips the new value in twips
     */
    public void setTwips( int twips )
    {
        // No "twips" property change is fired here.
        this.twips = twips;
        showTwips( twips );
    }

    /**
     * Returns the value currently in the text field.
     *
     * @return the value currently in the text field
     */
    public double getValue()
    {
        // The result is in the selected unit, not in twips. A parse failure or an empty text yields 0.
        double value;
        try
        {
            // make sure the current field value is committed:
            textField.commitEdit();
            Number number = textField.getNumberValue();
            value = number == null ? 0 : number.doubleValue();
        }
        catch(ParseException e)
        {
            value = 0;
        }
        return value;
    }

    /**
     * Sets this field's value.
     *
     * @param value the new value to be set
     */
    public void setValue( double value )
    {
        // value is in the selected unit, not in twips.
        textField.setValue( value );
    }

    /**
     * Sets the number of columns of the text field.
     *
     * @param columns the number of columns to use to calculate the preferred
     *                width; if columns is set to zero, the preferred width will be determined
     *                solely by the layout manager
     */
    public void setColumns( int columns )
    {
        textField.setColumns( columns );
    }

    /**
     * Sets the enabled state of the field.
     *
     * @param enabled true to enable the component; false to disable it.
     */
    public void setEnabled( boolean enabled )
    {
        // Propagated to the children, since disabling a JComponent does not disable the components
        // it contains.
        super.setEnabled( enabled );
        this.textField.setEnabled( enabled );
        this.unitCombo.setEnabled( enabled );
    }

    /**
     * Sets the editable state of the text field inside the field.
     *
     * @param editable the new state of the text field
     */
    public void setEditable( final boolean editable )
    {
        textField.setEditable( editable );
    }

    /**
     * Sets the active unit to <code>unit</code>.<br>
     * The current twips value will be shown converted to that unit.
     *
     * @param unit the new unit to use, not <code>null</code>
     */
    public void setUnit( MeasureUnit unit )
    {
        // GRID_FINE exists in the combo only for HORIZONTAL. VERTICAL maps it to its own grid
        // unit, GRID_COARSE.
        if(unit.equals( MeasureUnit.GRID_FINE ))
        {
            if(placement == Placement.HORIZONTAL)
                unitCombo.setSelectedItem(unit);
            else if(placement == Placement.VERTICAL)
                unitCombo.setSelectedItem(MeasureUnit.GRID_COARSE);
        }
        else
            unitCombo.setSelectedItem( unit );
        unitCombo.setSelectedItem( unit );
    }

    /**
     * Returns the currently selected measurement unit.
     *
     * @return the currently selected measurement unit
     */
    public MeasureUnit getUnit()
    {
        return (MeasureUnit)unitCombo.getSelectedItem();
    }

    /**
     * Returns the tristate state of the field.
     *
     * @return the tristate state of the field
     * @see TristateComponent
     */
    @Override
    public boolean isTristate()
    {
        return textField.isTristate();
    }

    /**
     * Sets the tristate state of the field.
     *
     * @param tristate the new tristate state
     * @see TristateComponent
     */
    @Override
    public void setTristate( boolean tristate )
    {
        textField.setTristate( tristate );
    }

    /**
     * Returns the small text field part of this field.
     *
     * @return the small text field part of this field
     */
    public NumericTextField getTextField()
    {
        return textField;
    }

    protected JComboBox getUnitCombo()
    {
        return unitCombo;
    }

    /**
     * Calculates the twips value by parsing the current text in text field.
     *
     * @return the parsed twips value
     */
    public int parseTwips()
    {
        // Parses without committing and leaves the stored twips untouched. A failed parse, or a
        // result that is neither Long nor Double, returns the last stored twips.
        String text = this.textField.getText();
        try
        {
            Number number = this.textField.getFormat().parse( text );
            if(number instanceof Long || number instanceof Double)
            {
                MeasureUnit unit = getUnit();
                return unit.toTwips( number.doubleValue() );
            }
            throw new ParseException( "Not a valid double", 0 );
        }
        catch(ParseException e)
        {
            return this.twips;
        }
    }

    @Override
    public Dimension getMinimumSize()
    {
        // the preferred size is reported as minimum size
        return super.getPreferredSize();
    }

    /**
     * Focus lands on the text field or the combo rather than on this container, so listeners are
     * forwarded to both. A listener then receives events from all three sources.
     */
    @Override
    public synchronized void addFocusListener( FocusListener l )
    {
        super.addFocusListener( l );
        unitCombo.addFocusListener( l );
        textField.addFocusListener( l );
    }

    @Override
    public synchronized void removeFocusListener( FocusListener l )
    {
        super.removeFocusListener( l );
        unitCombo.removeFocusListener( l );
        textField.removeFocusListener( l );
    }
}
