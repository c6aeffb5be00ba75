/*
 * Stand-in for the report engine's cross table element: keeps its row and column headers, body, description
 * section, options and grid lines; computes nothing.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross table: summaries of records grouped by rows and columns.
 */
public class CrossTab extends Element
{
    private CrossTabHeaderList rows = new CrossTabHeaderList( this );

    private CrossTabHeaderList columns = new CrossTabHeaderList( this );

    private final CrossTabBody body = new CrossTabBody( this );

    private final CrossTabDescriptionSection descriptionSection = new CrossTabDescriptionSection();

    private final CrossTabOptions options = new CrossTabOptions();

    private CrossTabGridLineFormat[] gridLineFormats = new CrossTabGridLineFormat[16];

    /**
     * Creates a cross table.
     */
    CrossTab()
    {
        super( 49 );
        for( int i = 0; i < gridLineFormats.length; i++ )
        {
            gridLineFormats[i] = new CrossTabGridLineFormat();
        }
    }

    /**
     * Returns the row headers.
     * @return the rows
     */
    public CrossTabHeaderList getRows()
    {
        return rows;
    }

    /**
     * Returns the column headers.
     * @return the columns
     */
    public CrossTabHeaderList getColumns()
    {
        return columns;
    }

    /**
     * Makes the rows the columns and the columns the rows.
     */
    public void swapHeaders()
    {
        CrossTabHeaderList list = rows;
        rows = columns;
        columns = list;
    }

    /**
     * Returns the body with the summaries.
     * @return the body
     */
    public CrossTabBody getBody()
    {
        return body;
    }

    /**
     * Returns the section at the top left corner that holds free elements.
     * @return the description section
     */
    public CrossTabDescriptionSection getDescriptionSection()
    {
        return descriptionSection;
    }

    /**
     * Returns the options.
     * @return the options
     */
    public CrossTabOptions getOptions()
    {
        return options;
    }

    /**
     * Returns the formats of the 16 kinds of grid lines.
     * @return the formats
     */
    public CrossTabGridLineFormat[] getCrossTabGridLineFormat()
    {
        return gridLineFormats;
    }

    /**
     * Sets the formats of the 16 kinds of grid lines.
     * @param gridLineFormats the formats
     */
    public void setCrossTabGridLineFormat( CrossTabGridLineFormat[] gridLineFormats )
    {
        this.gridLineFormats = gridLineFormats;
    }

    @Override
    public List<ReportComponent> getSubComponents()
    {
        List<ReportComponent> result = new ArrayList<>();
        result.add( descriptionSection );
        result.addAll( rows.headers );
        result.addAll( columns.headers );
        for( int i = 0; i < body.getCellCount(); i++ )
        {
            result.add( body.getCell( i ) );
        }
        return result;
    }

    /**
     * Registers the cross table as holder of the fields of its headers and body.
     */
    public void setReferences()
    {
        for( Field field : referencedFields() )
        {
            field.addReferenceHolder( this );
        }
    }

    /**
     * Removes the cross table as holder of the fields of its headers and body.
     */
    public void resetReferences()
    {
        for( Field field : referencedFields() )
        {
            field.removeReferenceHolder( this );
        }
    }

    private List<Field> referencedFields()
    {
        List<Field> fields = new ArrayList<>();
        for( CrossTabHeader header : rows.headers )
        {
            fields.add( header.getField() );
        }
        for( CrossTabHeader header : columns.headers )
        {
            fields.add( header.getField() );
        }
        for( int i = 0; i < body.getSummaryFieldsCount(); i++ )
        {
            fields.add( body.getSummaryField( i ) );
        }
        fields.removeIf( field -> field == null );
        return fields;
    }
}
