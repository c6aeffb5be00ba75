/*
 * Stand-in for the report engine's summary field: keeps its operation and the fields it summarizes;
 * computes nothing.
 */
package com.inet.report;

import java.util.stream.Stream;

/**
 * A field that summarizes the values of another field, e.g. a sum or a count.
 */
public class SummaryField extends Field implements ReferenceHolder
{
    private Field field;

    private Field field2nd;

    private Field changeField;

    private Field resetField;

    private Group group;

    private int summaryOperation;

    private int summaryNth;

    private int summaryFieldType;

    private boolean runningTotal;

    private boolean showPercentVal;

    /**
     * Creates a summary field.
     * @param field the field to summarize
     * @param summaryOperation the operation
     * @param name the name
     */
    public SummaryField( Field field, int summaryOperation, String name )
    {
        super( 11, name, field == null ? 6 : field.getValueType() );
        this.summaryOperation = summaryOperation;
        setField( field );
    }

    private Field holdRef( Field old, Field now )
    {
        if( old != null )
        {
            old.removeReferenceHolder( this );
        }
        if( now != null )
        {
            now.addReferenceHolder( this );
        }
        return now;
    }

    @Override
    public Field getField()
    {
        return field;
    }

    /**
     * Sets the field to summarize.
     * @param field the field
     */
    public void setField( Field field )
    {
        this.field = holdRef( this.field, field );
    }

    /**
     * Returns the second field of operations with two fields, e.g. a weighted average.
     * @return the second field or null
     */
    public Field getField2nd()
    {
        return field2nd;
    }

    /**
     * Sets the second field of operations with two fields.
     * @param field2nd the second field
     */
    public void setField2nd( Field field2nd )
    {
        this.field2nd = holdRef( this.field2nd, field2nd );
    }

    /**
     * Returns the field whose change makes a running total evaluate.
     * @return the field or null
     */
    public Field getChangeField()
    {
        return changeField;
    }

    /**
     * Sets the field whose change makes a running total evaluate.
     * @param changeField the field
     */
    public void setChangeField( Field changeField )
    {
        this.changeField = holdRef( this.changeField, changeField );
    }

    /**
     * Returns the field whose change resets a running total.
     * @return the field or null
     */
    public Field getResetField()
    {
        return resetField;
    }

    /**
     * Sets the field whose change resets a running total.
     * @param resetField the field
     */
    public void setResetField( Field resetField )
    {
        this.resetField = holdRef( this.resetField, resetField );
    }

    @Override
    public ReferencedObject[] getReferencedObjects()
    {
        return Stream.of( field, field2nd, changeField, resetField ).filter( f -> f != null ).toArray( ReferencedObject[]::new );
    }

    @Override
    public Group getGroup()
    {
        return group;
    }

    /**
     * Sets the group whose records are summarized; null for the whole report.
     * @param group the group or null
     */
    public void setGroup( Group group )
    {
        this.group = group;
    }

    /**
     * Returns the summary operation.
     * @return the operation
     */
    public int getSummaryOperation()
    {
        return summaryOperation;
    }

    /**
     * Sets the summary operation.
     * @param summaryOperation the operation
     */
    public void setSummaryOperation( int summaryOperation )
    {
        this.summaryOperation = summaryOperation;
    }

    /**
     * Returns the N of operations like the N-th largest value.
     * @return the N
     */
    public int getSummaryNth()
    {
        return summaryNth;
    }

    /**
     * Sets the N of operations like the N-th largest value.
     * @param summaryNth the N
     */
    public void setSummaryNth( int summaryNth )
    {
        this.summaryNth = summaryNth;
    }

    /**
     * Returns the kind of summary: 0 a summary of the report, another value an internal summary, e.g. of a cross
     * table or a chart.
     * @return the summary field type
     */
    public int getSummaryFieldType()
    {
        return summaryFieldType;
    }

    /**
     * Sets the kind of summary.
     * @param summaryFieldType the summary field type
     */
    public void setSummaryFieldType( int summaryFieldType )
    {
        this.summaryFieldType = summaryFieldType;
    }

    /**
     * Whether this summary belongs to a cross table or chart and is not a field of the report.
     * @return true if internal
     */
    public boolean isInternalField()
    {
        return summaryFieldType != 0;
    }

    /**
     * Whether this is a running total.
     * @return true if running total
     */
    public boolean getRunningTotal()
    {
        return runningTotal;
    }

    /**
     * Sets whether this is a running total.
     * @param runningTotal true for a running total
     */
    public void setRunningTotal( boolean runningTotal )
    {
        this.runningTotal = runningTotal;
    }

    /**
     * Whether the value is shown as percentage of the total.
     * @return true for a percentage
     */
    public boolean isShowPercentVal()
    {
        return showPercentVal;
    }

    /**
     * Sets whether the value is shown as percentage of the total.
     * @param showPercentVal true to show a percentage
     */
    public void setShowPercentVal( boolean showPercentVal )
    {
        this.showPercentVal = showPercentVal;
    }
}
