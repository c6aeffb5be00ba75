/*
 * Edits the date-time order and separator of every selected ValueProperties object, and each of
 * the two can also carry a formula. The constructor builds and lays out the controls.
 * loadSelection compares each selected object with the first and shows either the shared value or
 * a mixed state (index -1 or tristate). commit writes back only the fields that are not mixed.
 * Changing the order also enables or disables the separator controls and the static date and time
 * panels held by PropertiesEditorInit.
 */
package com.inet.designer.editor.properties;

import com.inet.designer.DesignerIcons;
import com.inet.designer.dialog.ChartAware;
import com.inet.designer.editor.EditorSelection;
import com.inet.designer.i18n.Messages;
import com.inet.lib.swing.widgets.TristateTextField;
import com.inet.report.FormulaField;
import com.inet.report.ValueProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Property-set for the DateTimeFormat.
 */
public class DateTimeProperties extends PropertyEditorPanel {

    /**
     * The array index is the stored order value, because loadSelection selects index
     * getDateTimeOrder() and commit passes the selected index to setDateTimeOrder. Reordering
     * these entries would therefore change what gets saved.
     */
    private final static String DATE_TIME_ORDER_NAMES[] =
        {Messages.getMsg("DPropertiesDateTime.Date_Time"), Messages.getMsg("DPropertiesDateTime.Time_Date"), Messages.getMsg("Date"),
            Messages.getMsg("Time"), Messages.getMsg("ChartFormater.SystemDefault")};

    private ChartAware orderFormulaSelector;

    private ChartAware separatorFormulaSelector;

    private JComboBox orderComboBox;

    private JLabel orderLabel;

    private JLabel separatorLabel;

    private TristateTextField separatorField;

    /**
     * Constructor
     */
    public DateTimeProperties() {
        super( Messages.getMsg( "DateTime" ) );
        orderFormulaSelector = new ChartAware( null, 6, "date time order" );
        separatorFormulaSelector = new ChartAware( null, 11, "date time separator" );
        // The combo starts at index 0, which is the value the formula selector's default is first
        // synced to.
        orderComboBox = new JComboBox<>( DATE_TIME_ORDER_NAMES );
        orderLabel = new JLabel( Messages.getColonLabel( "Order" ) );
        separatorLabel = new JLabel( Messages.getColonLabel( "Separator" ) );
        separatorField = new TristateTextField();
        layoutComponents();
    }

