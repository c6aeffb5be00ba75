package com.inet.designer.dialog.summary;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import com.inet.designer.i18n.Messages;

/**
 * A combo box listing the summary operations.
 *
 */
public class SummaryOperationCombo extends JComboBox
{

    /**
     * Enum item describing all types of summary operations.
     *
     */
    public static enum SummaryOperation
    {
        /**
         * Codes run 0 to 18 in declaration order. Dialogs compare against these numbers, for
         * example 10 to 12 for the two-field operations.
         */
        SUM( Messages.getMessage( "Sum" ), 0 ),
        AVERAGE( Messages.getMessage( "summaryOperation.average" ), 1 ),
        SAMPLE_VARIANCE( Messages.getMessage( "SummaryOperationField.Sample_Variance" ), 2 ),
        SAMPLE_STANDARD( Messages.getMessage( "SummaryOperationField.Sample_Standard" ), 3 ),
        MAXIMUM( Messages.getMessage( "summaryOperation.Maximum" ), 4 ),
        MINIMUM( Messages.getMessage( "summaryOperation.Minimum" ), 5 ),
        COUNT( Messages.getMessage( "Count" ), 6 ),
        POPULATION_VARIANCE( Messages.getMessage( "summaryOperation.Population_Variance" ), 7 ),
        POPULATION_STANDARD( Messages.getMessage( "summaryOperation.Population_Standard" ), 8 ),
        DISTINCT_COUNT( Messages.getMessage( "Distinct_count" ), 9 ),
        CORRELATION( Messages.getMessage( "Correlation" ), 10 ),
        COVARIANCE( Messages.getMessage( "Covariance" ), 11 ),
        WEIGHTED_AVERAGE( Messages.getMessage( "Weighted_Average" ), 12 ),
        MEDIAN( Messages.getMessage( "Median" ), 13 ),
        PTH_PERCENTILE( Messages.getMessage( "Pth_percentile" ), 14 ),
        NTH_LARGEST( Messages.getMessage( "summaryOperation.Nth_Largest" ), 15 ),
        NTH_SMALLEST( Messages.getMessage( "summaryOperation.Nth_Smallest" ), 16 ),
        MODE( Messages.getMessage( "Mode" ), 17 ),
        NTH_MOST_FREQUENT( Messages.getMessage( "summaryOperation.Nth_Most_Frequent" ), 18 );

        private String label;

        private int code;

        private SummaryOperation( String label, int code )
        {
            this.label = label;
            this.code = code;
        }

        /** {@inheritDoc} */
        @Override
        public String toString()
        {
            // The combo renders items through toString, so this label is the displayed text.
            return label;
        }

        /**
         * Return the integer code of the summary operation.
         * 
         * @return the integer code.
         */
        public int getCode()
        {
            return code;
        }
    }

    public SummaryOperationCombo()
    {
        // The items are the enum constants themselves, so getSelectedItem can be cast back to
        // SummaryOperation.
        super( SummaryOperation.values() );
    }

    /**
     * Return the summary operation selected in this combo
     *
     * @return the selected enum
     */
    public SummaryOperation getSelectedOperation()
    {
        return (SummaryOperation)getSelectedItem();
    }

    /**
     * Allows selecting a summary operation in the combo using an integer code.
     *
     * @param code the code identifying the type of summary operation
     */
    public void setOperationCode( int code )
    {
        // An unknown code leaves the current selection unchanged.
        for( SummaryOperation op : SummaryOperation.values() )
        {
            if( op.getCode() == code )
            {
                // A selection change notifies the item listeners, so setting a code from code
                // triggers the same updates as a user choice.
                setSelectedItem( op );
                return; // exit after find
            }
        }
    }

    /**
     * Add an ItemListener that will receive notifications from this combo.
     *
     * @param il the listener
     */
    public void addOperationListener( ItemListener il )
    {
        addItemListener( il );
    }
}
