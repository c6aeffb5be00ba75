package com.inet.designer.chart.data.model;

import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.chart.ChartSelection;
import com.inet.designer.chart.ChartUtils;
import com.inet.designer.i18n.Messages;
import com.inet.report.Chart2;
import com.inet.report.DChartUtilities;
import com.inet.report.Field;
import com.inet.report.SummaryField;

import java.util.ArrayList;

/**
 * The list of data fields (summaries) of a chart's data set. The data type (0 regular, 1 stock high-low, 2 stock
 * high-low-open-close, 3 scatter, 4 bubble, 5 gantt) decides the fixed slots of the list, the record type (0 one
 * group, 1 two groups, 2 all records, 3 each record) how the records are grouped.
 */
public class DataFieldList
{

    /**
     * Both types are fixed for the life of a list; other types need a new list, as
     * ChartDataEditor.setTypes builds.
     */
    private int dataType;

    private int recordType;

    private ArrayList<DataField> fields = new ArrayList<DataField>();

    /**
     * Creates a list with an empty data field for every required slot.
     * 
     * @param dataType the data type, 0 to 5
     * @param recordType the record type, 0 to 3
     * @throws IllegalArgumentException if a type is illegal
     */
    public DataFieldList( int dataType, int recordType )
    {
        // Checked before the slots are counted, so illegal types create no list.
        DataModel.checkTypes( dataType, recordType );
        this.dataType = dataType;
        this.recordType = recordType;
        // E.g. data type 2 gets four empty slots: High, Low, Open, Close.
        for( int i = getRequiredFieldCount( dataType, recordType ); i > 0; i-- )
        {
            fields.add( new DataField() );
        }
    }

    /**
     * Returns the data type of the list.
     * 
     * @return the data type, 0 to 5
     */
    public int getDataType()
    {
        return dataType;
    }

    /**
     * Returns the record type of the list.
     * 
     * @return the record type, 0 to 3
     */
    public int getRecordType()
    {
        return recordType;
    }

    /**
     * Returns the number of data fields.
     * 
     * @return the count
     */
    public int getFieldCount()
    {
        return fields.size();
    }

    /**
     * Returns the data field at the index.
     * 
     * @param index the index
     * @return the data field, or null if the index is out of range
     */
    public DataField getField( int index )
    {
        // Null for a missing slot lets callers append entries or stop copying.
        return index >= 0 && index < fields.size() ? fields.get( index ) : null;
    }

    /**
     * Returns the index of a data field.
     * 
     * @param field the data field
     * @return the index, or -1 if it is not in this list
     */
    public int indexOf( DataField field )
    {
        return fields.indexOf( field );
    }

    /**
     * Appends a data field.
     * 
     * @param field the data field
     */
    public void addEntry( DataField field )
    {
        fields.add( field );
    }

    /**
     * Removes a data field; a field that is not in the list is ignored. The required slots are not removed but
     * cleared.
     * 
     * @param field the data field
     */
    public void removeEntry( DataField field )
    {
        // Above the required count any entry, a fixed slot too, is removed and the following ones
        // move up one index; at the required count the entry is cleared instead. E.g. a regular
        // list of three drops the entry, one of one clears it.
        if( fields.size() > getRequiredFieldCount( dataType, recordType ) )
        {
            fields.remove( field );
        }
        else if( fields.contains( field ) )
        {
            field.clear();
        }
    }

    /**
     * Moves a data field to another index.
     * 
     * @param from the current index
     * @param to the new index
     */
    public void reorder( int from, int to )
    {
        // `to` counts in the list after the removal; an index out of range throws.
        fields.add( to, fields.remove( from ) );
    }

    /**
     * Checks whether a data field can be removed while the group sorts by it.
     * 
     * @param field the data field to remove
     * @param group the group to check
     * @return the result, not enabled if the group sorts by this summary
     */
    public ChartSelection checkEntry( DataField field, GroupModel group )
    {
        SortOrderModel order = group == null ? null : group.getBySummaryOrder();
        // Sort type 4 orders the groups by a summary that is named by its index in this list.
        if( group != null && group.getSort() == 4 && order != null && order.getSummaryIndex() == indexOf( field ) )
        {
            return new ChartSelection( false, Messages.getMessage( "ChartDialog.SummaryUsedBySort" ) );
        }
        return ChartSelection.EMPTY;
    }

    /**
     * Returns a copy whose fields are resolved against the given chart.
     * 
     * @param chart the chart of the copy
     * @return the copy
     */
    public DataFieldList copy( Chart2 chart )
    {
        DataFieldList list = new DataFieldList( dataType, recordType );
        // The constructor filled the required slots; they are dropped so the copy holds exactly
        // the source's entries, extra ones included, in the same order.
        list.fields.clear();
        for( DataField field : fields )
        {
            // Created on the copy so position, label and unique name read the copy's entries.
            DataField copy = list.new DataField();
            copy.name = field.name;
            copy.field = DataModel.resolveField( field.field, chart );
            copy.secondField = DataModel.resolveField( field.secondField, chart );
            copy.operation = field.operation;
            copy.n = field.n;
            copy.percentage = field.percentage;
            list.fields.add( copy );
        }
        return list;
    }

