// Stand-in for the ad hoc reporting server's base of data view templates that a plugin defines in
// code: they set up a report engine for their columns themselves. Offers the id derived from a name
// and the record selection formula made from a filter.
package com.inet.report.adhoc.server.api.dataview;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import com.inet.id.GUID;
import com.inet.report.Engine;
import com.inet.report.ReportException;

/**
 * A data view template defined in code.
 */
public abstract class PredefinedTemplateDataViewDefaults implements TemplateDataViewDefaults
{
    /** The value type number of dates of the report engine. */
    private static final int DATE      = 9;

    /** The value type number of date-times of the report engine. */
    private static final int DATE_TIME = 15;

    /**
     * Derives an id from the name of a template; equal names give equal ids.
     *
     * @param extensionName the name
     * @return the id
     */
    public static GUID generateIdBasedOnExtensionName( String extensionName )
    {
        UUID uuid = UUID.nameUUIDFromBytes( extensionName.getBytes( StandardCharsets.UTF_8 ) );
        byte[] bytes = ByteBuffer.allocate( 16 ).putLong( uuid.getMostSignificantBits() ).putLong( uuid.getLeastSignificantBits() ).array();
        StringBuilder id = new StringBuilder( new BigInteger( 1, bytes ).toString( 36 ) );
        while( id.length() < 25 )
        {
            id.insert( 0, '0' );
        }
        return new GUID( id.toString() );
    }

    /**
     * Returns the columns that a user can pick.
     *
     * @return the columns
     */
    public abstract List<Column> getAvailableColumns();

    /**
     * Sets up the engine with the tables and formulas of the columns and the filter.
     *
     * @param engine the engine
     * @param filter the filter or null
     * @return the data view
     */
    public abstract DataView createDataView( Engine engine, DataFilter filter );

    /**
     * Sets the record selection formula of the engine from a filter: the conditions of an
     * alternative joined with AND, the alternatives with OR. Values of date columns (given as
     * milliseconds) become DateTime values, numbers stay numbers, other values become strings.
     *
     * @param engine the engine
     * @param filter the filter; null or empty leaves the formula unchanged
     * @throws ReportException if the engine does not take the formula
     */
    protected void setSelectionFormula( Engine engine, DataFilter filter ) throws ReportException
    {
        if( filter == null || filter.getAlternatives() == null || filter.getAlternatives().isEmpty() )
        {
            return;
        }
        List<String> alternatives = new ArrayList<>();
        for( List<DataFilter.DataFilterEntry> entries : filter.getAlternatives() )
        {
            List<String> conditions = new ArrayList<>();
            for( DataFilter.DataFilterEntry entry : entries )
            {
                conditions.add( "{" + entry.getField() + "} " + entry.getOperation().getOperator() + " " + literal( entry ) );
            }
            alternatives.add( "(" + String.join( " AND ", conditions ) + ")" );
        }
        engine.setSF( String.join( " OR ", alternatives ) );
    }

    /**
     * Writes the value of a condition in the formula language.
     *
     * @param entry the condition
     * @return the literal
     */
    private String literal( DataFilter.DataFilterEntry entry )
    {
        String value = entry.getValue();
        int type = 0;
        for( Column column : getAvailableColumns() )
        {
            if( column.getKey().equals( entry.getField() ) )
            {
                type = column.getDataType();
            }
        }
        if( (type == DATE || type == DATE_TIME) && value.matches( "-?\\d+" ) )
        {
            return new SimpleDateFormat( "'DateTime('yyyy,M,d,H,m,s')'" ).format( new Date( Long.parseLong( value ) ) );
        }
        if( value.matches( "-?\\d+(\\.\\d+)?" ) )
        {
            return value;
        }
        return "\"" + value.replace( "\"", "\"\"" ) + "\"";
    }
}
