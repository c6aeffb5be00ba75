/*
 * Stand-in for the report engine's cross table element: keeps its row and column headers, body, description
 * section, options and grid lines; lays them out in columns of one width and lines of one height, computes no data.
 */
package com.inet.report;

import java.util.ArrayList;
import java.util.List;

/**
 * A cross table: summaries of records grouped by rows and columns.
 */
public class CrossTab extends Element
{
    private static final long serialVersionUID = -2081212175884961234L;

    /** The width of a column and the height of a line of the layout in twips. */
    private static final int WIDTH = 1440, HEIGHT = 300;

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
        layout();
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
    public void setX( int x )
    {
        super.setX( x );
        layout();
    }

    @Override
    public void setY( int y )
    {
        super.setY( y );
        layout();
    }

    /**
     * Places the headers, the cells of the body and their elements, and gives the cross table the size that they make:
     * the row headers at the left, one column for each level, the column headers at the top, one line for each level,
     * the totals after the values and a line for each summary in a row.
     */
    void layout()
    {
        int rowCount = rows.size();
        int columnCount = columns.size();
        int lines = HEIGHT * Math.max( 1, body.getSummaryFieldsCount() );
        int left = getX() + WIDTH * Math.max( 1, rowCount - 1 );
        int top = getY() + HEIGHT * Math.max( 1, columnCount - 1 );
        for( int i = 0; i < rowCount; i++ )
        {
            CrossTabHeader header = rows.get( i );
            int x = getX() + WIDTH * Math.max( 0, i - 1 );
            place( header, x, top, i == 0 ? left - getX() : WIDTH, ( rowCount - i ) * lines );
            place( header.getFieldElement(), x, top, WIDTH, HEIGHT );
            if( i == 0 || i < rowCount - 1 )
            {
                place( header.getText(), getX() + WIDTH * i, top + ( rowCount - 1 - i ) * lines, left - getX() - WIDTH * i, HEIGHT );
            }
        }
        for( int i = 0; i < columnCount; i++ )
        {
            CrossTabHeader header = columns.get( i );
            int y = getY() + HEIGHT * Math.max( 0, i - 1 );
            place( header, left, y, ( columnCount - i ) * WIDTH, i == 0 ? top - getY() : HEIGHT );
            place( header.getFieldElement(), left, y, WIDTH, HEIGHT );
            if( i == 0 || i < columnCount - 1 )
            {
                place( header.getText(), left + ( columnCount - 1 - i ) * WIDTH, getY() + HEIGHT * i, WIDTH, top - getY() - HEIGHT * i );
            }
        }
        for( int i = 0; i < rowCount * columnCount; i++ )
        {
            CrossTabBodyCell cell = body.getCell( i );
            int x = left + ( columnCount - 1 - i % columnCount ) * WIDTH;
            int y = top + ( rowCount - 1 - i / columnCount ) * lines;
            place( cell, x, y, WIDTH, lines );
            for( int j = 0; j < cell.getFieldElementCount(); j++ )
            {
                place( cell.getFieldElement( j ), x, y + j * HEIGHT, WIDTH, HEIGHT );
            }
        }
        place( descriptionSection, getX(), getY(), left - getX(), top - getY() );
        setWidth( left - getX() + columnCount * WIDTH );
        setHeight( top - getY() + rowCount * lines );
    }

    private static void place( ReportComponent component, int x, int y, int width, int height )
    {
        if( component != null )
        {
            component.setX( x );
            component.setY( y );
            component.setWidth( width );
            component.setHeight( height );
        }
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