    /**
     * Returns the number of data fields that a data set of the given types needs.
     * 
     * @param dataType the data type
     * @param recordType the record type
     * @return the number of slots
     */
    public static int getRequiredFieldCount( int dataType, int recordType )
    {
        // The record type does not change the count; e.g. gantt, data type 5, has three slots:
        // start, end, progress.
        switch( dataType )
        {
            case 1:
            case 3:
                return 2;
            case 2:
                return 4;
            case 4:
            case 5:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Checks whether a field can be summarized in the given data field.
     * 
     * @param field the field
     * @param entry the data field
     * @return the result of the check
     */
    public static ChartSelection validateField( Field field, DataField entry )
    {
        if( field == null )
        {
            return new ChartSelection( false, Messages.getMessage( "ChartDialog.FieldRequired" ) );
        }
        // The field's default operation is checked, not the operation set in the entry.
        String message = DChartUtilities.createErrorMessageForCheckSummaryField( field, getDefaultOperation( field ), true,
                                                                                 getChart(), entry.isChartSummary() );
        // An empty message means the field fits.
        return message.length() == 0 ? ChartSelection.EMPTY : new ChartSelection( false, message );
    }

    /**
     * Creates the name of a data field from its field and summary settings, unique in its list.
     * 
     * @param entry the data field
     * @return the name, empty if the data field has no field
     */
    public static String createSummary( DataField entry )
    {
        if( entry.getField() == null )
        {
            return "";
        }
        // The entry's own current name does not count as a clash.
        return entry.createUniqueName( DChartUtilities.generateLocalizedSummaryFieldName( entry.getField(), entry.getOperation(),
                                                                                         entry.getN(), 0, entry.isPercentage() ) );
    }

    /**
     * The summary operation that a new data field uses: a sum of numbers, else a count.
     */
    private static int getDefaultOperation( Field field )
    {
        int valueType = field == null ? 0 : field.getValueType();
        // A null field is treated as value type 0 and gets operation 6.
        return valueType == 6 || valueType == 7 ? 0 : 6;
    }

    /**
     * The chart edited in the chart dialog, if it is open.
     */
    private static Chart2 getChart()
    {
        ChartPropertiesDialog dialog = ChartPropertiesDialog.getInstance();
        // Null while no dialog is open; the check then runs without a chart.
        return dialog == null ? null : dialog.getChart();
    }

    /**
     * One data field of the list: a field with its summary operation and the name of the summary.
     */
    public class DataField
    {

        private String name;

        private Field field;

        private Field secondField;

        /**
         * -1 while no operation was chosen; the default of the field is used then.
         */
        private int operation = -1;

        private int n;

        private boolean percentage;

        /**
         * Returns the name of the summary.
         * 
         * @return the name, may be null
         */
        public String getName()
        {
            return name;
        }

        /**
         * Sets the name of the summary.
         * 
         * @param name the name
         */
        public void setName( String name )
        {
            this.name = name;
        }

        /**
         * Returns the summarized field.
         * 
         * @return the field, may be null
         */
        public Field getField()
        {
            return field;
        }

        /**
         * Sets the summarized field. A summary field of a data set hands over its field and all of its
         * settings.
         * 
         * @param field the field or summary field
         */
        public void setField( Field field )
        {
            // A summary field replaces all settings of the entry; a plain field leaves the name,
            // operation, N and percentage as they were.
            if( field instanceof SummaryField )
            {
                SummaryField summary = (SummaryField)field;
                this.name = summary.getName();
                this.field = summary.getField();
                this.secondField = summary.getField2nd();
                this.operation = summary.getSummaryOperation();
                this.n = summary.getSummaryNth();
                this.percentage = summary.isShowPercentVal();
            }
            else
            {
                this.field = field;
            }
        }

        /**
         * Returns the second field of operations like a correlation.
         * 
         * @return the second field, may be null
         */
        public Field getSecondField()
        {
            return secondField;
        }

        /**
         * Sets the second field.
         * 
         * @param secondField the second field
         */
        public void setSecondField( Field secondField )
        {
            this.secondField = secondField;
        }

        /**
         * Returns the summary operation.
         * 
         * @return the operation, e.g. 0 sum, 6 count
         */
        public int getOperation()
        {
            // -1 is resolved on each call, so until an operation is set it follows the field; it
            // is never stored.
            return operation < 0 ? getDefaultOperation( field ) : operation;
        }

        /**
         * Sets the summary operation.
         * 
         * @param operation the operation
         */
        public void setOperation( int operation )
        {
            this.operation = operation;
        }

        /**
         * Returns the N or P of operations like the Nth largest.
         * 
         * @return the N
         */
        public int getN()
        {
            return n;
        }

        /**
         * Sets the N or P.
         * 
         * @param n the N
         */
        public void setN( int n )
        {
            this.n = n;
        }

        /**
         * Returns whether the summary is shown as percentage.
         * 
         * @return true for a percentage
         */
        public boolean isPercentage()
        {
            return percentage;
        }

        /**
         * Sets whether the summary is shown as percentage.
         * 
         * @param percentage true for a percentage
         */
        public void setPercentage( boolean percentage )
        {
            this.percentage = percentage;
        }

        /**
         * Resets the field and all summary settings.
         */
        public void clear()
        {
            name = null;
            field = null;
            secondField = null;
            operation = -1;
            n = 0;
            percentage = false;
        }

        /**
         * Returns the 1-based position of this data field in its list.
         * 
         * @return the position, 0 if it is not in the list
         */
        public int getPosition()
        {
            // DataField does not override equals, so only this very entry is found.
            return fields.indexOf( this ) + 1;
        }

        /**
         * Returns the label of this data field's slot, e.g. "High" of a stock chart; empty for the slots of
         * regular charts.
         * 
         * @return the label
         */
        public String getLabel()
        {
            String[] keys;
            switch( dataType )
            {
                case 1:
                case 2:
                    // Data types 1 and 2 share the keys; type 1 has two slots and uses only High
                    // and Low.
                    keys = new String[] { "ChartDialog.High", "ChartDialog.Low", "ChartDialog.Open", "ChartDialog.Close" };
                    break;
                case 3:
                case 4:
                    // Scatter, type 3, has two slots, X and Y; bubble, type 4, adds the size.
                    keys = new String[] { "ChartDialog.XValue", "ChartDialog.YValue", "ChartDialog.BubbleSize" };
                    break;
                case 5:
                    keys = new String[] { "ChartDialog.Start", "ChartDialog.End", "ChartDialog.Progress" };
                    break;
                default:
                    return "";
            }
            int index = fields.indexOf( this );
            // Entries beyond the keys get an empty label.
            return index >= 0 && index < keys.length ? Messages.getMessage( keys[index] ) : "";
        }

        /**
         * Returns the data type of the list, whose gantt type 5 has no percentages.
         * 
         * @return the data type
         */
        public int getGroupType()
        {
            return dataType;
        }

        /**
         * Returns the record type of the list.
         * 
         * @return the record type
         */
        public int getSummarySource()
        {
            return recordType;
        }

        /**
         * Returns all data fields of the list, this one included.
         * 
         * @return the data fields
         */
        public ArrayList<DataField> getAllSummaries()
        {
            return new ArrayList<DataField>( fields );
        }

        /**
         * Makes a name unique among the names of the other data fields of the list.
         * 
         * @param base the intended name
         * @return the unique name
         */
        public String createUniqueName( String base )
        {
            ArrayList<String> names = new ArrayList<String>();
            for( DataField other : fields )
            {
                // The entry itself is skipped so that keeping its name is no clash; unnamed
                // entries are ignored.
                if( other != this && other.name != null )
                {
                    names.add( other.name );
                }
            }
            return ChartUtils.makeUniqueName( base, " ", names.toArray( new String[names.size()] ) );
        }

        /**
         * Whether the other data field stands for the same summary: the same one or one of the same name.
         * 
         * @param other the other data field
         * @return true if they match
         */
        public boolean matches( DataField other )
        {
            // Two different entries without a name never match.
            return other == this || ( other != null && name != null && name.equals( other.name ) );
        }

        /**
         * Checks that this data field has a field that fits its summary operation. The progress slot of a gantt
         * chart may stay empty.
         * 
         * @param chart the chart
         * @return the result of the check
         */
        public ChartSelection validate( Chart2 chart )
        {
            if( field == null )
            {
                // Position 3 of a gantt list is the progress slot.
                if( dataType == 5 && getPosition() == 3 )
                {
                    return ChartSelection.EMPTY;
                }
                return new ChartSelection( false, Messages.getMessage( "ChartDialog.FieldRequired" ) );
            }
            // A missing second field is reported before the general check of the field.
            if( DChartUtilities.isSecondFieldRequired( getOperation() ) && secondField == null )
            {
                return new ChartSelection( false, Messages.getMessage( "ChartDialog.SecondFieldRequired" ) );
            }
            String message = DChartUtilities.createErrorMessageForCheckSummaryField( field, getOperation(), true, chart,
                                                                                     isChartSummary() );
            return message.length() == 0 ? ChartSelection.EMPTY : new ChartSelection( false, message );
        }

        /**
         * Whether the summary belongs to the chart only: gantt charts that do not run over all records.
         */
        private boolean isChartSummary()
        {
            // Record type 2 runs over all records; gantt charts of the other types summarize for
            // the chart only.
            return dataType == 5 && recordType != 2;
        }
    }
}