    /**
     * Layout the panel
     */
    private void layoutComponents() {
        setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
        setLayout( new GridBagLayout() );
        add( orderLabel, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( orderComboBox, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
        add( orderFormulaSelector, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
        add( separatorLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets( 10, 0, 0, 0 ), 0, 0 ) );
        add( separatorField, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        add( separatorFormulaSelector, new GridBagConstraints( 2, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets( 10, 10, 0, 0 ), 0, 0 ) );
        // This empty label is the only cell with weight 1, so it takes up all spare space and
        // keeps the real controls packed to the top left.
        add( new JLabel(), new GridBagConstraints( 3, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 0, 0 ), 0, 0 ) );

        // Keeps the order formula selector's default value equal to the selected index.
        // Deselecting to -1 for a mixed selection also fires this listener, which sets the default
        // to -1.
        orderComboBox.addItemListener( new ItemListener() {

            @Override
            public void itemStateChanged( ItemEvent e ) {
                updateEnabledState();
                orderFormulaSelector.setDefaultValue( new Integer( orderComboBox.getSelectedIndex() ) );
            }

        } );
        // The listener fires only on later changes, so the default is synced once here for the
        // initial index.
        orderFormulaSelector.setDefaultValue( new Integer( orderComboBox.getSelectedIndex() ) );
        bindTextField( separatorField, separatorFormulaSelector );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSelection( EditorSelection element ) {
        super.loadSelection( element );
        // Each flag stays true until some later object differs from the values taken from the
        // first object.
        boolean orderGrouped = true;
        boolean orderFormulaGrouped = true;
        boolean separatorGrouped = true;
        boolean separatorFormulaGrouped = true;
        int order = 0;
        FormulaField orderFormula = null;
        String separator = null;
        FormulaField separatorFormula = null;

        Object[] selected = element.getSelectedObjects();
        ValueProperties[] vps = new ValueProperties[selected.length];
        for( int i = 0; i < selected.length; i++ ) {
            // Every selected object must be a ValueProperties, otherwise this cast throws
            // ClassCastException.
            vps[i] = (ValueProperties)selected[i];

            // Only the first object supplies the reference values, and every other object is
            // compared against them.
            if( i == 0 ) {
                order = vps[i].getDateTimeOrder();
                orderFormula = copyField( vps[i].getDateTimeOrderFormula() );
                separator = vps[i].getDateTimeSeparator();
                separatorFormula = copyField( vps[i].getDateTimeSeparatorFormula() );
            } else {
                if( order != vps[i].getDateTimeOrder() ) {
                    orderGrouped = false;
                }
                if( formulasDiffer( orderFormula, vps[i].getDateTimeOrderFormula() ) ) {
                    orderFormulaGrouped = false;
                }
                if( stringsDiffer( separator, vps[i].getDateTimeSeparator() ) ) {
                    separatorGrouped = false;
                }
                if( formulasDiffer( separatorFormula, vps[i].getDateTimeSeparatorFormula() ) ) {
                    separatorFormulaGrouped = false;
                }
            }
        }

        if( orderGrouped ) {
            orderComboBox.setSelectedIndex( order );
        } else {
            // With a mixed order, for example two objects with orders 0 and 1, the selection is
            // cleared to -1. commit then leaves each object's order unchanged.
            orderComboBox.setSelectedIndex( -1 );
        }

        if( orderFormulaGrouped ) {
            orderFormulaSelector.setFormula( orderFormula );
            orderFormulaSelector.setTristate( false );
        } else {
            orderFormulaSelector.setFormula( null );
            orderFormulaSelector.setTristate( true );
        }

        if( separatorGrouped ) {
            separatorField.setText( separator );
            separatorField.setTristate( false );
        } else {
            // A mixed separator shows empty text in tristate, and commit skips writing the
            // separator.
            separatorField.setText( "" );
            separatorField.setTristate( true );
        }

        if( separatorFormulaGrouped ) {
            separatorFormulaSelector.setFormula( separatorFormula );
            separatorFormulaSelector.setTristate( false );
        } else {
            separatorFormulaSelector.setFormula( null );
            separatorFormulaSelector.setTristate( true );
        }

        // Called explicitly because setSelectedIndex fires no item event when the index is
        // unchanged, so the listener alone could leave a stale enabled state.
        updateEnabledState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() {
        // getSelection() returns the selection last passed to loadSelection, so that method must
        // run before commit.
        Object[] selected = getSelection().getSelectedObjects();
        ValueProperties[] vps = new ValueProperties[selected.length];
        for( int i = 0; i < selected.length; i++ ) {
            vps[i] = (ValueProperties)selected[i];
        }
        // Each field is written only if it holds a single value. With two objects and a tristate
        // separator, both objects keep their own separators while the other fields are
        // overwritten.
        for( int i = 0; i < vps.length; i++ ) {
            if( orderComboBox.getSelectedIndex() != -1 ) {
                vps[i].setDateTimeOrder( orderComboBox.getSelectedIndex() );
            }
            if( !orderFormulaSelector.isTristate() ) {
                // copyField runs once for each object rather than once overall.
                vps[i].setDateTimeOrderFormula( copyField( orderFormulaSelector.getFormula() ) );
            }
            if( !separatorField.isTristate() ) {
                vps[i].setDateTimeSeparator( separatorField.getText() );
            }
            if( !separatorFormulaSelector.isTristate() ) {
                vps[i].setDateTimeSeparatorFormula( copyField( separatorFormulaSelector.getFormula() ) );
            }
        }
    }

    /**
     * Update the enabled state of all components.
     */
    private void updateEnabledState() {
        // An index of -1, which means mixed, matches none of the indices 2, 3 or 4, so every panel
        // and separator control is enabled.
        int orderValue = orderComboBox.getSelectedIndex();
        // index 3 is "Time" only, index 2 is "Date" only, index 4 is the system default
        PropertiesEditorInit.datePage.setEnabled( orderValue != 3 );
        PropertiesEditorInit.timeFormatPanel.setEnabled( orderValue != 2 );
        // The separator is disabled only for the system default entry, index 4.
        boolean separatorEnabled = orderValue != 4;
        separatorLabel.setEnabled( separatorEnabled );
        separatorFormulaSelector.setEnabled( separatorEnabled );
        separatorField.setEnabled( separatorEnabled );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String help() {
        // This is the help key for this page.
        return "P_DateTime";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cleanUp() {
        // Passes this panel so cleanUpEditors can release the editors it contains.
        cleanUpEditors( this );
    }

    /**
     * Returns a description about the properties of the object depending on what is selected <br>
     *
     * @return the dedicated description
     */
    public String getDescription() {
        // The description is a fixed localized message and does not depend on the current
        // selection.
        return Messages.getMsg( "DPropertiesDateTime.description" );
    }

    /**
     * Return the icon of this property panel.
     *
     * @return the icon
     */
    public Icon getIcon() {
        // This is the 32-pixel date-time icon.
        return DesignerIcons.getIcon( "large/datetime_32.gif" );
    }
}
