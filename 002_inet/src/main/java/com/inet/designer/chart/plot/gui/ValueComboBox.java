package com.inet.designer.chart.plot.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo-box which additionally supports rendering of a client property to make
 * items bold and insertion of items in already sorted models without resorting them.
 */
public class ValueComboBox extends JComboBox {
    /**
     * The bold font is taken from the combo font when the combo is built, so a later setFont does
     * not change the bold rendering.
     */
    private final Font boldFont = getFont().deriveFont( Font.BOLD );
    private ValueFormatter valueFormatter = new ValueFormatter();

    /**
     * Creates a combo-box with the given numbers as items.
     *
     * @param array  the numbers
     */
    public ValueComboBox( Number[] array ) {
        super( new DefaultComboBoxModel( array ) );
        setRenderer( new DefaultListCellRenderer() {
            public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
                JLabel label = ( JLabel ) super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus );
                // Bold marks values added through insertSorted, which tags them as client
                // properties keyed by the value itself.
                label.setFont( ValueComboBox.this.getClientProperty( value ) != null ? boldFont : getFont() );
                // A null formatter means the text from the default renderer is kept.
                if( valueFormatter != null ) {
                    label.setText( valueFormatter.format( value ) );
                }
                return label;
            }
        } );
    }

    /**
     * Sets a custom value formatter.
     *
     * @param valueFormatter the formatter
     */
    public void setValueFormatter( ValueFormatter valueFormatter ) {
        this.valueFormatter = valueFormatter;
    }

    /**
     * Adds a number as item to the combo-box. The item is inserted as position so the whole
     * model is still sorted.
     *
     * @param object the object to insert
     */
    public void insertSorted( Number object ) {
        // getIndexOf compares by equals, so an Integer and a Double with the same numeric value
        // both count as separate items.
        if( object == null || (( DefaultComboBoxModel )getModel()).getIndexOf( object ) >= 0 ) {
            return; // item already exists or invalid value
        }
        int mid = 0;
        int itemCount = getItemCount();
        // The loop finds the first item larger than the value, so a value equal to an existing one
        // goes after it; with an empty model it goes at index 0.
        if( itemCount > 0 && object.doubleValue() < ((Number)getItemAt( 0 )).doubleValue() ) {
            mid = 0;
        } else {
            mid = itemCount; // append at the end if no larger item exists
            for( int i = 0; i < itemCount; i++ ) {
                Number lObject = (Number)getItemAt( i );
                int cmp = (object.doubleValue() < lObject.doubleValue()) ? -1 : 0;
                if( cmp < 0 ) {
                    mid = i;
                    break;
                }
            }
        }
        insertItemAt( object, mid );
        // The client property key is the value itself, so any later item equal to it also renders
        // bold.
        putClientProperty( object, Boolean.TRUE );
    }

    /**
     * Value formatter can be used to change how an item value is rendered inside the combo-box.
     */
    public static class ValueFormatter {

        /**
         * Default implementation this calls toString().
         *
         * @param object the object to format
         * @return a formatted string
         */
        public String format( Object object ) {
            return object == null ? "" : object.toString();
        }

        /**
         * Creates a default percent formatter.
         *
         * @return the percent formatter
         */
        public static ValueFormatter createPercentFormatter() {
            return new ValueFormatter() {
                public String format( Object object ) {
                    // The super call turns null into an empty string, so a null value shows as
                    // just "%".
                    return super.format( object ) + "%";
                }
            };
        }
    }
}
