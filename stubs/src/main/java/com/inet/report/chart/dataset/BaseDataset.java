// Stand-in for the report engine's chart data sets: keeps what the designer sets; renders nothing.
package com.inet.report.chart.dataset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.inet.report.Chart2;
import com.inet.report.Field;
import com.inet.report.Group;
import com.inet.report.SummaryField;

/**
 * The data of a chart plot: its summary fields and groups.
 */
public abstract class BaseDataset implements Serializable
{
    private final List<SummaryField> fields = new ArrayList<>();

    /** The category group, for the data sets that have one. */
    Group                            categoryGroup;

    /** The series group, for the data sets that have one. */
    Group                            seriesGroup;

    /**
     * Creates a data set of a chart; the stand-in computes no data, so the chart is not kept.
     * @param chart the chart
     */
    protected BaseDataset( Chart2 chart )
    {
    }

    /**
     * Returns the summary field with the given name.
     * @param name the name
     * @return the field, or null if no field has that name
     */
    public SummaryField getDataField( String name )
    {
        for( SummaryField field : fields )
        {
            if( field != null && name != null && name.equals( field.getName() ) )
            {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns the provider of the automatic texts of this data set.
     * @return the provider
     */
    public LabelProvider getLabelProvider()
    {
        return new LabelProvider()
        {
            @Override
            public String getLabel( int index, String category, String series, String value, String bubbleSize )
            {
                switch( index )
                {
                    case 0:
                        StringBuilder title = new StringBuilder( text( value ) );
                        if( !text( category ).isEmpty() )
                        {
                            title.append( title.length() > 0 ? " / " : "" ).append( category );
                        }
                        if( !text( series ).isEmpty() )
                        {
                            title.append( title.length() > 0 ? " / " : "" ).append( series );
                        }
                        return title.toString();
                    case 1:
                        return text( bubbleSize );
                    case 2:
                        return text( category );
                    case 3:
                        return text( series );
                    case 4:
                        return text( value );
                    default:
                        return "";
                }
            }

            @Override
            public String getLabel( int index )
            {
                SummaryField value = fields.isEmpty() ? null : fields.get( 0 );
                return getLabel( index, groupName( categoryGroup ), groupName( seriesGroup ), value == null ? null : value.getName(),
                                 getBubbleSizeName() );
            }
        };
    }

    /**
     * Returns the name of the bubble size field.
     * @return the name, null if the data set has no such field
     */
    String getBubbleSizeName()
    {
        return null;
    }

    private static String text( String name )
    {
        return name == null ? "" : name;
    }

    private static String groupName( Group group )
    {
        return group == null || group.getField() == null ? null : group.getField().getName();
    }

    /**
     * Creates a summary field of this data set.
     * @param operation the summary operation
     * @param field the field to summarize
     * @param secondField the second field or null
     * @param n the N of the operation
     * @return the summary field
     */
    static SummaryField createDataField( int operation, Field field, Field secondField, int n )
    {
        SummaryField summary = new SummaryField( field, operation, null );
        summary.setField2nd( secondField );
        summary.setSummaryNth( n );
        return summary;
    }

    /**
     * Creates a group of this data set.
     * @param field the group field
     * @return the group
     */
    static Group createGroup( Field field )
    {
        Group group = new Group();
        group.setField( field );
        return group;
    }

    /**
     * Returns the list of summary fields.
     * @return the live list
     */
    List<SummaryField> fields()
    {
        return fields;
    }

    /**
     * Sets the summary field at a fixed position.
     * @param index the position
     * @param field the field
     */
    void setSlot( int index, SummaryField field )
    {
        while( fields.size() <= index )
        {
            fields.add( null );
        }
        fields.set( index, field );
    }

    /**
     * Returns the summary field at a fixed position.
     * @param index the position
     * @return the field or null
     */
    SummaryField getSlot( int index )
    {
        return index < fields.size() ? fields.get( index ) : null;
    }
}
