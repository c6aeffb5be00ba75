package com.inet.designer.swing;

import com.inet.designer.swing.NumericUnitField.Placement;
import com.inet.designer.util.DesignerUtils;
import com.inet.designer.util.MeasureUnit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A component combining a text label and a unit combo box, for
 * displaying twip (1/1440 of an inch) values in the selected unit.
 */
public class UnitLabel extends JComponent
{

    /**
     * Property of the twips value.
     */
    public static String twipsProperty = "twips";

    /**
     * Default number format.
     */
    private static DecimalFormat defaultFormat = new DecimalFormat( "#.##" );

    /**
     * Right-aligned number text, at least 50 pixels wide.
     */
    private JLabel label;
    private JComboBox<MeasureUnit> unitCombo;
    private int twips;
    private Placement placement = Placement.HIDE;

    /**
     * Creates a new <code>UnitLabel</code> for the given placement.<br>
     * The value is formatted with the format of the selected unit.
     *
     * @param columns not used
     * @param format  not used
     * @param placement the placement that selects the additional grid unit
     */
    public UnitLabel(int columns, DecimalFormat format, Placement placement)
    {
        this.placement = placement;
        setLayout( new BorderLayout() );
        // Preferred and minimum widths never drop below 50 pixels, so short values do not make the
        // label collapse.
        label = new JLabel() {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension d = super.getPreferredSize();
                return new Dimension( Math.max( 50, d.width ), d.height );
            }

            @Override
            public Dimension getMinimumSize()
            {
                Dimension d = super.getMinimumSize();
                return new Dimension( Math.max( 50, d.width ), d.height );
            }
        };
        // The wider right padding separates the number from the unit combo.
        label.setBorder( BorderFactory.createEmptyBorder( 2, 5, 2, 10 ) );
        label.setHorizontalAlignment( SwingConstants.RIGHT );
        unitCombo = new JComboBox<MeasureUnit>( MeasureUnit.ALL_UNITS );
        if(placement == Placement.HORIZONTAL)
        {
            unitCombo.addItem(MeasureUnit.GRID_FINE);
        }
        else if(placement == Placement.VERTICAL)
        {
            unitCombo.addItem(MeasureUnit.GRID_COARSE);
        }
        // Cleared first so that setUnit below always changes the selection and the listener fills
        // the label.
        unitCombo.setSelectedItem(null);
        unitCombo.setEditable(false);
        // Added after the selection was cleared. refreshLabel dereferences the selected unit and
        // must never see null.
        unitCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                refreshLabel();
            }
        } );

        setUnit( DesignerUtils.getMeasurementUnit() );
        add( label, BorderLayout.CENTER );
        add( unitCombo, BorderLayout.EAST );
    }

    /**
     * Refreshes the displayed value.
     */
    private void refreshLabel()
    {
        MeasureUnit unit = (MeasureUnit)unitCombo.getSelectedItem();
        // Each unit's own format is used. The constructor's format argument plays no part in this.
        showValue( twips, unit.getFormat() );
    }

    /**
     * Fills the label.
     *
     * @param format the number format to use
     */
    private void showValue( int twips, DecimalFormat format )
    {
        // Also records twips, so every display update keeps the field and the label text
        // consistent.
        this.twips = twips;
        MeasureUnit unit = (MeasureUnit)unitCombo.getSelectedItem();
        double display = unit.fromTwips( twips );
        label.setText( format.format( display ) );
    }

    /**
     * Sets the active unit to <code>unit</code>.<br>
     * The current twips value will be shown converted to that unit.
     *
     * @param unit the new unit to use, not <code>null</code>
     */
    public void setUnit( MeasureUnit unit )
    {
        // GRID_FINE is only offered for HORIZONTAL. VERTICAL maps it to GRID_COARSE.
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
     * No property change is fired, even though twipsProperty is declared.
     */
    public void setTwips( int twips )
    {
        this.twips = twips;
        refreshLabel();
    }
}
